/* Stand-in for the pay app's interface: how it answers a net request. */
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUnipayNetServiceCallBack extends IInterface {
    void UnipayNetServiceFinish(String reqType, String jsonContent) throws RemoteException;

    void UnipayNetServiceError(String reqType, int errCode, String errMsg) throws RemoteException;

    void UnipayNetServiceStop(String reqType) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it has no asInterface or onTransact.
     */
    abstract class Stub extends Binder implements IUnipayNetServiceCallBack {
        public IBinder asBinder() {
            return this;
        }
    }
}
