/*
 * Preference key names and timing constants for app, purchase, server and VIP state. Most keys go
 * through PrefKeyBuilder.buildKey. The exceptions are serverListKey, vipStatusKey and the two
 * current-server keys, which are plain literals; currentServerKey and currentServerBundleKey carry
 * no prefix at all.
 */
package com.zentetro.netsafe.constants;

public class PrefKeys {

    public static final String localTimestampKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "local_timestamp");
    public static final String vipTimeKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "vip_time");
    public static final String purchaseOrderCacheKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.purchaseKeyPrefix, "purchase_order_cache");
    public static final String purchaseOrderCacheLastTimeKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.purchaseKeyPrefix, "purchase_order_cache_last_time");
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, six hours. All factors are int, but the product fits
     * within int range before it widens to long.
     */
    public static final long cacheDurationMs =  6* 60 * 60 * 1000;
    public static final String lastSelectServerGroupKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "last_select_server_group");

    public static final String showWelcomeActivityKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.commonKeyPrefix, "show_welcome_activity");
    public static final String showUserGuideKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.commonKeyPrefix, "show_user_guide");
    public static String hasGetVipKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.commonKeyPrefix, "has_get_vip");

    public static final String lastRequestVipTimeKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.commonKeyPrefix, "last_request_vip_ts");

    public static final String defaultServerGroupKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "default_server_group");

    public static final String serverListKey = "sp_key_server_list";
    public static final String whiteUserKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "white_user");

    public static final String lastRefreshServerTimeKey = PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "last_refresh_server_time");
    /**
     * 60 × 1000 = 60,000 ms, one minute.
     */
    public static final long refreshIntervalMs = 60 * 1000;

    /**
     * This literal equals commonKeyPrefix plus "vip_status", the same form buildKey would produce,
     * without calling it.
     */
    public static final String vipStatusKey = "sp_key_common_vip_status";

    /**
     * 5 × 1000 = 5,000 ms.
     */
    public static final long requestIntervalMs = 5 * 1000;

    public static final String currentServerKey = "current_server";
    public static final String currentServerBundleKey = "current_server_bundle";

    public static final int viewTypeFirst = 10;
    public static final int viewTypeSecond = 11;
    public static final int viewTypeThird = 12;
    public static final int viewTypeFourth = 10;

}
