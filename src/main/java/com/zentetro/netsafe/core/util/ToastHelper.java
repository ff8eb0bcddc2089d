/*
 * Short toast helpers: show(int) and showShort use the application context, so callers need no
 * Activity, and both end in the three-argument show.
 */
package com.zentetro.netsafe.core.util;

import android.content.Context;
import android.widget.Toast;

import com.zentetro.netsafe.NetSafeApp;

/**
 * Short toasts from string resources.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(int resId) {
        showShort(resId);
    }

    public static void showShort(int resId) {
        show(NetSafeApp.getContext(), resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
