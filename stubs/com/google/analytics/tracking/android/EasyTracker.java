/*
 * Plain stand-in for the analytics tracker: it sends nothing and logs each event's fields.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	public void send(Map<String, String> fields) {
		Log.i("EasyTracker", String.valueOf(fields));
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
