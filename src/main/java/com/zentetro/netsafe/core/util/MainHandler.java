package com.zentetro.netsafe.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper, reached as get() or getHandler().
 */
public final class MainHandler {

    private static Handler handler;

    private MainHandler() {
    }

    public static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static Handler getHandler() {
        return get();
    }
}
