/*
 * Plain stand-in for the ad library's banner view: an empty View that takes its settings and
 * shows no ad in a banner-sized space. The real ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** As tall as a phone's smart banner, so the layout leaves the rest of the screen to the app. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (50 * getResources().getDisplayMetrics().density));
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
