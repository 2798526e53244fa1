// Stand-in for the apperhand device SDK: initSDK has nothing to start here.
package com.apperhand.device.android;

import android.content.Context;

public class AndroidSDKProvider {
	public static void initSDK(Context context) {
	}
}
