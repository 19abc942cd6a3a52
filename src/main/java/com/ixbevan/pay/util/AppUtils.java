/*
 * Reads the network state and the manifest's meta-data for the SDK, and decrypts the server's
 * answers. ApiClient uses getAppId to build each request's path and decrypt to read the user's
 * answer.
 */
package com.ixbevan.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the network counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A pay needs the network for its order. */
    public static boolean canPay(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "IXBEVAN_APPID");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "IXBEVAN_CHANNEL");
    }

    private static String getMetaData(Context context, String key) {
        try {
            // A key absent from the meta-data comes back as the text "null" through
            // String.valueOf; any exception, such as having no meta-data bundle at all, gives "".
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (Exception e) {
            LogUtils.log("AppUtils", e);
            return "";
        }
    }

    /** Decrypts Base64 data that the server encrypted with AES under the MD5 of the given key. */
    public static String decrypt(String key, String data) throws Exception {
        // MD5 makes 16 bytes, so the cipher is AES-128; the key's text is the UUID that ApiClient
        // sent with the request.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
