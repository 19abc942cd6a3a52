/* Stand-in for the pay app's interface: the service that UnipayPlugAPI binds. */
package com.tencent.unipay.plug;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayPreLaunchPay;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;

public interface IUnipayService extends IInterface {
    void Initialize() throws RemoteException;

    void setEnv(String env) throws RemoteException;

    void setLogEnable(boolean enable) throws RemoteException;

    void UnipayPreLaunchPay(IUnipayPreLaunchPay preLaunchPay) throws RemoteException;

    void UnipayLaunchGamePay(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchGoodsPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchSubscribeRequest(UnipaySubscribeRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchMonthRequest(UnipayMonthRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    String UnipayH5PayInit() throws RemoteException;

    /** The service and its caller share this process, so the binder is the service itself. */
    abstract class Stub extends Binder implements IUnipayService {
        /**
         * A plain cast, unlike an AIDL-generated Stub, whose asInterface returns the local object
         * found by queryLocalInterface or else wraps the binder in a proxy; here a binder from
         * another process would throw ClassCastException.
         */
        public static IUnipayService asInterface(IBinder binder) {
            return (IUnipayService) binder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
