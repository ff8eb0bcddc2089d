package com.zentetro.netsafe.ads;

/**
 * Starts the native ad loads for every slot.
 */
public class AdPreloader {
    private static final AdPreloader INSTANCE = new AdPreloader();

    public static AdPreloader getInstance() {
        return INSTANCE;
    }

    public void preload() {
        AdManager.getInstance().loadAllNativeAds();
    }
}
