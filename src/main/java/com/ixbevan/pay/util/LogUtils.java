/*
 * Writes exceptions to the error log with their stack trace, and messages at debug level.
 */
package com.ixbevan.pay.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, Throwable e) {
        Log.e(tag, e.toString(), e);
    }

    public static void log(String tag, String prefix, String msg) {
        Log.d(tag, prefix + msg);
    }
}
