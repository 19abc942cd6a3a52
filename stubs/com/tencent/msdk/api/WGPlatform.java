/*
 * Stand-in for the sign-in service's client (MSDK). It keeps one login record in the app's
 * preferences: WGLogin makes one as the QQ/WeChat app would sign in, WGLoginWithLocalInfo answers
 * with it (flag 0) or asks for a login (flag -2), WGLogout clears it, and handleCallback turns a
 * wake-up intent (extras "platform" and "openid") into OnWakeupNotify.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.control.SwitcherManager;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.SharedPreferencesTool;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WGPlatform {
	private static final String RECORD = "login_record";
	private static WGPlatformObserver observer;
	/** The account a wake-up brought that differs from the local one. */
	private static LoginRet launchedAccount;

	public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
		WeGame.getInstance().setActivity(activity);
		launchedAccount = null;
		SwitcherManager.getInstance().init(activity);
		Logger.d("Initialized qq:" + baseInfo.qqAppId + " wx:" + baseInfo.wxAppId + " offer:" + baseInfo.offerId);
	}

	public static void WGSetPermission(int permissions) {
		Logger.d("WGSetPermission " + permissions);
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static boolean wakeUpFromHall(Intent intent) {
		return intent != null && "hall".equals(intent.getStringExtra("launchfrom"));
	}

	public static void handleCallback(Intent intent) {
		if (intent == null || !intent.hasExtra("platform")) {
			return;
		}
		WakeupRet ret = new WakeupRet();
		ret.platform = intent.getIntExtra("platform", WeGame.QQPLATID);
		ret.open_id = intent.getStringExtra("openid");
		LoginRet local = new LoginRet();
		WGGetLoginRecord(local);
		if (ret.open_id == null) {
			ret.flag = 3001; // the app has no signed-in account
		} else if (local.open_id == null) {
			save(newRecord(ret.platform, ret.open_id));
			ret.flag = 0;
		} else if (local.open_id.equals(ret.open_id)) {
			ret.flag = 0;
		} else {
			launchedAccount = newRecord(ret.platform, ret.open_id);
			ret.flag = 3003;
		}
		observer.OnWakeupNotify(ret);
	}

	/**
	 * Makes up a random upper-case hex open id and fresh tokens and reports the login at once,
	 * whereas the real MSDK client first signs the user in through the QQ or WeChat app.
	 */
	public static void WGLogin(EPlatform platform) {
		int id = platform == EPlatform.ePlatform_QQ ? WeGame.QQPLATID : WeGame.WXPLATID;
		LoginRet ret = newRecord(id, UUID.randomUUID().toString().replace("-", "").toUpperCase());
		save(ret);
		observer.OnLoginNotify(ret);
	}

	public static void WGLoginWithLocalInfo() {
		LoginRet ret = new LoginRet();
		if (WGGetLoginRecord(ret) != 0) {
			ret.desc = "no local login record";
		}
		observer.OnLoginNotify(ret);
	}

	public static boolean WGSwitchUser(boolean toLaunchedUser) {
		LoginRet chosen = new LoginRet();
		if (toLaunchedUser) {
			chosen = launchedAccount;
		} else {
			WGGetLoginRecord(chosen);
		}
		launchedAccount = null;
		if (chosen == null || chosen.open_id == null) {
			return false;
		}
		save(chosen);
		observer.OnLoginNotify(chosen);
		return true;
	}

	public static void WGLogout() {
		launchedAccount = null;
		SharedPreferencesTool.putString(WeGame.getInstance().getActivity(), RECORD, null);
	}

	/** Fills ret from the stored record and answers its flag: 0, or -2 when there is none. */
	public static int WGGetLoginRecord(LoginRet ret) {
		ret.flag = -2;
		String json = SharedPreferencesTool.getString(WeGame.getInstance().getActivity(), RECORD, null);
		if (json != null) {
			try {
				JSONObject jo = new JSONObject(json);
				ret.platform = jo.getInt("platform");
				ret.open_id = jo.getString("open_id");
				ret.pf = jo.getString("pf");
				ret.pf_key = jo.getString("pf_key");
				JSONObject tokens = jo.getJSONObject("token");
				for (int type = 1; type <= 3; type++) {
					if (tokens.has(String.valueOf(type))) {
						ret.token.add(new TokenRet(type, tokens.getString(String.valueOf(type))));
					}
				}
				ret.flag = 0;
			} catch (JSONException e) {
				Logger.e("bad login record: " + e);
			}
		}
		return ret.flag;
	}

	public static String WGGetPf(String gameCustomInfo) {
		LoginRet ret = new LoginRet();
		WGGetLoginRecord(ret);
		return ret.pf;
	}

	public static String WGGetPfKey() {
		LoginRet ret = new LoginRet();
		WGGetLoginRecord(ret);
		return ret.pf_key;
	}

	public static void onRestart() {
		Logger.d("WGPlatform onRestart");
	}

	public static void onStop() {
		Logger.d("WGPlatform onStop");
	}

	public static void onResume() {
		Logger.d("WGPlatform onResume");
	}

	public static void onPause() {
		Logger.d("WGPlatform onPause");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("WGPlatform onActivityResult " + requestCode + " " + resultCode);
	}

	private static LoginRet newRecord(int platform, String openId) {
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.platform = platform;
		ret.open_id = openId;
		boolean qq = platform == WeGame.QQPLATID;
		ret.pf = qq ? "desktop_m_qq-android" : "desktop_m_wx-android";
		ret.pf_key = UUID.randomUUID().toString();
		ret.token.add(new TokenRet(qq ? 1 : 3, UUID.randomUUID().toString()));
		if (qq) {
			ret.token.add(new TokenRet(2, UUID.randomUUID().toString()));
		}
		return ret;
	}

	private static void save(LoginRet ret) {
		try {
			JSONObject tokens = new JSONObject();
			for (TokenRet t : ret.token) {
				tokens.put(String.valueOf(t.type), t.value);
			}
			JSONObject jo = new JSONObject().put("platform", ret.platform).put("open_id", ret.open_id)
					.put("pf", ret.pf).put("pf_key", ret.pf_key).put("token", tokens);
			SharedPreferencesTool.putString(WeGame.getInstance().getActivity(), RECORD, jo.toString());
		} catch (JSONException e) {
			Logger.e("cannot save login record: " + e);
		}
	}
}
