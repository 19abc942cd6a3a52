/* Stand-in for the SDK maker's push agent: it logs its setup under "APushAgent". */
package com.ixbevan.push;

import android.content.Context;
import android.util.Log;

public class APushAgent {
	public static void init(Context context) {
		Log.d("APushAgent", "init");
	}

	public static void setPayChann(Context context, String channel) {
		Log.d("APushAgent", "pay channel " + channel);
	}
}
