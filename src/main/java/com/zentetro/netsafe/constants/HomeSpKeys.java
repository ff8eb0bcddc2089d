/*
 * Preference key names for home-screen state, each built at class initialization as homeKeyPrefix
 * plus a suffix through PrefKeyBuilder.buildKey. The exception is appVersionCodeKey, which uses
 * the shared base prefix and so sits outside the home namespace.
 */
package com.zentetro.netsafe.constants;

public class HomeSpKeys {

    public static final String homeKeyPrefix = "sp_key_home_";

    /**
     * Most of these keys are non-final, so reassigning one changes which stored entry later reads
     * and writes hit; for example this one resolves to "sp_key_home_key_click_stars_num".
     */
    public static String clickStarsNumKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "key_click_stars_num");
    public static String openAppCountKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "open_app_count");
    public static String firstOpenDateKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "first_open_date");
    public static String lastReportDateKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "last_report_date");
    public static String hasReportInstallInfoKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "has_report_install_info");

    public static String hasClickHomeRegionKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "has_click_home_region");

    public static String reportInstallInfoSuccessfulKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "report_install_info_successful");
    public static String installReferrerInfoKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "install_referrer_info");

    public static String hasClickHomeFixKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "has_click_home_fix");
    public static String rateKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "rate");
    public static final String lastShowFiveStarKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "key_last_show_five_star");
    /**
     * Concatenates directly rather than calling buildKey, so it skips the empty-argument check.
     */
    public static final String appVersionCodeKey = PrefKeyBuilder.sharedKeyPrefix + "app_version_code";

    public static String connectedNumKey = PrefKeyBuilder.buildKey(homeKeyPrefix, "key_connected_num");


}
