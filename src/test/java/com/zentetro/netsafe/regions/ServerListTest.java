/*
 * Serves the app's remote files from one MockWebServer per class, on the port and base path of
 * netsafe.base_url. It answers the server list, ad config and block config under that path, and a
 * 204 for the connectivity probe at the root. failList and listRequests are shared with
 * ServerListFallbackTest, which reuses startServer, stopServer and await. The test waits for the
 * start-up list download and stops any running VPN. It then connects from HomeActivity, opens
 * RegionsActivity from its region row and picks Germany. Finally it checks that the session
 * reconnects to Germany's host and that home shows its name.
 */
package com.zentetro.netsafe.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.preference.MMKVStore;
import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.ads.AdManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import java.net.BindException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Server list and region choice, served by a MockWebServer at the netsafe.base_url
 * system property (set by surefire: a fixed port and this checkout's path), which HttpHelper's base
 * URL reads. Other test JVMs on the same port get 404 for their paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    static final String LIST = "[{\"name\":\"Japan\",\"profiles\":[{\"host\":\"127.0.0.1\",\"remotePort\":9,"
            + "\"password\":\"x\",\"method\":\"aes-256-gcm\"}]},{\"name\":\"Germany\",\"profiles\":[{\"host\":"
            + "\"127.0.0.2\",\"remotePort\":9,\"password\":\"x\",\"method\":\"aes-256-gcm\"}]}]";
    /**
     * Served for ad_config.json; startServer and stopServer reset AdManager's adConfig and
     * adLimit, so nothing loaded from it carries over between classes.
     */
    static final String AD_CONFIG = "{\"adLimit\":true,\"organicRewardId\":\"reward-o\",\"limitBannerId\":\"banner-1\","
            + "\"appOpenId\":[\"open-1\",\"open-2\"]}";

    static MockWebServer server;
    /**
     * volatile because the dispatcher reads it on MockWebServer's threads while a test thread sets
     * it.
     */
    static volatile boolean failList;
    /**
     * Counts every server_list.json request under the base path, failed or not; callers compare it
     * before and after a request.
     */
    static final AtomicInteger listRequests = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        AdManager.adConfig = null;
        AdManager.adLimit = false;
        URI base = URI.create(System.getProperty("netsafe.base_url"));
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Checked before the base-path test, since the probe URL is /generate_204 at the
                // server root, outside the base path.
                if (path.endsWith("/generate_204")) return new MockResponse().setResponseCode(204);
                // Other test JVMs on the same port use other base paths; their requests get 404
                // and are never counted.
                if (!path.startsWith(base.getPath())) return new MockResponse().setResponseCode(404);
                if (path.endsWith("server_list.json")) {
                    listRequests.incrementAndGet();
                    return failList ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(LIST);
                }
                if (path.endsWith("/ad_config.json")) return new MockResponse().setBody(AD_CONFIG);
                if (path.endsWith("/block_config.json")) return new MockResponse().setBody("{\"blocked\":[]}");
                return new MockResponse().setResponseCode(404);
            }
        };
        // another test JVM may hold the port for a while
        for (int tries = 0; server == null; tries++) {
            try {
                server = new MockWebServer();
                server.setDispatcher(dispatcher);
                server.start(InetAddress.getByName("127.0.0.1"), base.getPort());
            } catch (BindException e) {
                server = null;
                if (tries == 120) throw e;
                Thread.sleep(1000);
            }
        }
        // Set only after the bind, since url() needs the started server; it points the app's probe
        // at the 204 handler above.
        System.setProperty("netsafe.https_probe_url", server.url("/generate_204").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("netsafe.https_probe_url");
        server.shutdown();
        Thread.sleep(300);
        AdManager.adConfig = null;
        AdManager.adLimit = false;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline runs on wall-clock time, while each pass advances the main looper's clock
        // by 100 ms and runs what falls due. The loop ends either when the condition holds or on a
        // "timed out" assertion failure.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
        // Runs work already due once the condition holds, such as callbacks posted by the change
        // that satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Core is process-wide: a VPN left running by an earlier test is stopped first. */
    static void stopVpn() {
        // stopService does nothing unless the state can stop; the wait ends once the state no
        // longer reports it can.
        Core.INSTANCE.stopService();
        await(() -> !Core.INSTANCE.getState().getCanStop());
    }

    /**
     * Reads only children the RecyclerView has laid out, in child order; rows not laid out are not
     * included.
     */
    static List<String> texts(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void regionScreenShowsServedGroupsAndChoiceReconnectsHome() {
        // the list downloaded at start-up reaches ChannelUtils
        await(() -> !ChannelUtils.getGroups().isEmpty());
        stopVpn();
        ShadowVpnService.setPrepareResult(null); // the VPN permission is held
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Connected comes only after Core's 1 s connect step, which await reaches by advancing the
        // looper clock.
        await(() -> Core.INSTANCE.getState() == BaseService.State.Connected);
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS); // post-connect check and connect fallback

        home.get().findViewById(R.id.ll_main_select_source).performClick();
        // Robolectric records the started intent instead of launching it, so the region screen is
        // built from that intent.
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RegionsActivity.class.getName(), open.getComponent().getClassName());
        RegionsActivity regions = Robolectric.buildActivity(RegionsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = regions.findViewById(R.id.rv_regions);
        // The auto row comes first, then the served groups in their list order.
        assertEquals(Arrays.asList(regions.getString(R.string.region_auto), "Japan", "Germany"),
                texts(list, R.id.tv_region_name));

        // Child 2 is Germany: choosing it must finish the region screen and switch the session to
        // 127.0.0.2.
        list.getChildAt(2).performClick();
        assertTrue(regions.isFinishing());
        await(() -> "127.0.0.2".equals(MMKVStore.INSTANCE.getLastServerHost())
                && Core.INSTANCE.getState() == BaseService.State.Connected);
        // Two more seconds of looper time let the home screen show the new region's name.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Germany", ((TextView) home.get().findViewById(R.id.tv_main_current_regions_name)).getText().toString());
        home.pause().stop().destroy();
    }
}
