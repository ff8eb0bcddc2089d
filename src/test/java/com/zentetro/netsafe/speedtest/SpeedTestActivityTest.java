/*
 * Runs the speed test screen against a MockWebServer named by netsafe.speedtest_url. setUp
 * connects VpnConnectionState to a one-profile group "Local" that points at that server, and
 * requires Connected before any test. Each run is expected to GET the URL and then POST as many
 * bytes back. runAndAssertRates queues both answers throttled, clicks start, waits for "Try again"
 * and bounds both KB/s figures. The tests cover two runs in a row, a stop mid-run followed by a
 * new run, and a start while disconnected.
 */
package com.zentetro.netsafe.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.activity.SpeedTestActivity;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The speed test on a connected session against a local server (netsafe.speedtest_url). */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    /**
     * 64 KiB: at 16 KiB per 100 ms that is four chunks.
     */
    private static final int SERVED = 64 * 1024;

    private final MockWebServer server = new MockWebServer();
    private SpeedTestActivity activity;
    private AppCompatButton startButton;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("netsafe.speedtest_url", server.url("/1024.rnd").toString());
        activity = Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent().putExtra("extra_from_home", true)).setup().get();
        startButton = activity.findViewById(R.id.btn_start);

        Profile profile = new Profile();
        profile.host = "127.0.0.1";
        profile.remotePort = server.getPort();
        ServerGroup group = new ServerGroup();
        group.name = "Local";
        group.profiles = new ArrayList<>();
        group.profiles.add(profile);
        // The callback does nothing; 2 s of looper time covers Core's 1 s connect step.
        VpnConnectionState.connect(activity, group, false, (g, p) -> { });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
    }

    @After
    public void tearDown() throws Exception {
        // Stops first and lets Core's 300 ms stop step run before the property and server go.
        VpnConnectionState.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.clearProperty("netsafe.speedtest_url");
        server.shutdown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs a test on bytes served chunk bytes per 100 ms each way, until "Try again"; each figure
     * shown, in KB/s, is above a tenth of that rate and at most what the chunks' delays allow.
     */
    private void runAndAssertRates(int bytes, int chunk) throws Exception {
        // The download answer is bytes zero bytes, sent chunk bytes at a time with 100 ms between
        // chunks.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[bytes]))
                .throttleBody(chunk, 100, TimeUnit.MILLISECONDS));
        // The upload answer has no body; its throttle paces the server's reading of the POSTed
        // bytes.
        server.enqueue(new MockResponse().throttleBody(chunk, 100, TimeUnit.MILLISECONDS));
        startButton.performClick();
        assertEquals(activity.getString(R.string.stop), startButton.getText().toString());
        String tryAgain = activity.getString(R.string.try_again);
        // Up to 200 passes of 50 ms, about 10 s, while the button does not yet read "Try again".
        for (int i = 0; i < 200 && !tryAgain.contentEquals(startButton.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tryAgain, startButton.getText().toString());
        assertFalse(startButton.isSelected());
        // n chunks need at least n−1 pauses of 0.1 s. For 64 KiB in 16 KiB chunks that is 64 / (3
        // × 0.1) ≈ 213.3 KB/s at most, with a floor of 16 KB/s. For 16 KiB in 2 KiB chunks it is
        // 16 / (7 × 0.1) ≈ 22.9 KB/s at most, with a floor of 2 KB/s.
        double most = bytes / 1024.0 / ((bytes / chunk - 1) * 0.1);
        for (int[] ids : new int[][]{{R.id.tv_download_speed, R.id.tv_download_speed_unit},
                {R.id.tv_upload_speed, R.id.tv_upload_speed_unit}}) {
            assertEquals("KB/s", text(ids[1]));
            double kbPerSecond = Double.parseDouble(text(ids[0]));
            // The message is the shown figure, so a failure names it.
            assertTrue(text(ids[0]), kbPerSecond > chunk / 1024.0 && kbPerSecond <= most);
        }
    }

    @Test
    public void runRevealsDownloadAndUploadFromTheBytesServedAndTryAgainMeasuresAnew() throws Exception {
        runAndAssertRates(SERVED, 16 * 1024);
        // takeRequest yields requests in arrival order: the download, then the upload.
        RecordedRequest download = server.takeRequest();
        RecordedRequest upload = server.takeRequest();
        assertEquals("GET /1024.rnd", download.getMethod() + " " + download.getPath());
        assertEquals("POST", upload.getMethod());
        // The upload must carry as many bytes as the download served.
        assertEquals(SERVED, upload.getBodySize());

        // a slower second run shows its own figures, not the first run's peak
        runAndAssertRates(16 * 1024, 2 * 1024);
    }

    @Test
    public void stopReturnsTheButtonToStartAndANewRunShowsOnlyItsOwnFigures() throws Exception {
        // Only a download answer is queued, since the run is stopped before it would upload.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[SERVED]))
                .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));

        startButton.performClick();
        assertEquals(activity.getString(R.string.stop), startButton.getText().toString());
        // Blocks until the download request reaches the server, so the stop comes while the
        // throttled 64 KiB (at least 300 ms) is still being sent.
        server.takeRequest();
        startButton.performClick();
        assertEquals(activity.getString(R.string.start), startButton.getText().toString());
        assertFalse(startButton.isSelected());
        // The run's 40 s fallback must not turn the stopped screen into a finished one.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.start), startButton.getText().toString());
        // The ping stays at 0.0, since the stopped run left no figure.
        assertEquals("0.0", text(R.id.tv_ping));

        // the stopped run, faster, would still be downloading: none of its figures may show
        runAndAssertRates(16 * 1024, 2 * 1024);
    }

    @Test
    public void startWhileNotConnectedAsksToConnectAgain() {
        // Stops the session set up in setUp; 1 s of looper time lets Core's stop step finish.
        VpnConnectionState.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        startButton.performClick();
        assertEquals(activity.getString(R.string.connect_again), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.start), startButton.getText().toString());
        // No request at all: the run is refused before any download.
        assertEquals(0, server.getRequestCount());
    }
}
