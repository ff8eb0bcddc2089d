package com.zentetro.netsafe.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.app.server.list.event.ServerEventDispatcher;
import com.zentetro.netsafe.constants.PrefKeys;

/**
 * The last downloaded server list and the time it was saved, kept in preferences.
 */
public class ServerListCache {

    private static SharedPreferences prefs() {
        return NetSafeApp.getContext().getSharedPreferences("server_list_cache", Context.MODE_PRIVATE);
    }

    /**
     * Stores the list with the current time and hands it to ServerEventDispatcher. An empty or
     * unreadable list keeps the cached one.
     */
    public static void saveServerList(String json) {
        if (ServerEventDispatcher.parse(json) == null) {
            return;
        }
        prefs().edit()
                .putString(PrefKeys.serverListKey, json)
                .putLong(PrefKeys.lastRefreshServerTimeKey, System.currentTimeMillis())
                .apply();
        ServerEventDispatcher.getInstance().notifyServerList(json);
    }

    /** The cached list, "" when none was saved. */
    public static String getServerListJson() {
        return prefs().getString(PrefKeys.serverListKey, "");
    }

    /** True once refreshIntervalMs has passed since the last save (or nothing was saved). */
    public static boolean shouldRefresh() {
        long last = prefs().getLong(PrefKeys.lastRefreshServerTimeKey, 0L);
        return System.currentTimeMillis() - last >= PrefKeys.refreshIntervalMs;
    }
}
