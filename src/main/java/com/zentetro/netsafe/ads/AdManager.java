/*
 * Loads, caches, shows and reports Google Mobile Ads for the app. It holds one rewarded ad, a map
 * of interstitials keyed by ad unit id, and nine native ad slots, each tied to a placement string.
 * Ad unit ids come from an AdConfig that parseAdConfig reads from JSON and saves in PrefsStore,
 * with string resources as the fallback when the config or a field is missing. The public load and
 * show entry points check adLimit and isAdAllowed first, and all except the populate methods also
 * need the VPN state to be Connected. Results go to whichever AdCallback, AdListener2 or
 * NativeAdCallback is registered at that moment, and every paid event is forwarded to
 * reportAdRevenue.
 */
package com.zentetro.netsafe.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.zentetro.netsafe.AdListener2;
import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.analytics.event.Analytics;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.common.tool.PrefsStore;
import com.zentetro.netsafe.common.tool.TimeFormatter;
import com.zentetro.netsafe.common.tool.installref.InstallRefManager;
import com.zentetro.netsafe.core.util.AppLogger;
import com.zentetro.netsafe.core.util.DebugLogger;
import com.zentetro.netsafe.core.util.NetInfoUtil;
import com.zentetro.netsafe.regions.ChannelUtils;
import com.zentetro.netsafe.tool.StringUtils;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.preference.MMKVStore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import prefs.store.InstallPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reached only through getInstance. The private constructor restores the last saved AdConfig, so
 * ad unit ids and adLimit are known before a fresh config is parsed in this process.
 */
public class AdManager {
    public static final String TAG = "AdManager";

    /**
     * Store named "AD_CONFIG" that holds the JSON of the last parsed AdConfig under
     * AdPrefKeys.AD_CONFIG. parseAdConfig writes it and the constructor reads it back.
     */
    PrefsStore prefs;
    /**
     * Loaded interstitials keyed by ad unit id. loadInterstitial skips ids already present, so
     * each unit holds at most one ad. An entry is removed when its ad is dismissed or fails to
     * show. showInterstitialAd picks an ad by the order of getInterstitialIds, not by the map's
     * insertion order.
     */
    private final Map<String, InterstitialAd> interstitialAds = new LinkedHashMap<>();
    /**
     * The single cached rewarded ad, where null means none is ready. It is cleared on dismissal
     * and on show failure, so a later showRewardAd call waits for a new load.
     */
    private RewardedAd rewardedAd = null;
    /**
     * Receives interstitial load, show and click events. It is replaced by every
     * loadInterstitialAds and showInterstitialAd call, and by hasInterstitialAd when that gets a
     * non-null callback. Each load result goes to the callback registered when the result arrives,
     * not the one registered when the request was made.
     */
    private AdCallback adListener;
    /**
     * Receives rewarded load, show and reward events. setRewardListener sets it and showRewardAd
     * replaces it, so after a show the caller of showRewardAd also hears the reload results that
     * follow.
     */
    private AdListener2 rewardListener;
    /**
     * Shared by all nine native slots. Loads report the placement string with the ad, but
     * onNativeAdFailed takes no arguments, so a failure does not say which slot it belongs to.
     */
    private NativeAdCallback nativeListener;
    /**
     * Copied from AdConfig.isAdLimit. While it is true, every loader, show method and populate
     * method returns early without touching the SDK.
     */
    public static boolean adLimit = false;
    /**
     * One native ad per placement. A loader does nothing while its slot is non-null, so a slot is
     * refilled only after reloadNativeAd or clearAds sets it back to null. getNativeAd and
     * reloadNativeAd hold the table that maps placement strings to these fields.
     */
    private NativeAd regionNativeAd = null;
    private NativeAd connectNativeAd = null;
    private NativeAd statsNativeAd = null;
    private NativeAd unconnectedNativeAd = null;
    private NativeAd rewardNativeAd = null;
    private NativeAd rewardSuccessNativeAd = null;

    private NativeAd hotStartNativeAd = null;
    private NativeAd checkNetworkNativeAd = null;
    private NativeAd speedTestNativeAd = null;
    /**
     * Static and null until a saved or fetched config parses. Every id getter checks it for null
     * before reading a field and otherwise falls back to a string resource.
     */
    public static AdConfig adConfig;

    /**
     * The holder idiom: the JVM initializes InstanceHolder on the first call, so the constructor
     * runs once, lazily, under class-initialization locking.
     */
    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private static class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    /**
     * Restores the saved config. When the stored JSON is malformed or yields no model, adConfig
     * stays null and adLimit stays false, so every id getter uses its string resource.
     */
    private AdManager() {
        //读取sp中的广告配置
        prefs = new PrefsStore("AD_CONFIG");
        String configData = prefs.getString(AdPrefKeys.AD_CONFIG, "");
        if (configData != null || configData.length() > 0) {
            Gson gson = new Gson();
            try {
                // Gson returns null rather than throwing for input with no JSON content, which the
                // null check below covers.
                AdConfig model = gson.fromJson(configData, AdConfig.class);
                if (model != null) {
                    adConfig = model;
                    adLimit = model.isAdLimit();
                    // Writes back the JSON of the parsed model, so the stored text keeps only the
                    // fields that AdConfig maps.
                    prefs.putString(AdPrefKeys.AD_CONFIG, gson.toJson(model));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 广告沙盒测试广告id
     * ca-app-pub-3940256099942544/1033173712  插页广告
     * ca-app-pub-3940256099942544/5224354917  激励广告
     * ca-app-pub-3940256099942544/6300978111  横幅广告
     * ca-app-pub-3940256099942544/2247696110  原生广告
     */

    public static String getAdNameFromUnitId(String unitId) {
        // Turns an ad unit id into the label used in analytics events. For example,
        // "YOUR_HOME_INTER_M_AD_UNIT_ID" gives "home_inter_m". Any id not listed gives "". unitId
        // must be non-null, because a switch on a null String throws NullPointerException.
        String adName = "";
        switch (unitId) {
            case "ca-app-pub-3940256099942544/1033173712":
                adName = "测试插页";
                break;
            case "ca-app-pub-3940256099942544/5224354917":
                adName = "测试激励";
                break;
            case "ca-app-pub-3940256099942544/6300978111":
                adName = "测试横幅";
                break;
            case "ca-app-pub-3940256099942544/2247696110":
                adName = "测试原生";
                break;
            case "ca-app-pub-3940256099942544/3419835294":
                adName = "测试开屏";
                break;
            case "YOUR_ORGANIC_REWARD_AD_UNIT_ID":
                adName = "organic_reward_id";
                break;
            case "YOUR_ORGANIC_INTER_AD_UNIT_ID":
                adName = "organic_inter_id";
                break;
            case "YOUR_HOME_INTER_H_AD_UNIT_ID":
                adName = "home_inter_h";
                break;
            case "YOUR_HOME_INTER_M_AD_UNIT_ID":
                adName = "home_inter_m";
                break;
            case "YOUR_HOME_INTER_A_AD_UNIT_ID":
                adName = "home_inter_a";
                break;
            case "YOUR_NATIVE_EXIT_AD_UNIT_ID":
                adName = "native_exit";
                break;
            case "YOUR_NATIVE_CONNECT_ON_AD_UNIT_ID":
                adName = "native_connect_on";
                break;
            case "YOUR_NATIVE_CONNECT_OFF_AD_UNIT_ID":
                adName = "native_connect_off";
                break;
            case "YOUR_NATIVE_REWARD_AD_UNIT_ID":
                adName = "native_reward";
                break;
            case "YOUR_NATIVE_HOT_START_AD_UNIT_ID":
                adName = "native_hot_start";
                break;
            case "YOUR_NATIVE_CHECK_NETWORK_AD_UNIT_ID":
                adName = "native_check_network";
                break;
            case "YOUR_NATIVE_SPEED_TEST_AD_UNIT_ID":
                adName = "native_speed_test";
                break;
            case "YOUR_REWARD_FOUR_HOUR_AD_UNIT_ID":
                adName = "reward_four_hour";
                break;
            case "YOUR_NATIVE_REWARD_SUCCESS_AD_UNIT_ID":
                adName = "native_reward_success";
                break;
            case "YOUR_LIMIT_BANNER_AD_UNIT_ID":
                adName = "limit_banner";
                break;
            case "YOUR_APP_OPEN_AD_UNIT_ID":
                adName = "app_open_id";
                break;
        }
        return adName;
    }

    /**
     * Static, so the populate methods and loaders can call it without an instance. It takes the
     * hour count that TimeFormatter.toHours derives from AppInitializer.getAdTimestamp, with the
     * ad count from AppInitializer.getAdCount. For example, count 2 and 4 hours gives true, while
     * count 3, or 5 hours, gives false.
     */
    public static boolean isAdAllowed() {
        // 次数或时长达到上限后不再请求广告
        int hours = TimeFormatter.toHours(AppInitializer.getAdTimestamp());
        return AppInitializer.getAdCount() < 3 && hours < 5;
    }

    /**
     * Replaces the live config and adLimit, then saves the JSON so the constructor can restore it
     * in the next process. A null or empty argument returns early and keeps the current config.
     * Ads already cached are not reloaded, so new ids apply from the next load.
     */
    public void parseAdConfig(String configData) {
        if (TextUtils.isEmpty(configData)) {
            return;
        }
        Gson gson = new Gson();
        try {
            AdConfig model = gson.fromJson(configData, AdConfig.class);
            AppLogger.log(TAG, "model:" + model);
            adConfig = model;
            adLimit = model.isAdLimit();
            // Saving the re-serialized model keeps the stored form the same as what the
            // constructor parses.
            prefs.putString(AdPrefKeys.AD_CONFIG, gson.toJson(model));
        } catch (JsonSyntaxException ignored) {
        }
    }

    /**
     * Drops every cached ad. Native ads are destroyed so the SDK releases them, while
     * interstitials and the rewarded ad are only dereferenced. Listeners are kept; clearListeners
     * handles those.
     */
    public void clearAds() {
        // 清空插页广告
        interstitialAds.clear();
        // 清空激励广告
        rewardedAd = null;
        // 清空原生广告
        if (connectNativeAd != null) {
            connectNativeAd.destroy();
        }
        if (statsNativeAd != null) {
            statsNativeAd.destroy();
        }
        if (regionNativeAd != null) {
            regionNativeAd.destroy();
        }
        if (unconnectedNativeAd != null) {
            unconnectedNativeAd.destroy();
        }
        if (speedTestNativeAd != null) {
            speedTestNativeAd.destroy();
        }
        if (checkNetworkNativeAd != null) {
            checkNetworkNativeAd.destroy();
        }
        if (hotStartNativeAd != null) {
            hotStartNativeAd.destroy();
        }
        if (rewardNativeAd != null) {
            rewardNativeAd.destroy();
        }
        if (rewardSuccessNativeAd != null) {
            rewardSuccessNativeAd.destroy();
        }
        // Nulling after destroy means getNativeAd cannot hand out a destroyed ad, and each
        // loader's "already loaded" check passes on its next call.
        connectNativeAd = null;
        statsNativeAd = null;
        regionNativeAd = null;
        unconnectedNativeAd = null;
        rewardNativeAd = null;
        rewardSuccessNativeAd = null;
        checkNetworkNativeAd = null;
        speedTestNativeAd = null;
        hotStartNativeAd = null;
    }

    /**
     * SDK callbacks still in flight find null listeners and skip notifying, since every call site
     * checks for null.
     */
    public void clearListeners() {
        adListener = null;
        rewardListener = null;
        nativeListener = null;
    }

    //region 设置监听
    public void setAdListener(AdCallback adListener) {
        this.adListener = adListener;
    }

    /**
     * One listener serves all native slots; a later call replaces the earlier one.
     */
    public void setNativeListener(NativeAdCallback nativeListener) {
        this.nativeListener = nativeListener;
    }

    public void setRewardListener(AdListener2 adListener) {
        this.rewardListener = adListener;
    }
    //endregion

    //region 用户奖励广告
    public String getRewardAdId() {
        // Chooses the rewarded unit by install attribution: non-organic installs use the
        // reward_four_hour id and organic installs use the organic_reward_id id. A config value is
        // preferred. Unlike the native getters, TextUtils.isEmpty also treats an empty config
        // string as missing and falls back to the resource.
        String adId = "";
        if (adConfig != null) {
            if (InstallRefManager.getInstance().isNonOrganic()) {
                adId = adConfig.getRewardFourHour();
                if (TextUtils.isEmpty(adId)) {
                    adId = NetSafeApp.getInstance().getString(R.string.reward_four_hour);
                }
            } else {
                adId = adConfig.getOrganicRewardId();
                if (TextUtils.isEmpty(adId)) {
                    adId = NetSafeApp.getInstance().getString(R.string.organic_reward_id);
                }
            }
        } else {
            if (InstallRefManager.getInstance().isNonOrganic()) {
                adId = NetSafeApp.getInstance().getString(R.string.reward_four_hour);
            } else {
                adId = NetSafeApp.getInstance().getString(R.string.organic_reward_id);
            }
        }
        return adId;
    }

    public boolean isRewardAdReady() {
        return rewardedAd != null;
    }

    public void loadRewardAd() {
        // All three gates report onAdLoadFailed, so a listener waiting for a load result is always
        // told when nothing will be requested.
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            if (rewardListener != null) {
                rewardListener.onAdLoadFailed();
            }
            return;
        }
        DebugLogger.log(TAG, "loadRewardAd");
        String adId = getRewardAdId();
        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        // The request runs asynchronously. The rewardedAd field keeps its old value until a
        // callback replaces it on success, and on failure it is left unchanged.
        RewardedAd.load(NetSafeApp.getInstance(), adId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                DebugLogger.log(TAG, "loadRewardAd success");
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "激励_" + getAdNameFromUnitId(rewardedAd.getAdUnitId()));
                // The new ad replaces any rewarded ad already cached.
                AdManager.this.rewardedAd = rewardedAd;
                if (rewardListener != null) {
                    rewardListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                DebugLogger.log(TAG, "loadRewardAd failed:" + loadAdError.getMessage());
                if (rewardListener != null) {
                    rewardListener.onAdLoadFailed();
                }
            }
        });
    }

    /**
     * Shows the cached rewarded ad only when the VPN is Connected, an ad is cached, and neither
     * adLimit nor isAdAllowed blocks it; otherwise the listener gets onAdNotShown. The listener
     * becomes rewardListener, and onBeforeShow runs before the full-screen callback is attached
     * and show is called.
     */
    public void showRewardAd(Activity activity, String placement, AdListener2 listener) {
        if (VpnConnectionState.getState() != BaseService.State.Connected
                || rewardedAd == null
                || adLimit || !isAdAllowed()) {
            if (listener != null) {
                listener.onAdNotShown();
            }
            return;
        }
        rewardListener = listener;
        if (listener != null) {
            listener.onBeforeShow();
        }
        // The content callback is attached before show so that the showed, clicked, dismissed and
        // failed events reach it.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppInitializer.recordAdClick();
                NetSafeApp.adClicked = true;
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", placement, getAdNameFromUnitId(rewardedAd.getAdUnitId()));
                // 广告点击
                Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_激励_点击", "ewf5pk");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // 广告关闭回调
                rewardedAd = null;
                if (rewardListener != null) {
                    rewardListener.onAdClosed();
                }
                if (VpnConnectionState.getState() == BaseService.State.Connected) {
                    // 重新加载激励广告
                    loadRewardAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // 广告展示失败回调
                rewardedAd = null;
                if (rewardListener != null) {
                    rewardListener.onAdNotShown();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                DebugLogger.log(TAG, "Reward onAdShowedFullScreenContent");
                if (rewardListener != null) {
                    rewardListener.onAdShown();
                }
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", placement, getAdNameFromUnitId(rewardedAd.getAdUnitId()));
                Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_激励_展示成功", "710vdh");
                // placement must be non-null because equals is called on it. The extra event is
                // sent only for that one placement.
                if (placement.equals("获取四小时_弹窗_激励")) {
                    Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M1_激励广告展示成功", "7v8r16");
                }

                // 只上报一次
                if (!InstallPrefs.isMarked("9ewlto")) {
                    InstallPrefs.mark("9ewlto");
                    Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                }
                // 所有类型广告的展示汇总
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("展示_" + placement, "null", "null");
            }

        });
        // onUserEarnedReward is passed as the SDK's reward callback; it fires separately from
        // onAdDismissedFullScreenContent.
        rewardedAd.show(activity, this::onUserEarnedReward);
        // The unit id is read into a local before the listener is attached, because the dismiss
        // handler sets rewardedAd to null and a paid event can arrive afterwards.
        String adId = rewardedAd.getAdUnitId();
        rewardedAd.setOnPaidEventListener(adValue -> onRewardPaid(placement, adId, adValue));
    }

    /**
     * Only signals the listener. The amount and type in RewardItem are ignored.
     */
    private void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // Handle the reward.
        if (rewardListener != null) {
            rewardListener.onRewardEarned();
        }
    }

    /**
     * Reports the rewarded revenue under the placement passed to showRewardAd.
     */
    private void onRewardPaid(String placement, String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, placement);
    }
    //endregion

    //region 原生广告
    public NativeAd getNativeAd(String from) {
        // Returns the cached native ad for a placement string, or null when the slot is empty or
        // the string is not in the table. It does not trigger a load; reloadNativeAd does that.
        NativeAd nativeAd;
        switch (from) {
            case "首页_原生":
                nativeAd = connectNativeAd;
                break;
            case "首页_未连接_原生":
                nativeAd = unconnectedNativeAd;
                break;
            case "获取奖励_原生":
                nativeAd = rewardSuccessNativeAd;
                break;
            case "节点页_原生":
                nativeAd = regionNativeAd;
                break;
            case "统计页_原生":
                nativeAd = statsNativeAd;
                break;
            case "激励弹窗_原生":
                nativeAd = rewardNativeAd;
                break;
            case "获取奖励_热启动":
                nativeAd = hotStartNativeAd;
                break;
            case "网络检查页_原生":
                nativeAd = checkNetworkNativeAd;
                break;
            case "测速页_原生":
                nativeAd = speedTestNativeAd;
                break;
            default:
                nativeAd = null;
                break;
        }
        return nativeAd;
    }

    // 清空指定位置的原生广告并重新加载
    public void reloadNativeAd(String type) {
        switch (type) {
            case "测速页_原生":
                speedTestNativeAd = null;
                loadSpeedTestNative();
                break;
            case "首页_原生":
                connectNativeAd = null;
                loadConnectNative();
                break;
            case "获取奖励_原生":
                rewardSuccessNativeAd = null;
                loadRewardSuccessNative();
                break;
            case "激励弹窗_原生":
                rewardNativeAd = null;
                loadRewardNative();
                break;
            case "网络检查页_原生":
                checkNetworkNativeAd = null;
                loadCheckNetworkNative();
                break;
            case "节点页_原生":
                regionNativeAd = null;
                loadRegionNative();
                break;
            case "获取奖励_热启动":
                hotStartNativeAd = null;
                loadHotStartNative();
                break;
            case "统计页_原生":
                statsNativeAd = null;
                loadStatsNative();
                break;
            default:
                break;
        }
    }

    /**
     * Five slots are requested for every install, and the three reward-related slots only for
     * non-organic installs. Each loader checks its own gates and skips a filled slot, so repeated
     * calls only request the slots that are empty.
     */
    public void loadAllNativeAds() {
        loadRegionNative();
        loadConnectNative();
        loadStatsNative();
        loadCheckNetworkNative();
        loadSpeedTestNative();
        if (InstallRefManager.getInstance().isNonOrganic()) {
            loadRewardNative();
            loadRewardSuccessNative();
            loadHotStartNative();
        }
    }

    /**
     * Fills the "节点页_原生" slot from the nativeExit config id. This is the shared pattern for every
     * native loader: check adLimit, isAdAllowed and Connected; skip if the slot is filled; choose
     * the id; log the load start; request one ad. A config id is used whenever it is non-null,
     * even when it is empty.
     */
    private void loadRegionNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (regionNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeExit() != null) {
            adId = adConfig.getNativeExit();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_exit);
        }
        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        // adId is assigned twice, so it is not effectively final and cannot be captured by the
        // lambdas. This final copy is what they capture.
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onRegionNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // A click sets the app-wide adClicked and nativeAdClicked flags and
                        // records the click through AppInitializer.recordAdClick before logging.
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "节点页_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves the slot null, so the next loader call requests
                        // again.
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadRegionNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "RegionNative onAdImpression");
                        // logSingleEvent is called before the per-placement logEvent on each
                        // impression. Both carry the placement "节点页_原生".
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_节点页_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "节点页_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");
                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        // Logged once the request has been sent, before any result arrives.
        DebugLogger.log(TAG, "loadRegionNative");
    }

    /**
     * Any ad already in the slot is destroyed before it is replaced, which covers two overlapping
     * requests that both succeed. The listener is told with the placement string, and the paid
     * listener is attached last with the id captured at request time.
     */
    private void onRegionNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadRegionNative success");
        if (regionNativeAd != null) {
            regionNativeAd.destroy();
        }
        regionNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(regionNativeAd, "节点页_原生");
        }
        regionNativeAd.setOnPaidEventListener(adValue -> onRegionNativePaid(adId, adValue));
    }

    /**
     * Reports the revenue of the "节点页_原生" slot under the unit id captured when it was requested.
     */
    private void onRegionNativePaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "节点页_原生");
    }

    /**
     * Same pattern as loadRegionNative, filling the "首页_原生" slot from the nativeConnectOn id.
     */
    private void loadConnectNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (connectNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeConnectOn() != null) {
            adId = adConfig.getNativeConnectOn();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_connect_on);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onConnectNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "首页_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadConnectNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        DebugLogger.log(TAG, "ConnectNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_首页_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "首页_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadConnectNative");
    }

    /**
     * Same as onRegionNativeLoaded for the "首页_原生" slot: destroy the old ad, store the new one,
     * notify the listener, attach revenue reporting.
     */
    private void onConnectNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadConnectNative success");
        if (connectNativeAd != null) {
            connectNativeAd.destroy();
        }
        connectNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(connectNativeAd, "首页_原生");
        }
        connectNativeAd.setOnPaidEventListener(adValue -> onConnectNativePaid(adId, adValue));
    }

    private void onConnectNativePaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "首页_原生");
    }

    /**
     * Same pattern for the "统计页_原生" slot. The field is statsNativeAd, while its id comes from
     * nativeConnectOff and its ready check is isDisconnectNativeReady.
     */
    private void loadStatsNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (statsNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeConnectOff() != null) {
            adId = adConfig.getNativeConnectOff();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_connect_off);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onDisconnectNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "统计页_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadDisConnectNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_统计页_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "统计页_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadDisConnectNative");
    }

    /**
     * Stores the loaded ad into statsNativeAd under the placement "统计页_原生", despite the method
     * name.
     */
    private void onDisconnectNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadDisConnectNative success");
        if (statsNativeAd != null) {
            statsNativeAd.destroy();
        }
        statsNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(statsNativeAd, "统计页_原生");
        }
        statsNativeAd.setOnPaidEventListener(adValue -> onStatsPaid(adId, adValue));
    }

    private void onStatsPaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "统计页_原生");
    }

    /**
     * Same pattern for the "激励弹窗_原生" slot using the nativeReward id. loadAllNativeAds calls it
     * only for non-organic installs, but reloadNativeAd calls it for any install.
     */
    private void loadRewardNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (rewardNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeReward() != null) {
            adId = adConfig.getNativeReward();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_reward);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onRewardNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "激励弹窗_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadRewardNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "RewardNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_激励弹窗_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "激励弹窗_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadRewardNative");
    }

    /**
     * Same as the other loaded handlers, for the "激励弹窗_原生" slot.
     */
    private void onRewardNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadRewardNative success");
        if (rewardNativeAd != null) {
            rewardNativeAd.destroy();
        }
        rewardNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(rewardNativeAd, "激励弹窗_原生");
        }
        rewardNativeAd.setOnPaidEventListener(adValue -> onRewardNativePaid(adId, adValue));
    }


    private void onRewardNativePaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "激励弹窗_原生");
    }

    /**
     * Same pattern for the "获取奖励_原生" slot using the nativeRewardSuccess id. Like the other
     * reward-related slots, loadAllNativeAds requests it only for non-organic installs.
     */
    private void loadRewardSuccessNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (rewardSuccessNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeRewardSuccess() != null) {
            adId = adConfig.getNativeRewardSuccess();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_reward_success);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onRewardSuccessNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "获取奖励_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadRewardSuccessNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "RewardSuccessNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_获取奖励_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "获取奖励_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadRewardSuccessNative");
    }

    /**
     * Same as the other loaded handlers, for the "获取奖励_原生" slot.
     */
    private void onRewardSuccessNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadRewardSuccessNative success");
        if (rewardSuccessNativeAd != null) {
            rewardSuccessNativeAd.destroy();
        }
        rewardSuccessNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(rewardSuccessNativeAd, "获取奖励_原生");
        }
        rewardSuccessNativeAd.setOnPaidEventListener(value -> onRewardSuccessPaid(adId, value));
    }

    private void onRewardSuccessPaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "获取奖励_原生");
    }


    /**
     * Same pattern for the "网络检查页_原生" slot. Its config id comes from getCheckNetworkNativeId.
     */
    private void loadCheckNetworkNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (checkNetworkNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getCheckNetworkNativeId() != null) {
            adId = adConfig.getCheckNetworkNativeId();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_check_network);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onCheckNetworkNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "网络检查页_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadCheckNetworkNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "CheckNetworkNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_网络检查页_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "网络检查页_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadCheckNetworkNative");
    }

    /**
     * Same as the other loaded handlers, for the "网络检查页_原生" slot.
     */
    private void onCheckNetworkNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadCheckNetworkNative success");
        if (checkNetworkNativeAd != null) {
            checkNetworkNativeAd.destroy();
        }
        checkNetworkNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(checkNetworkNativeAd, "网络检查页_原生");
        }
        checkNetworkNativeAd.setOnPaidEventListener(adValue -> onCheckNetworkNativePaid(adId, adValue));
    }

    private void onCheckNetworkNativePaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "网络检查页_原生");
    }

    /**
     * Same pattern for the "获取奖励_热启动" slot using the nativeHotStart id. It is only requested for
     * non-organic installs through loadAllNativeAds.
     */
    private void loadHotStartNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (hotStartNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getNativeHotStart() != null) {
            adId = adConfig.getNativeHotStart();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_hot_start);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onHotStartNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "获取奖励_热启动", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadHotStartNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "HotStartNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_获取奖励_热启动");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "获取奖励_热启动", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadHotStartNative");
    }

    /**
     * Same as the other loaded handlers, for the "获取奖励_热启动" slot.
     */
    private void onHotStartNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadHotStartNative success");
        if (hotStartNativeAd != null) {
            hotStartNativeAd.destroy();
        }
        hotStartNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(hotStartNativeAd, "获取奖励_热启动");
        }
        hotStartNativeAd.setOnPaidEventListener(adValue -> onHotStartRewardPaid(adId, adValue));
    }

    private void onHotStartRewardPaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "获取奖励_热启动");
    }


    /**
     * Same pattern for the "测速页_原生" slot. Its config id comes from getSpeedTestNativeId.
     */
    private void loadSpeedTestNative() {
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            return;
        }

        if (speedTestNativeAd != null) {
            return;
        }

        String adId = "";
        if (adConfig != null && adConfig.getSpeedTestNativeId() != null) {
            adId = adConfig.getSpeedTestNativeId();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.native_speed_test);
        }

        // 开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());
        String finalAdId = adId;
        new AdLoader.Builder(NetSafeApp.getInstance(), adId).forNativeAd(ad -> {
                    onSpeedTestNativeLoaded(finalAdId, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        NetSafeApp.adClicked = true;
                        NetSafeApp.nativeAdClicked = true;
                        AppInitializer.recordAdClick();
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", "测速页_原生", getAdNameFromUnitId(finalAdId));
                        // 广告点击
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_原生_点击", "x01cey");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadSpeedTestNative failed");
                        if (nativeListener != null) {
                            nativeListener.onNativeAdFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Log the impression.
                        DebugLogger.log(TAG, "SpeedTestNative onAdImpression");
                        Analytics.getInstance(NetSafeApp.getInstance()).logSingleEvent("展示_测速页_原生");
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", "测速页_原生", getAdNameFromUnitId(finalAdId));
                        // 原生展示成功
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_原生_展示成功", "qjefhp");

                        // 只上报一次
                        if (!InstallPrefs.isMarked("9ewlto")) {
                            InstallPrefs.mark("9ewlto");
                            Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        DebugLogger.log(TAG, "loadSpeedTestNative");
    }

    /**
     * Same as the other loaded handlers, for the "测速页_原生" slot.
     */
    private void onSpeedTestNativeLoaded(String adId, NativeAd ad) {
        DebugLogger.log(TAG, "loadSpeedTestNative success");
        if (speedTestNativeAd != null) {
            speedTestNativeAd.destroy();
        }
        speedTestNativeAd = ad;
        // 广告加载成功
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "原生_" + getAdNameFromUnitId(adId));
        if (nativeListener != null) {
            nativeListener.onNativeAdLoaded(speedTestNativeAd, "测速页_原生");
        }
        speedTestNativeAd.setOnPaidEventListener(adValue -> onSpeedTestPaid(adId, adValue));
    }

    private void onSpeedTestPaid(String adId, AdValue adValue) {
        // 实时收益
        reportAdRevenue(adValue, adId, "测速页_原生");
    }

    //endregion

    //region 插页广告
    public boolean hasInterstitialAd(AdCallback callback) {
        // A non-null callback also registers itself for later interstitial events, while a null
        // one leaves the current listener as it is.
        if (callback != null) {
            adListener = callback;
        }
        // True when any unit is cached, even one whose id is not in the current getInterstitialIds
        // list, such as an organic unit cached before the VPN connected.
        return interstitialAds.size() > 0;
    }

    /**
     * Returns the interstitial ids in priority order. When Connected it uses the config interId
     * array, otherwise the single organic id. With no config, or an empty array, it falls back to
     * the inter_h, inter_m and inter_a resources when Connected, or organic_inter_id when not.
     * showInterstitialAd tries the ids in this order, so the first one is preferred.
     */
    public List<String> getInterstitialIds() {
        List<String> ids = new ArrayList<>();
        String[] interIds = null;
        if (adConfig != null) {
            if (VpnConnectionState.getState() == BaseService.State.Connected) {
                interIds = adConfig.getInterId();
            } else {
                interIds = new String[]{adConfig.getOrganicInterId()};
            }
        }

        if (interIds != null && interIds.length > 0) {
            ids.addAll(Arrays.asList(interIds));
        } else {
            if (VpnConnectionState.getState() == BaseService.State.Connected) {
                ids.addAll(Arrays.asList(new String[]
                        {
                                NetSafeApp.getInstance()
                                        .getString(R.string.inter_h),
                                NetSafeApp.getInstance()
                                        .getString(R.string.inter_m),
                                NetSafeApp.getInstance()
                                        .getString(R.string.inter_a),
                        }));
            } else {
                ids.addAll(Collections.singletonList(NetSafeApp.getInstance()
                        .getString(R.string.organic_inter_id)));
            }
        }

        return ids;
    }

    public void loadInterstitialAds(AdCallback callback) {
        // The callback is stored before the gates are checked, so even a null argument replaces
        // the registered callback. refreshAds and the dismiss handler pass null and so detach the
        // previous caller.
        adListener = callback;

        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            if (adListener != null) {
                adListener.onAdFailedToLoad();
            }
            return;
        }

        // One request per id, each reporting on its own. With three ids where two load and one
        // fails, the callback gets onAdLoaded twice and onAdFailedToLoad once.
        List<String> ads = getInterstitialIds();
        for (String ad : ads) {
            loadInterstitial(ad);
        }
    }

    /**
     * Each ready check only tests its slot for null. None of them rechecks adLimit, isAdAllowed or
     * the VPN state.
     */
    public boolean isCheckNetworkNativeReady() {
        return checkNetworkNativeAd != null;
    }

    public boolean isHotStartNativeReady() {
        return hotStartNativeAd != null;
    }

    public boolean isRegionNativeReady() {
        return regionNativeAd != null;
    }

    public boolean isConnectNativeReady() {
        return connectNativeAd != null;
    }

    public boolean isSpeedTestNativeReady() {
        return speedTestNativeAd != null;
    }

    public boolean isDisconnectNativeReady() {
        return statsNativeAd != null;
    }

    public boolean isRewardNativeReady() {
        return rewardNativeAd != null;
    }

    public boolean isRewardSuccessNativeReady() {
        return rewardSuccessNativeAd != null;
    }

    private void loadInterstitial(String adId) {
        // Ids already cached are skipped. Requests still in flight are not tracked, so two calls
        // before the first result both send a request.
        if (interstitialAds.containsKey(adId)) {
            return;
        }

        // The app-wide skipInterstitial flag blocks new interstitial requests even after the gates
        // in the callers have passed.
        if (NetSafeApp.skipInterstitial) {
            return;
        }

        DebugLogger.log(TAG, "loadInterAd");
        // 广告加载开始
        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_开始", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), NetInfoUtil.getNetworkType());

        InterstitialAd.load(
                NetSafeApp.getInstance(), adId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        DebugLogger.log(TAG, "loadInterAd onAdLoaded");
                        // The map is keyed by the loaded ad's own unit id. If a second ad for the
                        // same unit arrives, the first is kept, but the listener still gets
                        // onAdLoaded.
                        if (!interstitialAds.containsKey(interstitialAd.getAdUnitId())) {
                            interstitialAds.put(interstitialAd.getAdUnitId(), interstitialAd);
                        }

                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                        // 广告加载成功
                        Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告加载_成功", ChannelUtils.getRegionName(MMKVStore.INSTANCE.getLastServerHost()), "插页_" + getAdNameFromUnitId(interstitialAd.getAdUnitId()));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        DebugLogger.log(TAG, "loadInterAd failed");
                        if (adListener != null) {
                            adListener.onAdFailedToLoad();
                        }
                    }
                });
    }

    /**
     * Walks the ids in priority order and shows the first cached ad. Each id without an ad before
     * it gets a load request. For example, with ids [h, m, a] and only m cached, h is requested, m
     * is shown and a is left alone. When none is cached, every id is requested and the listener
     * gets onAdNotShown.
     */
    public void showInterstitialAd(Activity activity, String placement, AdCallback listener) {
        adListener = listener;
        if (adLimit || !isAdAllowed() || VpnConnectionState.getState() != BaseService.State.Connected) {
            if (adListener != null) {
                adListener.onAdNotShown(placement);
            }
            return;
        }


        List<String> ads = getInterstitialIds();
        boolean shown = false;
        for (String ad : ads) {
            InterstitialAd showAd = interstitialAds.get(ad);
            if (showAd != null) {
                showInterstitial(activity, placement, showAd);
                shown = true;
                break;
            } else {
                loadInterstitial(ad);
            }
        }

        if (!shown && adListener != null) {
            adListener.onAdNotShown(placement);
        }
    }

    /**
     * The content callback is attached before show. The cached entry is removed on dismissal or
     * show failure; only dismissal starts a reload.
     */
    private void showInterstitial(Activity activity, String placement, InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // 广告关闭回调
                interstitialAds.remove(interstitialAd.getAdUnitId());
                if (adListener != null) {
                    adListener.onAdClosed(placement);
                }
                // 加载下一个广告
                if (VpnConnectionState.getState() == BaseService.State.Connected) {
                    // Passing null replaces adListener, so the caller notified just above stops
                    // getting interstitial events until a new callback is registered.
                    loadInterstitialAds(null);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                NetSafeApp.adClicked = true;

                AppInitializer.recordAdClick();
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告点击", placement,
                        getAdNameFromUnitId(interstitialAd.getAdUnitId()));
                // 广告点击
                Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M3_插页_点击", "5yrek1");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // 广告展示失败回调
                interstitialAds.remove(interstitialAd.getAdUnitId());
                if (adListener != null) {
                    adListener.onAdNotShown(placement);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // - 广告展示回调
                if (adListener != null) {
                    adListener.onAdShown();
                }
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("广告展示", placement,
                        getAdNameFromUnitId(interstitialAd.getAdUnitId()));
                // Only the "v启动成功_插页" placement sends the "xpi4hx" event, and only while its
                // install mark is not yet set.
                if (placement.equals("v启动成功_插页")) {
                    // V启动插页广告展示成功，只上报一次
                    if (!InstallPrefs.isMarked("xpi4hx")) {
                        InstallPrefs.mark("xpi4hx");
                        Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M1_V启动插页_展示成功", "xpi4hx");
                    }
                }
                // 插页展示成功
                Analytics.getInstance(NetSafeApp.getInstance()).trackEvent("M2_插页_展示成功", "z5rsmf");

                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("M2_插页_展示成功", placement, "null");
                // 只上报一次
                if (!InstallPrefs.isMarked("9ewlto")) {
                    InstallPrefs.mark("9ewlto");
                    Analytics.getInstance(NetSafeApp.getInstance()).trackToken("9ewlto");
                }
                // 所有类型广告的展示汇总
                Analytics.getInstance(NetSafeApp.getInstance()).logEvent("展示_" + placement, "null", "null");
            }

        });
        interstitialAd.show(activity);
        // The closure captures this interstitialAd, so revenue is reported under its unit id and
        // the placement it was shown at.
        interstitialAd.setOnPaidEventListener(adValue -> onInterstitialPaid(interstitialAd, placement, adValue));
    }

    public AdSize getAdaptiveBannerSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in dp is widthPixels divided by density, less 32 dp. For example, 1080 px at
        // density 2.75 gives 392 before that subtraction.
        int adWidth = (int) (widthPixels / density) - 32;
        // With the 1080 px, density 2.75 example, 360 dp is passed. The SDK returns an anchored
        // adaptive size for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context,
                adWidth);
    }

    /**
     * Binds a native ad into a layout that contains nativeView, ad_headline, ad_call_to_action,
     * ad_body, ad_app_icon and ib_close, then shows the container. It returns without changes when
     * the ad is null or adLimit or isAdAllowed blocks it. The close button only hides the
     * container; the ad stays in its slot and is not destroyed.
     */
    public void populateNativeAdView(Context context, NativeAd nativeAd, int layoutRes, ViewGroup adContainer) {
        if (nativeAd == null || adLimit || !isAdAllowed()) {
            return;
        }

        // Inflated without a parent, so the root's XML layout params are not applied and addView
        // later gives the view the container's default params.
        View adView = LayoutInflater
                .from(context)
                .inflate(layoutRes, null);

        NativeAdView adViewRoot = adView.findViewById(R.id.nativeView);
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        TextView adBody = adView.findViewById(R.id.ad_body);
        ImageView adIcon = adView.findViewById(R.id.ad_app_icon);
        ImageView ibCloseAd = adView.findViewById(R.id.ib_close);

        headlineView.setText(nativeAd.getHeadline());
        adBody.setText(nativeAd.getBody());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setText(nativeAd.getCallToAction());
        }
        // With no icon asset, the image view keeps whatever the layout sets.
        if (nativeAd.getIcon() != null) {
            adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ibCloseAd.setOnClickListener(v -> {
            adContainer.setVisibility(View.GONE);
        });

        // The asset views are registered before setNativeAd, which the SDK needs to link clicks
        // and impressions to them.
        adViewRoot.setIconView(adIcon);
        adViewRoot.setHeadlineView(headlineView);
        adViewRoot.setCallToActionView(callToAction);
        adViewRoot.setBodyView(adBody);
        adViewRoot.setNativeAd(nativeAd);

        adContainer.removeAllViews();
        // The view added is the nativeView found by id, not adView, so R.id.nativeView must be the
        // layout's root. A nested one would still have a parent, and addView would throw
        // IllegalStateException.
        adContainer.addView(adViewRoot);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void onInterstitialPaid(
            InterstitialAd interstitialAd,
            String placement,
            AdValue adValue
    ) {
        // 实时收益
        reportAdRevenue(adValue, interstitialAd.getAdUnitId(), placement);
    }

    /**
     * Same as populateNativeAdView, plus an ad_media MediaView that gets the media content when
     * the ad has any. The layout must also contain ad_media.
     */
    public void populateMediaNativeAdView(Context context, NativeAd nativeAd, int layoutRes, ViewGroup adContainer) {
        if (nativeAd == null || adLimit || !isAdAllowed()) {
            return;
        }

        View adView = LayoutInflater
                .from(context)
                .inflate(layoutRes, null);

        NativeAdView adViewRoot = adView.findViewById(R.id.nativeView);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        TextView adBody = adView.findViewById(R.id.ad_body);
        ImageView adIcon = adView.findViewById(R.id.ad_app_icon);
        ImageView ibCloseAd = adView.findViewById(R.id.ib_close);

        headlineView.setText(nativeAd.getHeadline());
        adBody.setText(nativeAd.getBody());
        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() != null) {
            adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Register media view.
        if (nativeAd.getMediaContent() != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        ibCloseAd.setOnClickListener(v -> {
            adContainer.setVisibility(View.GONE);
        });

        adViewRoot.setIconView(adIcon);
        adViewRoot.setHeadlineView(headlineView);
        adViewRoot.setCallToActionView(callToAction);
        adViewRoot.setBodyView(adBody);
        adViewRoot.setMediaView(mediaView);
        adViewRoot.setNativeAd(nativeAd);

        adContainer.removeAllViews();
        adContainer.addView(adViewRoot);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as populateMediaNativeAdView but without a body view, so the layout needs no ad_body
     * and the ad's body text is not shown.
     */
    public void populateCompactMediaNativeAdView(Context context, NativeAd nativeAd, int layoutRes, ViewGroup adContainer) {
        if (nativeAd == null || adLimit || !isAdAllowed()) {
            return;
        }

        View adView = LayoutInflater
                .from(context)
                .inflate(layoutRes, null);

        NativeAdView adViewRoot = adView.findViewById(R.id.nativeView);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView adIcon = adView.findViewById(R.id.ad_app_icon);
        ImageView ibCloseAd = adView.findViewById(R.id.ib_close);

        headlineView.setText(nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() != null) {
            adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Register media view.
        if (nativeAd.getMediaContent() != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        ibCloseAd.setOnClickListener(v -> {
            adContainer.setVisibility(View.GONE);
        });

        adViewRoot.setIconView(adIcon);
        adViewRoot.setHeadlineView(headlineView);
        adViewRoot.setCallToActionView(callToAction);
        adViewRoot.setMediaView(mediaView);
        adViewRoot.setNativeAd(nativeAd);

        adContainer.removeAllViews();
        adContainer.addView(adViewRoot);
        adContainer.setVisibility(View.VISIBLE);
    }

    public String getLimitBannerId() {
        String adId = "";
        // Unlike the native getters, a config id that StringUtils.isBlank reports as blank also
        // falls back to the limit_banner resource.
        if (adConfig != null && adConfig.getLimitBannerId() != null && !StringUtils.isBlank(adConfig.getLimitBannerId())) {
            adId = adConfig.getLimitBannerId();
        } else {
            adId = NetSafeApp.getInstance().getString(R.string.limit_banner);
        }
        return adId;
    }

    /**
     * Uses the config appOpenId array when it has entries, otherwise the single open_a resource.
     * Unlike getInterstitialIds, it does not depend on the VPN state or the install type.
     */
    public List<String> getAppOpenIds() {
        List<String> ids = new ArrayList<>();
        String[] appOpenIds = null;
        if (adConfig != null) {
            appOpenIds = adConfig.getAppOpenId();
        }

        if (appOpenIds != null && appOpenIds.length > 0) {
            ids.addAll(Arrays.asList(appOpenIds));
        } else {
            ids.addAll(Collections.singletonList(NetSafeApp.getInstance()
                    .getString(R.string.open_a)));
        }

        return ids;
    }
    //endregion

    /**
     * 发送广告收益数据到Adjust并记录统计事件
     * @param adValue 从回调方法直接拿到的ad值
     * @param adUnitId 广告id
     * @param adType 广告位置
     */
    public void reportAdRevenue(AdValue adValue, String adUnitId, String adType) {
        // Sends each paid event to Adjust with the source "admob_sdk" and the unit id, then logs
        // it to the app's analytics under the placement.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        // valueMicros 除以 100 万得到金额
        // valueMicros divided by 1,000,000 is the amount in currencyCode. For example, 2500 micros
        // gives 0.0025.
        double revenue = adValue.getValueMicros() / 1000000.0d;
        String currencyCode = adValue.getCurrencyCode();
        adRevenue.setAdRevenueUnit(adUnitId);
        adRevenue.setRevenue(revenue, currencyCode);
        Adjust.trackAdRevenue(adRevenue);
        // 更新收益
        String revenueMicros = adValue.getValueMicros() + currencyCode;

        // The event name is "M3_" followed by the last server host, so revenue is grouped per
        // host, with adType as the placement.
        Analytics.getInstance(NetSafeApp.getInstance()).logRevenue("M3_" + MMKVStore.INSTANCE.getLastServerHost(), revenueMicros, adType);
    }

    /**
     * Requests interstitials and the rewarded ad again, each behind its own gates. Passing null to
     * loadInterstitialAds clears the registered AdCallback. Native slots are not refreshed here.
     */
    public void refreshAds() {
        loadInterstitialAds(null);
        loadRewardAd();
    }
}
