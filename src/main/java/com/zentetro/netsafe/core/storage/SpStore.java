/*
 * Static long getters and setters over one private preferences file, which is looked up through
 * the application object on each call.
 */
package com.zentetro.netsafe.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.NetSafeApp;

/**
 * The app's shared key-value store.
 */
public class SpStore {

    private static SharedPreferences prefs() {
        return NetSafeApp.getInstance().getSharedPreferences("sp_store", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        // apply() updates memory at once and writes to disk later.
        prefs().edit().putLong(key, value).apply();
    }
}
