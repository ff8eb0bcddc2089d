/*
 * Holds a secret string plus timeout and retry durations in milliseconds: 8 s for the short
 * timeout, 30 s for the long timeout and the retry interval.
 */
package com.zentetro.netsafe.constants;

public class TimeoutConstants {
    public static final String encryptionSecret = "YOUR_SECRET_HERE";

    public static final long shortTimeoutMs = 8 * 1000;


    public static final long longTimeoutMs = 30 * 1000;
    public static final long retryIntervalMs = 30 * 1000;

}
