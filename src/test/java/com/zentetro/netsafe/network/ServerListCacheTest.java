/*
 * Checks the server list cache through the "server_list_cache" preferences file, which the test
 * expects the cache to use. Saving a list is expected to stamp PrefKeys.lastRefreshServerTimeKey.
 * shouldRefresh should turn true only once PrefKeys.refreshIntervalMs has passed since that stamp.
 * An empty, empty-array or non-JSON body must leave the saved list in place.
 */
package com.zentetro.netsafe.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetro.netsafe.constants.PrefKeys;
import com.zentetro.netsafe.regions.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cached server list: when it is old enough to refresh, and which lists replace it. */
@RunWith(RobolectricTestRunner.class)
public class ServerListCacheTest {

    static final String LIST = "[{\"name\":\"Japan\",\"profiles\":[{\"host\":\"127.0.0.1\",\"remotePort\":9,"
            + "\"password\":\"x\",\"method\":\"aes-256-gcm\"}]}]";

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("server_list_cache", Context.MODE_PRIVATE);

    /** Moves the time of the last save back by ms. */
    private void saveTimeBack(long ms) {
        // Reads the stamp (0 if absent) and writes it back ms earlier, so the cache looks ms older
        // without any wait on the clock.
        long saved = prefs.getLong(PrefKeys.lastRefreshServerTimeKey, 0L);
        prefs.edit().putLong(PrefKeys.lastRefreshServerTimeKey, saved - ms).commit();
    }

    @Test
    public void shouldRefreshOnceTheIntervalHasPassedSinceTheLastSave() {
        // Nothing has been saved yet in this test's environment, so a refresh is due.
        assertTrue(ServerListCache.shouldRefresh());
        ServerListCache.saveServerList(LIST);
        assertFalse(ServerListCache.shouldRefresh());
        // Moved back by the interval less 5 s, 5 s remain; the next 5 s puts the stamp a full
        // interval back, plus the test's own run time.
        saveTimeBack(PrefKeys.refreshIntervalMs - 5_000);
        assertFalse(ServerListCache.shouldRefresh());
        saveTimeBack(5_000);
        assertTrue(ServerListCache.shouldRefresh());
    }

    @Test
    public void emptyOrUnreadableListKeepsTheCachedOne() {
        ServerListCache.saveServerList(LIST);
        // An empty body, an empty JSON array and an HTML page are each refused, so the first list
        // survives all three saves.
        ServerListCache.saveServerList("");
        ServerListCache.saveServerList("[]");
        ServerListCache.saveServerList("<html>busy</html>");
        assertEquals(LIST, ServerListCache.getServerListJson());
        // Index 1, not 0: the groups ChannelUtils returns hold one entry ahead of the first served
        // group.
        assertEquals("Japan", ChannelUtils.getGroups().get(1).name);
    }
}
