/*
 * Forwards host activity lifecycle events and intents to WGPlatform and the stat agent. init must
 * run first: it stores the activity, initializes stats and push, builds MsdkBaseInfo from
 * IXAppConfigs and registers an observer. That observer posts login and wakeup results onto the
 * stored activity's UI thread for LoginManager. onPause records a timestamp that onResume uses to
 * decide on automatic login. onExtFunc routes numbered calls to WGPlatform, TencentPay or
 * LoginManager.
 */
package com.ixbevan.pay.session;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.stat.AStatAgent;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;

public class PlatformManager {

	/**
	 * Set by init and used by the observer, so results always go to the activity given to init,
	 * whatever activity later calls pass.
	 */
	private Activity activity;
	private static PlatformManager instance = null;

	// onPause时的时间（秒）
	private long pauseTime = 0;

	private PlatformManager() {

	}

	public static PlatformManager getInstance() {
		if (null == instance) {
			synchronized (PlatformManager.class) {
				instance = new PlatformManager();
			}
		}
		return instance;
	}

	/**
	 * Sets up the stat agent with the pay channel from IXAppConfigs and the app's own channel
	 * before calling init on it.
	 */
	private void initStat(Activity activity) {
		AStatAgent.setInitType(activity, "pay", "ixbevan@3000");
		AStatAgent.setDebug(false);
		AStatAgent.setpaySdkInfo(activity, "1.3",
				IXAppConfigs.getIxbevanPayChannel(), AppUtils.getChannel(activity),
				"ixbevan@3000");
		AStatAgent.init(activity);
	}

	public void onStart(Activity activity) {

	}

	/**
	 * 处理activity result事件
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult");

	}

	/**
	 * 退出游戏时调用
	 */
	public void onExit(Activity activity, IXAppExitListener listener) {
		// The stat agent is told of the exit before the listener, which always receives true.
		AStatAgent.OnExit(0);
		listener.onExit(activity, true);
	}

	/**
	 * 按功能号处理扩展调用
	 */
	public void onExtFunc(Activity activity, IXExtFuncListener listener,
			int funcNum, Intent intent) {
		Logger.d("extFunc called!, num: " + funcNum);
		if (null == intent) {
			Logger.d("intent is null");
		} else {
			Logger.d(intent);
		}
		// For funcNum 1 both branches call handleCallback on the intent; only the log text
		// differs.
		if (1 == funcNum) {
			if (WGPlatform.wakeUpFromHall(intent)) {
				Logger.d("LoginPlatform is Hall");
				Logger.d(intent);
				WGPlatform.handleCallback(intent);

			} else {
				Logger.d("LoginPlatform is not Hall");
				Logger.d(intent);
				WGPlatform.handleCallback(intent);
			}

		} else if (2 == funcNum) {
			WGPlatform.onRestart();
		} else if (0 == funcNum) {
			WGPlatform.onStop();
		} else if (6002 == funcNum) {
			// 6002 passes the "goods_res" bytes to TencentPay; 6001 sets the login dialog type,
			// defaulting to 0 when "login_back_id" is absent, and its channel.
			byte[] assetsResData = intent
					.getByteArrayExtra("goods_res");
			TencentPay.getInstance().setResData(assetsResData);
		} else if (6001 == funcNum) {
			int loginBackId = intent.getIntExtra(
					"login_back_id", 0);
			Logger.d("set login back id: " + loginBackId);
			String channel = intent
					.getStringExtra("assets_login_back");
			Logger.d("set login back path in assets: " + channel);
			LoginManager.getInstance().setLoginType(loginBackId);
			LoginManager.getInstance().setChannel(channel);
		}
	}

	public void initApplication(Application application) {
		AStatAgent.setInitType(application, "pay", "ixbevan@3000");
	}

	public void init(Activity activity) {
		this.activity = activity;
		initStat(activity);
		IXAppConfigs.initPushAgent(activity);
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = IXAppConfigs.getQqappid();
		baseInfo.qqAppKey = IXAppConfigs.getQqappkey();
		baseInfo.wxAppId = IXAppConfigs.getWxappid();
		baseInfo.wxAppKey = IXAppConfigs.getWxappkey();
		baseInfo.offerId = IXAppConfigs.getOfferid();

		// The observer is registered before the launch intent is handled below, so a handler is in
		// place when that intent is processed.
		WGPlatform.Initialized(activity, baseInfo);
		WGPlatform.WGSetPermission(16777215);
		
		WGPlatform.WGSetObserver(new WGPlatformObserver() {
			@Override
			public void OnLoginNotify(final LoginRet loginRet) {
				// Results are posted to the UI thread because LoginManager shows dialogs and
				// toasts while handling them.
				PlatformManager.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoginManager.getInstance().handleLoginRet(PlatformManager.this.activity, loginRet);
					}
				});
			}

			@Override
			public void OnWakeupNotify(final WakeupRet wakeupRet) {
				PlatformManager.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoginManager.getInstance().handleWakeupRet(PlatformManager.this.activity, wakeupRet);
					}
				});
			}

			@Override
			public void OnRelationNotify(RelationRet ret) {
			}
		});

		Intent intent = activity.getIntent();
		if (WGPlatform.wakeUpFromHall(intent)) {
			Logger.d("LoginPlatform is Hall");
			Logger.d(intent);
			WGPlatform.handleCallback(intent);

		} else {
			Logger.d("LoginPlatform is not Hall");
			Logger.d(intent);
			WGPlatform.handleCallback(intent);
		}
	}

	/**
	 * Example: paused at 1000 s and resumed at 2801 s gives 1801 > 1800, so local login runs; at
	 * 2800 s it does not. A zero pauseTime means no pause has been recorded yet.
	 */
	public void onResume(Activity activity) {
		WGPlatform.onResume();
		// 暂停超过1800秒后恢复时自动登录
		if (pauseTime != 0
				&& ((System.currentTimeMillis() / 1000L) - pauseTime > 1800)) {
			Logger.d("MsdkStart", "start auto login");
			WGPlatform.WGLoginWithLocalInfo();
		} else {
			Logger.d("MsdkStart", "do not start auto login");
		}
		TencentPay.getInstance().onGameResume(activity);
	}

	public void onPause(Activity activity) {
		WGPlatform.onPause();
		// Stored in whole seconds to match the comparison in onResume.
		pauseTime = System.currentTimeMillis() / 1000L;
	}

	public void onDestroy(Activity activity) {
	}

	public String getPayChannel(Activity activity) {
		return IXAppConfigs.getIxbevanPayChannel();
	}
}
