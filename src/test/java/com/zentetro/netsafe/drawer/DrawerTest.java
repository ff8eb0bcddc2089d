/*
 * Drives the home screen's drawer, the apps-using-VPN screen and the daily reminder receiver
 * against Robolectric shadows, a loopback MockWebServer answering the app's HTTPS probe, and a
 * cached one-server list. setUp queues probe replies, points the system property at the server,
 * grants VPN permission and stops any VPN an earlier test left in the process-wide Core. tearDown
 * destroys the home activity, stops the service, then clears the property and shuts the server
 * down. Drawer rows are found by tag, and each test reads started intents, the latest dialog or
 * posted notifications from the shadows. Tests that must not connect on their own set the install
 * mark before opening the home screen.
 */
package com.zentetro.netsafe.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.config.TimeKeys;
import com.zentetro.netsafe.constants.AppConstants;
import com.zentetro.netsafe.constants.PrefKeyBuilder;
import com.zentetro.netsafe.core.storage.SpStore;
import com.zentetro.netsafe.network.ServerListCache;
import com.zentetro.netsafe.receiver.TimeBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import prefs.store.InstallPrefs;

/** The home drawer's items, the apps-using-VPN screen, and the daily reminder and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static final String LIST = "[{\"name\":\"Japan\",\"profiles\":[{\"host\":\"127.0.0.1\",\"remotePort\":9,"
            + "\"password\":\"x\",\"method\":\"aes-256-gcm\"}]}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * A fresh server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer probe = new MockWebServer();
    /**
     * Set only by openHome; tearDown destroys it when present.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // Five 204 replies are queued for the probes a test may make; port 0 lets the system pick
        // a free loopback port.
        for (int i = 0; i < 5; i++) probe.enqueue(new MockResponse().setResponseCode(204));
        probe.start(InetAddress.getByName("127.0.0.1"), 0);
        // The app reads its probe address from this property, so connections are checked against
        // the mock server.
        System.setProperty("netsafe.https_probe_url", probe.url("/generate_204").toString());
        ShadowVpnService.setPrepareResult(null); // the VPN permission is held
        Core.INSTANCE.stopService(); // Core is process-wide: stop what an earlier test left running
        idle(1000);
        ServerListCache.saveServerList(LIST);
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed before the service stops, and the property is cleared only
        // after idling lets pending work finish.
        if (home != null) home.pause().stop().destroy();
        Core.INSTANCE.stopService();
        idle(1000);
        System.clearProperty("netsafe.https_probe_url");
        probe.shutdown();
    }

    /**
     * Advances the main looper's clock by the given time, running each task due within it.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private HomeActivity openHome(Intent intent) {
        // setup() runs create, start and resume; the idle afterwards runs what those posted, such
        // as the drawer list's layout.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    /** Clicks the drawer row of the item and returns the activity it started, if any. */
    private Intent click(HomeActivity activity, int item) {
        // Only rows laid out as children are searched; a row's tag holds the boxed item id, hence
        // the Integer equality.
        RecyclerView rows = activity.findViewById(R.id.rl_drawer_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(item).equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
                // idle(0) runs tasks already due, so a handler that posts its work has started any
                // activity before the intent is read.
                idle(0);
                // Returns and removes the next started intent, or null when the click opened a
                // dialog instead.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer row " + item);
    }

    private static String dialogText(int id) {
        // Reads the most recently opened dialog, so it must be called right after the click that
        // opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDrawerItemFiresItsIntentOrDialog() {
        // Notifications are switched off and the install mark suppresses auto-connect before the
        // home screen opens.
        shadowOf(notifications).setNotificationsEnabled(false);
        InstallPrefs.mark("is_finish_connect_action"); // no auto-connect
        // earlier home screens of this process (a rotation, a reopened app) add no second notify row
        for (int i = 0; i < 2; i++) Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        HomeActivity activity = openHome(null);
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rl_drawer_list)).getAdapter().getItemCount());
        String pkg = app.getPackageName();

        // The notify row opens the notification settings for this package.
        Intent settings = click(activity, DrawerMenu.ITEM_NOTIFY);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(pkg, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(AppsActivity.class.getName(), click(activity, DrawerMenu.ITEM_APPS_USING_VPN).getComponent().getClassName());
        Intent mail = click(activity, DrawerMenu.ITEM_FEEDBACK);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("market://details?id=" + pkg, click(activity, DrawerMenu.ITEM_RATE).getDataString());
        // The share row starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent carrying
        // the store link.
        Intent share = click(activity, DrawerMenu.ITEM_SHARE).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + pkg));

        // FAQ and About open dialogs rather than activities, and About's text carries the version
        // name.
        click(activity, DrawerMenu.ITEM_FAQ);
        assertEquals(app.getString(R.string.faq_content), dialogText(R.id.tv_prompt_content));
        click(activity, DrawerMenu.ITEM_ABOUT);
        assertEquals(app.getString(R.string.drawer_about), dialogText(R.id.tv_prompt_title));
        assertTrue(dialogText(R.id.tv_prompt_content).contains(AppConstants.versionName));
    }

    /**
     * Registers a package with a label and a launcher activity, so the shadow package manager
     * lists it among launchable apps.
     */
    private void installApp(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void appChoiceIsKeptAndRestartsTheConnectedVpnWithIt() throws Exception {
        installApp("org.example.browser", "Browser");
        installApp("org.example.mail", "Mail");
        // Without the install mark the first start connects; 20 s of looper time lets the
        // connection finish, and the allowed-apps set starts empty.
        HomeActivity activity = openHome(null); // connects on first start
        idle(20_000);
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        assertEquals(Collections.emptySet(), Core.INSTANCE.getAllowedApps());

        Intent open = click(activity, DrawerMenu.ITEM_APPS_USING_VPN);
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, open).setup().get();
        RecyclerView rows = apps.findViewById(R.id.rv_apps);
        // Two installed apps give two rows, the second being Mail.
        assertEquals(2, rows.getChildCount());
        View mail = rows.getChildAt(1);
        assertEquals("Mail", ((TextView) mail.findViewById(R.id.tv_app_name)).getText().toString());
        // Flipping Mail's switch leaves only Browser in the choice, as the assertions after the
        // restart show.
        mail.findViewById(R.id.sw_app).performClick();
        // Back press starts the home screen with launch source 3002 rather than simply finishing.
        apps.onBackPressed();
        Intent back = shadowOf(apps).getNextStartedActivity();
        assertEquals(3002, back.getIntExtra("home_activity_launch_src", -1));

        // Delivering that intent to the running home screen, then 3 s of looper time, stores the
        // choice and restarts the VPN with it while the state stays Connected.
        home.newIntent(back);
        idle(3000);
        assertEquals(Collections.singleton("org.example.browser"), AppsActivity.getAllowedApps(app));
        assertEquals(Collections.singleton("org.example.browser"), Core.INSTANCE.getAllowedApps());
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
    }

    @Test
    public void dailyReminderPostsOncePerDayOnlineAndNotOffline() {
        TimeBroadcastReceiver receiver = new TimeBroadcastReceiver();
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network the tick posts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(app, tick);
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi connected the tick posts the reminder; after cancelAll a second tick posts
        // nothing, since one was already shown that day.
        receiver.onReceive(app, tick);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notify_24_title), posted.extras.getString(Notification.EXTRA_TITLE));
        notifications.cancelAll();
        receiver.onReceive(app, tick);
        assertEquals(0, shadowOf(notifications).size());

        // The receiver keeps the time of its last post under this key; moving it back 25 h
        // (90,000,000 ms) makes the next tick treat a day as passed and post again.
        String key = PrefKeyBuilder.buildKey("sp_key_time_", TimeKeys.keySuffix);
        SpStore.putLong(key, SpStore.getLong(key, 0L) - 25 * 60 * 60 * 1000L); // a day later
        receiver.onReceive(app, tick);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void notificationWithNotifyKey1StartsTheVpnWhenIdle() {
        // Auto-connect is suppressed, so only the notification's extra can start the VPN.
        InstallPrefs.mark("is_finish_connect_action"); // no auto-connect
        new TimeBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The content intent carries notify_key 1; opening the home screen with it connects within
        // 1.5 s of looper time.
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(1, intent.getIntExtra("notify_key", -1));

        openHome(intent);
        idle(1500);
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
    }
}
