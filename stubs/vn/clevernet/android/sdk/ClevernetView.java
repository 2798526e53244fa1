// Stand-in for the Clevernet ad SDK's view: a layout holding one plain placeholder ad view.
// No network.
package vn.clevernet.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ClevernetView extends FrameLayout {
	public interface ClevernetViewCallbackListener {
		void onLoaded(boolean loaded, ClevernetView view);

		void onError(Exception e);

		void onIllegalHttpStatusCode(int statusCode, String message);
	}

	public ClevernetView(Activity activity) {
		super(activity);
		TextView ad = new TextView(activity);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(40, 60, 160));
		addView(ad);
	}
}
