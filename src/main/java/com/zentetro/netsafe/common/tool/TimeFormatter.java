package com.zentetro.netsafe.common.tool;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Time texts and spans.
 */
public class TimeFormatter {
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final long FAST_CLICK_MS = 1000;

    private static long lastClick;

    /** "HH:MM:SS"; a negative span reads as zero. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** True for a click within a second of the last one that was let through. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < FAST_CLICK_MS) return true;
        lastClick = now;
        return false;
    }

    /** Whole hours since the time; 0 for a time of 0 (never). */
    public static int toHours(long startMs) {
        return startMs == 0 ? 0 : (int) ((System.currentTimeMillis() - startMs) / HOUR_MS);
    }

    /** Whole days since the time; a time of 0 (never) reads as a very large number. */
    public static int daysSince(long startMs) {
        return startMs == 0 ? Integer.MAX_VALUE : (int) ((System.currentTimeMillis() - startMs) / DAY_MS);
    }
}
