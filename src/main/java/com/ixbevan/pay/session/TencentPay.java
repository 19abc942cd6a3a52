/*
 * Runs an in-game purchase through the Unipay plugin, then confirms it with a payment notify
 * server, and keeps unconfirmed orders on disk so they can be retried later. pay checks the login,
 * game data, listener, amount and a "name=xx&count=xx" goods string, then starts an OrderTask;
 * that task's success callback launches Unipay, and a Unipay success leads to onTencentPaySuccess,
 * which polls the notify endpoint before calling the listener. The single instance holds state
 * shared by these steps: orderId, amount, the application context, the loading dialog and
 * pendingListener. onGameResume reads pendingListener to finish a payment still marked pending.
 * Orders that never got an "ok" are saved per open id and resent by fixUnfinishedOrders.
 */
package com.ixbevan.pay.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.pay.util.LoadingDialog;
import com.ixbevan.pay.util.OrderBean;
import com.ixbevan.pay.task.OrderTask;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.stat.AStatAgent;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayPlugTools;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TencentPay {
	/**
	 * One shared instance holds all payment state, so starting a new pay overwrites the orderId
	 * and amount of the previous one.
	 */
	private static TencentPay instance = null;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static TencentPay getInstance() {
		if (instance == null) {
			synchronized (TencentPay.class) {
				instance = new TencentPay();
			}
		}
		return instance;
	}
	
	private TencentPay() {
		
	}
	
	/**
	 * Runs its checks in order, and any failed check only shows a toast and returns without
	 * calling the listener. For the goods string "name=Gold&count=60", the split gives "name=Gold"
	 * and "count=60", so thisGoodName is "Gold" and thisGoodCount is 60.
	 */
	private void startPay(final Activity activity, final IXPayListener listener,
			final String userId, final int money, final String goodName, 
			String productId) {
		if (LoginManager.getInstance().getCurrentUser() == null) {
			Toast.makeText(activity, "请先登录!", Toast.LENGTH_SHORT).show();
		} else if (LoginManager.getInstance().getGameData() == null) {
			Toast.makeText(activity, "请先设置玩家游戏信息!", Toast.LENGTH_SHORT).show();
		} else if (listener == null) {
			Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
		} else if (money <= 0) {
			Toast.makeText(activity, "金额不能为0!", Toast.LENGTH_SHORT).show();
		} else {
			Logger.d("goodName : " + goodName);
			
			// 商品名称需要按照格式正确传入 name=xx&count=xx
			String[] allItems = goodName.split("&");
			// Needs at least two &-separated parts. "name=Gold" alone yields one part and ends in
			// the long format toast at the else branch.
			if (allItems != null && allItems.length >= 2) {
				String thisGoodName = null;
				int thisGoodCount = 0;
				
				// Keys may come in any order, and a later repeat of a key overrides an earlier
				// one. With "name=Gold&count=abc", parseInt throws, the exception is swallowed and
				// the count stays 0.
				try {
					for (int i = 0; i < allItems.length; i++) {
						if (allItems[i].startsWith("name=")) {
							thisGoodName = allItems[i].substring("name=".length());
						} else if (allItems[i].startsWith("count=")) {
							String count = allItems[i].substring("count=".length());
							thisGoodCount = Integer.parseInt(count);
						}
					}
					
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				
				// A missing or unparsable count also lands here, because thisGoodCount starts at
				// 0.
				if (thisGoodCount <= 0) {
					Toast.makeText(activity, "游戏币数量不能为0或负数!", Toast.LENGTH_SHORT).show();
				} else {
					// reportStatus reads appContext and amount, and it sends nothing until
					// appContext is set here. amount is money as a decimal string, so 600 gives
					// "600".
					appContext = activity.getApplicationContext();
					amount = String.valueOf(money);
					Logger.d("amount: " + amount);
					
					// When AppUtils.canPay returns false, the flow stops here without a toast or a
					// listener call.
					if (AppUtils.canPay(appContext)) {
						final UnipayPlugAPI unipayApi = new UnipayPlugAPI(activity);
			            final String tencentUnipayEnv = IXAppConfigs.getTencentUnipayEnv();
			            // Only the value "test" turns on plugin logging and the test URLs. Any
			            // other value is passed to setEnv unchanged, with logging off.
			            if ("test".equals(tencentUnipayEnv)) {
			            	unipayApi.setEnv("test");
				            unipayApi.setLogEnable(true);
				            new UnipayPlugTools(activity.getBaseContext()).setUrlForTest();
			            } else {
			            	unipayApi.setEnv(tencentUnipayEnv);
				            unipayApi.setLogEnable(false);
			            }
			            
			            // Both callbacks below capture this login record, and its platform field
			            // decides which tokens and session names are sent.
			            final LoginRet loginRet = new LoginRet();
			            WGPlatform.WGGetLoginRecord(loginRet);
			            
			            // The zone defaults to "1" when the game data carries no zone id.
			            String thisServerId = "1";
			            if (LoginManager.getInstance().getGameData() != null && !TextUtils.isEmpty(LoginManager.getInstance().getGameData().getUserZoneId())) {
			            	thisServerId = LoginManager.getInstance().getGameData().getUserZoneId();
			            	Logger.d("game server id: " + thisServerId);
			            }
			            final String serverId = thisServerId;
			            final int goodCount = thisGoodCount;
			            
						// The task is built here but only executed further down, once notifyUrl is
						// assembled. Both callbacks dismiss the loadingDialog field, which is
						// assigned right after execute.
						final OrderTask orderTask =
								new OrderTask(activity, new OrderTask.Callback() {
									@Override
									public void onFailure() {
										// Reports the failure to statistics and tells the
										// listener. No Unipay call is made.
										loadingDialog.dismiss();
										Toast.makeText(activity, "下单被取消",
												Toast.LENGTH_SHORT).show();
										
										reportStatus("fail", "下单被取消");
										
										listener.onFail("下单被取消");
									}

									@Override
									public void onSuccess(final OrderBean obj) {
										loadingDialog.dismiss();
										Logger.d("order obj: " + obj);
										// An order without a non-empty id gets a toast and onFail,
										// but reportStatus is not called on this path.
										if (obj != null && !TextUtils.isEmpty(obj.orderId)) {
											// 设置当前的订单ID
											orderId = obj.orderId;
											Logger.d("order id: " + orderId);
											
											final UnipayGameRequest request = new UnipayGameRequest();
											
											request.offerId = IXAppConfigs.getOfferid();
											request.openId = loginRet.open_id;
											// On the QQ platform the request uses token type 2
											// with session "openid"/"kp_actoken". On any other
											// platform it uses token type 3 with
											// "hy_gameid"/"wc_actoken". The order request further
											// down uses type 1 for the QQ openkey instead.
											request.openKey = WeGame.QQPLATID == loginRet.platform ? loginRet.getTokenByType(2) : loginRet.getTokenByType(3);
											request.sessionId = WeGame.QQPLATID == loginRet.platform ? "openid" : "hy_gameid";
											request.sessionType = WeGame.QQPLATID == loginRet.platform ? "kp_actoken" : "wc_actoken";
											request.zoneId = serverId;
											request.pf = loginRet.pf;
											request.pfKey = loginRet.pf_key;
											request.acctType = "common";
											// Fills resData with the built-in bytes only if
											// setResData left it null or empty.
											ensureResData();
											request.resData = resData;
											request.isCanChange = false;
											// saveValue carries the item count, not the money. For
											// "count=60" with money 600 it is "60".
											request.saveValue = String.valueOf(goodCount);
											
											Logger.d("call launchPay!");
											
											// A one-element array lets the anonymous callbacks
											// read a flag set outside them. pendingSet is true
											// only when the matching plugin version is installed.
											// In that case each callback acts only while
											// pendingListener is still non-null, so whichever of
											// this callback or onGameResume clears it first
											// handles the result.
											final boolean[] pendingSet = {
													false
											};
											
											// Only this exact plugin version registers the
											// listener for the resume path.
											if (isUnipayCompatible(activity)) {
												pendingListener = listener;
												pendingSet[0] = true;
											}
											
											unipayApi.LaunchPay(request, new IUnipayServiceCallBackPro.Stub() {
												@Override
												public void UnipayCallBack(UnipayResponse response) {
													Logger.d("pay callback UnipayCallBack! " + response);

													final int resultCode = response.resultCode;
													final String resultMsg = response.resultMsg;
													Logger.d("cb entry: pay callback called rc: " + resultCode + " rm: " + resultMsg);
													// The result is handled on the UI thread, where the
													// toasts are shown and the AsyncTask in
													// onTencentPaySuccess is started.
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Logger.d("pay callback UnipayCallBack! curcb: " + pendingListener);
															if (!pendingSet[0] || pendingListener != null) {
																Logger.d("pay callback called rc: " + resultCode + " rm: " + resultMsg);
																// Code 0 leads to server confirmation with needCheck
																// true, and code 2 counts as a cancel. Any other
																// code builds a message such as "[-1]:支付失败." when
																// resultMsg is empty.
																if (0 == resultCode) {
																	onTencentPaySuccess(activity, orderId, true, listener, loginRet.open_id);
																} else if (2 == resultCode) {
																	reportStatus("fail", "支付取消.");
																	listener.onFail("支付取消.");
																} else {
																	String msg = String.format("[%d]:%s", resultCode, !TextUtils.isEmpty(resultMsg) ? resultMsg : "支付失败.");
																	
																	Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
																	
																	reportStatus("fail", msg);
																	listener.onFail(msg);
																}
																
																// Clearing the field stops the delayed runnable in
																// onGameResume from handling the same payment again.
																pendingListener = null;
															}
														}
													});
												}
												
												@Override
												public void UnipayNeedLogin() {
													Logger.d("pay callback UnipayNeedLogin!");
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Logger.d("pay callback UnipayNeedLogin! " + pendingListener);
															// Uses the same guard as the result callback, so a
															// need-login answer is ignored once onGameResume has
															// taken over.
															if (!pendingSet[0] || pendingListener != null) {
																Logger.d("uit pay callback UnipayNeedLogin!");
																
																Toast.makeText(activity, "支付失败，需要登录.", Toast.LENGTH_SHORT).show();
																
																reportStatus("fail", "支付失败.");
																listener.onFail("支付失败.");
																pendingListener = null;
															}
														}
													});
												}
											});
										} else {
											Toast.makeText(activity, "下单失败，请重新下单!", Toast.LENGTH_SHORT).show();

											listener.onFail("下单失败，请重新下单!");
										}
									}
								}, LoginManager.getInstance().getGameData());
						
						// 数据都齐了, 发下单请求.
						final String openId = loginRet.open_id;
						// The openkey here uses token type 1 on QQ, while the Unipay request uses
						// type 2. Other platforms use type 3 in both places.
						final String openKey = WeGame.QQPLATID == loginRet.platform ? loginRet.getTokenByType(1) : loginRet.getTokenByType(3);
						final String payToken = WeGame.QQPLATID == loginRet.platform ? loginRet.getTokenByType(2) : "";
						// With productId "p01" and amount "600", payitem is "p01*600*1". goodsmeta
						// repeats the name, giving "Gold*Gold".
						final String payItem = productId + "*" + amount + "*1";
						final String goodsMeta = thisGoodName + "*" + thisGoodName;
						final String pf = WGPlatform.WGGetPf(""); // 获取pf和pfkey.
						final String pfKey = WGPlatform.WGGetPfKey();
						final String saveValue = String.valueOf(thisGoodCount);
						final String loginType = WeGame.QQPLATID == loginRet.platform ? "qq" : "wx";
						// The values are joined without URL encoding, the result ends with a
						// trailing "&", and it is passed to the order task as notifyUrl.
						StringBuilder sb = new StringBuilder();
						sb.append("openid=").append(openId).append("&");
						sb.append("openkey=").append(openKey).append("&");
						sb.append("pay_token=").append(payToken).append("&");
						sb.append("payitem=").append(payItem).append("&");
						sb.append("goodsmeta=").append(goodsMeta).append("&");
						sb.append("goodsurl=").append("").append("&");
						sb.append("pf=").append(pf).append("&");
						sb.append("pfkey=").append(pfKey).append("&");
						sb.append("amt=").append(saveValue).append("&");
						sb.append("type=").append(loginType).append("&");
						sb.append("zoneid=").append(thisServerId).append("&");
						sb.append("payenv=").append(tencentUnipayEnv).append("&");
						String notifyUrl = sb.toString();
						
						// The timestamp is in seconds since the epoch, not milliseconds.
						String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
						// Arguments in order: channel user id, goods name, product id, amount
						// string, caller's userId, the joined parameter string and the timestamp.
						orderTask.execute(LoginManager.getInstance().getCurrentUser().getChannelUserId(), thisGoodName, productId, amount, userId, notifyUrl, timestamp);
						
						// Cancelling this dialog cancels the order task with interruption allowed.
						loadingDialog = LoadingDialog.showLoadingDialog(activity,
								"获取订单信息中，\n请稍候...", new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										orderTask.cancel(true);
									}
								});
					}
				}
			} else {
				Toast.makeText(activity, "商品名称需要使用name=xx&count=xx的形式!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * A statusCode of -1 means no status line was read. A null body means no response body was
	 * read.
	 */
	private static class NotifyResult {
		public int statusCode = -1;
		public String body = null;
	}
	
	/**
	 * This is the order-fetch dialog, shown by startPay and dismissed by the OrderTask callbacks.
	 */
	private Dialog loadingDialog;
	
	private String orderId;
	
	/**
	 * Stays null until setResData is called or ensureResData fills it before a launch.
	 */
	private byte[] resData = null;
	
	private Context appContext;
	
	private String amount;
	
	/**
	 * Set only when isUnipayCompatible is true. It is cleared by the Unipay callbacks, by the
	 * Unipay callbacks' guard path or by the onGameResume runnable.
	 */
	private IXPayListener pendingListener = null;
	
	/**
	 * Confirms a payment in the background while a dialog is shown. With needCheck true it retries
	 * for about two minutes and saves the order for fixUnfinishedOrders if no "ok" arrives. With
	 * needCheck false it makes one round and never saves.
	 */
	private void onTencentPaySuccess(final Context context, final String orderId, final boolean needCheck,
			final IXPayListener listener, final String openId) {
		Logger.d("onTencentPaySuccess called : " + orderId + " " + needCheck);
		final Dialog loadingPayDialog = LoadingDialog.showLoadingDialog(
				context, "支付确认中，请耐心等待...", null);
		
		AsyncTask<Void, Void, NotifyResult> notifyTask = new AsyncTask<Void, Void, NotifyResult>() {

			@Override
			protected NotifyResult doInBackground(Void... params) {
				// 接下来调用通知
				NotifyResult res = new NotifyResult();
				
				long startTime = System.currentTimeMillis();
				boolean lastOk = false;
				
				// The window is checked before each round. If every round failed at once, rounds
				// would start at about 0, 20, 40 and so on up to 120 seconds, which makes seven.
				// Slow rounds, each with up to three HTTP attempts, mean fewer rounds.
				while (System.currentTimeMillis() - startTime <= (120 * 1000L)) {
					HttpResponse hr = doNotifyPaySuccess(context, orderId);
					if (hr != null) {
						try {
							StatusLine sl = hr.getStatusLine();
							if (sl != null) {
								res.statusCode = sl.getStatusCode();
							}
							res.body = EntityUtils.toString(hr.getEntity());
							
							Logger.d("check content: " + res.body);
							// Only a body equal to "ok", ignoring case, counts as confirmed. The
							// status code is recorded but does not decide anything.
							if ("ok".equalsIgnoreCase(res.body)) {
								lastOk = true;
							}
						} catch (Throwable th) {
							th.printStackTrace();
						}
					}
					
					// Without needCheck the loop stops after the first round, whatever the
					// outcome.
					if (lastOk || !needCheck) {
						break;
					}
					
					try {
						Logger.d("sleep 20s on fail!");
						// 20s
						Thread.sleep(20000L);
					} catch (Throwable th) {
					}
				}
				
				// The order is stored under the open id, so fixUnfinishedOrders can resend it for
				// the same login.
				if (needCheck && !lastOk) {
					// 检查后网络异常，保存在本地
					// 用缓存
					addUnfinishedOrder(context, orderId, openId);
				}
				
				Logger.d("notify pay success res: " + res.statusCode + " " + res.body);
				return res;
			}
			
			@Override
			protected void onPostExecute(NotifyResult result) {
				super.onPostExecute(result);

				// 做展示
				loadingPayDialog.dismiss();
				// An "ok" body reports success. Anything else becomes a message such as "[500]:
				// 通知支付结果失败: error" for status 500 with body "error". An exception here falls
				// through to the generic failure below.
				if (result != null) {
					try {
						String contentInResp = result.body;
						Logger.d("notify pay success content: " + contentInResp);
						
						if ("ok".equalsIgnoreCase(contentInResp)) {
							// 支付成功
							IXPayResult pr = new IXPayResult(TencentPay.this.orderId,
									LoginManager.getInstance().getCurrentUser().getChannelUserId(),
									LoginManager.getInstance().getCurrentUser().getChannelUserName());
							
							reportStatus("ok", TencentPay.this.orderId);
							listener.onSuccess(pr);
							return;
						} else {
							String msg = String.format("[%d]: %s", result.statusCode, "通知支付结果失败: " + contentInResp);
							
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							
							reportStatus("fail", msg);
							listener.onFail(msg);
							return;
						}
					} catch (Throwable tx) {
						tx.printStackTrace();
					}
				}
				
				Toast.makeText(context, "通知支付结果失败.", Toast.LENGTH_SHORT).show();
				
				reportStatus("fail", "通知支付结果失败.");
				listener.onFail("通知支付结果失败.");
			}
			
		};
		
		notifyTask.execute();
	}
	
	/**
	 * Sends a "pay" event carrying the status, the current orderId and amount fields, and the
	 * given reason. Nothing is sent before startPay first sets appContext.
	 */
	private void reportStatus(String status, String extraData) {
		if (appContext != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("status", status);
			map.put("orderId", orderId);
			map.put("amount", amount);
			map.put("reason", extraData);
			AStatAgent.event(appContext, "pay", map);
		}
	}
	
	/**
	 * Sends a GET with the app id in the path and the order id in the query, trying up to three
	 * times. It returns the first response of any HTTP status, or null if all three attempts
	 * throw. If all fail, attempt 1 is followed by a 10 s sleep, attempt 2 by a 20 s sleep, and
	 * attempt 3 by none.
	 */
	private HttpResponse doNotifyPaySuccess(Context context, String orderId) {
		Logger.d("doNotifyPaySuccess : " + orderId);
		
		String appId = AppUtils.getAppId(context);
		String url = "http://notify.example:3854/pm/paynotify/tencent/" + appId
				+ "?orderId=" + orderId;
		
		Logger.d("notify pay success url: " + url);
		
		HttpResponse resp = null;
		HttpClient hc = null;
		HttpGet httpGet = null;
		
		int remoteRetryCount = 3;
		
		for (int i = 1; i <= remoteRetryCount; ++i) {
			// 3次
			Throwable retEx = null;
			boolean success = true;

			try {
				hc = createHttpClient(context);
				httpGet = new HttpGet(url);
				resp = hc.execute(httpGet);
			} catch (Throwable ex) {
				// 重置状态
				success = false;

				// 异常
				retEx = ex;
			}

			if (!success) {
				retEx.printStackTrace();
			} else {
				break;
			}

			// There is no sleep after the final attempt.
			if (i < remoteRetryCount) {
				try {
					Thread.sleep(i * 10000);
				} catch (Throwable ex) {
				}
			}
		}
		
		return resp;
	}

	/**
	 * Reads, updates and writes back the stored JSON under "unfinished_orders_" plus the open id.
	 * Adding an id that is already present keeps its first timestamp.
	 */
	private void addUnfinishedOrder(Context context, String orderId, String openId) {
		Logger.d("add order: " + orderId + " for: " + openId);
		
		OrderStore os = loadUnfinishedOrders(context, openId);
		os.addOrder(orderId);
		
		String res = os.toString();
		PrefsHelper.putString(context, "unfinished_orders_" + openId, res, "ix_tencent_orders");
	}
	
	/**
	 * An empty or missing stored value yields an empty store.
	 */
	private OrderStore loadUnfinishedOrders(Context context, String openId) {
		Logger.d("get unfinished order for : " + openId);
		
		OrderStore os = new OrderStore();
		String res = PrefsHelper.getString(context, "unfinished_orders_" + openId, "", "ix_tencent_orders");
		if (!TextUtils.isEmpty(res)) {
			os.loadFromJson(res);
		}
		
		return os;
	}
	
	/**
	 * Overwrites the stored value for this open id with the store's JSON.
	 */
	private void saveUnfinished(final Context context, OrderStore os, String openId) {
		Logger.d("update unfinished for: " + openId);
		
		String res = os.toString();
		PrefsHelper.putString(context, "unfinished_orders_" + openId, res, "ix_tencent_orders");
	}
	
	// function to create http client
	private HttpClient createHttpClient(Context context) {
		// Each attempt gets a fresh client with 60 s connect and read timeouts, a buffer of
		// 20*10*1024 = 204800 bytes, and redirects enabled.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParameters,
				20 * 10 * 1024);
		HttpClientParams.setRedirecting(httpParameters, true);
		// The proxy is chosen from the active network's extra info. When no prefix below matches,
		// the connection goes direct.
		String apnType = getActiveApn(context);
		HttpHost proxy = getProxyHost(apnType);
		if (proxy != null) {
			httpParameters.setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}
	
	/**
	 * Returns the active network's extra info, which may be null. It returns "" when no network is
	 * active or the lookup throws.
	 */
	private String getActiveApn(Context context) {
		String type = "";
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isAvailable() ? info.getExtraInfo()
					: type;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return type;
	}

	/**
	 * Matches by prefix after lowercasing, so "CMWAP" matches like "cmwap". Null, empty or
	 * unmatched values return null.
	 */
	private HttpHost getProxyHost(String apn) {
		if (!TextUtils.isEmpty(apn)) {
			final String apnLower = apn.toLowerCase();

			if (apnLower.startsWith("uniwap") || apnLower.startsWith("3gwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (apnLower.startsWith("cmwap")) {
				return new HttpHost("10.0.0.172", 80);
			} else if (apnLower.startsWith("ctwap")) {
				return new HttpHost("10.0.0.200", 80);
			}
		}

		return null;
	}


	/**
	 * Builds an openid/openkey/pay_token/pf/pfkey string with the same token choice as the order
	 * request. It then URL-encodes the whole string, so its "=" and "&" become %3D and %26 and it
	 * fits inside the single newToken parameter.
	 */
	private String buildFixOrderToken(Context context, LoginRet loginRet) {
		Logger.d("getPayToken4FixOrder entry!");
		
		String openId = loginRet.open_id;
		String openKey = WeGame.QQPLATID == loginRet.platform ? loginRet.getTokenByType(1) : loginRet.getTokenByType(3);
		String payToken = WeGame.QQPLATID == loginRet.platform ? loginRet.getTokenByType(2) : "";
		String pf = WGPlatform.WGGetPf(""); // 获取pf和pfkey.
		String pfKey = WGPlatform.WGGetPfKey();
		
		StringBuilder newToken = new StringBuilder();
		newToken.append("openid=").append(openId);
		newToken.append("&").append("openkey=").append(openKey);
		newToken.append("&").append("pay_token=").append(payToken);
		newToken.append("&").append("pf=").append(pf);
		newToken.append("&").append("pfkey=").append(pfKey);
		String newTokenStr = newToken.toString();

		String encodedNewToken = URLEncoder.encode(newTokenStr);
		
		return encodedNewToken;
	}
	
	/**
	 * Uses the same three-attempt retry and return rules as doNotifyPaySuccess. The request adds
	 * op=budan and the encoded token.
	 */
	private HttpResponse doFixOrder(Context context, String orderId, String newToken) {
		Logger.d("doFixOrder : " + orderId);
		
		String appId = AppUtils.getAppId(context);
		String url = "http://notify.example:3854/pm/paynotify/tencent/" + appId
				+ "?orderId=" + orderId
				+ "&op=budan"
				+ "&newToken=" + newToken;
		
		Logger.d("notify pay success order: " + orderId);
		
		HttpResponse resp = null;
		HttpClient hc = null;
		HttpGet httpGet = null;
		
		int remoteRetryCount = 3;
		
		for (int i = 1; i <= remoteRetryCount; ++i) {
			// 3次
			Throwable retEx = null;
			boolean success = true;

			try {
				hc = createHttpClient(context);
				httpGet = new HttpGet(url);
				resp = hc.execute(httpGet);
			} catch (Throwable ex) {
				// 重置状态
				success = false;

				// 异常
				retEx = ex;
			}

			if (!success) {
				retEx.printStackTrace();
			} else {
				break;
			}

			if (i < remoteRetryCount) {
				try {
					Thread.sleep(i * 10000);
				} catch (Throwable ex) {
				}
			}
		}
		
		return resp;
	}
	
	/**
	 * Acts only when a listener is still pending and both orderId and the current open id are
	 * non-empty. Handler() binds to the calling thread's looper, so this must be called on a
	 * looper thread, normally the UI thread.
	 */
	public void onGameResume(Activity gameActivity) {
		Logger.d("game resume: " + pendingListener + " order: " + orderId);
		
		LoginRet lr = new LoginRet();
		WGPlatform.WGGetLoginRecord(lr);
		final String openId = lr.open_id;
		
		if (pendingListener != null && !TextUtils.isEmpty(orderId)
				&& !TextUtils.isEmpty(openId)) {
			final Activity activity = gameActivity;
			
			Handler handler = new Handler();
			Runnable notifyPending = new Runnable() {
				@Override
				public void run() {
					Logger.d("game resume post: " + pendingListener + " order: " + orderId);
					// Checks again after the 2 s delay, since the Unipay callback may have cleared
					// pendingListener in the meantime. The confirmation runs with needCheck false:
					// one round, and a failed order is not saved.
					if (pendingListener != null && !TextUtils.isEmpty(orderId)) {
						onTencentPaySuccess(activity, orderId, false, pendingListener, openId);
						pendingListener = null;
					}
				}
			};
			
			handler.postDelayed(notifyPending, 2000L);
		}
	}
	
	/**
	 * Passing null or an empty array makes the next launch fall back to the built-in bytes.
	 */
	public void setResData(byte [] newResData) {
		resData = newResData;
	}
	
	/**
	 * Fills resData only when it is null or empty, so a value given through setResData takes
	 * precedence.
	 */
	private void ensureResData() {
		if (resData == null || resData.length <= 0) {
			// do init resData
			byte[] mqq_payment_logo = { 
				(byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00,
				0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00,
				0x32, 0x00, 0x00, 0x00, 0x32, 0x01, 0x03, 0x00, 0x00, 0x00,
				0x24, (byte) 0xf1, 0x1a, (byte) 0xf2, 0x00, 0x00, 0x00,
				0x03, 0x50, 0x4c, 0x54, 0x45, 0x00, 0x00, 0x00, (byte) 0xa7,
				0x7a, 0x3d, (byte) 0xda, 0x00, 0x00, 0x00, 0x01, 0x74, 0x52,
				0x4e, 0x53, 0x00, 0x40, (byte) 0xe6, (byte) 0xd8, 0x66,
				0x00, 0x00, 0x00, 0x0d, 0x49, 0x44, 0x41, 0x54, 0x18,
				(byte) 0xd3, 0x63, 0x18, 0x05, (byte) 0x83, 0x0a, 0x00,
				0x00, 0x01, (byte) 0x90, 0x00, 0x01, 0x7b, 0x65, (byte) 0x9a,
				0x4f, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae,
				0x42, 0x60, (byte) 0x82 
			};
			this.resData = mqq_payment_logo;
		}
	}
	
	/**
	 * Shows the same toast startPay uses for a null listener and does nothing otherwise.
	 */
	public void notifyMissingListener(Activity activity,
			IXPayListener listener, String uid, String productId) {
		if (listener == null) {
			Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Requires exactly versionName "2.5.0" and versionCode 12. A missing package returns false.
	 */
	private boolean isUnipayCompatible(Context context) {
		PackageInfo pi = getPackageInfo(context, "com.tencent.unipay");
		if (pi != null 
				&& "2.5.0".equals(pi.versionName)
				&& 12 == pi.versionCode) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when the package is not installed or the lookup throws, because every Throwable
	 * is swallowed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo  packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			}
		} catch (Throwable th) {
			// no act
		}
		return packageInfo;
	}
	
	/**
	 * Maps each order id to the time in milliseconds it was first added. It serializes as
	 * {"orders":{"<id>":<time>}}.
	 */
	private static class OrderStore {
		private HashMap<String, Long> orders = new HashMap<String, Long>();
		
		public Set<String> getOrderIds() {
			return orders.keySet();
		}
		
		/**
		 * Keeping the first time for a repeated id means the 7-day limit counts from the first
		 * failed confirmation.
		 */
		public void addOrder(String orderId) {
			if (!orders.containsKey(orderId)) {
				orders.put(orderId, System.currentTimeMillis());
			}
		}
		
		public void replaceOrders(HashMap<String, Long> ordersToUse) {
			orders.clear();
			orders.putAll(ordersToUse);
		}
		
		/**
		 * Returns -1 for an unknown id.
		 */
		public long getOrderTime(String orderId) {
			if (orders.containsKey(orderId)) {
				return orders.get(orderId);
			} else {
				return -1;
			}
		}
		
		/**
		 * Merges entries into the current map. On malformed JSON it logs the error and keeps
		 * whatever was read before the failure.
		 */
		public void loadFromJson(String json) {
			try {
				JSONObject jo = new JSONObject(json);
				JSONObject jo2 = jo.getJSONObject("orders");
				Iterator<String> it = jo2.keys();
				while (it.hasNext()) {
					String key = it.next();
					if (!TextUtils.isEmpty(key)) {
						long time = jo2.getLong(key);
						orders.put(key, time);
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			Logger.d("from string res: " + orders);
		}
		
		@Override
		public String toString() {
			String res = "";
			
			try {
				JSONObject jo = new JSONObject();
				JSONObject jo2 = new JSONObject();
				for (String key : orders.keySet()) {
					if (!TextUtils.isEmpty(key)) {
						long time = orders.get(key);
						jo2.put(key, time);
					}
				}
				jo.put("orders", jo2);
				res = jo.toString();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			Logger.d("save to string: " + res);
			return res;
		}
	}

	/**
	 * Public entry point that passes its arguments to startPay in that method's order.
	 */
	public void pay(final Activity activity, final IXPayListener listener, 
			final String userId, final String productId, 
			final String goodName, final int money) {
		startPay(activity, listener, userId, money, goodName, productId);
	}
	
	/**
	 * Runs in the background for the current open id. Each stored order younger than 7 days is
	 * resent with a fresh token, and only orders still not confirmed as "ok" are kept. Older
	 * orders are dropped without a request, so one stored 8 days ago simply disappears.
	 */
	public void fixUnfinishedOrders(final Context context) {
		Logger.d("fixUnfinishedOrder");
		
		AsyncTask<Void, Void, String> fixTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				LoginRet lr = new LoginRet();
				WGPlatform.WGGetLoginRecord(lr);
				if (!TextUtils.isEmpty(lr.open_id)) {
					OrderStore os = loadUnfinishedOrders(context, lr.open_id);
					if (os != null) {
						Set<String> orderIds = os.getOrderIds();
						Logger.d("unfinished orders: " + orderIds);
						if (orderIds != null && !orderIds.isEmpty()) {
							//  fix orders
							String payToken = buildFixOrderToken(context, lr);
							
							HashMap<String, Long> newOrders = new HashMap<String, Long>();
							
							long currentTime = System.currentTimeMillis();
							
							for (String orderId : orderIds) {
								long orderTime = os.getOrderTime(orderId);
								
								// lt 7 days
								if ((currentTime - orderTime) < (7 * 24 * 60 * 60 * 1000L)) {
									boolean lastOk = false;
									
									try {
										HttpResponse resp =
												doFixOrder(context, orderId, payToken);
										if (resp != null) {
											String content =
													EntityUtils.toString(resp.getEntity());
											Logger.d("check content: " + content);
											if ("ok".equalsIgnoreCase(content)) {
												lastOk = true;
											}
										}
										
										// The 3 s pause sits inside the try, so an exception
										// thrown earlier skips it and the order is kept.
										Thread.sleep(3000);
									} catch (Throwable ex) {
										// nothing here!
									}
									
									if (!lastOk) {
										// fail!
										newOrders.put(orderId, orderTime);
									}
								}
							}
							
							Logger.d("new unfinished: " + newOrders);
							
							// The store is rewritten with only the kept orders, even when that
							// list is empty.
							os.replaceOrders(newOrders);
							saveUnfinished(context, os, lr.open_id);
						}
					}
				}
				
				return null;
			}
			
		};
		
		fixTask.execute();
	}
}
