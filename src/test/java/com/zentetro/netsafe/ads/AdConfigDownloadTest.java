/*
 * Runs against the same local server as the server-list tests and checks what AdManager took from
 * the served config: the ad limit flag, the two app-open ids in order, the limit banner id and the
 * rewarded ad id.
 */
package com.zentetro.netsafe.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentetro.netsafe.regions.ServerListTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The ad config that the app fetches at start, served on this machine, reaches AdManager. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerListTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerListTest.stopServer();
    }

    @Test
    public void servedAdConfigSetsAdIdsAndLimit() {
        // Gives ServerListTest.await the condition that a config has been stored in
        // AdManager.adConfig before anything is read.
        ServerListTest.await(() -> AdManager.adConfig != null);
        AdManager ads = AdManager.getInstance();
        assertTrue(AdManager.adLimit);
        assertEquals(Arrays.asList("open-1", "open-2"), ads.getAppOpenIds());
        assertEquals("banner-1", ads.getLimitBannerId());
        assertEquals("reward-o", ads.getRewardAdId());
    }
}
