/* Stand-in for the SDK maker's statistics agent: it logs each report under "AStatAgent". */
package com.ixbevan.stat;

import android.content.Context;
import android.util.Log;

import com.ixbevan.stat.config.StatConfig;

import java.util.Map;

public class AStatAgent {
	private static final String TAG = "AStatAgent";

	public static void setInitType(Context context, String type, String appKey) {
		Log.d(TAG, "init type " + type + " " + appKey);
	}

	public static void setDebug(boolean debug) {
		Log.d(TAG, "debug " + debug);
	}

	public static void setpaySdkInfo(Context context, String sdkVersion, String payChannel, String channel, String appKey) {
		Log.d(TAG, "pay sdk " + sdkVersion + " " + payChannel + " " + channel + " " + appKey);
	}

	public static void init(Context context) {
		StatConfig.config = new StatConfig();
		Log.d(TAG, "init");
	}

	public static void OnExit(int code) {
		Log.d(TAG, "exit " + code);
	}

	public static void event(Context context, String name, Map<String, String> values) {
		Log.d(TAG, "event " + name + " " + values);
	}
}
