package com.zentetro.netsafe.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Told by AdManager when a native slot loads (with its placement) or fails.
 */
public interface NativeAdCallback {
    void onNativeAdFailed();

    void onNativeAdLoaded(NativeAd nativeAd, String placement);
}
