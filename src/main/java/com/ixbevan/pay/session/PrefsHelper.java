/*
 * Reads and writes string values in a private SharedPreferences file named by the caller, opening
 * that file on every call.
 */
package com.ixbevan.pay.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	public PrefsHelper() {
	}

	private static SharedPreferences getPrefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key,
			String defVal, String fileName) {
		SharedPreferences prefs = getPrefs(context, fileName);
		return prefs.getString(key, defVal);
	}

	public static void putString(Context context, String key, String value,
			String fileName) {
		SharedPreferences.Editor e = getPrefs(context, fileName).edit();
		e.putString(key, value);
		// commit writes to storage synchronously on the calling thread before returning.
		e.commit();
	}

}
