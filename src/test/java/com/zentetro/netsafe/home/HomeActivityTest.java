/*
 * Exercises the home screen's connect, stop, countdown, retry and permission paths with the Core
 * VPN service, a loopback MockWebServer that answers every probe with 204, and a cached server
 * list whose two profiles point at that server. A shadow of TrafficStats supplies the app's byte
 * counters so tests can set traffic figures directly. Tests open the home screen, click its
 * buttons and advance the main looper's clock to reach each state: open saves the list after
 * setup, connected waits past the post-connect check and the connect fallback, and stopToSummary
 * follows the stop into the summary activity. tearDown destroys the activity, resets the shared
 * connection state and countdown, and restores the probe property captured at construction.
 */
package com.zentetro.netsafe.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.shadowsocks.bg.BaseService;
import com.google.gson.Gson;
import com.github.shadowsocks.preference.MMKVStore;
import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.activity.StopActivity;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.dialog.AgreementDialogBuilder;
import com.zentetro.netsafe.dialog.GuideDialog;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.network.ServerListCache;
import com.zentetro.netsafe.regions.ChannelUtils;
import com.zentetro.netsafe.regions.ServerSelectListener;
import com.zentetro.netsafe.timer.ConnectionTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The home screen's VPN jobs through the stand-in service, with a server list and probe on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.UidTraffic.class)
public class HomeActivityTest {

    /** The app uid's byte counters, which Robolectric leaves unsupported. */
    @Implements(android.net.TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Static because the shadowed methods are static; they are shared across tests, so setUp
         * zeroes them, and tests raise them to feed traffic figures. Both methods ignore the uid.
         */
        static long rx, tx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Captured at construction, before setUp overwrites it, so tearDown can put back the value
     * held before the test.
     */
    private final String probeProperty = System.getProperty("netsafe.https_probe_url");
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the VPN permission is held
        // An empty group list means the home screen opens without servers until open() saves one.
        ChannelUtils.setGroups(new ArrayList<>()); // no server list yet
        UidTraffic.rx = UidTraffic.tx = 0;
        // A dispatcher, unlike a queue of responses, answers any number of probe requests with
        // 204.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(204);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("netsafe.https_probe_url", server.url("/generate_204").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes first, then the connection state and countdown timer, which outlive
        // it; idling lets their stops complete.
        if (home != null) home.pause().stop().destroy();
        VpnConnectionState.reset();
        ConnectionTimer.getInstance().stop();
        idle(1000);
        if (probeProperty == null) System.clearProperty("netsafe.https_probe_url");
        else System.setProperty("netsafe.https_probe_url", probeProperty);
        server.shutdown();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets background work (probe, progress) reach the main looper, 100 ms of looper time a step. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 20 ms real sleep and 100 ms of looper time: about 2 s of wall time
        // and 10 s of looper time before the assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the home screen, then the server list arrives: "Japan" with two servers. */
    private HomeActivity open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int port = server.getPort();
        ServerListCache.saveServerList("[{\"name\":\"Japan\",\"profiles\":["
                + "{\"host\":\"127.0.0.1\",\"remotePort\":" + port + ",\"password\":\"x\",\"method\":\"aes-256-gcm\"},"
                + "{\"host\":\"localhost\",\"remotePort\":" + port + ",\"password\":\"x\",\"method\":\"aes-256-gcm\"}]}]");
        return home.get();
    }

    /** Connect, then the stand-in's Connected, the post-connect check (2 s) and the connect fallback (16 s). */
    private HomeActivity connected() {
        HomeActivity activity = open();
        activity.findViewById(R.id.btn_start).performClick();
        // One second of looper time brings Connected; 18 s more covers the 2 s check and the 16 s
        // fallback, so later assertions see a settled screen.
        idle(1000);
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
        idle(18000);
        return activity;
    }

    /** Stop on the connected screen, and the summary it opens (with the home screen in the back). */
    private StopActivity stopToSummary(HomeActivity activity) {
        // Clicking the connect background while connected stops the VPN; 2 s lets the stop open
        // the summary.
        activity.findViewById(R.id.bg_connect).performClick();
        idle(2000);
        Intent next;
        // Other activities may have been started first, so intents are drained until one for
        // StopActivity; null ends the loop and fails the assertion.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !StopActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // Pausing and stopping home puts it behind the summary, as when the summary opens on top.
        home.pause().stop();
        return Robolectric.buildActivity(StopActivity.class, next).setup().get();
    }

    @Test
    public void connectWalksConnectingToConnectedWithRunningCountdownAndSpeeds() throws Exception {
        HomeActivity activity = open();
        activity.findViewById(R.id.btn_start).performClick();
        // idle(0) runs only the click's immediate work, so the connecting text and progress bar
        // are still showing.
        idle(0);
        assertEquals(activity.getString(R.string.connecting), text(activity, R.id.tv_start));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_connect).getVisibility());
        // Progress comes from background work, so await waits until the percentage leaves 0%.
        await(() -> !"0%".equals(text(activity, R.id.tv_connect_progress)));

        // After 19 s more the countdown is visible; counting down from one hour it reads 01:00:00
        // or 00:59:xx depending on when it began.
        idle(19000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_time).getVisibility());
        assertEquals(activity.getString(R.string.region_auto), text(activity, R.id.tv_main_current_regions_name));
        String before = text(activity, R.id.main_connected_time);
        assertTrue(before, before.startsWith("00:59:") || before.equals("01:00:00"));
        idle(5000);
        // Fixed-width HH:MM:SS strings compare in time order, so a smaller string 5 s later means
        // the countdown went down.
        assertTrue(text(activity, R.id.main_connected_time).compareTo(before) < 0);

        // 1 MiB more received within one second of looper time shows as 1.0 MB/s.
        UidTraffic.rx += 1024 * 1024;
        idle(1000);
        assertEquals("1.0 MB/s", text(activity, R.id.tv_main_download));
    }

    @Test
    public void stopOpensSummaryWithTheSessionsFigures() throws Exception {
        HomeActivity activity = connected();
        // 3 MiB received and 512 KiB sent, then 30 s of looper time, before stopping.
        UidTraffic.rx = 3 * 1024 * 1024;
        UidTraffic.tx = 512 * 1024;
        idle(30000);
        StopActivity summary = stopToSummary(activity);
        assertEquals("auto", text(summary, R.id.card_tv_region));
        String duration = text(summary, R.id.card_tv_time); // at least the 51 s the test let pass
        // Elapsed time is 1 s plus 18 s in connected(), 30 s here and 2 s in stopToSummary, 51 s
        // in all; the pattern also keeps it under ten minutes.
        assertTrue(duration, duration.matches("00:0\\d:\\d\\d") && duration.compareTo("00:00:51") >= 0);
        // The totals appear in speed form: 3 × 1024 × 1024 bytes gives 3.0 MB/s and 512 × 1024
        // gives 512.0 KB/s.
        assertEquals("3.0", text(summary, R.id.tv_download_speed));
        assertEquals("MB/s", text(summary, R.id.tv_download_speed_unit));
        assertEquals("512.0", text(summary, R.id.tv_upload_speed));
        assertEquals("KB/s", text(summary, R.id.tv_upload_speed_unit));
        assertTrue(text(summary, R.id.tv_ping).matches("\\d+"));
        // The home screen, still behind the summary, reaches Stopped and its button reads Connect
        // after 1 s.
        idle(1000);
        assertEquals(BaseService.State.Stopped, VpnConnectionState.getState());
        assertEquals(activity.getString(R.string.connect), text(activity, R.id.tv_start));
    }

    @Test
    public void summaryTryAgainConnectsAgain() {
        HomeActivity activity = connected();
        StopActivity summary = stopToSummary(activity);
        idle(1000);
        // Try again finishes the summary but does not connect by itself: the state stays Stopped
        // until the home screen resumes.
        summary.findViewById(R.id.tv_try_again).performClick();
        assertTrue(summary.isFinishing());
        assertEquals(BaseService.State.Stopped, VpnConnectionState.getState());
        // Resuming home starts the connection, shown as connecting, and 2 s later it is Connected.
        home.restart().resume();
        assertEquals(activity.getString(R.string.connecting), text(activity, R.id.tv_start));
        idle(2000);
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
    }

    @Test
    public void countdownWarnsAtFiveMinutesAndStopsTheVpnWhenItRunsOut() {
        HomeActivity activity = connected();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // connected() already spent 19 s, so after 55 more minutes about 4 min 41 s of the hour
        // remain, inside the five-minute warning; notification 100 holds the warning and the VPN
        // stays up.
        idle(55 * 60 * 1000);
        assertEquals(activity.getString(R.string.notification_five_min_left_title),
                shadowOf(nm).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
        // Five more minutes pass the hour: the same id 100 now holds the stop notification, the
        // VPN is Stopped and the button reads Connect.
        idle(5 * 60 * 1000);
        assertEquals(activity.getString(R.string.notification_stop_title),
                shadowOf(nm).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BaseService.State.Stopped, VpnConnectionState.getState());
        assertEquals(activity.getString(R.string.connect), text(activity, R.id.tv_start));
    }

    @Test
    public void failedCheckShowsDialogWhoseTryAgainConnectsTheNextServer() throws Exception {
        int closedPort;
        // The socket closes when the try block ends, so the probe URL names a loopback port with
        // nothing listening and the post-connect check fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("netsafe.https_probe_url", "http://127.0.0.1:" + closedPort + "/generate_204");
        HomeActivity activity = open();
        activity.findViewById(R.id.btn_start).performClick();
        idle(3000);
        // The failure dialog is an AgreementDialogBuilder; await keeps the looper moving until it
        // is the latest dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialogBuilder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(BaseService.State.Stopped, VpnConnectionState.getState());

        // Its button retries at once with the next server, localhost, recorded as the last host; 1
        // s later that connection is Connected.
        dialog.findViewById(R.id.tv_agreement_button).performClick();
        assertEquals(BaseService.State.Connecting, VpnConnectionState.getState());
        assertEquals("localhost", MMKVStore.INSTANCE.getLastServerHost());
        idle(1000);
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
    }

    @Test
    public void noProfileLeftResetsTheHomeScreenToIdle() {
        HomeActivity activity = open();
        // Marking both hosts of the list failed leaves no profile to connect to.
        AppInitializer.addFailedHost("127.0.0.1");
        AppInitializer.addFailedHost("localhost");
        activity.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertTrue(VpnConnectionState.getState() != BaseService.State.Connecting
                && VpnConnectionState.getState() != BaseService.State.Connected);
        assertEquals(activity.getString(R.string.connect), text(activity, R.id.tv_start));
        // The screen returns to idle with Connect and shows the connection state text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_connect_state).getVisibility());
        // the failed hosts are forgotten, so the next Connect starts again
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(BaseService.State.Connecting, VpnConnectionState.getState());
    }

    @Test
    public void connectTakesTheFirstServerNotFailedAndNoneOnceAllFailed() {
        // A bare activity is enough, since VpnConnectionState.connect is called directly with a
        // listener instead of through the home screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two profiles on port 1, parsed from JSON the same way the server list is.
        ServerGroup group = new Gson().fromJson("{\"name\":\"Japan\",\"profiles\":"
                + "[{\"host\":\"127.0.0.1\",\"remotePort\":1},{\"host\":\"localhost\",\"remotePort\":1}]}", ServerGroup.class);
        List<String> chosen = new ArrayList<>();
        // Records each chosen host, or null when connect finds no profile.
        ServerSelectListener listener = (g, profile) -> chosen.add(profile == null ? null : profile.getHost());
        VpnConnectionState.connect(activity, group, false, listener);
        // markHostFailed returns the number of failed hosts so far: 1 here, then 2.
        assertEquals(1, VpnConnectionState.markHostFailed("127.0.0.1"));
        VpnConnectionState.connect(activity, group, true, listener);
        assertEquals(2, VpnConnectionState.markHostFailed("localhost"));
        // reset does not clear the failed hosts: after it the third connect finds none left,
        // reports null and leaves the state Stopped.
        VpnConnectionState.reset();
        idle(1000);
        VpnConnectionState.connect(activity, group, false, listener);
        assertEquals(Arrays.asList("127.0.0.1", "localhost", null), chosen);
        assertEquals(BaseService.State.Stopped, VpnConnectionState.getState());
    }

    @Test
    public void connectWithoutNetworkShowsTheWarningToast() {
        HomeActivity activity = open();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click shows the warning toast at once and no connection
        // follows.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(activity.getString(R.string.network_unavailable_warning_str), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertTrue(VpnConnectionState.getState() != BaseService.State.Connected);
    }

    @Test
    public void firstStartAsksForVpnPermissionAndRefusalShowsTheGuide() {
        // A non-null prepare result means VPN permission is missing, so on first start the home
        // screen starts this confirm intent for a result.
        Intent confirm = new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
        ShadowVpnService.setPrepareResult(confirm);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.vpndialogs.ConfirmDialog", asked.getComponent().getClassName());

        // Cancelling the request shows the guide dialog after 500 ms of looper time.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle(500);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        assertTrue(guide.isShowing());
    }
}
