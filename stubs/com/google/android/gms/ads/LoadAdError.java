/* Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the error a failed load reports. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
