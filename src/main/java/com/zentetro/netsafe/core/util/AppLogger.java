package com.zentetro.netsafe.core.util;

import android.util.Log;

/**
 * App log lines at debug level.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
