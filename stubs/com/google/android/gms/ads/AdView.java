/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central): a banner view. loadAd
 * reports, on the main looper, loaded, then an impression, then a paid event; it shows a label
 * naming its unit id. A blank unit id fails to load. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            // Without an AdListener the load is dropped; the SDK's AdView still loads and shows
            // the ad.
            if (destroyed || adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                adListener.onAdFailedToLoad(new LoadAdError("Invalid request: ad unit id or size missing"));
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad · " + adUnitId);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            adListener.onAdLoaded();
            handler.post(this::reportImpression);
        });
    }

    private void reportImpression() {
        if (destroyed) {
            return;
        }
        adListener.onAdImpression();
        if (paidListener != null) {
            // Always a fixed 500-micro USD value; the SDK reports each ad's estimated value.
            paidListener.onPaidEvent(new AdValue("USD", 500L));
        }
    }

    /**
     * Empty here, unlike the SDK, which pauses ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
