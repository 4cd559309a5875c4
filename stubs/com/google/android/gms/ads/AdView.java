/*
 * Plain stand-in for the ad library's banner view: an empty View that takes its settings and
 * shows no ad. The real ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
