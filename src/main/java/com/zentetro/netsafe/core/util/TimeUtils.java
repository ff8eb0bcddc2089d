package com.zentetro.netsafe.core.util;

import com.zentetro.netsafe.common.tool.TimeFormatter;

/**
 * Time helpers; daysSince is TimeFormatter's one implementation.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static int daysSince(long startMs) {
        return TimeFormatter.daysSince(startMs);
    }
}
