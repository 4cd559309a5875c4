/*
 * Starts VampActivity as a launcher does and checks the start screen, the prompts and the step
 * flow. The prompts covered are the EU consent, the rating dialog, the tips and the interstitial
 * timer. Stored state is read from two places: the "vampireme" preferences for the run count and
 * tips, and the default preferences for consent and the last interstitial time. The time zone set
 * in AppCase decides whether consent is asked, so this test sets Berlin itself to get that case.
 */
package com.garralio.vampire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, the prompts around it and the steps, from VampActivity as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class VampActivityTest extends AppCase {
	private SharedPreferences prefs() {
		// Holds runcount and showtips; nagAt writes runcount here before starting.
		return RuntimeEnvironment.getApplication().getSharedPreferences("vampireme", Context.MODE_PRIVATE);
	}

	private SharedPreferences defaults() {
		// Holds termsAccepted and lastinter.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startShowsTheStartScreenCountsTheRunAndAddsTheBanner() {
		start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.startLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.editLayout).getVisibility());
		// The first start counts the run as 1, so each start adds one to the stored count.
		assertEquals(1, prefs().getInt("runcount", 0));
		ViewGroup outer = (ViewGroup) a.findViewById(R.id.outerLayout);
		// The banner must be the last child of the outer layout.
		assertSame(a.adview, outer.getChildAt(outer.getChildCount() - 1));
		// On run 1, outside the EU, no dialog of any kind may show.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void facebookTapOpensThePage() {
		start();
		click(R.id.facebookView);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("com.facebook.katana", page.getComponent().getPackageName());
	}

	@Test
	public void euConsentIsAskedUntilAccepted() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		start();
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		consent.dismiss();
		idle();
		// Dismissing the consent without accepting must finish the activity.
		assertTrue(a.isFinishing());

		start();
		consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		// In this dialog the negative button is the one that accepts, and the test expects
		// termsAccepted to be stored.
		consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(defaults().getBoolean("termsAccepted", false));
		assertFalse(a.isFinishing());

		start();
		// Once consent is accepted, no new alert appears, so the latest one is still the old
		// dialog.
		assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts at this run and returns the rating prompt if it shows. */
	private Dialog nagAt(int run) {
		// start adds one, so stored counts 9, 10, 21 and 32 run as 10, 11, 22 and 33; the prompt
		// is expected only on multiples of eleven.
		prefs().edit().putInt("runcount", run).commit();
		start();
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof CommentNagger && d.isShowing() ? d : null;
	}

	@Test
	public void ratingPromptShowsEveryElevenRunsUntilDismissedForGood() {
		assertNull(nagAt(9));
		// Later leaves the prompt due again at run 22; Never stops it at run 33.
		nagAt(10).findViewById(R.id.button_later).performClick();
		nagAt(21).findViewById(R.id.button_never).performClick();
		assertNull(nagAt(32));
	}

	@Test
	public void ratingPromptYesOpensTheStorePage() {
		nagAt(10).findViewById(R.id.button_yes).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.garralio.vampire", store.getDataString());
		assertNull(nagAt(21));
	}

	@Test
	public void tipsFollowTheirCheckboxes() throws Exception {
		editing();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof TipDialog && tip.isShowing());
		// Unticking showTips and confirming stores false, so the next step opens no tip.
		tip.findViewById(R.id.showTips).performClick();
		tip.findViewById(R.id.okButton).performClick();
		assertFalse(prefs().getBoolean("showtips", true));
		click(R.id.next);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		start();
		// The start screen's own showTips box turns the tips back on.
		click(R.id.showTips);
		assertTrue(prefs().getBoolean("showtips", false));
	}

	@Test
	public void nextWalksTheStepsAndStartsOver() throws Exception {
		VampEditor ve = editing();
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_eye).getVisibility());
		click(R.id.next);
		assertEquals(VampActivity.SET_FANGS, ve.state);
		assertEquals(View.GONE, a.findViewById(R.id.add_eye).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_mouth).getVisibility());
		// Entering SET_FANGS adds one fang as the third item, obj2.
		assertEquals("fang", items().getString("obj2type"));
		click(R.id.next);
		assertEquals(View.VISIBLE, a.findViewById(R.id.undobtn).getVisibility());
		click(R.id.next);
		assertEquals(VampActivity.SHARE_SAVE, ve.state);
		assertEquals(View.VISIBLE, a.findViewById(R.id.save).getVisibility());
		assertEquals(a.getString(R.string.start_over), ((Button) a.findViewById(R.id.next)).getText().toString());

		click(R.id.next);
		// Confirming start over returns to the start screen and empties the editor; a later back
		// then finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.startLayout).getVisibility());
		assertEquals(0, ve.objCount());
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backStepsBackAndAsksBeforeLeavingThePicture() throws Exception {
		VampEditor ve = editing();
		click(R.id.next);
		click(R.id.next);
		// Back walks DRAW_SKIN to SET_FANGS to SET_EYES. At SET_EYES it asks first, and the
		// negative answer keeps the picture and all three items.
		back();
		assertEquals(VampActivity.SET_FANGS, ve.state);
		back();
		assertEquals(VampActivity.SET_EYES, ve.state);
		back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.editLayout).getVisibility());
		assertEquals(3, ve.objCount());
	}

	@Test
	public void interstitialShowsAtMostOnceIn30Seconds() {
		start();
		a.showInter();
		long first = defaults().getLong("lastinter", 0);
		assertTrue(first > 0);
		a.showInter();
		assertEquals(first, defaults().getLong("lastinter", 0));
		// Moving the stored time 31 seconds back puts it outside the 30-second window, so the next
		// call may show again.
		defaults().edit().putLong("lastinter", first - 31000).commit();
		a.showInter();
		assertTrue(defaults().getLong("lastinter", 0) >= first);
	}
}
