/* Stand-in for the pay app's client Base64, handed on to android.util.Base64. */
package com.tencent.unipay.plugsdk;

import android.util.Base64;

public class APBase64 {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
