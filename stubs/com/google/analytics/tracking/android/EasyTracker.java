// Stand-in for Google Analytics' EasyTracker: keeps which activity is started, and sends nothing
// anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	private Activity started;

	public static EasyTracker getInstance() {
		return instance;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		started = activity;
	}

	public void activityStop(Activity activity) {
		if (started == activity) started = null;
	}

	/** The activity between activityStart and activityStop, or null. */
	public Activity getStartedActivity() {
		return started;
	}
}
