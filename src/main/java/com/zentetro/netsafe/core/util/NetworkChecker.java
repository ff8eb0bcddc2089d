/*
 * Tests whether the active network is connected: isAvailable uses the application context,
 * isNetworkAvailable takes one, and both go through activeNetwork, which NetInfoUtil also reads.
 */
package com.zentetro.netsafe.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentetro.netsafe.NetSafeApp;

/**
 * Whether the device has a connected network.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isAvailable() {
        return isNetworkAvailable(NetSafeApp.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active, which callers treat as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
