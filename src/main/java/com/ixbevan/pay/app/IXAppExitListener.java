package com.ixbevan.pay.app;

import android.app.Activity;

public interface IXAppExitListener {
	/** exitApp true: the game asks the player itself before it exits. */
	void onExit(Activity activity, boolean exitApp);
}
