package com.zentetro.netsafe.core.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.zentetro.netsafe.NetSafeApp;

/**
 * Short descriptions of the device and its network, for the drawer and analytics.
 */
public final class NetInfoUtil {

    private NetInfoUtil() {
    }

    /** The active network's type name ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetworkType() {
        NetworkInfo info = NetworkChecker.activeNetwork(NetSafeApp.getContext());
        return info == null ? "NONE" : info.getTypeName();
    }

    /** The device's Android id, or "" when there is none. */
    public static String getUid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Type and subtype of the active network, e.g. "MOBILE/LTE", or "NONE". */
    public static String getNetworkInfo() {
        NetworkInfo info = NetworkChecker.activeNetwork(NetSafeApp.getContext());
        if (info == null) {
            return "NONE";
        }
        String sub = info.getSubtypeName();
        return sub == null || sub.isEmpty() ? info.getTypeName() : info.getTypeName() + "/" + sub;
    }
}
