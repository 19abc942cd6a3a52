/* Stand-in for the pay app's client tools: whether the pay app is installed. */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.util.Log;

public class UnipayPlugTools {
    private final Context context;

    public UnipayPlugTools(Context context) {
        this.context = context;
    }

    public void setUrlForTest() {
        Log.d("TencentUnipaySDK", "setUrlForTest");
    }

    public boolean checkUnipayAPP() {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.unipay", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
