/*
 * Holds fixed settings for the pay channel, splash screens, the RSA public key parts and app
 * identifiers, each exposed through a static getter, and registers the push agent. RSAUtils reads
 * the modulus and exponent getters once, when it builds its static public key, so both strings
 * must stay base-10 integers or that key ends up null. getIxbevanSplashCount parses its string on
 * every call, so that constant must stay an integer literal.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

import com.ixbevan.push.APushAgent;

public class IXAppConfigs {
    public static final String IX_CHANNEL_SDK_VER = "";

    public static final String IX_PAY_CHANNEL = "tencent";

    public static int getIxbevanChannelSplashBGColor() {
        return IXBEVAN_CHANNEL_SPLASH_BGCOLOR;
    }

    public static boolean getIxbevanIsChannelSplashFirst() {
        return IXBEVAN_IS_CHANNEL_SPLASH_FIRST;
    }

    public static String getIxbevanPayChannel() {
        return IX_PAY_CHANNEL;
    }

    public static String getQqappid() {
        return qqAppId;
    }

    public static String getQqappkey() {
        return qqAppKey;
    }

    public static String getWxappid() {
        return wxAppId;
    }

    public static String getWxappkey() {
        return wxAppKey;
    }

    public static String getIxbevanChannelSdkVersion() {
        return IX_CHANNEL_SDK_VER;
    }

    public static String getIxbevanGameLauncherActivityName() {
        return IX_GAME_LAUNCHER_ACTIVITY_NAME;
    }

    public static String getIxbevanPubexp() {
        return IXBEVAN_PUBEXP;
    }

    public static String getIxbevanModulus() {
        return IXBEVAN_MODULUS;
    }

    public static String getOfferid() {
        return offerId;
    }

    /**
     * Nothing catches the parse here, so a non-numeric IXBEVAN_SPLASH_COUNT makes every call throw
     * NumberFormatException.
     */
    public static int getIxbevanSplashCount() {
        return Integer.parseInt(IXBEVAN_SPLASH_COUNT);
    }

    public static String getTencentUnipayEnv() {
        return tencentUnipayEnv;
    }

    // Splash
    public static final int IXBEVAN_CHANNEL_SPLASH_BGCOLOR = 0; // splash screen background color
    public static final boolean IXBEVAN_IS_CHANNEL_SPLASH_FIRST = false; // use channel splash screen first
    private static final String IXBEVAN_SPLASH_COUNT = "0"; // the number of splash screens

    /**
     * RSAUtils.buildPublicKey reads the exponent and modulus as base-10 BigInteger values, and the
     * modulus bit length also sets the chunk size used by RSAUtils.encryptChunked.
     */
    private static final String IXBEVAN_PUBEXP = "65537";
    private static final String IXBEVAN_MODULUS = "140211325271497564949910100009154727358750664310270521284341078872330449810617745688983970733145489584186186636457791091188534470535024935400714361625843749445502113059227559337906610316095063749147829783471177373972138379871926361506852158267972694175475616176483061169768810656153445534602215443924367385257";
    private static final String offerId = "";
    private static final String IX_GAME_LAUNCHER_ACTIVITY_NAME = "";

    private static final String tencentUnipayEnv = "release";

    // QQ
    private static final String qqAppId = "";
    private static final String qqAppKey = "";

   // 微信
    private static final String wxAppId = "";
    private static final String wxAppKey = "";


    /**
     * Calls init first and then setPayChann. The channel is passed as its own literal rather than
     * through IX_PAY_CHANNEL, so editing that constant leaves this call unchanged.
     */
    public static void initPushAgent(Activity activity) {
        APushAgent.init(activity);
        APushAgent.setPayChann(activity, "tencent");
    }
}
