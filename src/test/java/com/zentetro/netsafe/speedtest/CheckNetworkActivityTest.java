/*
 * Tests the network check screen with its probe URL taken from the netsafe.https_probe_url
 * property. The first test serves the probe from a MockWebServer and checks the loading dialog
 * while the probe runs. It then checks the reachable result, the single request and the toolbar
 * layout with its back arrow. The second test points the probe at a just-closed port and expects
 * the unreachable result and a working back button. awaitResult polls the result text, and
 * tearDown clears the property and shuts the server after each test.
 */
package com.zentetro.netsafe.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.activity.CheckNetworkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The network check screen, a ToolbarCommonActivity, against a local probe. */
@RunWith(RobolectricTestRunner.class)
public class CheckNetworkActivityTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("netsafe.https_probe_url");
        server.shutdown();
    }

    private CheckNetworkActivity open() {
        Intent intent = new Intent().putExtra("extra_from_home", true);
        return Robolectric.buildActivity(CheckNetworkActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the result text leaves "Checking…" (10 s at most). */
    private TextView awaitResult(CheckNetworkActivity activity) throws InterruptedException {
        TextView result = activity.findViewById(R.id.tv_check_result);
        String testing = activity.getString(R.string.check_network_testing);
        // 200 passes of 50 ms give about 10 s; on timeout the text is returned as it stands, so
        // the caller's assertEquals shows what was left.
        for (int i = 0; i < 200 && testing.contentEquals(result.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void localProbeReadsReachableUnderToolbarWithLoadingThenBack() throws Exception {
        // One queued 200 "ok" answer; port 0 lets the system choose a free port, whose URL is then
        // handed to the app.
        server.enqueue(new MockResponse().setBody("ok"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("netsafe.https_probe_url", server.url("/generate_204").toString());

        // Until the screen is visible the main looper is not idled, so the result cannot arrive:
        // the loading dialog with its Lottie view shows while the probe runs.
        ActivityController<CheckNetworkActivity> controller = Robolectric.buildActivity(
                CheckNetworkActivity.class, new Intent().putExtra("extra_from_home", true));
        // Every step of setup() except visible(), so the looper is not yet idled and the probe
        // result cannot land before the dialog is checked.
        CheckNetworkActivity activity = controller.create().start().postCreate(null).resume().get();
        // The loading dialog is found by its fragment tag "Loading".
        DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Loading");
        assertTrue(loading.getDialog().isShowing());
        assertTrue(loading.getDialog().findViewById(R.id.loading_animation) instanceof LottieAnimationView);

        controller.visible();
        TextView result = awaitResult(activity);
        assertEquals(activity.getString(R.string.check_network_reachable), result.getText().toString());
        // Exactly one probe request for one check.
        assertEquals(1, server.getRequestCount());
        // The loading fragment must be removed once a result shows.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Loading"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_check_back).getVisibility());

        // ToolbarCommonActivity: the screen's layout sits in the wrapper under the toolbar, with the
        // title in the toolbar's text view and a back arrow that closes the screen.
        ViewGroup wrapper = activity.getWindow().getDecorView().findViewById(R.id.content_wrapper_view);
        // The same instance, not only an equal view: the screen's own layout is the one placed in
        // the wrapper.
        assertTrue(wrapper.findViewById(R.id.tv_check_result) == result);
        TextView title = activity.getWindow().getDecorView().findViewById(R.id.toolbar_title_tv);
        assertEquals(activity.getString(R.string.check_network_title), title.getText().toString());
        Toolbar toolbar = activity.getToolbar();
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation arrow is the toolbar's ImageButton child; clicking it must finish the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedPortReadsNotReachable() throws Exception {
        int port;
        // Takes a free loopback port and closes the socket before the probe runs, so the
        // connection is expected to be refused there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        System.setProperty("netsafe.https_probe_url", "http://127.0.0.1:" + port + "/generate_204");

        CheckNetworkActivity activity = open();
        TextView result = awaitResult(activity);
        assertEquals(activity.getString(R.string.check_network_unreachable), result.getText().toString());
        // The bottom back button also finishes the screen.
        activity.findViewById(R.id.btn_check_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
