package com.zentetro.netsafe.regions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zentetro.netsafe.app.server.list.event.ServerEventDispatcher;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.network.HttpHelper;
import com.zentetro.netsafe.network.ServerListCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A failing server list download, in a JVM of its own: no download of an earlier test's app can
 * still be in flight when this one asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListFallbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerListTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerListTest.stopServer();
    }

    @Test
    public void failingDownloadRetriesThenFallsBackToCache() throws Exception {
        ServerListTest.await(() -> !ServerListCache.getServerListJson().isEmpty());
        Thread.sleep(200); // the start-up download hands its list over
        shadowOf(Looper.getMainLooper()).idle();
        List<List<ServerGroup>> delivered = new ArrayList<>();
        ServerEventDispatcher.ServerListListener listener = delivered::add;
        ServerEventDispatcher.getInstance().addListener(listener);
        ServerListTest.failList = true;
        try {
            int before = ServerListTest.listRequests.get();
            HttpHelper.getInstance().requestServerList(true);
            ServerListTest.await(() -> !delivered.isEmpty());
            assertEquals(4, ServerListTest.listRequests.get() - before); // one try and three retries
            assertEquals("Japan", delivered.get(0).get(1).name);
        } finally {
            ServerListTest.failList = false;
            ServerEventDispatcher.getInstance().removeListener(listener);
        }
    }
}
