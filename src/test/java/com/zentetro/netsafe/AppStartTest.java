/*
 * Boots the app under Robolectric with the shared local server feeding the server list. It checks
 * that the application object is NetSafeApp's instance and that the launcher intent names
 * HomeActivity. Once the list has arrived, HomeActivity must show the connect text, the
 * not-connected state and the auto region.
 */
package com.zentetro.netsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zentetro.netsafe.regions.ChannelUtils;
import com.zentetro.netsafe.regions.ServerListTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as its host starts it, and the launcher screen is the idle home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void serveServerList() throws Exception {
        // Started once for the whole class and stopped in stopServer after its last test.
        ServerListTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerListTest.stopServer();
    }

    @Test
    public void appStartsOnIdleHomeScreen() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), NetSafeApp.getInstance());
        Intent launch = NetSafeApp.getInstance().getPackageManager()
                .getLaunchIntentForPackage(NetSafeApp.getInstance().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // the server list that the start-up download fetched from this machine
        for (int i = 0; i < 200 && ChannelUtils.getGroups().isEmpty(); i++) {
            // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round
            // so tasks posted to the main thread run; it stops early once ChannelUtils has groups.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.connect), text(home, R.id.tv_start));
        assertEquals(home.getString(R.string.main_do_connect), text(home, R.id.tv_connect_state));
        assertEquals(home.getString(R.string.region_auto), text(home, R.id.tv_main_current_regions_name));
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
