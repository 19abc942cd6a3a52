/*
 * Joins each request's fields into one form string, encrypts it as a single data parameter, and
 * posts it to a path made of the API name, "/tencent/" and the app id from the manifest.
 * requestUserInfo and requestOrder each make a random UUID key, send it among the fields and use
 * it to read the answer. requestUserInfo decrypts the user's answer here through AppUtils.decrypt,
 * while requestOrder hands its answer and key to OrderBean.parseResponse.
 */
package com.ixbevan.pay.util;

import android.content.Context;

import com.ixbevan.pay.login.IXUserGameData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Requests to the SDK's server. The fields go out through RSAUtils with a fresh key among them,
 * and the server encrypts its answer with that key. Each request gives null when the server
 * cannot be reached, so the tasks retry.
 */
public class ApiClient {
    private static final String tag = "ApiClient";
    private static final String SERVER = "http://notify.example:3854/pm/";

    /**
     * Gives null on no answer or on a bad answer, a UserInfo with valid false when the server
     * refused ("" back), and a filled UserInfo with valid true otherwise.
     */
    public static UserInfo requestUserInfo(Context context, String token, String openId, String platformExt) {
        String key = UUID.randomUUID().toString();
        String response = post(context, "user", "key", key, "token", token, "openId", openId,
                "platformExt", platformExt);
        if (response == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            // An empty answer means the server refused the user, so the UserInfo keeps valid
            // false.
            if (response.length() > 0) {
                // The answer is JSON whose data field holds the encrypted user, decrypted with
                // this request's own key.
                JSONObject data = new JSONObject(AppUtils.decrypt(key, new JSONObject(response).getString("data")));
                // Missing fields stay null instead of taking a default value.
                info.userId = data.optString("userId", null);
                info.name = data.optString("name", null);
                info.nick = data.optString("nick", null);
                info.token = data.optString("token", null);
                info.valid = true;
            }
        } catch (Exception e) {
            LogUtils.log(tag, e);
            return null;
        }
        return info;
    }

    /**
     * gameData must not be null, because its zone and role ids are read for the fields.
     */
    public static OrderBean requestOrder(Context context, String channelUserId, String goodsName, String productId,
            String amount, String userData, String notifyUrl, String timestamp, IXUserGameData gameData) {
        String key = UUID.randomUUID().toString();
        String response = post(context, "order", "key", key, "channelUserId", channelUserId, "goodsName", goodsName,
                "productId", productId, "amount", amount, "userData", userData, "notifyUrl", notifyUrl,
                "timestamp", timestamp, "zoneId", gameData.getUserZoneId(), "roleId", gameData.getUserRoleId());
        if (response == null) {
            return null;
        }
        OrderBean bean = new OrderBean();
        bean.parseResponse(key, response);
        return bean;
    }

    /** Gives the answer, "" when the server refused the request, or null when it gave none. */
    private static String post(Context context, String api, String... fields) {
        try {
            StringBuilder sb = new StringBuilder();
            // fields come as name/value pairs, so their count must be even: "key", k, "token", t
            // becomes key=k&token=t. A null value is sent as an empty string.
            for (int i = 0; i < fields.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            // The path for the user API is SERVER, then "user/tencent/", then the app id.
            URL url = new URL(SERVER + api + "/tencent/" + AppUtils.getAppId(context));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each wait is capped at 15 seconds, so a silent server ends in an exception and null
            // rather than a hung task.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("data=" + RSAUtils.encrypt(sb.toString())).getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A 4xx code such as 400 counts as a refusal and gives ""; a 5xx code such as 503
                // gives null, the same as no answer.
                return code < 500 ? "" : null;
            }
            InputStream in = conn.getInputStream();
            String response = new String(in.readAllBytes(), "UTF-8");
            in.close();
            return response;
        } catch (Exception e) {
            LogUtils.log(tag, e);
            return null;
        }
    }
}
