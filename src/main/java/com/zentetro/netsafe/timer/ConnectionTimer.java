package com.zentetro.netsafe.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.notification.NotificationHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the session time down on the main looper, telling the listeners every second. At five
 * minutes left it posts the five-minutes notification (once per session); when the time runs out
 * it tells the listeners and posts the stop notification.
 */
public class ConnectionTimer {
    private static final long TICK_MS = 1000;
    private static final long FIVE_MIN_MS = 5 * 60 * 1000L;
    private static final ConnectionTimer INSTANCE = new ConnectionTimer();

    public interface ConnectionTimerListener {
        void onTick(long millisecond);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectionTimerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::tick;
    private long time;
    private long endAt;
    private boolean running;

    public static ConnectionTimer getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void addListener(ConnectionTimerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectionTimerListener listener) {
        listeners.remove(listener);
    }

    /** The time to count down from at the next start, in ms. */
    public void setTime(long time) {
        this.time = time;
    }

    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        endAt = SystemClock.elapsedRealtime() + time;
        tick();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void tick() {
        long left = endAt - SystemClock.elapsedRealtime();
        if (left <= 0) {
            stop();
            for (ConnectionTimerListener listener : listeners) listener.onFinish();
            NotificationHelper.showStopNotification(NetSafeApp.getInstance());
            return;
        }
        if (left <= FIVE_MIN_MS && !AppInitializer.isFiveMinLeftNotified()) {
            NotificationHelper.showFiveMinLeftNotification();
        }
        for (ConnectionTimerListener listener : listeners) listener.onTick(left);
        handler.postDelayed(tick, Math.min(TICK_MS, left));
    }
}
