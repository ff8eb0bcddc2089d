/*
 * Stand-in for the shadowsocks VPN engine (Core and its background service; not served by any
 * registry). No tunnel is built: startService walks Connecting -> Connected and stopService walks
 * Stopping -> Stopped. The state changes at once; every change is reported to each registered
 * callback through the main looper. While Connected it reports the app uid's traffic rates
 * (android.net.TrafficStats) once a second.
 */
package com.github.shadowsocks;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.preference.MMKVStore;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Core {
    public static final Core INSTANCE = new Core();

    static final long CONNECT_MS = 1000;
    static final long STOP_MS = 300;
    static final long TRAFFIC_MS = 1000;

    /** Token of the service's own steps, so a stop or restart cancels them but not pending reports. */
    private final Object steps = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ShadowsocksConnection.Callback> callbacks = new CopyOnWriteArrayList<>();
    private final IShadowsocksService service = () -> getState().ordinal();
    private volatile BaseService.State state = BaseService.State.Idle;
    private String profileName;
    private Set<String> allowedApps = Collections.emptySet();
    private long lastTx;
    private long lastRx;

    private Core() {
    }

    public BaseService.State getState() {
        return state;
    }

    /** The package names the tunnel would carry (empty: all apps). */
    public Set<String> getAllowedApps() {
        return allowedApps;
    }

    /** Starts the service with the profile; a running service switches to it without stopping. */
    public void startService(Profile profile, Set<String> allowedApps) {
        profileName = profile.getFormattedAddress();
        this.allowedApps = allowedApps;
        MMKVStore.INSTANCE.setLastServerHost(profile.getHost());
        handler.removeCallbacksAndMessages(steps);
        setState(BaseService.State.Connecting);
        step(() -> {
            setState(BaseService.State.Connected);
            lastTx = uidBytes(false);
            lastRx = uidBytes(true);
            step(this::reportTraffic, TRAFFIC_MS);
        }, CONNECT_MS);
    }

    /** Stops a running (or starting) service. */
    public void stopService() {
        if (!state.getCanStop()) return;
        handler.removeCallbacksAndMessages(steps);
        setState(BaseService.State.Stopping);
        step(() -> setState(BaseService.State.Stopped), STOP_MS);
    }

    /** Registers a callback; the service is reported to it as connected. */
    public void addCallback(ShadowsocksConnection.Callback callback) {
        callbacks.add(callback);
        handler.post(() -> callback.onServiceConnected(service));
    }

    public void removeCallback(ShadowsocksConnection.Callback callback) {
        callbacks.remove(callback);
    }

    private void setState(BaseService.State newState) {
        state = newState;
        String name = profileName;
        for (ShadowsocksConnection.Callback callback : callbacks) {
            handler.post(() -> callback.stateChanged(newState, name, null));
        }
    }

    private void reportTraffic() {
        long tx = uidBytes(false);
        long rx = uidBytes(true);
        TrafficStats stats = new TrafficStats((tx - lastTx) * 1000 / TRAFFIC_MS, (rx - lastRx) * 1000 / TRAFFIC_MS);
        lastTx = tx;
        lastRx = rx;
        for (ShadowsocksConnection.Callback callback : callbacks) {
            callback.trafficUpdated(stats.getTxRate(), stats);
        }
        step(this::reportTraffic, TRAFFIC_MS);
    }

    private void step(Runnable runnable, long delayMs) {
        handler.postAtTime(runnable, steps, SystemClock.uptimeMillis() + delayMs);
    }

    /** The app uid's received (rx) or sent bytes since boot; 0 where the platform does not count them. */
    public static long uidBytes(boolean rx) {
        int uid = Process.myUid();
        long bytes = rx ? android.net.TrafficStats.getUidRxBytes(uid) : android.net.TrafficStats.getUidTxBytes(uid);
        return Math.max(0, bytes);
    }
}
