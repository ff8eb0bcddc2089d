/* Stand-in for the Google Mobile Ads SDK (not served by Maven Central): native ad options (none are used). */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
