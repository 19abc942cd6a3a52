/* Stand-in for the sign-in service's client (MSDK): its settings, kept in the app's preferences. */
package com.tencent.msdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("wegame_prefs", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** Stores a flag and a text together. */
	public static void putDouble(Context context, String boolKey, boolean boolValue, String stringKey, String stringValue) {
		prefs(context).edit().putBoolean(boolKey, boolValue).putString(stringKey, stringValue).commit();
	}
}
