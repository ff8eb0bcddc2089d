package com.zentetro.netsafe.ads;

/**
 * Interstitial listener. AdManager calls these; every method is empty so callers override only
 * what they need.
 */
public class AdCallback {
    public void onAdFailedToLoad() {
    }

    public void onAdLoaded() {
    }

    public void onAdShown() {
    }

    public void onAdNotShown(String placement) {
    }

    public void onAdClosed(String placement) {
    }

    public void onAdClicked() {
    }

    public void onAdShowFinished() {
    }
}
