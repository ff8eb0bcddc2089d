/*
 * Logs analytics events under one shared instance. Both accessors ignore their context and return
 * the same object.
 */
package com.zentetro.netsafe.analytics.event;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. Each call writes one line to the log (tag "Analytics"); nothing is sent.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics get(Context context) {
        return INSTANCE;
    }

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The three values are joined with " | ". A null argument appears as the text "null".
     */
    public void logEvent(String name, String param1, String param2) {
        Log.i(TAG, "event " + name + " | " + param1 + " | " + param2);
    }

    /**
     * The token is written to the log as given.
     */
    public void trackEvent(String name, String token) {
        Log.i(TAG, "track " + name + " token=" + token);
    }

    public void trackToken(String token) {
        Log.i(TAG, "token " + token);
    }

    public void logSingleEvent(String name) {
        Log.i(TAG, "single " + name);
    }

    public void logTrigger(String name) {
        Log.i(TAG, "trigger " + name);
    }

    public void logRevenue(String name, String value, String placement) {
        Log.i(TAG, "revenue " + name + " | " + value + " | " + placement);
    }
}
