/* Stand-in for the Google Mobile Ads SDK (not served by Maven Central): a request carries nothing; loads never reach a network. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
