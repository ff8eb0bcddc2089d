/*
 * Wraps one named private preference file.
 */
package com.zentetro.netsafe.common.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.NetSafeApp;

/**
 * A named SharedPreferences file of the app.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    /**
     * NetSafeApp.onCreate must have run first. Writes through putString use apply, which saves
     * asynchronously.
     */
    public PrefsStore(String name) {
        prefs = NetSafeApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
