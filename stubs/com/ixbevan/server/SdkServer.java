/*
 * Stand-in for the SDK's server, on this machine's port 3854 (notify.example in stubs/hosts):
 * it checks the users that log in, keeps the orders it opens and takes their pay notifies,
 * re-notifies (op=budan) among them. Requests come RSA-encrypted with IXAppConfigs' public key,
 * whose private half is here; answers are encrypted with the key the client sent.
 */
package com.ixbevan.server;

import android.util.Base64;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPrivateKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SdkServer {
    public static final int PORT = 3854;
    private static final BigInteger MODULUS = new BigInteger("140211325271497564949910100009154727358750664310270521284341078872330449810617745688983970733145489584186186636457791091188534470535024935400714361625843749445502113059227559337906610316095063749147829783471177373972138379871926361506852158267972694175475616176483061169768810656153445534602215443924367385257");
    private static final BigInteger PRIVATE_EXPONENT = new BigInteger("101109102222118420427128970298192660862940879126346717669376983803139250469960398877906868743586917889873494063490779360812520241657159748646379308336319551994573624244674595097045733550534933966763921389439788821829497842512428861078066241314739873089187871272046714432302600726954602879235075574481471695473");
    private static HttpServer server;
    /** Open id to the name the server gave the user. */
    private static final Map<String, String> users = new HashMap<String, String>();
    /** Order id to the open id that ordered it. */
    private static final Map<String, String> orders = new HashMap<String, String>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return; // another instance in this machine already serves
        }
        server.createContext("/pm/", SdkServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body;
        try {
            if (path.startsWith("/pm/paynotify/tencent/")) {
                body = notify(query(exchange.getRequestURI().getRawQuery()));
                code = "ok".equals(body) ? 200 : 404;
            } else {
                String data = query(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).get("data");
                Map<String, String> fields = query(decryptRsa(data));
                JSONObject answer = path.startsWith("/pm/user/") ? user(fields)
                        : path.startsWith("/pm/order/") ? order(fields) : null;
                if (answer == null) {
                    code = 403;
                    body = "refused";
                } else {
                    body = new JSONObject().put("", "").put("data", encrypt(fields.get("key"), answer.toString())).toString();
                }
            }
        } catch (Exception e) {
            code = 400;
            body = String.valueOf(e);
        }
        Log.d("SdkServer", exchange.getRequestURI() + " " + code + " " + body);
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static synchronized JSONObject user(Map<String, String> f) throws Exception {
        String openId = f.get("openId");
        String ext = f.get("platformExt");
        if (isEmpty(f.get("token")) || isEmpty(openId) || ext == null
                || !(ext.endsWith("platform=qq") || ext.endsWith("platform=wx"))) {
            return null;
        }
        if (!users.containsKey(openId)) {
            users.put(openId, "玩家" + (users.size() + 1));
        }
        return new JSONObject().put("userId", openId).put("name", users.get(openId))
                .put("nick", users.get(openId)).put("token", UUID.randomUUID().toString());
    }

    private static synchronized JSONObject order(Map<String, String> f) throws Exception {
        String openId = f.get("channelUserId");
        if (!users.containsKey(openId) || isEmpty(f.get("productId")) || !f.get("amount").matches("[1-9]\\d*")) {
            return null;
        }
        String orderId = System.currentTimeMillis() + String.format("%04d", orders.size());
        orders.put(orderId, openId);
        return new JSONObject().put("orderId", orderId).put("time", f.get("timestamp"));
    }

    private static synchronized String notify(Map<String, String> q) {
        String openId = orders.get(q.get("orderId"));
        if (openId == null) {
            return "no such order";
        }
        if ("budan".equals(q.get("op")) && !openId.equals(query(q.get("newToken")).get("openid"))) {
            return "token does not match the order";
        }
        return "ok";
    }

    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decryptRsa(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new RSAPrivateKeySpec(MODULUS, PRIVATE_EXPONENT)));
        int block = MODULUS.bitLength() / 8 * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += block) {
            byte[] bytes = new byte[block / 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) Integer.parseInt(hex.substring(i + 2 * j, i + 2 * j + 2), 16);
            }
            out.write(cipher.doFinal(bytes));
        }
        return out.toString("UTF-8");
    }

    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
