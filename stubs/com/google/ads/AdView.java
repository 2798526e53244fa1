// Stand-in for the AdMob SDK's AdView: a plain placeholder banner of the requested size that
// shows once loadAd is called. No network and no ad service.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 60, 160));
		setTextColor(Color.WHITE);
		setVisibility(GONE);
	}

	/**
	 * Ignores the request and shows at once, unlike the SDK, which fetches an ad asynchronously.
	 */
	public void loadAd(AdRequest request) {
		setText("AD");
		setVisibility(VISIBLE);
	}
}
