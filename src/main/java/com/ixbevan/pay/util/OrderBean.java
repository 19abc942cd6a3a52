/*
 * Holds the order fields returned by the server. parseResponse fills them from a JSON response
 * whose data member is decrypted with the given key and parsed as a second JSON object. Any field
 * whose member is absent or null keeps its previous value. Parse or decryption failures are
 * logged, not thrown.
 */
package com.ixbevan.pay.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderBean {
    private static String tag = "APOrderBean";
    public String orderId = "";
    public String time = "";
    public String mpCallback = "";
    public String extra = "";

    public void parseResponse(String key, String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.isNull("") && "".equals(jsonObject.getString(""))) {
                    if (!jsonObject.isNull("data")) {
                        // The full decrypted payload is logged before it is parsed.
                        String dataStr = AppUtils.decrypt(key, jsonObject.getString("data"));
                        LogUtils.log(tag, "info: ", dataStr);
                        JSONObject jsonData = new JSONObject(dataStr);
                        // Each field is copied only when its member is present and non-null, so a
                        // partial payload updates only those fields, and an exception partway
                        // through keeps the fields already set.
                        if (!jsonData.isNull("orderId")) {
                            orderId = jsonData.getString("orderId");
                        }
                        if (!jsonData.isNull("time")) {
                            time = jsonData.getString("time");
                        }
                        if (!jsonData.isNull("mpCallback")) {
                            mpCallback = jsonData.getString("mpCallback");
                        }
                        if (!jsonData.isNull("")) {
                            extra = jsonData.getString("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log(tag, e);
        }
    }
}
