package com.garralio.vampire;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class TipDialog extends Dialog {

	private SharedPreferences sharedPref;
	private boolean hasText= false;
	
	public TipDialog(Context context, SharedPreferences sp) {
		super(context);

		sharedPref = sp;
		
		setContentView(R.layout.tipdialog);
		
		findViewById(R.id.okButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// save preference state
						CheckBox cb = (CheckBox) findViewById(R.id.showTips);
						if (cb != null) {
							SharedPreferences.Editor ed = sharedPref.edit();
							// This is the key show() reads; commit writes it before dismiss.
							ed.putBoolean("showtips", cb.isChecked());							
							ed.commit();
						}
						dismiss();
					}
				});
		this.setTitle(R.string.tip_title);
	}

	public void setState(int state) {
		// Reset first, so a state outside SET_EYES to SHARE_SAVE, or a missing text view, keeps
		// show() from displaying the dialog.
		hasText = false;
		TextView tv = (TextView) findViewById(R.id.tipText);
		if (tv == null) return;
		
		if (state == VampActivity.SET_EYES) {
			tv.setText(R.string.tip_eyes);
			hasText = true;
		}
		else if (state == VampActivity.SET_FANGS) {
			tv.setText(R.string.tip_fangs);
			hasText = true;
		}		
		else if (state == VampActivity.DRAW_SKIN) {
			tv.setText(R.string.tip_skin);
			hasText = true;
		}
		else if (state == VampActivity.SHARE_SAVE) {
			tv.setText(R.string.tip_share);
			hasText = true;
		}
		 
	}

	/*
	 * shows the dialog, if preference is yes and a tip text is set
	 */
	@Override
	public void show() {
		
		boolean showtips=sharedPref.getBoolean("showtips", true);
		
		// A missing "showtips" key counts as yes, so tips appear until the checkbox is saved
		// unchecked.
		if (showtips && hasText) super.show();
	}
}
