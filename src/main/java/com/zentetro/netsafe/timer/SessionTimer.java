package com.zentetro.netsafe.timer;

import android.os.SystemClock;

/**
 * Counts the time since the session was started.
 */
public class SessionTimer {
    private static final SessionTimer INSTANCE = new SessionTimer();

    private boolean started;
    private long startedAt;

    public static SessionTimer getInstance() {
        return INSTANCE;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        started = true;
    }

    public void reset() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** ms since start; 0 when not started. */
    public long getElapsed() {
        return started ? SystemClock.elapsedRealtime() - startedAt : 0;
    }
}
