package com.zentetro.netsafe;

import android.app.Activity;
import android.os.SystemClock;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.score.ServerScores;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.common.tool.TimeFormatter;
import com.zentetro.netsafe.drawer.AppsActivity;
import com.zentetro.netsafe.regions.ServerSelectListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The VPN connection as the screens see it: the service's state, the group being connected, the
 * hosts of it that failed, and the figures of the current session (the app uid's traffic since the
 * session began, its duration, and the measured connect time to the server).
 */
public final class VpnConnectionState {
    private static final int PING_TIMEOUT_MS = 3000;

    private static ServerGroup group;
    private static boolean stopShown;
    private static boolean hasStats;
    private static boolean ended;
    private static long startMs, startTx, startRx, endMs, endTx, endRx;
    private static volatile long pingMs;

    public static BaseService.State getState() {
        return Core.INSTANCE.getState();
    }

    /**
     * Connects to the group's first profile whose host has not failed and tells the listener which
     * one; with none left the listener gets null and nothing starts. reload switches a running
     * service to the profile and keeps the session; otherwise a new session begins.
     */
    public static void connect(Activity activity, ServerGroup serverGroup, boolean reload, ServerSelectListener listener) {
        group = serverGroup;
        Profile profile = null;
        for (Profile candidate : serverGroup.profiles) {
            if (!AppInitializer.isHostFailed(candidate.getHost())) {
                profile = candidate;
                break;
            }
        }
        listener.onServerSelected(serverGroup, profile);
        if (profile == null) return;
        if (!reload) {
            stopShown = false;
            AppInitializer.setFiveMinLeftNotified(false);
            hasStats = true;
            ended = false;
            startMs = SystemClock.elapsedRealtime();
            startTx = Core.uidBytes(false);
            startRx = Core.uidBytes(true);
        }
        measurePing(profile);
        Core.INSTANCE.startService(profile, AppsActivity.getAllowedApps(activity));
    }

    /** Stops the service if it runs; the Stopped that follows counts as asked for. */
    public static void stop() {
        if (!getState().getCanStop()) return;
        NetSafeApp.stopRequested = true;
        if (hasStats && !ended) {
            ended = true;
            endMs = SystemClock.elapsedRealtime();
            endTx = Core.uidBytes(false);
            endRx = Core.uidBytes(true);
        }
        Core.INSTANCE.stopService();
    }

    /** Stops the service if it runs and forgets the group being connected. */
    public static void reset() {
        stop();
        group = null;
    }

    /** Records the host as failed; returns how many hosts of the current group have failed. */
    public static int markHostFailed(String host) {
        AppInitializer.addFailedHost(host);
        int failed = 0;
        if (group != null) {
            for (Profile profile : group.profiles) {
                if (AppInitializer.isHostFailed(profile.getHost())) failed++;
            }
        }
        return failed;
    }

    public static void markStopShown() {
        stopShown = true;
    }

    /** Whether the summary was shown for the current session. */
    public static boolean isStopShown() {
        return stopShown;
    }

    public static long getDownloadBytes() {
        return hasStats ? Math.max(0, (ended ? endRx : Core.uidBytes(true)) - startRx) : 0;
    }

    public static long getUploadBytes() {
        return hasStats ? Math.max(0, (ended ? endTx : Core.uidBytes(false)) - startTx) : 0;
    }

    public static String getTimeText() {
        return TimeFormatter.formatDuration(hasStats ? (ended ? endMs : SystemClock.elapsedRealtime()) - startMs : 0);
    }

    /** The measured connect time to the session's server in ms; 0 when not measured or unreachable. */
    public static long getPingMs() {
        return pingMs;
    }

    public static void clearStats() {
        hasStats = false;
        pingMs = 0;
    }

    /** Times a TCP connect to the profile's server in the background. */
    private static void measurePing(Profile profile) {
        pingMs = 0;
        new Thread(() -> {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(profile.getHost(), profile.remotePort), PING_TIMEOUT_MS);
                pingMs = (System.nanoTime() - start) / 1_000_000;
                ServerScores.record(profile.getFormattedAddress(), pingMs);
            } catch (IOException | IllegalArgumentException e) {
                ServerScores.record(profile.getFormattedAddress(), -1);
            }
        }).start();
    }
}
