/*
 * Runs VampActivity under Robolectric through the AppCase helpers to check the photo path into the
 * editor and the item handling there. The photo comes from the gallery, through a resolver cursor
 * or a file path, or from the camera through a granted content URI. After that, the tests drive
 * buttons, taps and multi-touch gestures. Results are read back through saveState keys such as
 * obj0posX, obj1mirror and objcount rather than through private fields. Most tests call shot()
 * before touching, because items only get their rects when they are drawn.
 */
package com.garralio.vampire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Loading a photo, placing items and editing them, from VampActivity as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppCase {
	@Test
	public void galleryPickPlacesTwoEyesAtTheDefaults() throws Exception {
		// editing() starts the app and picks a plain 300 x 400 photo, which leaves the editor at
		// SET_EYES.
		VampEditor ve = editing();
		assertEquals(VampActivity.SET_EYES, ve.state);
		assertEquals(View.VISIBLE, a.findViewById(R.id.editLayout).getVisibility());
		Bundle b = items();
		assertEquals(2, b.getInt("objcount"));
		assertEquals("eye", b.getString("obj1type"));
		// With W=300 and H=400 the eyes sit at a third of each side: eye 0 at about (100, 133.3)
		// and eye 1 at about (200, 133.3). The 0.5 tolerance absorbs the integer division in H / 3
		// = 133.
		assertEquals(W / 3, b.getFloat("obj0posX"), 0.5);
		assertEquals(H / 3, b.getFloat("obj0posY"), 0.5);
		assertEquals(W * 2 / 3, b.getFloat("obj1posX"), 0.5);
		assertEquals(H / 3, b.getFloat("obj1posY"), 0.5);
		assertTrue(b.getBoolean("obj1mirror"));
	}

	@Test
	public void galleryPickWithoutFilePathIsReadThroughTheResolver() {
		start();
		// A null DATA column gives no file path, so the photo is expected to be read through the
		// resolver and copied to myimage.jpg in the files dir.
		pick((String) null);
		assertEquals(VampActivity.SET_EYES, editor().state);
		assertEquals(2, editor().objCount());
		assertTrue(new File(a.getFilesDir(), "myimage.jpg").length() > 0);

		// One cursor has only an _ID column and one has no rows at all; both must still reach
		// SET_EYES.
		for (Answer answer : new Answer[] {new Answer(MediaStore.Images.Media._ID).row(7), new Answer(MediaStore.Images.Media.DATA)}) {
			start();
			pick(answer);
			assertEquals(VampActivity.SET_EYES, editor().state);
		}

		start();
		Intent chooser = load(row(null));
		// The activity is recreated between launching the picker and receiving its result, so the
		// new instance must handle the pending result.
		a = controller.recreate().get();
		picked(chooser);
		assertEquals(VampActivity.SET_EYES, editor().state);
	}

	@Test
	public void cameraWritesThroughTheGrantedUriAndTheResultLoadsThePhoto() throws Exception {
		start();
		// Without this feature flag the camera button shows a toast instead of launching capture,
		// as the next test checks.
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(R.id.camera);
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		// Writes through the resolver to the EXTRA_OUTPUT URI, which PhotoProvider opens as a file
		// in the app's files dir.
		OutputStream f = a.getContentResolver().openOutputStream(out);
		f.write(photo());
		f.close();
		// The result carries no data intent, so the photo must be read from the file just written.
		shadowOf(a).receiveResult(capture, VampActivity.RESULT_OK, null);
		idle();
		assertEquals(VampActivity.SET_EYES, editor().state);
		assertEquals(W / 3, items().getFloat("obj0posX"), 0.5);
	}

	@Test
	public void noCameraOrNoImageShowsAToast() throws Exception {
		start();
		click(R.id.camera);
		assertEquals(a.getString(R.string.nocamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Bytes that do not decode as an image must leave the start screen up and show the error
		// toast.
		pick(file("not an image".getBytes()));
		assertEquals(a.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.startLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.editLayout).getVisibility());
	}

	@Test
	public void addButtonsAddTheirKindWithThePickedEntrysId() throws Exception {
		editing();
		addSix(R.id.add_eye, "eye", a.eyes);
		click(R.id.next);
		addSix(R.id.add_fang, "fang", a.fangs);
		addSix(R.id.add_mouth, "mouth", a.mouths);
	}

	/**
	 * Counts the items first, then checks that each of the six new ones has the button's type and
	 * a bmpId from that entry list.
	 */
	private void addSix(int button, String type, Integer[] entries) {
		int n = editor().objCount();
		List<Integer> ids = Arrays.asList(entries);
		HashSet<Integer> picked = new HashSet<Integer>();
		for (int i = 0; i < 6; i++) click(button);
		Bundle b = items();
		assertEquals(n + 6, b.getInt("objcount"));
		for (int i = n; i < n + 6; i++) {
			assertEquals(type, b.getString("obj" + i + "type"));
			assertTrue(ids.contains(b.getInt("obj" + i + "bmpId")));
			picked.add(b.getInt("obj" + i + "bmpId"));
		}
		// random picks: six times the first entry would mean the id is not the picked one
		assertNotEquals(new HashSet<Integer>(Arrays.asList(entries[0])), picked);
	}

	@Test
	public void tapOpensTheItemPanelWhichChangesMirrorsAndRemoves() throws Exception {
		editing();
		tap(W / 3, H / 3);
		ItemEditor panel = panel();
		assertNotNull(panel);
		((ListView) panel.findViewById(R.id.itemList)).performItemClick(null, 3, 3);
		// Picking list position 3 swaps eye 0's image to the fourth eye entry.
		assertEquals((int) a.eyes[3], items().getInt("obj0bmpId"));
		panel.findViewById(R.id.mirror).performClick();
		assertTrue(items().getBoolean("obj0mirror"));

		// Picture pixel (10, 390) is far from every item, so the down finds none and editDone
		// closes the panel.
		tap(10, 390);
		assertNull(panel());

		tap(W / 3, H / 3);
		panel().findViewById(R.id.remove).performClick();
		assertNull(panel());
		// Removing eye 0 shifts the mirrored eye to index 0, so obj0posX becomes 200.
		assertEquals(1, editor().objCount());
		assertEquals(W * 2 / 3, items().getFloat("obj0posX"), 0.5);
	}

	@Test
	public void oneFingerDragsAndTwoScaleAndTurn() throws Exception {
		editing();
		shot();
		// q lies 20 picture pixels right of p, so a one-finger drag offsets the eye by exactly 20.
		float[] p = screen(W / 3, H / 3), q = screen(W / 3 + 20, H / 3);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(MotionEvent.ACTION_MOVE, q[0], q[1]);
		touch(MotionEvent.ACTION_UP, q[0], q[1]);
		assertEquals(W / 3 + 20, items().getFloat("obj0posX"), 0.5);
		// The drag's view distance passes the touch slop, so it counts as moved and the up opens
		// no panel.
		assertNull(panel());

		shot();
		float[] r = screen(W / 3 + 40, H / 3), s = screen(W / 3 + 20, H / 3 + 40);
		touch(MotionEvent.ACTION_DOWN, q[0], q[1]);
		// The second pointer (index 1) lands 20 px right of q, so lastDist is 20 and lastAngle is
		// 0 degrees.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), q[0], q[1], r[0], r[1]);
		// Pointer 1 moves to (0, 40) relative to q, so dist becomes 40 and the scale doubles.
		// atan2(40, 0) gives 90 degrees, and the unmirrored eye turns by +90. Pointer 0 stays
		// still, so the position is unchanged.
		touch(MotionEvent.ACTION_MOVE, q[0], q[1], s[0], s[1]);
		Bundle b = items();
		assertEquals(2, b.getFloat("obj0scaleX"), 0.01);
		assertEquals(90, b.getFloat("obj0rot"), 0.5);
		assertEquals(W / 3 + 20, b.getFloat("obj0posX"), 0.5);
	}

	@Test
	public void zoomTogglesTheViewAndSwapsTheIcon() throws Exception {
		editing();
		Bitmap fitted = shot();
		click(R.id.zoom);
		assertFalse(fitted.sameAs(shot()));
		assertEquals(iconColour(R.drawable.icon_zoom_out), zoomIconColour());
		click(R.id.zoom);
		// Zooming twice must give back exactly the fitted image, pixel for pixel.
		assertTrue(fitted.sameAs(shot()));
		assertEquals(iconColour(R.drawable.icon_zoom_in), zoomIconColour());
	}

	private int zoomIconColour() {
		// Index 1 of the compound drawables is the top icon; its pixel at (8, 8) is compared to
		// tell the zoom-in and zoom-out icons apart.
		return ((BitmapDrawable) ((Button) a.findViewById(R.id.zoom)).getCompoundDrawables()[1]).getBitmap().getPixel(8, 8);
	}

	private int iconColour(int id) {
		return ((BitmapDrawable) a.getResources().getDrawable(id)).getBitmap().getPixel(8, 8);
	}

	@Test
	public void rotateTurnsThePictureAndPlacesEyesAgain() throws Exception {
		editing();
		click(R.id.add_eye);
		click(R.id.rotate);
		assertEquals(H, a.workBmp.getWidth());
		assertEquals(W, a.workBmp.getHeight());
		// The extra eye added before rotating is gone and two eyes are placed again. Because the
		// new width is H=400, obj0posX is 400 / 3, about 133.
		assertEquals(2, editor().objCount());
		assertEquals(H / 3, items().getFloat("obj0posX"), 0.5);
	}

	@Test
	public void backClosesTheOpenPanelFirst() throws Exception {
		editing();
		tap(W / 3, H / 3);
		assertNotNull(panel());
		// While a panel is open, back closes only the panel and the step stays SET_EYES.
		back();
		assertNull(panel());
		assertEquals(VampActivity.SET_EYES, editor().state);
	}
}
