/*
 * An ad banner view built on ClevernetView; its no-argument constructor reads the static act
 * field, so act must be set before construction, and all three callbacks do nothing.
 */
package androids.public_;

import android.app.Activity;

import vn.clevernet.android.sdk.ClevernetView;

public class static_ extends ClevernetView implements ClevernetView.ClevernetViewCallbackListener
{

	public static Activity act = null;
	
	public static_() {
		super(act);
	}
	 
	public void removeAd() {
		this.removeAllViews();
	}


	@Override
	public void onLoaded(boolean loaded, ClevernetView view) {
	}

	@Override
	public void onError(Exception e) {
	}


	@Override
	public void onIllegalHttpStatusCode(int statusCode, String message) {
	}
}
