package com.zentetro.netsafe.core.util;

import android.util.Log;

/**
 * Debug log lines (ad loading and the like).
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
