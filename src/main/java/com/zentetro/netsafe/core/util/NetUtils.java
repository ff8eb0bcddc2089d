/*
 * Static checks that pass through to NetworkChecker for connectivity and to
 * NotificationManagerCompat for whether the user allows this app's notifications.
 */
package com.zentetro.netsafe.core.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Network and notification-permission checks.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static boolean isConnected(Context context) {
        return NetworkChecker.isNetworkAvailable(context);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
