/*
 * Checks three small helpers: the speed formatter's unit steps, the VPN check that combines
 * service state with network presence, and the preference key builder. The formatter and the key
 * builder are plain calls. The VPN check drives the process-wide Core service and the shadowed
 * connectivity manager, idling the main looper after each start or stop so the state change lands
 * before the assertion.
 */
package com.zentetro.netsafe.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;
import com.zentetro.netsafe.base.base.FormattedSpeed;
import com.zentetro.netsafe.constants.PrefKeyBuilder;
import com.zentetro.netsafe.vpnstate.VpnStateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Every formatted speed must join value and unit with one space in its text; the helper
     * returns that text for comparison.
     */
    private static String shown(long bytes) {
        FormattedSpeed speed = SpeedFormatter.format(bytes);
        assertEquals(speed.getValue() + " " + speed.getUnit(), speed.getText());
        return speed.getText();
    }

    @Test
    public void speedFormatterStepsThroughUnitsAt1024() {
        // Plain bytes show no decimal; above them units step by 1024 with one decimal: 1536 / 1024
        // = 1.5 KB, 5 × 512 MiB = 2560 MiB = 2.5 GB, and GB is the largest unit, so 2048 GiB stays
        // "2048.0 GB".
        assertEquals("0 B", shown(0));
        assertEquals("1023 B", shown(1023));
        assertEquals("1.0 KB", shown(1024));
        assertEquals("1.5 KB", shown(1536));
        assertEquals("1.0 MB", shown(1024L * 1024));
        assertEquals("2.5 GB", shown(5L * 512 * 1024 * 1024));
        assertEquals("2048.0 GB", shown(2048L * 1024 * 1024 * 1024));
    }

    @Test
    public void disconnectedAndAllowedNeedsNoVpnAndANetwork() {
        Core.INSTANCE.stopService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(VpnStateChecker.isDisconnectedAndAllowed());

        Profile profile = new Profile();
        profile.host = "127.0.0.1";
        profile.remotePort = 9;
        // A profile on loopback port 9 with an empty allowed-apps set; the 2 s idle lets Core
        // report the service as up, so the check turns false.
        Core.INSTANCE.startService(profile, Collections.emptySet());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(VpnStateChecker.isDisconnectedAndAllowed());
        Core.INSTANCE.stopService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(VpnStateChecker.isDisconnectedAndAllowed());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the check false even though the VPN is stopped.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(VpnStateChecker.isDisconnectedAndAllowed());
    }

    @Test
    public void buildKeyJoinsPartsAndRejectsAnEmptyOne() {
        assertEquals("sp_key_app_vip_time", PrefKeyBuilder.buildKey(PrefKeyBuilder.appKeyPrefix, "vip_time"));
        // An empty prefix and a null suffix must each throw InvalidParameterException; fail()
        // throws an AssertionError, which the catch does not swallow.
        for (String[] parts : new String[][]{{"", "vip_time"}, {PrefKeyBuilder.appKeyPrefix, null}}) {
            try {
                PrefKeyBuilder.buildKey(parts[0], parts[1]);
                fail();
            } catch (InvalidParameterException expected) {
            }
        }
    }
}
