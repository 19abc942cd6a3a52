/*
 * Stand-in for the pay app (package com.tencent.unipay): the service it binds for the intent
 * "com.tencen.unipay.plug.UnipayPulgService". It pays nothing: every pay is answered unpaid
 * unless a test's own call sets resultCode (0 paid, 2 cancelled, any other code a failure), or
 * answers, false while the player stays on the pay screen.
 */
package com.tencent.unipay.plug;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayPreLaunchPay;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;

public class UnipayPlugService extends IUnipayService.Stub {
    public static final int UNPAID = -1;
    public static int resultCode = UNPAID;
    public static boolean answers = true;
    /** The last request the service got. */
    public static UnipayPayBaseRequest lastRequest;
    private static final String TAG = "UnipayPlugService";

    public void Initialize() {
        Log.d(TAG, "Initialize");
    }

    public void setEnv(String env) {
        Log.d(TAG, "env " + env);
    }

    public void setLogEnable(boolean enable) {
        Log.d(TAG, "log " + enable);
    }

    public void UnipayPreLaunchPay(IUnipayPreLaunchPay preLaunchPay) {
        Log.d(TAG, "UnipayPreLaunchPay");
    }

    public void UnipayLaunchGamePay(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws android.os.RemoteException {
        pay(request, callBack);
    }

    public void UnipayLaunchGoodsPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro callBack) throws android.os.RemoteException {
        pay(request, callBack);
    }

    public void UnipayLaunchSubscribeRequest(UnipaySubscribeRequest request, IUnipayServiceCallBackPro callBack) throws android.os.RemoteException {
        pay(request, callBack);
    }

    public void UnipayLaunchMonthRequest(UnipayMonthRequest request, IUnipayServiceCallBackPro callBack) throws android.os.RemoteException {
        pay(request, callBack);
    }

    public void UnipayLaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack callBack) throws android.os.RemoteException {
        lastRequest = request;
        if (resultCode == 0) {
            callBack.UnipayNetServiceFinish(request.reqType, "{\"resultCode\":0,\"reqType\":\"" + request.reqType + "\"}");
        } else if (resultCode == 2) {
            callBack.UnipayNetServiceStop(request.reqType);
        } else {
            callBack.UnipayNetServiceError(request.reqType, resultCode, message());
        }
    }

    public String UnipayH5PayInit() {
        return "window.MidasJSBridge={call:function(f,p,id){return prompt('wsj_js_bridge_'+JSON.stringify("
                + "{func:f,params:p,__callback_id:id}));},_handleMsgFromMidas:function(m){}};";
    }

    private void pay(UnipayPayBaseRequest request, IUnipayServiceCallBackPro callBack) throws android.os.RemoteException {
        lastRequest = request;
        Log.d(TAG, "pay " + request.getClass().getSimpleName() + " for " + request.openId + " value " + request.saveValue);
        if (!answers) {
            return;
        }
        if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
            callBack.UnipayNeedLogin();
            return;
        }
        UnipayResponse response = new UnipayResponse();
        response.resultCode = resultCode;
        response.resultMsg = message();
        response.payState = resultCode == 0 ? 0 : resultCode == 2 ? 1 : 2;
        response.realSaveNum = resultCode == 0 && request.saveValue.matches("\\d+") ? Integer.parseInt(request.saveValue) : 0;
        callBack.UnipayCallBack(response);
    }

    private static String message() {
        return resultCode == 0 ? "" : resultCode == 2 ? "用户取消" : "未支付";
    }
}
