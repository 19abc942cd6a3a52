/* Stand-in for the sign-in service's client (MSDK): its logger, writing to the Android log under "WeGame". */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
	private static final String TAG = "WeGame";

	public static void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + " " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
