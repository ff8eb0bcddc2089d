/*
 * App-wide constants: version, package name, channel, an install-info preference key, an app
 * secret, and a nested group of event token strings. Only installInfoKey, appSecret and the token
 * strings are final. The version, package and channel fields are mutable statics, so any code may
 * reassign them at runtime.
 */
package com.zentetro.netsafe.constants;

public class AppConstants {
    // 版本信息
    public static String versionName = "1.0.04";

    /**
     * Kept in step with versionName by hand; nothing here derives one from the other.
     */
    public static int versionCode = 100004;

    // 包名
    public static String packageName = "com.zentetro.netsafe";

    // 渠道号
    public static String channel = "gp";

    // 安装信息存储键
    public static final String installInfoKey = "sp_key_install_info";

    // 应用密钥
    public static final String appSecret = "YOUR_APP_TOKEN";

    /**
     * Groups 25 token strings, tokenA through tokenY. Being final String literals, they are
     * inlined into callers at compile time, so changing one needs every user recompiled.
     */
    public static class TokenConstants {
        public static final String tokenA = "EVENT_TOKEN_A";
        public static final String tokenB = "EVENT_TOKEN_B";
        public static final String tokenC = "EVENT_TOKEN_C";
        public static final String tokenD = "EVENT_TOKEN_D";
        public static final String tokenE = "EVENT_TOKEN_E";
        public static final String tokenF = "EVENT_TOKEN_F";
        public static final String tokenG = "EVENT_TOKEN_G";
        public static final String tokenH = "EVENT_TOKEN_H";
        public static final String tokenI = "EVENT_TOKEN_I";
        public static final String tokenJ = "EVENT_TOKEN_J";
        public static final String tokenK = "EVENT_TOKEN_K";
        public static final String tokenL = "EVENT_TOKEN_L";
        public static final String tokenM = "EVENT_TOKEN_M";
        public static final String tokenN = "EVENT_TOKEN_N";
        public static final String tokenO = "EVENT_TOKEN_O";
        public static final String tokenP = "EVENT_TOKEN_P";
        public static final String tokenQ = "EVENT_TOKEN_Q";
        public static final String tokenR = "EVENT_TOKEN_R";
        public static final String tokenS = "EVENT_TOKEN_S";
        public static final String tokenT = "EVENT_TOKEN_T";
        public static final String tokenU = "EVENT_TOKEN_U";
        public static final String tokenV = "EVENT_TOKEN_V";
        public static final String tokenW = "EVENT_TOKEN_W";
        public static final String tokenX = "EVENT_TOKEN_X";
        public static final String tokenY = "EVENT_TOKEN_Y";
    }
}
