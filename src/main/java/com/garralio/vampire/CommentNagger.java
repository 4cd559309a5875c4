/*
 * Shows the rating prompt as a dialog and keeps its "never ask again" answer in the
 * SharedPreferences handed in, under the key naggerdismissed. Yes and Never set that flag through
 * dismissForGood, and wasDismissed reads it back so a caller can decide whether to show the prompt
 * again.
 */
package com.garralio.vampire;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/*
 * Asks the user to rate the app. Yes opens the store page and Never both stop the question for
 * good; Later only closes it.
 */
public class CommentNagger extends Dialog {

	/**
	 * Holds the caller's preferences; it is read and written only under the one key, so any
	 * SharedPreferences instance works.
	 */
	private SharedPreferences sharedPref;

	public CommentNagger(Context context, SharedPreferences sp) {
		super(context);

		sharedPref = sp;

		setContentView(R.layout.nagger);

		findViewById(R.id.button_yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getContext().getPackageName()));
						getContext().startActivity(intent);
						// The flag is stored after the store activity is started, so the prompt is
						// marked dismissed even though the user may leave the page without rating.
						dismissForGood();
					}
				});
		findViewById(R.id.button_never).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissForGood();
					}
				});
		findViewById(R.id.button_later).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		this.setTitle(R.string.naggertitle);
	}

	private void dismissForGood() {
		SharedPreferences.Editor ed = sharedPref.edit();
		ed.putBoolean("naggerdismissed", true);
		// commit writes synchronously, so a wasDismissed call made right after this already sees
		// true.
		ed.commit();
		dismiss();
	}

	public boolean wasDismissed() {
		// The default false means a fresh install, with no key stored yet, still counts as not
		// dismissed.
		return sharedPref.getBoolean("naggerdismissed", false);
	}
}
