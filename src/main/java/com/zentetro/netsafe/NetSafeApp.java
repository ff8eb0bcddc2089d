/*
 * Keeps the process-wide state that the screens share, and starts the app's background work when
 * the process is created. onCreate runs the remote config, the config downloads, the ad config
 * fetch and a per-minute time receiver. It also counts started activities so that a return from
 * the background sets hotStart. Other classes read and write the public static flags directly.
 */
package com.zentetro.netsafe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.zentetro.netsafe.ads.AdManager;
import com.zentetro.netsafe.network.HttpCallback;
import com.zentetro.netsafe.network.HttpHelper;
import com.zentetro.netsafe.network.RemoteConfigHelper;
import com.zentetro.netsafe.receiver.TimeBroadcastReceiver;
import com.zentetro.netsafe.timer.SessionTimer;

/**
 * The application: keeps the instance, the process-wide flags and the VPN service connection, and
 * starts the remote config, the config downloads and the daily reminder.
 */
public class NetSafeApp extends Application {

    /**
     * Set at the start of onCreate. Before then getInstance and getContext return null, and
     * getAppContext throws.
     */
    private static NetSafeApp instance;

    public static boolean stopScreenShown;
    public static boolean adClicked;
    public static boolean nativeAdClicked;
    public static boolean bannerClicked;
    public static boolean skipInterstitial;
    public static boolean stopRequested;
    public static boolean hotStart;
    public static ShadowsocksConnection connection;

    /**
     * Counts the activities that are started and not yet stopped. When the count drops to 0,
     * wentToBackground stays true from then on.
     */
    private int startedActivities;
    private boolean wentToBackground;

    public static NetSafeApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the helpers below run. Code that reaches NetSafeApp.getInstance()
        // during them, as PrefsStore does, then gets this instance and not null.
        instance = this;
        Utils.init(this);
        connection = new ShadowsocksConnection();
        RemoteConfigHelper.getInstance().init();
        HttpHelper httpHelper = HttpHelper.getInstance();
        httpHelper.refreshAll();
        // AdManager parses the downloaded JSON only when the fetch succeeds. On failure nothing is
        // parsed here.
        httpHelper.fetchAdConfig(new HttpCallback() {
            @Override
            public void onSuccess() {
                AdManager.getInstance().parseAdConfig(httpHelper.getAdConfigJson());
            }

            @Override
            public void onFailure() {
            }
        });
        // ACTION_TIME_TICK is sent once a minute, and only to receivers registered at run time
        // like this one.
        registerReceiver(new TimeBroadcastReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the count before this start. Example: at the first
                // launch the count is 0 but wentToBackground is false, so hotStart stays false.
                // After every activity has stopped (count 0, wentToBackground true), the next
                // start sets hotStart. Nothing here sets it back to false.
                if (startedActivities++ == 0 && wentToBackground) {
                    hotStart = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement tests the count after this stop. Example: stopping the last of
                // one started activity goes from 1 to 0 and marks the app as gone to the
                // background.
                if (--startedActivities == 0) {
                    wentToBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Starts counting the elapsed time of a new session.
     */
    public void startSession() {
        SessionTimer.getInstance().start();
    }

    public void resetSession() {
        SessionTimer.getInstance().reset();
    }
}
