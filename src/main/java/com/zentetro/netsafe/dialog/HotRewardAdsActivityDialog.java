package com.zentetro.netsafe.dialog;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.ads.AdManager;
import com.zentetro.netsafe.ads.NativeAdCallback;

/**
 * HotRewardActivityDialog for ad-referred installs: it also shows the reward-dialog native
 * ("激励弹窗_原生"), the one in the slot or, failing that, the one it loads; on leaving it
 * reloads the slot.
 */
public class HotRewardAdsActivityDialog extends HotRewardActivityDialog implements NativeAdCallback {
    private static final String SLOT = "激励弹窗_原生";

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
            AdManager.getInstance().populateNativeAdView(this, nativeAd, R.layout.layout_native_ad,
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
