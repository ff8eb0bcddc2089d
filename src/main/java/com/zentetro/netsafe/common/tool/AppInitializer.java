package com.zentetro.netsafe.common.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.NetSafeApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings: the session time, the reward flag, the hosts that failed, the selected
 * server, the ad clicks and the install time. Times are in ms.
 */
public class AppInitializer {
    public static final long DEFAULT_TIME = 60 * 60 * 1000L;
    public static final long SHORT_REWARD_TIME = 30 * 60 * 1000L;
    public static final long LONG_REWARD_TIME = 60 * 60 * 1000L;
    public static final String ZERO_TIME_TEXT = "00:00:00";
    /** Ad clicks are counted within a window of this many hours from the first click. */
    public static final int AD_WINDOW_HOURS = 5;

    private static final String NAME = "app_initializer";

    private static SharedPreferences prefs() {
        return NetSafeApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The time a session may run. */
    public static long getTime() {
        return prefs().getLong("time", DEFAULT_TIME);
    }

    public static void setTime(long time) {
        prefs().edit().putLong("time", time).apply();
    }

    public static boolean isRewarded(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("rewarded", false);
    }

    public static void setRewarded(Context context, boolean rewarded) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean("rewarded", rewarded).apply();
    }

    public static void addFailedHost(String host) {
        Set<String> hosts = new HashSet<>(prefs().getStringSet("failed_hosts", new HashSet<>()));
        hosts.add(host);
        prefs().edit().putStringSet("failed_hosts", hosts).apply();
    }

    public static boolean isHostFailed(String host) {
        return prefs().getStringSet("failed_hosts", new HashSet<>()).contains(host);
    }

    /** Forgets the failed hosts recorded since the last clear; the session time is not touched. */
    public static void clearTime() {
        prefs().edit().remove("failed_hosts").apply();
    }

    public static String getSelectedServer() {
        return prefs().getString("selected_server", "auto");
    }

    public static void setSelectedServer(String name) {
        prefs().edit().putString("selected_server", name).apply();
    }

    /** When the current ad-click window began; 0 when no click falls in a window. */
    public static long getAdTimestamp() {
        long timestamp = prefs().getLong("ad_timestamp", 0);
        return TimeFormatter.toHours(timestamp) >= AD_WINDOW_HOURS ? 0 : timestamp;
    }

    /** Ad clicks in the current window. */
    public static int getAdCount() {
        return getAdTimestamp() == 0 ? 0 : prefs().getInt("ad_count", 0);
    }

    public static void recordAdClick() {
        if (getAdTimestamp() == 0) {
            prefs().edit().putLong("ad_timestamp", System.currentTimeMillis()).putInt("ad_count", 1).apply();
        } else {
            prefs().edit().putInt("ad_count", getAdCount() + 1).apply();
        }
    }

    /** The time of the first start, recorded then. */
    public static long getInstallTime() {
        long time = prefs().getLong("install_time", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs().edit().putLong("install_time", time).apply();
        }
        return time;
    }

    public static void setServerModeConfig(String config) {
        prefs().edit().putString("server_mode_config", config).apply();
    }

    public static boolean isFiveMinLeftNotified() {
        return prefs().getBoolean("five_min_left_notified", false);
    }

    public static void setFiveMinLeftNotified(boolean notified) {
        prefs().edit().putBoolean("five_min_left_notified", notified).apply();
    }
}
