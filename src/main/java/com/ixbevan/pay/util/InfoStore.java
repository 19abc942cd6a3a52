/*
 * Reads and writes strings in the private "ix_info" SharedPreferences and picks one entry at
 * random, either from a decrypted comma-separated stored value or from the fixed items array.
 * Failures, including Errors, are logged and the method returns whatever the result variable held
 * at that moment instead of throwing.
 */
package com.ixbevan.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

public class InfoStore {
    
    private static String tag = "IXData";
    private static final String[] items = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    public static String loadRandomInfo(Context context) {
        String info = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences("ix_info", Context.MODE_PRIVATE);
            String encodedInfo = prefs.getString("", "");
            if (!TextUtils.isEmpty(encodedInfo)) {
                info = AppUtils.decrypt("", encodedInfo);
                // This local array shadows the static items field, so the entries come only from
                // the decrypted stored text.
                String[] items = info.split(",");
                // A negative draw is negated before the modulo, so with three items a draw of -7
                // becomes 7 and picks index 7 % 3 = 1.
                int randomIndex = new Random().nextInt();
                if (randomIndex < 0) {
                    randomIndex = -randomIndex;
                }
                info = items[randomIndex % items.length];
            } else {
                info = "";
            }
        } catch (Exception e) {
            LogUtils.log(tag, e);
        } catch (Error e) {
            LogUtils.log(tag, e);
        }
        return info;
    }

    /**
     * commit writes synchronously, so the value is stored when this returns. Its boolean result is
     * not checked, and exceptions are only logged.
     */
    public static void saveInfo(Context context, String key, String info) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("ix_info", Context.MODE_PRIVATE);
            prefs.edit().putString(key, info).commit();
        } catch (Exception e) {
            LogUtils.log(tag, e);
        }
    }

    public static String randomItem(Context context) {
        String result = "";
        try {
            // Uses the same negate-then-modulo pick as loadRandomInfo, over the eight-entry static
            // items array.
            int random = new Random().nextInt();
            if (random < 0) {
                random = -random;
            }
            result = items[random % items.length];
        } catch (Exception e) {
            LogUtils.log(tag, e);
        } catch (Error e) {
            LogUtils.log(tag, e);
        }
        return result;
    }
}
