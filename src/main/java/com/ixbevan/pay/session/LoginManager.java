/*
 * Drives login through WGPlatform and verifies each result before accepting a user. Login and
 * wakeup results arrive at handleLoginRet and handleWakeupRet, which pick an access token and pass
 * it to verifyUserInfo. That method runs a RetryRequestTask behind a cancelable loading dialog. On
 * a valid UserInfo it stores currentUser, notifies the listener, closes the login dialog and asks
 * TencentPay to fix unfinished orders. A -2 login flag instead shows a dialog whose buttons start
 * a new login, and that result returns through the same handler. setUserActionListener must be
 * called before login or logout, which otherwise only show a toast.
 */
package com.ixbevan.pay.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.task.RetryRequestTask;
import com.ixbevan.pay.ui.LoginButtonsView;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.pay.util.LoadingDialog;
import com.ixbevan.pay.util.UserInfo;
import com.ixbevan.stat.config.StatConfig;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;

/**
 * MSDK 登录管理
 */
public class LoginManager {

	/**
	 * Shared instance behind getInstance; every caller reads and writes the same user, listener
	 * and dialog state through it.
	 */
	private static LoginManager instance = null;

	/**
	 * Set only after server verification succeeds and cleared by logout; setGameData refuses to
	 * store data while this is null.
	 */
	private IXUser currentUser = null;
	private IXUserGameData gameData = null;
	private IXUserActionListener userActionListener;
	private Dialog progressDialog;
	/**
	 * Read only when the login dialog is built, so a change made while the dialog is open takes
	 * effect the next time it is created.
	 */
	private int loginType = 0;// 登录界面
	private String channel = null;// 定制渠道
	private LoginDialog loginDialog = null;
	private LoginButtonsView loginView = null;

	private LoginManager() {

	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static LoginManager getInstance() {
		if (null == instance) {
			synchronized (LoginManager.class) {
				instance = new LoginManager();
			}
		}
		return instance;
	}

	/**
	 * token may be an empty string when no matching token was found; it is still sent, and the
	 * server's answer decides the outcome.
	 */
	private void verifyUserInfo(final Activity activity, String token,
			final LoginRet loginRet) {

		// Both callbacks dismiss the loading dialog first, because that dialog is shown before the
		// task starts and would otherwise stay on screen.
		final RetryRequestTask task = new RetryRequestTask(activity,
				new RetryRequestTask.Callback() {
					@Override
					public void onSuccess(UserInfo userInfo) {
						LoadingDialog.dismissDialog(progressDialog);

						// On a null or invalid answer the method returns early: currentUser keeps
						// its old value and the login dialog stays open, so the user can try
						// again.
						if (null == userInfo || !userInfo.valid) {
							Toast.makeText(activity, "验证用户信息失败，请重新登录",
									Toast.LENGTH_SHORT).show();
							return;
						}

						Logger.d("apu name: " + userInfo.name);
						Logger.d("apu nick: " + userInfo.nick);

						Logger.d("apu xip: ", userInfo.ip);
						Logger.d("apu id: ", userInfo.userId);
						Logger.d("apu name: ", userInfo.name);
						Logger.d("apu sex: ", userInfo.sex);
						Logger.d("apu age: ", userInfo.age);
						Logger.d("apu nick: ", userInfo.nick);
						Logger.d("apu area: ", userInfo.area);
						Logger.d("apu avatar: ", userInfo.avatar);

						// String.valueOf turns a null open_id into the text "null" instead of
						// throwing.
						currentUser = new IXUser("tencent",
								String.valueOf(loginRet.open_id),
								userInfo.name, userInfo.token);
						userActionListener.onLoginSuccess(currentUser);

						// The login UI is closed only after the listener has been told of the new
						// user.
						closeLoginUi();
						TencentPay.getInstance().fixUnfinishedOrders(activity);
					}

					@Override
					public void onFailure() {
						LoadingDialog.dismissDialog(progressDialog);
						Toast.makeText(activity, "用户信息验证被取消，请重新登录",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Canceling the loading dialog cancels the task, which is why the task is created before
		// the dialog.
		progressDialog = LoadingDialog.showLoadingDialog(activity,
				"验证用户信息中，\n请稍候...",
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						task.cancel(true);
					}
				});

		// Any platform other than WeGame.QQPLATID maps to "wx", so for a QQ login platformExt ends
		// with "&platform=qq".
		String platform = WeGame.QQPLATID == loginRet.platform ? "qq" : "wx";
		String platformExt = "qqappid=" + IXAppConfigs.getQqappid()
				+ "&wxappid=" + IXAppConfigs.getWxappid() + "&platform="
				+ platform;

		// Argument order is access token, open id, then the platform string built above.
		task.execute(token, String.valueOf(loginRet.open_id), platformExt);
	}

	/**
	 * Copies role fields into StatConfig.config only where they are still empty, so values already
	 * set there are kept; nothing happens when gameData or the config is null.
	 */
	private void applyRoleInfo(IXUserGameData gameData) {
		if (null != gameData && null != StatConfig.config) {
			if (TextUtils.isEmpty(StatConfig.config.roleName)) {
				StatConfig.config.roleName = gameData.getUserRoleName();
			}
			if (TextUtils.isEmpty(StatConfig.config.roleLevel)) {
				StatConfig.config.roleLevel = gameData.getUserRoleLevel();
			}
			if (TextUtils.isEmpty(StatConfig.config.zoneName)) {
				StatConfig.config.zoneName = gameData.getUserZoneName();
			}
			if (TextUtils.isEmpty(StatConfig.config.partyName)) {
				StatConfig.config.partyName = gameData.getUserPartyName();
			}
		}
	}

	/** 关闭登录界面 */
	private void closeLoginUi() {
		// Both references are cleared so showLoginUi builds a fresh dialog next time; the view's
		// bitmaps are recycled, so the old view must not be reused.
		Logger.d("close login ui");
		// 关闭对话框
		if (null != loginDialog) {
			loginDialog.dismiss();
			loginDialog = null;
		}

		if (null != loginView) {
			loginView.recycleBitmaps();
			loginView = null;
		}
	}

	/** 创建登录界面 */
	private void showLoginUi(final Activity activity) {
		Logger.d("show new login wnd");

		// Guard so repeated show requests do not stack dialogs while one is already open.
		if (loginDialog == null) {
			// 创建登录界面
			loginView = new LoginButtonsView(activity, loginType, channel,
					new LoginButtonsView.Listener() {
						@Override
						public void onWxClick() {
							// The outcome of either button arrives later through the observer into
							// handleLoginRet, not as a return value here.
							WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
						}

						@Override
						public void onQqClick() {
							WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
						}
					});

			// 创建登录对话框
			Logger.d("show new login dialog");
			loginDialog = new LoginDialog(activity);
			loginDialog.setContentView(loginView);
			// The window is transparent, so only the view's own drawing shows.
			loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Every key event is forwarded to the activity and then reported handled, so the
			// activity still sees keys while the dialog never acts on them itself.
			loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// This prevents the dialog from closing due to Hardware
					// Back key pressed
					activity.dispatchKeyEvent(event);
					return true;
				}
			});
			loginDialog.show();
		}
	}

	/** 设置登录界面类型 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * Returns silently without network; otherwise asks WGPlatform to log in from stored local
	 * info, with the result delivered to handleLoginRet.
	 */
	public void login(Activity activity) {
		if (null == activity) {
			Logger.d("上下文不能为空");
			return;
		}

		if (null == userActionListener) {
			Toast.makeText(activity, "登录接口回调不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		boolean isNetworkAvailable = AppUtils
				.isNetworkAvailable(activity.getApplicationContext());

		if (!isNetworkAvailable) {
			return;
		}

		WGPlatform.WGLoginWithLocalInfo();
	}

	/**
	 * Game data is stored and applied to the stat config only when a user is logged in; otherwise
	 * a toast explains why.
	 */
	public void setGameData(Activity activity, IXUserGameData gameData) {
		if (null == gameData) {
			Toast.makeText(activity, "玩家数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (null == currentUser) {
			Toast.makeText(activity, "您需要先登录！", Toast.LENGTH_SHORT).show();
			return;
		}

		this.gameData = gameData;
		applyRoleInfo(gameData);
	}

	/**
	 * Dispatches on loginRet.flag: -2 shows the login dialog, 0 and 2005 go to verification, 1001
	 * and 2002 are ignored, and every other flag shows an error toast.
	 */
	public void handleLoginRet(final Activity activity, LoginRet loginRet) {
		Logger.d("called");
		Logger.d("ret.flag" + loginRet.flag);
		switch (loginRet.flag) {
		case -2:
			// 显示登陆界面
			showLoginUi(activity);
			break;
			
		case 0:
		case 2005:
			String accessToken = "";
			// Takes the first token of type 1 for the QQ platform, or of type 3 for any other
			// platform; if none matches, accessToken stays empty.
			for (TokenRet token : loginRet.token) {
				if (WeGame.QQPLATID == loginRet.platform) {
					if (1 == token.type) {
						accessToken = token.value;
						break;
					}
				} else {
					if (3 == token.type) {
						accessToken = token.value;
						break;
					}
				}
			}
			verifyUserInfo(activity, accessToken, loginRet);
			break;
		case 1001:
		case 2002:
			break;
		// With a flag of 7 and an empty desc the toast reads "[7]:登录失败."; a non-empty desc
		// replaces the fallback text.
		default:
			Logger.d(loginRet.desc);
			String errorString = !TextUtils.isEmpty(loginRet.desc) ? loginRet.desc
					: "登录失败.";
			Toast.makeText(activity, String.format("[%d]:%s", loginRet.flag,
					errorString), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Flags 0 and 3004 verify the stored login record, 3002 is ignored, 3003 asks which account to
	 * use, and 3001 or any other flag logs the user out.
	 */
	public void handleWakeupRet(Activity activity, WakeupRet wakeupRet) {
		Logger.d("called");
		Logger.d(wakeupRet.toString() + ":flag:" + wakeupRet.flag);
		Logger.d(wakeupRet.toString() + "desc:" + wakeupRet.desc);
		Logger.d(wakeupRet.toString() + "platform:" + wakeupRet.platform);
		if (wakeupRet.flag == 0
				|| 3004 == wakeupRet.flag) {
			// WGGetLoginRecord fills this empty LoginRet in place; token selection then follows
			// the same rule as in handleLoginRet.
			LoginRet ret = new LoginRet();
			WGPlatform.WGGetLoginRecord(ret);

			String accessToken = "";
			for (TokenRet token : ret.token) {
				if (WeGame.QQPLATID == ret.platform) {
					if (1 == token.type) {
						accessToken = token.value;
						break;
					}
				} else {
					if (3 == token.type) {
						accessToken = token.value;
						break;
					}
				}
			}
			verifyUserInfo(activity, accessToken, ret);
		} else if (3002 == wakeupRet.flag) {
			// 不做处理
		} else if (wakeupRet.flag == 3003) {
			Logger.d("diff account");
			// 异账户
			showAccountConflictDialog(activity);
		} else if (wakeupRet.flag == 3001) {
			Logger.d("need login");
			this.logout(activity);
		} else {
			Logger.d("logout");
			this.logout(activity);
		}
	}

	public void setUserActionListener(IXUserActionListener listener) {
		userActionListener = listener;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public IXUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * 退出登录
	 */
	public void logout(Activity activity) {
		// Without an activity or a listener nothing is cleared, so the user stays logged in
		// locally.
		if (null == activity) {
			Logger.d("上下文不能为空");
			return;
		}
		if (null == userActionListener) {
			Toast.makeText(activity, "登出接口回调不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Local state is cleared before WGLogout and before the listener hears of the logout, so
		// getCurrentUser already returns null inside onLoginOut.
		currentUser = null;
		gameData = null;
		WGPlatform.WGLogout();
		userActionListener.onLoginOut();
	}

	public IXUserGameData getGameData() {
		return gameData;
	}

	/**
	 * 异帐号提示
	 */
	public void showAccountConflictDialog(final Activity activity) {
		// Offers two choices: WGSwitchUser(false) keeps the local account, WGSwitchUser(true)
		// takes the incoming one, and a false result from either falls back to logout.
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setTitle("异账号提示");
		bld.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
		bld.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(activity, "选择使用本地账号",
						Toast.LENGTH_LONG).show();
				if (!WGPlatform.WGSwitchUser(false)) {
					LoginManager.this.logout(activity);
				}
			}
		});
		bld.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(activity, "选择使用拉起账号",
						Toast.LENGTH_LONG).show();
				if (!WGPlatform.WGSwitchUser(true)) {
					LoginManager.this.logout(activity);
				}
			}
		});
		bld.show();
	}

	/** 登录对话框 */
	private static class LoginDialog extends Dialog {

		/**
		 * A full-screen dialog without a title bar; the cast means the context passed in must be
		 * an Activity or construction throws ClassCastException.
		 */
		public LoginDialog(Context context) {
			super(context, android.R.style.Theme);
			// Window features must be requested before content is set, which showLoginUi does only
			// after construction.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setOwnerActivity((Activity) context);
		}
	}
}
