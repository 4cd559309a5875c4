/*
 * Holds where and how one bitmap is drawn: position, scale, rotation, mirroring and opacity.
 * saveState and loadState copy these to and from a Bundle under keys that start with a
 * caller-chosen postfix. draw paints the bitmap centred on position and refreshes the bounds that
 * rect returns.
 */
package com.garralio.vampire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

class DrawableObject {
	public PointF position = new PointF(0f,0f);
	public PointF scale = new PointF(1f, 1f);
	public float rotation = 0;
	public boolean highlighted = false;
	public boolean selected = false;
	public String type = "";
	public boolean mirror = false;
	/**
	 * saveState stores only bmpId, never the Bitmap, so loadState leaves bmp unchanged and the
	 * image has to be decoded again from bmpId.
	 */
	public Bitmap bmp = null;
	public int bmpId = 0;
	public int opacity = 255;
	/**
	 * Only draw fills this, and only when a usable bitmap is present, so it stays empty until the
	 * first such draw.
	 */
	protected RectF myRect = new RectF();

	public DrawableObject() {
	}

	/**
	 * Each object needs its own postfix, or a second object's keys overwrite the first's in the
	 * shared Bundle.
	 */
	public void saveState(String postfix, Bundle bundle) {
		bundle.putFloat(postfix + "posX",position.x);
		bundle.putFloat(postfix + "posY",position.y);
		bundle.putFloat(postfix + "scaleX",scale.x);
		bundle.putFloat(postfix + "scaleY",scale.y);
		bundle.putFloat(postfix + "rot",rotation);
		bundle.putBoolean(postfix +"hilite",highlighted);
		bundle.putInt(postfix + "bmpId",bmpId);
		bundle.putBoolean(postfix + "mirror", mirror);
		bundle.putString(postfix + "type", type);
		bundle.putInt(postfix + "opacity", opacity);
	}

	public void loadState(String postfix, Bundle bundle) {
		position.x = bundle.getFloat(postfix +"posX");
		position.y = bundle.getFloat(postfix +"posY");
		scale.x = bundle.getFloat(postfix +"scaleX");
		scale.y = bundle.getFloat(postfix +"scaleY");
		rotation = bundle.getFloat(postfix + "rot");
		highlighted = bundle.getBoolean(postfix +"hilite");
		bmpId = bundle.getInt(postfix +"bmpId");
		mirror = bundle.getBoolean(postfix +"mirror");
		type = bundle.getString(postfix +"type");
		opacity = bundle.getInt(postfix +"opacity");
	}

	public RectF rect() {
		return myRect;
	}
	
	public void draw(Canvas canvas, Paint paint) {
		int sav = canvas.save();
		int olda = paint.getAlpha();
		paint.setAlpha(opacity);
		canvas.translate(position.x, position.y);
		canvas.scale(scale.x, scale.y);
		
		// The flip comes after scaling but before rotating, so a mirrored item also turns the
		// opposite way on screen.
		if (mirror) {
			canvas.scale(-1f, 1f);
		}
		canvas.rotate(rotation);

		if (bmp != null && !bmp.isRecycled()) {
			// Offsetting by half the width and height centres the bitmap on position.
			canvas.drawBitmap(bmp, -bmp.getWidth()/2, -bmp.getHeight()/2, paint);
			// The box is a square whose half-side is 1.1 times half the longer side, ignoring
			// scale and rotation. For example, a 200x100 bitmap gives w = 110, a 220-wide square
			// around position.
			float w = bmp.getWidth()*1.1f/2f;
			if (bmp.getWidth()<bmp.getHeight())
				w = bmp.getHeight()*1.1f/2f;
			myRect.set(position.x-w, position.y-w, position.x+w, position.y+w);
		}		
		
		// The Paint is the caller's, so its alpha is put back here.
		paint.setAlpha(olda);
		canvas.restoreToCount(sav);
	}

}
