/* Stand-in for the ad service's AdView: the ad service is not rebuilt here; loadAd shows a plain
 * placeholder banner instead of an ad. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout {
	private final AdSize mSize;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		mSize = size;
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 220, 120));
		float density = getResources().getDisplayMetrics().density;
		addView(banner, new LayoutParams((int) (mSize.width * density), (int) (mSize.height * density)));
	}
}
