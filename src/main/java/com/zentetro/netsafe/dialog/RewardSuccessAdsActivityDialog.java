package com.zentetro.netsafe.dialog;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.ads.AdManager;
import com.zentetro.netsafe.ads.NativeAdCallback;

/**
 * RewardSuccessActivityDialog for ad-referred installs: it also shows the reward-success native
 * ("获取奖励_原生") with its media, the one in the slot or, failing that, the one it loads; on
 * leaving it reloads the slot.
 */
public class RewardSuccessAdsActivityDialog extends RewardSuccessActivityDialog implements NativeAdCallback {
    private static final String SLOT = "获取奖励_原生";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().setNativeListener(this);
        NativeAd ad = AdManager.getInstance().getNativeAd(SLOT);
        if (ad != null) {
            onNativeAdLoaded(ad, SLOT);
        } else {
            AdManager.getInstance().reloadNativeAd(SLOT);
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd, String placement) {
        if (SLOT.equals(placement) && !isFinishing()) {
            AdManager.getInstance().populateMediaNativeAdView(this, nativeAd, R.layout.layout_native_ad_media,
                    (ViewGroup) findViewById(R.id.fl_native));
        }
    }

    @Override
    public void onNativeAdFailed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().setNativeListener(null);
        AdManager.getInstance().reloadNativeAd(SLOT);
    }
}
