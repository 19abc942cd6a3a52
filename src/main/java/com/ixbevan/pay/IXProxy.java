/*
 * Passes each of the game's SDK calls on, with its arguments unchanged, to one of three
 * singletons: activity start, lifecycle events, activity results, exit, the pay channel and
 * numbered extra functions go to PlatformManager; the login listener, login, logout and role data
 * go to LoginManager; pay goes to TencentPay. It keeps no state besides its own instance.
 * getPayChannel is the only call that returns a value. PayTest shows that pay needs a login and
 * setUserGameData before it, or it only toasts.
 */
package com.ixbevan.pay;

import android.app.Activity;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.session.LoginManager;
import com.ixbevan.pay.session.PlatformManager;
import com.ixbevan.pay.session.TencentPay;

/**
 * The SDK's entry point for the game: each call is handed on to PlatformManager, LoginManager or
 * TencentPay.
 */
public class IXProxy {

	private static IXProxy instance = null;

	private IXProxy() {

	}

	/**
	 * Makes an IXProxy on the first call, when none is stored, and returns the stored one after
	 * that; the lock is taken only on that first path.
	 */
	public static IXProxy getInstance() {
		if (null == instance) {
			synchronized (IXProxy.class) {
				instance = new IXProxy();
			}
		}
		return instance;
	}

	public void launchActivityCreate(Activity activity) {
		PlatformManager.getInstance().init(activity);
	}

	public void setUserActionListener(IXUserActionListener listener) {
		LoginManager.getInstance().setUserActionListener(listener);
	}

	public void userLogin(Activity activity) {
		LoginManager.getInstance().login(activity);
	}

	public void userLogout(Activity activity) {
		LoginManager.getInstance().logout(activity);
	}

	public void setUserGameData(Activity activity, IXUserGameData gameData) {
		LoginManager.getInstance().setGameData(activity, gameData);
	}

	/**
	 * money is the price; goodName has to take the form name=xx&count=xx, and listener must not be
	 * null, or the pay only toasts (see PayTest).
	 */
	public void pay(Activity activity, IXPayListener listener, String userData,
			String productId, String goodName, int money) {
		TencentPay.getInstance().pay(activity, listener, userData, productId, goodName, money);
	}

	public String getPayChannel(Activity activity) {
		return PlatformManager.getInstance().getPayChannel(activity);
	}

	/**
	 * funcNum picks the extra function, and the intent carries its arguments to
	 * PlatformManager.onExtFunc.
	 */
	public void extFunc(Activity activity, IXExtFuncListener listener, int funcNum, Intent intent) {
		PlatformManager.getInstance().onExtFunc(activity, listener, funcNum, intent);
	}

	public void applicationExit(Activity activity, IXAppExitListener listener) {
		PlatformManager.getInstance().onExit(activity, listener);
	}

	public void applicationDestroy(Activity activity) {
		PlatformManager.getInstance().onDestroy(activity);
	}

	public void activityResume(Activity activity) {
		PlatformManager.getInstance().onResume(activity);
	}

	public void activityPause(Activity activity) {
		PlatformManager.getInstance().onPause(activity);
	}

	public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		PlatformManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
}
