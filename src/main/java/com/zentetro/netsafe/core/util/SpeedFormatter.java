package com.zentetro.netsafe.core.util;

import com.zentetro.netsafe.base.base.FormattedSpeed;

import java.util.Locale;

/**
 * Formats a byte count (or bytes per second) in steps of 1024: B, KB, MB, GB. Bytes are shown whole,
 * larger units with one decimal.
 */
public final class SpeedFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private SpeedFormatter() {
    }

    public static FormattedSpeed format(long bytes) {
        if (bytes < 1024) {
            return new FormattedSpeed(String.valueOf(Math.max(bytes, 0)), UNITS[0]);
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new FormattedSpeed(String.format(Locale.US, "%.1f", value), UNITS[unit]);
    }
}
