/*
 * Checks the later steps of VampActivity under Robolectric: skin strokes and undo, the magic
 * filter, saving and sharing the JPEG, and restoring items after the activity is recreated. Pixels
 * are compared at picture coordinates mapped through screen(), so the checks do not depend on the
 * view size. Saved files are checked by decoding them back.
 */
package com.garralio.vampire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Painting skin, the filter, saving, sharing and coming back after a restart, from VampActivity. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest extends AppCase {
	/** Loads a photo and steps on to DRAW_SKIN. */
	private void drawSkin() throws Exception {
		// Two taps on next from SET_EYES pass through SET_FANGS to DRAW_SKIN.
		editing();
		click(R.id.next);
		click(R.id.next);
		assertEquals(VampActivity.DRAW_SKIN, editor().state);
	}

	/** What the editor shows at picture pixel (x, y). */
	private int shown(Bitmap shot, float x, float y) {
		float[] p = screen(x, y);
		// View coordinates are truncated to whole pixels for getPixel.
		return shot.getPixel((int) p[0], (int) p[1]);
	}

	private void stroke(float y) {
		// Each stroke runs from picture x 40 to 120, so x 80 lies mid-stroke. The skin width is
		// max(300, 400) / 20 = 20 px, so strokes at y 320 and 370, which are 50 apart, never
		// overlap.
		float[] p = screen(40, y), q = screen(120, y);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(MotionEvent.ACTION_MOVE, q[0], q[1]);
		touch(MotionEvent.ACTION_UP, q[0], q[1]);
	}

	@Test
	public void strokesPaintSkinAndUndoTakesTheLastOne() throws Exception {
		drawSkin();
		Bitmap before = shot();
		stroke(320);
		stroke(370);
		Bitmap painted = shot();
		assertNotEquals(shown(before, 80, 320), shown(painted, 80, 320));
		assertNotEquals(shown(before, 80, 370), shown(painted, 80, 370));
		click(R.id.undobtn);
		Bitmap undone = shot();
		// Undo drops only the last stroke, at y 370; the one at y 320 stays painted.
		assertEquals(shown(painted, 80, 320), shown(undone, 80, 320));
		assertEquals(shown(before, 80, 370), shown(undone, 80, 370));
	}

	@Test
	public void magicChangesTheColoursAndBackDropsTheFilter() throws Exception {
		drawSkin();
		// Pixel (20, 380) is far from the eyes and fang, so it shows the filtered photo alone.
		int plain = shown(shot(), 20, 380);
		click(R.id.magicbtn);
		int first = shown(shot(), 20, 380);
		assertNotEquals(plain, first);
		click(R.id.magicbtn);
		// randomFilter never picks the filter already applied, so the second tap must change the
		// colour again.
		assertNotEquals(first, shown(shot(), 20, 380));
		// The test expects back from DRAW_SKIN to drop the filter.
		back();
		assertEquals(plain, shown(shot(), 20, 380));
	}

	/** Taps the button, names the picture and confirms; returns the path that the toast gives. */
	private String saveWith(int button, String name) {
		click(button);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The toast reads the savedas text, one separator character, then the path; the substring
		// keeps only the path.
		return ShadowToast.getTextOfLatestToast().substring(a.getString(R.string.savedas).length() + 1);
	}

	@Test
	public void saveWritesThePictureWithItsItemsAndShareSendsIt() throws Exception {
		editing();
		// Three taps on next reach SHARE_SAVE.
		for (int i = 0; i < 3; i++) click(R.id.next);
		String path = saveWith(R.id.save, "vamp");
		assertTrue(path.endsWith("/vamp.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(W, saved.getWidth());
		assertEquals(H, saved.getHeight());
		int eye = saved.getPixel(W / 3, H / 3);
		// The saved file keeps the picture's own 300 x 400 size, and the eye drawn at (100, 133)
		// makes that pixel strongly red.
		assertTrue(Color.red(eye) > 150 && Color.green(eye) < 80);

		path = saveWith(R.id.share, "vamp2");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream URI must point at the file that was just saved.
		assertEquals(path, stream.getPath());
		assertNotNull(BitmapFactory.decodeFile(path));
	}

	@Test
	public void recreatingMidEditBringsTheItemsBack() throws Exception {
		editing();
		click(R.id.next);
		click(R.id.add_mouth);
		Bundle before = items();
		controller.recreate();
		a = controller.get();
		idle();
		Bundle after = items();
		assertEquals(VampActivity.SET_FANGS, editor().state);
		// The four items are two eyes, the fang added on entering SET_FANGS, and the added mouth.
		assertEquals(4, after.getInt("objcount"));
		for (int i = 0; i < 4; i++) {
			for (String key : new String[] {"posX", "posY"})
				assertEquals(before.getFloat("obj" + i + key), after.getFloat("obj" + i + key), 0.01);
			assertEquals(before.getString("obj" + i + "type"), after.getString("obj" + i + "type"));
			assertEquals(before.getInt("obj" + i + "bmpId"), after.getInt("obj" + i + "bmpId"));
		}
		int eye = shown(shot(), W / 3, H / 3);
		// After recreation the images are decoded again from bmpId, so the eye still draws red.
		assertTrue(Color.red(eye) > 150 && Color.green(eye) < 80);
	}
}
