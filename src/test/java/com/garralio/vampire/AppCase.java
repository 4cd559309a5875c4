package com.garralio.vampire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

/** Starts the app as a launcher does and works it as a user would, outside the EU by default. */
abstract class AppCase {
	static final int W = 300, H = 400;
	static final Uri PICKED = Uri.parse("content://gallery/photo/7");
	private TimeZone zone;
	ActivityController<VampActivity> controller;
	VampActivity a;

	@Before
	public void outsideEu() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	VampActivity start() {
		controller = Robolectric.buildActivity(VampActivity.class).setup();
		return a = controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes these bytes to a file in the cache and returns its path. */
	String file(byte[] data) throws IOException {
		File f = new File(a.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f.getPath();
	}

	/** A plain skin-coloured W x H photo as JPEG bytes. */
	static byte[] photo() {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 150, 120));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The gallery's answer to the query for the picked entry, in the form Robolectric's resolver takes. */
	static class Answer extends BaseCursor {
		final MatrixCursor rows;
		Answer(String... columns) { rows = new MatrixCursor(columns); }
		Answer row(Object... values) { rows.addRow(values); return this; }
		@Override public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
		@Override public int getColumnIndexOrThrow(String column) { return rows.getColumnIndexOrThrow(column); }
		@Override public boolean moveToFirst() { return rows.moveToFirst(); }
		@Override public String getString(int column) { return rows.getString(column); }
		@Override public void deactivate() {}
		@Override public void close() {}
	}

	/** A row with the picked photo's file path, or null for one kept online. */
	static Answer row(String path) {
		return new Answer(MediaStore.Images.Media.DATA).row(path);
	}

	/** Taps Load, with the gallery set to answer the query for the picked entry with this cursor. */
	Intent load(Answer answer) {
		shadowOf(a.getContentResolver()).setCursor(PICKED, answer);
		click(R.id.load);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The picker hands the entry back. */
	void picked(Intent chooser) {
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PICKED));
		idle();
	}

	void pick(Answer answer) {
		picked(load(answer));
	}

	/** Taps Load and picks the gallery entry whose file is at this path. */
	void pick(String path) {
		pick(row(path));
	}

	/** Starts the app and picks a W x H photo: the editor is at SET_EYES with two eyes. */
	VampEditor editing() throws IOException {
		start();
		pick(file(photo()));
		return editor();
	}

	VampEditor editor() {
		return (VampEditor) a.findViewById(R.id.editor);
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	void back() {
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The panel that the activity opens on a tapped item, or null. */
	ItemEditor panel() {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.editLayout);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof ItemEditor) return (ItemEditor) g.getChildAt(i);
		}
		return null;
	}

	/** What the editor shows now; drawing also fills the items' rects. */
	Bitmap shot() {
		View v = editor();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The editor's items as saveState writes them: "obj" + index + field. */
	Bundle items() {
		Bundle b = new Bundle();
		editor().saveState(b);
		return b;
	}

	/** Where picture pixel (x, y) shows in the unzoomed editor. */
	float[] screen(float x, float y) {
		View v = editor();
		float s = Math.min(v.getWidth() / (float) W, v.getHeight() / (float) H);
		return new float[] {(x - W / 2f) * s + v.getWidth() / 2f, (y - H / 2f) * s + v.getHeight() / 2f};
	}

	/** A tap at picture pixel (x, y), after a draw has placed the items' rects. */
	void tap(float x, float y) {
		shot();
		float[] p = screen(x, y);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		idle();
	}

	/** Sends one touch event with a pointer at each x, y pair given (view pixels). */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		editor().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
