/*
 * Each test builds HomeActivity and saves a one-region server list whose only server is a local
 * MockWebServer; most tests then connect through it before exercising an ad path. Outcomes are
 * read from the screen texts, the activities HomeActivity started and the revenue lines logged
 * under the Analytics tag. Shared state in VpnConnectionState, both timers and AdManager is reset
 * after every test.
 */
package com.zentetro.netsafe.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.shadowsocks.bg.BaseService;
import com.google.android.gms.ads.AdView;
import com.zentetro.netsafe.AdListener2;
import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.activity.SpeedTestActivity;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.dialog.HotRewardActivityDialog;
import com.zentetro.netsafe.dialog.HotRewardAdsActivityDialog;
import com.zentetro.netsafe.dialog.LoadingDialog;
import com.zentetro.netsafe.dialog.RewardSuccessActivityDialog;
import com.zentetro.netsafe.dialog.RewardSuccessAdsActivityDialog;
import com.zentetro.netsafe.network.ServerListCache;
import com.zentetro.netsafe.timer.ConnectionTimer;
import com.zentetro.netsafe.timer.SessionTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Rewarded, interstitial and banner ads on the home screen, through the Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {
    /**
     * A fresh server for each test instance. Its URL is given to the app as the probe URL, and its
     * port becomes the remote port of the one saved profile.
     */
    private final MockWebServer probe = new MockWebServer();
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // Twenty 204 replies are queued before start; each request to the server consumes one.
        for (int i = 0; i < 20; i++) probe.enqueue(new MockResponse().setResponseCode(204));
        probe.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("netsafe.https_probe_url", probe.url("/generate_204").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The home screen goes through pause, stop and destroy before the shared state below is
        // reset; home is null only if open never ran.
        if (home != null) home.pause().stop().destroy();
        VpnConnectionState.reset();
        ConnectionTimer.getInstance().stop();
        SessionTimer.getInstance().reset(); // process-wide; the next test's clock starts again
        AdManager.adLimit = false;
        AdManager.adConfig = null;
        AdManager.getInstance().clearAds();
        idle(1000);
        System.clearProperty("netsafe.https_probe_url");
        probe.shutdown();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, which is how
        // the tests let the countdown and other delayed work happen.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Placements whose revenue was reported, in order. */
    private static List<String> revenuePlacements() {
        List<String> placements = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Keeps only messages starting with "revenue " and takes the text after the last "| ";
            // for "revenue a | b | c" it yields "c".
            if (item.msg.startsWith("revenue ")) placements.add(item.msg.substring(item.msg.lastIndexOf("| ") + 2));
        }
        return placements;
    }

    /** The last screen HomeActivity started, of the given class; null if none. */
    private Intent lastStarted(Class<?> screen) {
        Intent found = null;
        // Reads the started-activity queue until it is empty, so every call consumes what was
        // queued. With Activity.class no component name matches, so the call only drains the queue
        // and returns null.
        for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    private HomeActivity open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Saved after setup, so the list reaches the already open screen through
        // ServerEventDispatcher; saveServerList also stores it with the current time.
        ServerListCache.saveServerList("[{\"name\":\"Japan\",\"profiles\":[{\"host\":\"127.0.0.1\",\"remotePort\":"
                + probe.getPort() + ",\"password\":\"x\",\"method\":\"aes-256-gcm\"}]}]");
        return home.get();
    }

    /** Connected, past the post-connect interstitial and the connect fallback; started screens drained. */
    private HomeActivity connected() {
        HomeActivity activity = open();
        // With a null prepare result, VpnService.prepare reports the permission as already
        // granted, so no consent screen is needed.
        ShadowVpnService.setPrepareResult(null); // the VPN permission is granted
        activity.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertEquals(BaseService.State.Connected, VpnConnectionState.getState());
        // These 19 s of looper time also pass on the session countdown.
        idle(18000);
        lastStarted(Activity.class);
        return activity;
    }

    @Test
    public void freeTimeAddsAnHourOpensTheSuccessScreenWhoseOkShowsAnInterstitial() {
        HomeActivity activity = connected();
        // Only hours and minutes are checked, so any remaining time between 59 and 60 minutes
        // passes; after the reward the same check moves up one hour.
        assertTrue(text(activity, R.id.main_connected_time).startsWith("00:59:"));

        activity.findViewById(R.id.rl_get_reward).performClick();
        idle(1000);
        assertTrue(text(activity, R.id.main_connected_time).startsWith("01:59:"));
        Intent success = lastStarted(RewardSuccessActivityDialog.class);
        assertNotNull(success);
        // The success screen learns the reward kind through extra_reward_type; this button sends
        // 2, and a dialog built from that intent shows the reward_added_hour text.
        assertEquals(2, success.getIntExtra("extra_reward_type", 0));
        assertTrue(revenuePlacements().contains("获取四小时_激励"));

        // Built from the captured intent, because Robolectric only records started activities and
        // does not launch them.
        Activity dialog = Robolectric.buildActivity(RewardSuccessActivityDialog.class, success).setup().get();
        assertEquals(activity.getString(R.string.reward_added_hour), text(dialog, R.id.tv_reward_success_time));
        dialog.findViewById(R.id.tv_reward_success_ok).performClick();
        assertTrue(dialog.isFinishing());
        idle(1000);
        assertTrue(revenuePlacements().contains("点击确定_插页"));
    }

    @Test
    public void rewardOffersShowTheirNativeGetShowsTheRewardedAdAndCloseAnInterstitial() {
        HomeActivity activity = connected();
        Activity offer = Robolectric.buildActivity(HotRewardAdsActivityDialog.class).setup().get();
        idle(1000);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.fl_native).getVisibility());
        assertEquals("Sample ad", text(offer, R.id.ad_headline));

        offer.findViewById(R.id.tv_hot_reward_get).performClick();
        assertTrue(offer.isFinishing());
        idle(2000);
        Intent success = lastStarted(RewardSuccessActivityDialog.class);
        assertNotNull(success);
        // The intent captured for RewardSuccessActivityDialog is replayed into
        // RewardSuccessAdsActivityDialog, the variant whose layout carries a native media view.
        Activity successScreen = Robolectric.buildActivity(RewardSuccessAdsActivityDialog.class, success).setup().get();
        idle(1000);
        assertNotNull(successScreen.findViewById(R.id.ad_media));
        assertTrue(text(activity, R.id.main_connected_time).startsWith("01:59:"));
        assertTrue(revenuePlacements().containsAll(List.of("激励弹窗_原生", "获取四小时_弹窗_激励", "获取奖励_原生")));

        // closed with no interstitial loaded: "Loading" shows until one loads, then it is shown
        AdManager.getInstance().clearAds();
        // After clearAds no interstitial is loaded, so the close first shows a LoadingDialog,
        // which hides once an ad has loaded and been shown a second later.
        Robolectric.buildActivity(HotRewardActivityDialog.class).setup().get().findViewById(R.id.ib_hot_reward_close).performClick();
        idle(500);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idle(1000);
        assertFalse(loading.isShowing());
        assertTrue(revenuePlacements().contains("关闭奖励弹窗_插页"));
    }

    @Test
    public void speedTestOpensAfterTheInterstitialClosesAndWhenNoneIsLoaded() {
        HomeActivity activity = connected();
        assertTrue(AdManager.getInstance().hasInterstitialAd(null));
        activity.findViewById(R.id.rl_speed_test).performClick();
        // An interstitial was ready, so the speed test waits until that ad has been shown and
        // closed; nothing is started yet.
        assertNull(lastStarted(SpeedTestActivity.class));
        idle(1000);
        assertNotNull(lastStarted(SpeedTestActivity.class));
        assertEquals(1, revenuePlacements().stream().filter("测速_插页"::equals).count());

        AdManager.getInstance().clearAds();
        activity.findViewById(R.id.rl_speed_test).performClick();
        // With no ad loaded the screen opens at once, and the count of speed-test revenue lines
        // stays at one even after idling.
        assertNotNull(lastStarted(SpeedTestActivity.class));
        idle(1000);
        assertEquals(1, revenuePlacements().stream().filter("测速_插页"::equals).count());
    }

    @Test
    public void adLimitAndThreeClicksBlockLoadsAndShows() {
        HomeActivity activity = connected();
        AdManager ads = AdManager.getInstance();
        List<String> calls = new ArrayList<>();
        AdCallback inter = new AdCallback() {
            @Override
            public void onAdNotShown(String placement) {
                calls.add("notShown " + placement);
            }

            @Override
            public void onAdFailedToLoad() {
                calls.add("interLoadFailed");
            }
        };
        AdListener2 reward = new AdListener2() {
            @Override
            public void onAdLoadFailed() {
                calls.add("rewardLoadFailed");
            }

            @Override
            public void onAdNotShown() {
                calls.add("rewardNotShown");
            }
        };

        ads.clearAds();
        // Under the config's ad limit both loads fail: the callbacks arrive reward first, then
        // interstitial, and nothing is ready.
        ads.parseAdConfig("{\"adLimit\":true}");
        ads.setRewardListener(reward);
        ads.loadRewardAd();
        ads.loadInterstitialAds(inter);
        idle(1000);
        assertFalse(ads.isRewardAdReady());
        assertFalse(ads.hasInterstitialAd(null));
        assertEquals(List.of("rewardLoadFailed", "interLoadFailed"), calls);

        // loaded while allowed, then blocked at show time: an ad limit, then three clicks
        ads.parseAdConfig("{\"adLimit\":false}");
        ads.loadRewardAd();
        ads.loadInterstitialAds(inter);
        idle(1000);
        assertTrue(ads.isRewardAdReady() && ads.hasInterstitialAd(null));
        // The static flag is set directly, for this one show only, to block a ready ad at show
        // time without changing the config.
        AdManager.adLimit = true;
        ads.showInterstitialAd(activity, "测速_插页", inter);
        AdManager.adLimit = false;
        // Three recorded clicks alone make isAdAllowed false, so the next two shows and the native
        // reload are refused while the loaded ads stay ready.
        for (int i = 0; i < 3; i++) AppInitializer.recordAdClick();
        assertFalse(AdManager.isAdAllowed());
        ads.showInterstitialAd(activity, "检测网络_插页", inter);
        ads.showRewardAd(activity, "获取四小时_激励", reward);
        ads.reloadNativeAd("首页_原生");
        idle(1000);
        assertEquals(List.of("rewardLoadFailed", "interLoadFailed", "notShown 测速_插页", "notShown 检测网络_插页", "rewardNotShown"), calls);
        assertTrue(ads.isRewardAdReady() && ads.hasInterstitialAd(null));
        assertNull(ads.getNativeAd("首页_原生"));
        assertTrue(revenuePlacements().stream().noneMatch(p -> p.equals("测速_插页") || p.equals("获取四小时_激励")));
    }

    @Test
    public void limitBannerShowsOnlyUnderAdLimit() {
        // Opened without connecting; with no ad limit the ad frame is gone and the banner
        // container has no child.
        HomeActivity activity = open();
        ViewGroup banner = activity.findViewById(R.id.native_container);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_ad).getVisibility());
        assertEquals(0, banner.getChildCount());

        AdManager.getInstance().parseAdConfig("{\"adLimit\":true}");
        // Pausing and resuming makes the screen read the ad limit again; a second later the
        // container's first child is the limit banner's AdView.
        home.pause().resume();
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_ad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_loading_view).getVisibility());
        AdView adView = (AdView) banner.getChildAt(0);
        assertEquals(activity.getString(R.string.limit_banner), adView.getAdUnitId());
        // Equality, not containment: the banner's revenue line is the only one logged in this
        // test.
        assertEquals(List.of("限制_横幅"), revenuePlacements());
    }
}
