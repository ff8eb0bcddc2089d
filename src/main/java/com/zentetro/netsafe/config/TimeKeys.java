package com.zentetro.netsafe.config;

/**
 * Key names of stored times.
 */
public class TimeKeys {
    /** Suffix of the key holding when the daily reminder was last posted. */
    public static final String keySuffix = "daily_reminder";
}
