/*
 * Connects a host app, and optionally an H5 page in a WebView, to a separate payment plugin app
 * through a bound AIDL service. Native callers use LaunchPay or LaunchNetRequest, which check the
 * plugin app, store the request and callback, and then bind. onServiceConnected initialises the
 * service and calls startPay, which picks the service call by request type. Results come back
 * through payCallBack or payNetCallBack, which unbind and then forward to the static game
 * callbacks. The H5 path starts with unipayH5Init; UnipayH5PayHook then parses tagged page
 * messages into shared parameter fields, builds a request, and routes the answer back to the page
 * as a JavaScript URL that carries the message's callback id.
 */
package com.tencent.unipay.plugsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.unipay.plug.IUnipayService;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one binding, the latest pending request and the H5 parameter state, so
 * overlapping calls on the same instance overwrite each other. The game callbacks and the
 * pre-launch hook are static, so every instance shares them.
 */
public class UnipayPlugAPI {

    public final static String ACCOUNT_TYPE_COMMON = "common";
    public final static String ACCOUNT_TYPE_SECURITY = "secrety";

    public final static String PAY_CHANNEL_BANK = "bank";
    public final static String PAY_CHANNEL_WECHAT = "wechat";

    /**
     * Static, so each new instance replaces the hook. The hook handed to the service on connect is
     * whichever one the most recent constructor stored.
     */
    private static IUnipayPreLaunchPay unipayPreLaunchPay = null;

    /**
     * Static and public, so setEnv on any instance changes the value that every instance sends. It
     * is pushed to the service on each connect and again before each pay.
     */
    public static String envParams = "release";		//默认release环境
    private IUnipayService unipayService;
    private Context applicationContext = null;
    private Context context = null;
    /**
     * Set only after onServiceConnected has initialised the service. LaunchPay reads it to skip
     * binding and call startPay directly.
     */
    private boolean serviceBinded = false;
    /**
     * Tracks the package-added receiver. Binding is tried only while it is true, and unbinding
     * happens only while it is true, so the receiver and the binding are set up and torn down
     * together.
     */
    private boolean hasRegistered = false;
    private String offerId = "";

    private boolean logEnable = true;    // 默认为开启
    private String LOG_TAG = "TencentUnipaySDK";
    private String MIDAS_JS_TAG = "wsj_js_bridge_";
    /**
     * Raw JSON of the latest tagged H5 message, with the tag prefix removed. callBack reads its
     * __callback_id, so every answer goes to the id of the most recent message.
     */
    private String h5Message = "";
    private WebView webView = null;

    /**
     * Pending request that startPay reads. The launch methods set it before binding, and
     * onServiceDisconnected clears it.
     */
    private UnipayPayBaseRequest request = null;
    protected static IUnipayServiceCallBackPro gameCallBack = null;
    protected static IUnipayNetServiceCallBack gameNetCallBack = null;
    /**
     * Stubs handed to the service. Each of their methods unbinds before forwarding, so one result
     * ends the binding.
     */
    private IUnipayServiceCallBackPro.Stub payCallBack = null;
    private IUnipayNetServiceCallBack.Stub payNetCallBack = null;

    // h5 请求参数
    private String openId = "";
    /**
     * These fields, starting with openId above and running through extras, hold parsed H5
     * parameters. params() resets and refills them for every message, and the pay builders copy
     * them into a fresh request.
     */
    private String openKey = "";
    private String sessionId = "";
    private String sessionType = "";
    private String zoneId = "";
    private String pf = "";
    private String pfKey = "";
    private String saveValue = "";
    private boolean isCanChange = true;
    /**
     * params() turns this resource id into PNG bytes in resData and then sets it back to 0.
     */
    private int resId = 0;
    private byte[] resData = null;
    private String acctType = "";
    private String reserv = "";
    private int mallType = 0;
    private String h5Url = "";
    private String unit = "";
    private boolean isShowNum = true;
    private boolean isShowListOtherNum = true;
    private String payChannel = "";
    private String discountType = "";
    private String discountUrl = "";
    private String drmInfo = "";
    private String discoutId = "";
    private String extras = "";

    /**
     * When true, onServiceConnected also runs webviewLoadUrl. Both launch methods clear it, so a
     * pay binding does not inject the H5 init script again.
     */
    private boolean isH5Init = false;

    /**
     * Values sent to the page as resultCode. They reach the page only through the H5 paths: toPay,
     * the payNet stub and h5ServiceCallBack.
     */
    private String RET_VESION_NOT_SUPPORT = "-1001";   // version not support
    private String RET_NETWORK_SYSTEM = "-1002";       // network error
    private String RET_LOGINOUT = "1018";              // login out
    private String RET_USER_CANCEL = "2";              // user cancel

    /**
     * Builds the three stubs once for each instance. Binding and all other service work start
     * later, from the launch methods or from unipayH5Init.
     */
    public UnipayPlugAPI(Context context) {
        this.context = context;
        applicationContext = context.getApplicationContext();

        // The anonymous stub captures the constructor's context parameter, not applicationContext,
        // and starts the named activity through it.
        unipayPreLaunchPay = new IUnipayPreLaunchPay.Stub() {
            @Override
            public void StartActivity(String packageName, String className) {
                Intent intent = new Intent();
                intent.setClassName(packageName, className);
                context.startActivity(intent);
            }
        };

        payCallBack = new IUnipayServiceCallBackPro.Stub() {

            @Override
            public void UnipayCallBack(UnipayResponse ret) throws RemoteException {
                // Unbinding comes before forwarding, so a callback that starts a new pay finds
                // serviceBinded false and binds again.
                unbindUnipayService();
                if (gameCallBack != null) {
                    gameCallBack.UnipayCallBack(ret);
                }
            }

            @Override
            public void UnipayNeedLogin() throws RemoteException {
                unbindUnipayService();
                if (gameCallBack != null) {
                    gameCallBack.UnipayNeedLogin();
                }
            }
        };

        payNetCallBack = new IUnipayNetServiceCallBack.Stub() {

            @Override
            public void UnipayNetServiceError(String reqType, int errCode, String errMsg) throws RemoteException {
                // Every net outcome (error, finish or stop) ends the binding in the same way
                // before the game callback runs.
                unbindUnipayService();
                if (gameNetCallBack != null) {
                    gameNetCallBack.UnipayNetServiceError(reqType, errCode, errMsg);
                }
            }

            @Override
            public void UnipayNetServiceFinish(String reqType, String jsonContent) throws RemoteException {
                unbindUnipayService();
                if (gameNetCallBack != null) {
                    gameNetCallBack.UnipayNetServiceFinish(reqType, jsonContent);
                }
            }

            @Override
            public void UnipayNetServiceStop(String reqType) throws RemoteException {
                unbindUnipayService();
                if (gameNetCallBack != null) {
                    gameNetCallBack.UnipayNetServiceStop(reqType);
                }
            }
        };
    }

    /**
     * Registers the package-added receiver once, then binds with BIND_AUTO_CREATE. The explicit
     * package limits the implicit action to the plugin package. If registration fails, binding is
     * skipped entirely. The receiver calls this method again when the plugin package is installed,
     * so a bind made before installation is tried again. Failures are only logged; callers learn
     * of success only through onServiceConnected.
     */
    private void bindUnipayService() {
        Log.i(LOG_TAG, "bindUnipayService");
        if (!hasRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                intentFilter.addDataScheme("package");
                // Highest priority, so this receiver is among the first told about a newly added
                // package.
                intentFilter.setPriority(Integer.MAX_VALUE);
                // Registered on the instance context, so unbindUnipayService must unregister it on
                // that same context.
                context.registerReceiver(broadcast, intentFilter);
                hasRegistered = true;
            } catch (Exception e) {
                Log.i(LOG_TAG, "registerReceiver error");
                hasRegistered = false;
            }
        }
        if (hasRegistered == true) {
            try {
                Intent it = new Intent(
                        "com.tencen.unipay.plug.UnipayPulgService");
                it.setPackage("com.tencent.unipay");
                // Bound on the application context, so the binding does not depend on the lifetime
                // of the context passed to the constructor.
                applicationContext.bindService(it,
                        unipayServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.i(LOG_TAG, "bindUnipayService error");
            }
        }
    }

    /**
     * Wraps a JSON result in a JavaScript URL that hands it to the page bridge under the callback
     * id of the latest message, then loads that URL on the main thread. The result text is spliced
     * into the script unquoted, so it must already be a valid JS object literal. For example, id 7
     * with result {'resultCode':'0'} yields
     * ..._handleMsgFromMidas({'__msg_type':'callback','__callback_id':"7",'params':{'resultCode':'0'}})).
     */
    private void callBack(String jsonString) {
        String js = "";
            /*
		    	如果游戏是多次回调用，解析单独 callback_id ，直接传回
		     */
        try {

            // If h5Message is empty or unparsable, or has no __callback_id, a JSONException is
            // thrown here. The catch prints it and no answer reaches the page.
            JSONObject callbackObj = new JSONObject(h5Message);
            if (callbackObj.get("__callback_id") != null)
                js = "javascript:(window.MidasJSBridge && window.MidasJSBridge._handleMsgFromMidas({'__msg_type':'callback','__callback_id':"
                        + toJsStringLiteral(callbackObj.getString("__callback_id"))
                        + ",'params':"
                        + jsonString.replace("%", "\\u0025")
                        + "}))";

            // Answers may come on a binder thread; the WebView takes calls on the main thread only.
            final String url = js;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    webView.loadUrl(url);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * JSONObject.quote adds the surrounding double quotes and escapes quotes and backslashes, so
     * the id is emitted as one quoted JS string. For example, a"b becomes "a\"b".
     */
    private static String toJsStringLiteral(String value) {
        // javascript: URLs are percent-decoded before running, so '%' is written as a JS escape
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Rejects only null, with a toast. The request's field contents are not checked here.
     */
    private boolean checkLaunchRequest(UnipayPayBaseRequest request) {
        boolean canLaunchPay = false;
        if (request == null) {
            Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_SHORT).show();
        } else {
            canLaunchPay = true;
        }
        return canLaunchPay;
    }

    /**
     * Builds a new UnipayPlugTools on each call. The launch methods, unipayH5Init and
     * UnipayH5PayHook call this first and do nothing further when it returns false.
     */
    private boolean checkUnipayAPP() {
        UnipayPlugTools mUnipayPlugTools = new UnipayPlugTools(context);
        mUnipayPlugTools.setUrlForTest();
        boolean canUse = mUnipayPlugTools.checkUnipayAPP();
        return canUse;
    }

    /**
     * Undoes bindUnipayService: while the receiver is registered, it unregisters it, unbinds, and
     * clears both flags. When hasRegistered is already false nothing happens, so repeated calls do
     * nothing. Exceptions are swallowed; if unregisterReceiver throws, the unbind after it is
     * skipped.
     */
    private void unbindUnipayService() {
        Log.i(LOG_TAG, "unbindUnipayService");
        try {
            if (hasRegistered == true) {
                context.unregisterReceiver(broadcast);
                hasRegistered = false;
                applicationContext.unbindService(unipayServiceConnection);
                serviceBinded = false;
            }
        } catch (Exception e) {
        }


    }

    /**
     * 返回当前应用的版本名，获取失败时返回空串
     */
    public String getUnipayPlugVersion() {
        String mUnipayPlugVersion = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            mUnipayPlugVersion = pinfo.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return mUnipayPlugVersion;
    }

    /**
     * Unlike LaunchPay, this binds even when serviceBinded is true and leaves it to
     * onServiceConnected to call startPay. gameNetCallBack is stored before the checks, so a call
     * that fails them still replaces the previous callback.
     */
    public void LaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack callBack) {

        isH5Init = false;
        gameNetCallBack = callBack;

        if (checkUnipayAPP()) {
            if (checkLaunchRequest(request)) {
                if (callBack == null) {
                    Toast.makeText(applicationContext, "回调不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Tells onServiceConnected to run startPay with the stored request once
                    // connected.
                    isNewMethod = true;
                    this.request = request;
                    bindUnipayService();
                }
            }
        }

    }

    /**
     * Takes effect at the next connect or the next startPay, for every instance, because the field
     * is static.
     */
    public void setEnv(String env) {
        envParams = env;
    }

    /**
     * Sent to the service on connect and again before each pay.
     */
    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    /**
     * Read only by the H5 request builders. params() resets it and refills it from the message's
     * offerId before any builder runs.
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Android delivers these callbacks on the main thread, which is why webviewLoadUrl can touch
     * the WebView directly.
     */
    private ServiceConnection unipayServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Order matters: Initialize runs first, then the env and log settings, then the
            // pre-launch hook is registered. Only after that may startPay or the H5 script
            // injection run.
            unipayService = IUnipayService.Stub.asInterface(service);
            try {
                unipayService.Initialize();
                unipayService.setEnv(envParams);
                unipayService.setLogEnable(logEnable);
                // Set only after Initialize, setEnv and setLogEnable have all succeeded.
                serviceBinded = true;
                Log.i(LOG_TAG, "onServiceConnected ");
                unipayService.UnipayPreLaunchPay(unipayPreLaunchPay);
                // Runs the request stored by LaunchPay or LaunchNetRequest.
                if (isNewMethod) {
                    startPay();
                }
                // webviewLoadUrl unbinds when it finishes, which ends this connection.
                if (isH5Init)
                    webviewLoadUrl();

            } catch (RemoteException e) {
            }
        }

        // Android calls this when the service connection is lost, not on unbindService. It drops
        // the pending request and the native pay callback, so nothing is retried.
        public void onServiceDisconnected(ComponentName name) {
            isNewMethod = false;
            request = null;
            gameCallBack = null;
            serviceBinded = false;
            isH5Init = false;
            Log.i(LOG_TAG, "onServiceDisConnected ");
        }
    };

    /**
     * Calls startPay at once when already bound; otherwise it binds and lets onServiceConnected
     * call startPay. A null request or null callback shows a toast and stops, but the callback has
     * already been stored.
     */
    public void LaunchPay(UnipayPayBaseRequest request, IUnipayServiceCallBackPro callBack) {

        isH5Init = false;
        gameCallBack = callBack;

        if (checkUnipayAPP()) {
            if (checkLaunchRequest(request)) {
                if (callBack == null) {
                    Toast.makeText(applicationContext, "回调不能为空",
                            Toast.LENGTH_LONG).show();
                } else {
                    isNewMethod = true;
                    this.request = request;
                    if (serviceBinded == true) {
                        startPay();
                    } else {
                        bindUnipayService();
                    }
                }
            }
        }

    }

    /**
     * Requires unipayService to be connected. If the request has a resource id but no bytes,
     * decodes that resource of this app into a bitmap, stores it as PNG bytes, then zeroes resId
     * so only the bytes reach the service. An id that decodes to nothing is still zeroed. Env and
     * log settings are sent again so that changes made since connecting apply. The first matching
     * instanceof branch picks the service call. Net requests answer through payNetCallBack and the
     * others through payCallBack; a request of any other type sends nothing.
     */
    private void startPay() {

        try {
            if (request.resData == null && request.resId > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        applicationContext.getResources(), request.resId);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    request.resData = baos.toByteArray();
                }
                request.resId = 0;
            }
            // 设置环境 和 开启、关闭插件log
            unipayService.setEnv(envParams);
            unipayService.setLogEnable(logEnable);
            Log.d(LOG_TAG, "callBack is " + gameNetCallBack);
            if (request instanceof UnipayGameRequest) {
                unipayService.UnipayLaunchGamePay((UnipayGameRequest) request,
                        payCallBack);
            } else if (request instanceof UnipayGoodsRequest) {
                unipayService.UnipayLaunchGoodsPay(
                        (UnipayGoodsRequest) request, payCallBack);
            } else if (request instanceof UnipaySubscribeRequest) {
                unipayService.UnipayLaunchSubscribeRequest((UnipaySubscribeRequest) request,
                        payCallBack);
            } else if (request instanceof UnipayMonthRequest) {
                unipayService.UnipayLaunchMonthRequest((UnipayMonthRequest) request,
                        payCallBack);
            } else if (request instanceof UnipayNetRequest) {
                unipayService.UnipayLaunchNetRequest((UnipayNetRequest) request,
                        payNetCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
            /*
             * ----------------------------h5 对接----------------------------------
             */

    private static String FUNC_VERSION = "getVersion";
    /**
     * These are the values of the message's func field that toPay dispatches on.
     */
    private static String FUNC_GAME = "payGame";
    private static String FUNC_GOODS = "payGoods";
    private static String FUNC_MONTH = "payMonth";
    private static String FUNC_SUBSCRIBE = "paySubscribe";
    private static String FUNC_NET = "payNet";
    /**
     * Set by both launch methods and cleared only by onServiceDisconnected. It decides whether
     * onServiceConnected runs startPay.
     */
    private boolean isNewMethod = false;

    /**
     * Answers without using the service. The single-quoted text is spliced into the script by
     * callBack, where it is a valid JS object literal.
     */
    private void getVersion() {
        callBack("{'resultCode':'0','version':'2.3.9g','resultMsg':''}");
    }

    /**
     * Copies the fields filled by params() into a new game request, ignores jsonobj, and launches
     * with h5ServiceCallBack so the result returns to the page.
     */
    private void payGame(JSONObject jsonobj) {
        UnipayGameRequest request = new UnipayGameRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.saveValue = saveValue;
        request.isCanChange = isCanChange;
        request.resId = resId;
        request.resData = resData;
        request.reserv = reserv;
        request.mallType = mallType;
        request.h5Url = h5Url;
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.mpInfo.payChannel = payChannel;
        request.mpInfo.discountType = discountType;
        request.mpInfo.discountUrl = discountUrl;
        request.mpInfo.discoutId = discoutId;
        request.mpInfo.drmInfo = drmInfo;
        request.mpInfo.extras = extras;
        LaunchPay(request, h5ServiceCallBack);

    }

    /**
     * Uses the same shared fields as payGame, plus goods fields read from the message. getInt on a
     * tokenType that is not a number throws; the catch keeps the fields already set, and the pay
     * still launches.
     */
    private void payGoods(JSONObject jsonobj) {
        UnipayGoodsRequest request = new UnipayGoodsRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.saveValue = saveValue;
        request.isCanChange = isCanChange;
        request.resId = resId;
        request.resData = resData;
        request.reserv = reserv;
        request.mallType = mallType;
        request.h5Url = h5Url;

        try {

            if (jsonobj.has("goodsTokenUrl")) {
                request.goodsTokenUrl = jsonobj.getString("goodsTokenUrl");
            }
            if (jsonobj.has("prodcutId")) {
                request.prodcutId = jsonobj.getString("prodcutId");
            }
            if (jsonobj.has("tokenType")) {
                request.tokenType = jsonobj.getInt("tokenType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.mpInfo.payChannel = payChannel;
        request.mpInfo.discountType = discountType;
        request.mpInfo.discountUrl = discountUrl;
        request.mpInfo.discoutId = discoutId;
        request.mpInfo.drmInfo = drmInfo;
        request.mpInfo.extras = extras;
        LaunchPay(request, h5ServiceCallBack);
    }

    /**
     * Reads autoPay, remark, serviceCode, serviceName and serviceType in that order. A type error
     * stops reading at that key, leaves the later keys as the request already has them, and the
     * pay still launches.
     */
    private void payMonth(JSONObject jsonobj) {
        UnipayMonthRequest request = new UnipayMonthRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.saveValue = saveValue;
        request.isCanChange = isCanChange;
        request.resId = resId;
        request.resData = resData;
        request.reserv = reserv;
        request.mallType = mallType;
        request.h5Url = h5Url;

        try {
            if (jsonobj.has("autoPay")) {
                request.autoPay = jsonobj.getBoolean("autoPay");
            }
            if (jsonobj.has("remark")) {
                request.remark = jsonobj.getString("remark");
            }
            if (jsonobj.has("serviceCode")) {
                request.serviceCode = jsonobj.getString("serviceCode");
            }
            if (jsonobj.has("serviceName")) {
                request.serviceName = jsonobj.getString("serviceName");
            }
            if (jsonobj.has("serviceType")) {
                request.serviceType = jsonobj.getInt("serviceType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.mpInfo.payChannel = payChannel;
        request.mpInfo.discountType = discountType;
        request.mpInfo.discountUrl = discountUrl;
        request.mpInfo.discoutId = discoutId;
        request.mpInfo.drmInfo = drmInfo;
        request.mpInfo.extras = extras;
        LaunchPay(request, h5ServiceCallBack);
    }

    /**
     * Launches through LaunchNetRequest with its own stub, which turns each outcome into page
     * JSON. Stop becomes RET_USER_CANCEL. Error becomes RET_NETWORK_SYSTEM, and the native code
     * and message are not passed on. Finish hands the service's JSON text to callBack unchanged.
     */
    private void payNet(JSONObject jsonobj) {
        UnipayNetRequest request = new UnipayNetRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.saveValue = saveValue;
        request.isCanChange = isCanChange;
        request.resId = resId;
        request.resData = resData;
        request.reserv = reserv;
        request.mallType = mallType;
        request.h5Url = h5Url;

        try {
            if (jsonobj.has("reqType")) {
                request.reqType = jsonobj.getString("reqType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.mpInfo.payChannel = payChannel;
        request.mpInfo.discountType = discountType;
        request.mpInfo.discountUrl = discountUrl;
        request.mpInfo.discoutId = discoutId;
        request.mpInfo.drmInfo = drmInfo;
        request.mpInfo.extras = extras;

        LaunchNetRequest(request, new IUnipayNetServiceCallBack.Stub() {

            @Override
            public void UnipayNetServiceStop(String reqType) throws RemoteException {
                JSONObject retObj = new JSONObject();
                try {
                    retObj.put("resultCode", RET_USER_CANCEL);
                    retObj.put("resultMsg", "user cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack(retObj.toString());

            }

            @Override
            public void UnipayNetServiceFinish(String reqType, String jsonContent)
                    throws RemoteException {

                callBack(jsonContent);

            }

            @Override
            public void UnipayNetServiceError(String reqType, int errCode, String errMsg) throws RemoteException {

                // 回调错误返回
                JSONObject retObj = new JSONObject();
                try {
                    retObj.put("resultCode", RET_NETWORK_SYSTEM);
                    retObj.put("resultMsg", "network error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBack(retObj.toString());

            }

        });
    }

    /**
     * Same as payMonth, with productId read last.
     */
    private void paySubscribe(JSONObject jsonobj) {
        UnipaySubscribeRequest request = new UnipaySubscribeRequest();

        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = zoneId;
        request.pf = pf;
        request.pfKey = pfKey;
        request.acctType = acctType;
        request.saveValue = saveValue;
        request.isCanChange = isCanChange;
        request.resId = resId;
        request.resData = resData;
        request.reserv = reserv;
        request.mallType = mallType;
        request.h5Url = h5Url;
        try {
            if (jsonobj.has("autoPay")) {
                request.autoPay = jsonobj.getBoolean("autoPay");
            }
            if (jsonobj.has("remark")) {
                request.remark = jsonobj.getString("remark");
            }
            if (jsonobj.has("serviceCode")) {
                request.serviceCode = jsonobj.getString("serviceCode");
            }
            if (jsonobj.has("serviceName")) {
                request.serviceName = jsonobj.getString("serviceName");
            }
            if (jsonobj.has("serviceType")) {
                request.serviceType = jsonobj.getInt("serviceType");
            }
            if (jsonobj.has("productId")) {
                request.productId = jsonobj.getString("productId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.extendInfo.unit = unit;
        request.extendInfo.isShowNum = isShowNum;
        request.extendInfo.isShowListOtherNum = isShowListOtherNum;
        request.mpInfo.payChannel = payChannel;
        request.mpInfo.discountType = discountType;
        request.mpInfo.discountUrl = discountUrl;
        request.mpInfo.discoutId = discoutId;
        request.mpInfo.drmInfo = drmInfo;
        request.mpInfo.extras = extras;
        LaunchPay(request, h5ServiceCallBack);
    }

    /**
     * Runs before every dispatch, getVersion included, so the fields reset here start from
     * defaults instead of the previous message's values. Keys missing from the message keep those
     * defaults.
     */
    private void params(JSONObject jsonobj) {
        // reset all params;
        offerId = "";
        openId = "";
        openKey = "";
        sessionId = "";
        sessionType = "";
        zoneId = "";
        pf = "";
        pfKey = "";
        saveValue = "";
        isCanChange = true;
        resId = 0;
        resData = null;
        acctType = "";
        reserv = "";
        h5Url = "";
        unit = "";
        isShowNum = true;
        isShowListOtherNum = true;
        payChannel = "";
        discountType = "";
        discountUrl = "";
        drmInfo = "";
        discoutId = "";
        extras = "";

        // get customized params
        try {

            // One try block covers every key, so the first type error ends parsing and all later
            // keys stay at their reset values.
            if (jsonobj.has("offerId")) {
                offerId = jsonobj.getString("offerId");
            }
            if (jsonobj.has("openId")) {
                openId = jsonobj.getString("openId");
            }
            if (jsonobj.has("openKey")) {
                openKey = jsonobj.getString("openKey");
            }
            if (jsonobj.has("sessionId")) {
                sessionId = jsonobj.getString("sessionId");
            }
            if (jsonobj.has("sessionType")) {
                sessionType = jsonobj.getString("sessionType");
            }
            if (jsonobj.has("zoneId")) {
                zoneId = jsonobj.getString("zoneId");
            }
            if (jsonobj.has("pf")) {
                pf = jsonobj.getString("pf");
            }
            if (jsonobj.has("pfKey")) {
                pfKey = jsonobj.getString("pfKey");
            }
            if (jsonobj.has("saveValue")) {
                saveValue = jsonobj.getString("saveValue");
            }
            if (jsonobj.has("isCanChange")) {
                isCanChange = jsonobj.getBoolean("isCanChange");
            }
            // Accepts either a number or a hex string starting with 0x or 0X; for example "0x1A"
            // gives 26. A string without that prefix leaves resId at 0. If Integer.valueOf cannot
            // parse the hex, it throws past the inner catch into the outer one, which skips every
            // key after resId.
            if (jsonobj.has("resId")) {
                Log.i("resId in parse", "jsonobj has resId");
                try {
                    resId = jsonobj.getInt("resId");
                } catch (JSONException e) {
                    Log.i("resId is string", jsonobj.getString("resId"));
                    String temp = jsonobj.getString("resId");
                    if (temp != null && (temp.startsWith("0x") || temp.startsWith("0X")))
                        resId = Integer.valueOf(temp.substring(2), 16);
                }
                Log.i("in parse js resId is ", resId + "");
                // Decoding happens here, and resId is zeroed afterwards, so startPay does not
                // decode the same resource again.
                Bitmap bitmap = BitmapFactory.decodeResource(applicationContext.getResources(), resId);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    resData = baos.toByteArray();
                }
                resId = 0;

            }
            // Read after resId, so a non-empty resData replaces any bytes just made from resId.
            // The Base64 result is stored even when it is null or empty; only a log line marks
            // that case.
            if (jsonobj.has("resData")) {

                String dataRes = jsonobj.getString("resData");
                Log.i("resData in parseJson ", dataRes);
                if (!TextUtils.isEmpty(jsonobj.getString("resData"))) {
                    byte[] temp = APBase64.decode(dataRes);
                    if (temp == null || temp.length == 0) {
                        Log.i("DataRes", "is null");
                    }
                    resData = temp;
                    Log.i("DataRes", String.valueOf(temp));
                }
            }

            if (jsonobj.has("acctType")) {
                acctType = jsonobj.getString("acctType");
            }
            if (jsonobj.has("reserv")) {
                reserv = jsonobj.getString("reserv");
            }
            if (jsonobj.has("mallType")) {
                mallType = jsonobj.getInt("mallType");
            }
            if (jsonobj.has("h5Url")) {
                h5Url = jsonobj.getString("h5Url");
            }
            if (jsonobj.has("unit")) {
                unit = jsonobj.getString("unit");
            }
            if (jsonobj.has("isShowNum")) {
                isShowNum = jsonobj.getBoolean("isShowNum");
            }
            if (jsonobj.has("isShowListOtherNum")) {
                isShowListOtherNum = jsonobj.getBoolean("isShowListOtherNum");
            }
            if (jsonobj.has("payChannel")) {
                payChannel = jsonobj.getString("payChannel");
            }
            if (jsonobj.has("discountType")) {
                discountType = jsonobj.getString("discountType");
            }
            if (jsonobj.has("discountUrl")) {
                discountUrl = jsonobj.getString("discountUrl");
            }
            if (jsonobj.has("drmInfo")) {
                drmInfo = jsonobj.getString("drmInfo");
            }
            if (jsonobj.has("discoutId")) {
                discoutId = jsonobj.getString("discoutId");
            }
            if (jsonobj.has("extras")) {
                extras = jsonobj.getString("extras");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A func value outside the six known names answers the page with RET_VESION_NOT_SUPPORT
     * instead of launching anything.
     */
    private void toPay(String func, JSONObject jsonobj) {
        if (FUNC_VERSION.equals(func)) {
            getVersion();
        } else if (FUNC_GAME.equals(func)) {
            payGame(jsonobj);
        } else if (FUNC_GOODS.equals(func)) {
            payGoods(jsonobj);
        } else if (FUNC_SUBSCRIBE.equals(func)) {
            paySubscribe(jsonobj);
        } else if (FUNC_MONTH.equals(func)) {
            payMonth(jsonobj);
        } else if (FUNC_NET.equals(func)) {
            payNet(jsonobj);
        } else {
            // 回调错误返回
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("resultCode", RET_VESION_NOT_SUPPORT);
                retObj.put("resultMsg", "version not support");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callBack(retObj.toString());
        }
    }

    /**
     * Handed to LaunchPay by the payGame, payGoods, payMonth and paySubscribe builders. It runs
     * after payCallBack has unbound, and turns each outcome into JSON for callBack.
     */
    IUnipayServiceCallBackPro.Stub h5ServiceCallBack = new IUnipayServiceCallBackPro.Stub() {

        @Override
        public void UnipayNeedLogin() throws RemoteException {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("resultCode", RET_LOGINOUT);
                retObj.put("resultMsg", "login out");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack(retObj.toString());
        }

        @Override
        public void UnipayCallBack(UnipayResponse result) throws RemoteException {
            String js = "";
            try {
                JSONObject retObj = new JSONObject();
                retObj.put("resultCode", result.resultCode);
                retObj.put("resultMsg", result.resultMsg);
                retObj.put("resultInerCode", result.resultInerCode);
                retObj.put("realSaveNum", result.realSaveNum);
                retObj.put("payChannel", result.payChannel);
                retObj.put("payState", result.payState);
                retObj.put("provideState", result.provideState);
                retObj.put("extendInfo", result.extendInfo);
                retObj.put("payReserve1", result.payReserve1);
                retObj.put("payReserve2", result.payReserve2);
                retObj.put("payReserve3", result.payReserve3);

                js = retObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack(js);

        }
    };

    /**
     * Fetches the init script from the service, prefixes it with javascript: and loads it into the
     * stored WebView. It then unbinds whether or not the fetch failed, so later pays bind again.
     */
    private void webviewLoadUrl() {

        try {
            String js = unipayService.UnipayH5PayInit();
            webView.loadUrl("javascript:" + js);
            Log.i("webView", "load js in init " + js);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindUnipayService();
    }

    /**
     * Stores the WebView, marks the next connect for script injection, and binds. Returns the same
     * view, or null when the plugin app check fails. The script arrives asynchronously after the
     * connect, not before this returns.
     */
    public WebView unipayH5Init(Activity activity, WebView view) {

        if (checkUnipayAPP()) {
            webView = view;
            try {

                isH5Init = true;

                bindUnipayService();
                return view;

            } catch (Exception e) {
                Log.e("UnipaySDK ", "h5 init error");
            }
        }
        return null;
    }

    /**
     * Handles a message that starts with the tag prefix: stores the rest as h5Message, reads func
     * and the params value as a string, parses that string again as JSON, loads the parameters and
     * dispatches. For example, a params string of {} with func getVersion answers the message's
     * callback id with the version. Returns -2 whenever the plugin app check passes, including for
     * untagged or malformed messages, and -1 when it fails; result is never used.
     */
    public int UnipayH5PayHook(Activity activity, WebView view, String url, String message, JsResult result) {

        int r = -1;

        if (checkUnipayAPP()) {

            if (message != null && message.startsWith(MIDAS_JS_TAG)) {

                String subMessage = message.substring(MIDAS_JS_TAG.length(), message.length());
                try {
                    // Saved before parsing, so callBack can find __callback_id for answers sent
                    // during this call. A malformed message still replaces the previous h5Message.
                    h5Message = message.substring(MIDAS_JS_TAG.length(), message.length());
                    JSONObject jsonObj = new JSONObject(subMessage);
                    String func = jsonObj.getString("func");
                    String params = jsonObj.getString("params");
                    final JSONObject paramObj = new JSONObject(params);

                    params(paramObj);
                    toPay(func, paramObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            r = -2;

        } else {
            r = -1;
        }

        return r;

    }

    // ----------------- 广播接收中间插件是否 下载 安装成功

    private BroadcastReceiver broadcast = new BroadcastReceiver() {
        // Rebinds when an added package's data string ends with the plugin package name, as in
        // package: followed by that name. Other packages are ignored. The receiver is registered
        // only between bindUnipayService and unbindUnipayService.
        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getAction();
            if (actionName.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                String pkgName = "com.tencent.unipay";
                if (packageName.endsWith(pkgName)) {
                    bindUnipayService();
                }
            }

        }
    };
}
