/*
 * Shows the picture scaled to fit and centred, with the skin strokes and the placed items on it.
 * Item positions, eyePos and strokes are in picture pixels; the view maps them to the screen with
 * one matrix, and touches back through its inverse. In SET_EYES and SET_FANGS a finger drags,
 * scales and turns items, and a tap opens the item editor; in DRAW_SKIN a finger paints skin.
 */
package com.garralio.vampire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class VampEditor extends View implements ItemEditor.ItemEditorListener {
	public interface VampEditorListener {
		public void itemEdit(DrawableObject obj);
		public void editDone();
	}

	/** Colour filters for the magic button: pale, cold, red and grey. */
	private static final float[][] FILTERS = {
		{0.6f,0.2f,0.2f,0,60, 0.2f,0.6f,0.2f,0,60, 0.2f,0.2f,0.6f,0,60, 0,0,0,1,0},
		{0.8f,0,0,0,0, 0,0.9f,0,0,10, 0,0,1.1f,0,40, 0,0,0,1,0},
		{1.2f,0,0,0,30, 0,0.7f,0,0,0, 0,0,0.7f,0,0, 0,0,0,1,0},
		{0.3f,0.59f,0.11f,0,0, 0.3f,0.59f,0.11f,0,0, 0.3f,0.59f,0.11f,0,0, 0,0,0,1,0},
	};

	public int state = VampActivity.SELECT_SOURCE;
	public PointF[] eyePos = {new PointF(), new PointF()};
	public VampEditorListener listener;

	private Bitmap bmp;
	private ArrayList<DrawableObject> items = new ArrayList<DrawableObject>();
	private ArrayList<Path> strokes = new ArrayList<Path>();
	private int filter = -1;
	private boolean zoomed = false;
	private Random rand = new Random();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint skinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint hilitePaint = new Paint();

	// the touched item and the last finger positions, in picture pixels
	private DrawableObject touched;
	private boolean moved;
	private float downX, downY, lastX, lastY, lastDist, lastAngle;

	public VampEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		skinPaint.setColor(Color.argb(128, 255, 228, 220));
		skinPaint.setStyle(Paint.Style.STROKE);
		skinPaint.setStrokeCap(Paint.Cap.ROUND);
		skinPaint.setStrokeJoin(Paint.Join.ROUND);
		hilitePaint.setColor(Color.YELLOW);
		hilitePaint.setStyle(Paint.Style.STROKE);
		hilitePaint.setStrokeWidth(4);
	}

	public void setBitmap(Bitmap b) {
		bmp = b;
		skinPaint.setStrokeWidth(Math.max(b.getWidth(), b.getHeight()) / 20f);
	}

	public void addItem(float x, float y, Bitmap b, int bmpId, boolean mirror, String type) {
		DrawableObject o = new DrawableObject();
		o.position.set(x, y);
		o.bmp = b;
		o.bmpId = bmpId;
		o.mirror = mirror;
		o.type = type;
		items.add(o);
		invalidate();
	}

	public int objCount() {
		return items.size();
	}

	private boolean hasType(String type) {
		for (DrawableObject o : items) {
			if (type.equals(o.type)) return true;
		}
		return false;
	}

	/** Places two eyes at eyePos, the second mirrored, unless eyes are there already. */
	public void initEyes(Bitmap b, int bmpId) {
		if (hasType("eye")) return;
		addItem(eyePos[0].x, eyePos[0].y, b, bmpId, false, "eye");
		addItem(eyePos[1].x, eyePos[1].y, b, bmpId, true, "eye");
	}

	/** Places one fang centred under the eyes, one eye distance below their line. */
	public void initFangs(Bitmap b, int bmpId) {
		if (hasType("fang")) return;
		float d = PointF.length(eyePos[1].x - eyePos[0].x, eyePos[1].y - eyePos[0].y);
		addItem((eyePos[0].x + eyePos[1].x) / 2, (eyePos[0].y + eyePos[1].y) / 2 + d, b, bmpId, false, "fang");
	}

	@Override
	public void itemChanged(DrawableObject obj) {
		invalidate();
	}

	@Override
	public void itemRemoved(DrawableObject obj) {
		items.remove(obj);
		invalidate();
		if (listener != null) listener.editDone();
	}

	public boolean toggleZoom() {
		zoomed = !zoomed;
		invalidate();
		return zoomed;
	}

	public void undoDraw() {
		if (!strokes.isEmpty()) strokes.remove(strokes.size() - 1);
		invalidate();
	}

	/** Applies one of FILTERS, never the one applied now. */
	public void randomFilter() {
		int f = rand.nextInt(filter < 0 ? FILTERS.length : FILTERS.length - 1);
		filter = (filter >= 0 && f >= filter) ? f + 1 : f;
		invalidate();
	}

	public void noFilter() {
		filter = -1;
		invalidate();
	}

	public void reset() {
		items.clear();
		strokes.clear();
		filter = -1;
		zoomed = false;
		invalidate();
	}

	public void cleanUp() {
		for (DrawableObject o : items) {
			if (o.bmp != null) o.bmp.recycle();
		}
		reset();
		bmp = null;
	}

	/** Maps picture pixels to the view: fitted and centred, or twice that around the eyes. */
	private Matrix toView() {
		Matrix m = new Matrix();
		float s = Math.min(getWidth() / (float) bmp.getWidth(), getHeight() / (float) bmp.getHeight());
		if (zoomed) {
			s *= 2;
			m.setTranslate(-(eyePos[0].x + eyePos[1].x) / 2, -(eyePos[0].y + eyePos[1].y) / 2);
		} else {
			m.setTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
		}
		m.postScale(s, s);
		m.postTranslate(getWidth() / 2f, getHeight() / 2f);
		return m;
	}

	/** The picture with its filter, then the strokes, then the items, in picture pixels. */
	private void drawPicture(Canvas canvas) {
		paint.setColorFilter(filter < 0 ? null : new ColorMatrixColorFilter(FILTERS[filter]));
		canvas.drawBitmap(bmp, 0, 0, paint);
		paint.setColorFilter(null);
		for (Path p : strokes) {
			canvas.drawPath(p, skinPaint);
		}
		for (DrawableObject o : items) {
			o.draw(canvas, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bmp == null || bmp.isRecycled()) return;
		canvas.save();
		canvas.concat(toView());
		drawPicture(canvas);
		for (DrawableObject o : items) {
			if (o.highlighted) canvas.drawRect(o.rect(), hilitePaint);
		}
		canvas.restore();
	}

	/** Pointer i of ev in picture pixels, through inv, the inverse of toView(). */
	private PointF point(MotionEvent ev, int i, Matrix inv) {
		float[] p = {ev.getX(i), ev.getY(i)};
		inv.mapPoints(p);
		return new PointF(p[0], p[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (bmp == null) return false;
		Matrix view = toView(), inv = new Matrix();
		view.invert(inv);
		PointF p = point(ev, ev.getActionIndex(), inv);
		if (state == VampActivity.DRAW_SKIN) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				strokes.add(new Path());
				strokes.get(strokes.size() - 1).moveTo(p.x, p.y);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
				strokes.get(strokes.size() - 1).lineTo(p.x, p.y);
			}
			invalidate();
			return true;
		}
		if (state != VampActivity.SET_EYES && state != VampActivity.SET_FANGS) return false;

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			moved = false;
			// the topmost item under the finger
			for (int i = items.size() - 1; i >= 0 && touched == null; i--) {
				if (items.get(i).rect().contains(p.x, p.y)) touched = items.get(i);
			}
			if (touched == null) {
				if (listener != null) listener.editDone();
				return true;
			}
			touched.highlighted = true;
			downX = lastX = p.x;
			downY = lastY = p.y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched == null) break;
			PointF p0 = point(ev, 0, inv), p1 = point(ev, 1, inv);
			lastDist = PointF.length(p1.x - p0.x, p1.y - p0.y);
			lastAngle = (float) Math.toDegrees(Math.atan2(p1.y - p0.y, p1.x - p0.x));
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) break;
			if (ev.getPointerCount() > 1) {
				PointF q = point(ev, 1, inv);
				float dist = PointF.length(q.x - p.x, q.y - p.y);
				float angle = (float) Math.toDegrees(Math.atan2(q.y - p.y, q.x - p.x));
				if (lastDist > 0) touched.scale.set(touched.scale.x * dist / lastDist, touched.scale.y * dist / lastDist);
				// a mirrored item draws its rotation the other way round
				touched.rotation += touched.mirror ? lastAngle - angle : angle - lastAngle;
				lastDist = dist;
				lastAngle = angle;
			} else {
				touched.position.offset(p.x - lastX, p.y - lastY);
				if (view.mapRadius(PointF.length(p.x - downX, p.y - downY)) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
					moved = true;
			}
			lastX = p.x;
			lastY = p.y;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on dragging from where it is
			if (touched == null) break;
			p = point(ev, ev.getActionIndex() == 0 ? 1 : 0, inv);
			lastX = p.x;
			lastY = p.y;
			break;
		case MotionEvent.ACTION_UP:
			if (touched == null) break;
			touched.highlighted = false;
			if (!moved && listener != null) listener.itemEdit(touched);
			touched = null;
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Writes the picture with filter, strokes and items, at its own size, as JPEG to the public
	 * Pictures folder. Returns the file's path, or null when it cannot be written.
	 */
	public String saveBitmap(String name) {
		if (bmp == null) return null;
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		drawPicture(new Canvas(out));
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(f);
			out.compress(CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			out.recycle();
		}
		return f.getAbsolutePath();
	}

	/** Each item keeps its own postfix, so their keys do not overwrite each other. */
	public void saveState(Bundle bundle) {
		bundle.putInt("objcount", items.size());
		for (int i = 0; i < items.size(); i++) {
			items.get(i).saveState("obj" + i, bundle);
		}
	}

	/** Items come back with their images decoded again from bmpId. */
	public void loadState(Bundle bundle) {
		items.clear();
		int n = bundle.getInt("objcount", 0);
		for (int i = 0; i < n; i++) {
			DrawableObject o = new DrawableObject();
			o.loadState("obj" + i, bundle);
			o.bmp = BitmapFactory.decodeResource(getResources(), o.bmpId);
			items.add(o);
		}
	}
}
