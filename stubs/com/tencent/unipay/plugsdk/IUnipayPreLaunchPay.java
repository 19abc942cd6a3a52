/* Stand-in for the pay app's interface: lets it start its own pay screen from the game. */
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUnipayPreLaunchPay extends IInterface {
    void StartActivity(String packageName, String className) throws RemoteException;

    abstract class Stub extends Binder implements IUnipayPreLaunchPay {
        public IBinder asBinder() {
            return this;
        }
    }
}
