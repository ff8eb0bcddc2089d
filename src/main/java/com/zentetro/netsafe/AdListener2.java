package com.zentetro.netsafe;

/**
 * Rewarded-ad listener. AdManager calls these; every method is empty so callers override only
 * what they need.
 */
public class AdListener2 {
    public void onAdLoadFailed() {
    }

    public void onAdLoaded() {
    }

    public void onAdNotShown() {
    }

    public void onBeforeShow() {
    }

    public void onAdShown() {
    }

    public void onAdClosed() {
    }

    public void onRewardEarned() {
    }
}
