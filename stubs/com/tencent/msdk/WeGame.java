/* Stand-in for the sign-in service's client (MSDK): the platform ids and the game's activity. */
package com.tencent.msdk;

import android.app.Activity;

public class WeGame {
	public static final int WXPLATID = 1;
	public static final int QQPLATID = 2;

	private static final WeGame instance = new WeGame();
	private Activity activity;

	public static WeGame getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
