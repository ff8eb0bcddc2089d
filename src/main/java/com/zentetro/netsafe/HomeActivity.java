/*
 * Runs the main screen of the VPN client: it starts and stops the Shadowsocks service through
 * VpnConnectionState, mirrors the service state and traffic on the connect card, and puts
 * interstitial or rewarded ads in front of many user actions. Service updates arrive as
 * HomeViewModel LiveData and go into onStateChanged, which sets vpnState and the connecting flags
 * that many other methods check first. Ad flows are routed by the shared pendingAction string: a
 * caller stores a key, AdManager shows an ad, and adListener or rewardListener switch on that key
 * to open a screen, grant time or show a dialog. Remaining session time is kept by AppInitializer
 * and SessionTimer and pushed into ConnectionTimer by syncTimer; when that timer finishes, the VPN
 * is stopped. EventBus events from other screens change the server, reconnect, stop, or confirm
 * and close reward dialogs.
 */
package com.zentetro.netsafe;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.zentetro.netsafe.activity.CheckNetworkActivity;
import com.zentetro.netsafe.activity.SpeedTestActivity;
import com.zentetro.netsafe.ads.AdPreloader;
import com.zentetro.netsafe.ads.AdCallback;
import com.zentetro.netsafe.ads.AdManager;
import com.zentetro.netsafe.base.base.FormattedSpeed;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.common.tool.TimeFormatter;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.common.tool.RegionIconMapper;
import com.zentetro.netsafe.common.tool.installref.InstallRefManager;
import com.zentetro.netsafe.common.ui.CommonActivity;
import com.zentetro.netsafe.constants.AppConstants;
import com.zentetro.netsafe.dialog.HotRewardActivityDialog;
import com.zentetro.netsafe.dialog.HotRewardAdsActivityDialog;
import com.zentetro.netsafe.dialog.RewardSuccessActivityDialog;
import com.zentetro.netsafe.dialog.RewardSuccessAdsActivityDialog;
import com.zentetro.netsafe.dialog.AgreementDialogBuilder;
import com.zentetro.netsafe.dialog.PromptDialog;
import com.zentetro.netsafe.dialog.ConfirmDialog;
import com.zentetro.netsafe.dialog.LoadingDialog;
import com.zentetro.netsafe.dialog.GuideDialog;
import com.zentetro.netsafe.drawer.DrawerMenu;
import com.zentetro.netsafe.drawer.adapter.DrawerAdapter;
import com.zentetro.netsafe.event.bus.ChangeServerEvent;
import com.zentetro.netsafe.event.bus.CloseDialogEvent;
import com.zentetro.netsafe.event.bus.HotRewardEvent;
import com.zentetro.netsafe.event.bus.ReconnectEvent;
import com.zentetro.netsafe.event.bus.RefreshEvent;
import com.zentetro.netsafe.event.bus.RewardEvent;
import com.zentetro.netsafe.event.bus.StopConnectEvent;
import com.zentetro.netsafe.notification.NotificationHelper;
import com.zentetro.netsafe.analytics.event.Analytics;
import com.zentetro.netsafe.network.HttpHelper;
import com.zentetro.netsafe.timer.ConnectionTimer;
import com.zentetro.netsafe.timer.SessionTimer;
import com.zentetro.netsafe.utils.common.ActivityNavigator;
import com.zentetro.netsafe.core.util.NetInfoUtil;
import com.zentetro.netsafe.core.util.SpeedFormatter;
import com.zentetro.netsafe.core.util.AppLogger;
import com.zentetro.netsafe.core.util.NetworkChecker;
import com.zentetro.netsafe.core.util.NetUtils;
import com.zentetro.netsafe.common.tool.DisplayUtils;
import com.zentetro.netsafe.core.util.ToastHelper;
import com.zentetro.netsafe.core.util.AsyncRunner;
import com.zentetro.netsafe.regions.RegionsActivity;
import com.zentetro.netsafe.regions.ChannelUtils;
import com.zentetro.netsafe.regions.ServerSelectListener;
import com.zentetro.netsafe.activity.StopActivity;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.net.HttpsTester;
import com.zentetro.netsafe.core.util.MainHandler;
import com.github.shadowsocks.preference.MMKVStore;
import com.github.shadowsocks.score.ServerScores;
import com.github.shadowsocks.utils.StartService;
import com.github.shadowsocks.viewmodel.HomeViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prefs.store.InstallPrefs;

/**
 * Serves as the click listener for the connect ring, the drawer button and the server selector. It
 * also passes itself as the last argument of VpnConnectionState.connect, so onServerSelected
 * receives the group and profile chosen for each connection attempt.
 */
public class HomeActivity extends CommonActivity implements View.OnClickListener, ServerSelectListener {

    private static String TAG = HomeActivity.class.getSimpleName();
    private TextView uploadText, downloadText;
    private TextView regionNameText;
    /**
     * Group most recently shown by showServer. Its profiles' scores drive the signal icon.
     */
    ServerGroup currentServerGroup;
    /**
     * Group set by onServerSelected for the connection in progress. A Stopped state uses it to try
     * the group's next profile. showConnectedState clears it, so failover only applies before a
     * connection is confirmed.
     */
    private ServerGroup currentServer = null;
    private ImageView regionIcon, signalImage;
    private AdView limitBannerView;
    private NativeAd nativeAd;
    /**
     * Key naming the ad flow in progress; empty means none. adListener and rewardListener compare
     * it against fixed keys to decide what follows an ad, and both interstitial outcome callbacks
     * reset it to empty after dispatching. Changing a key string here means changing every
     * matching comparison as well.
     */
    private String pendingAction = "";
    /**
     * True between onResume and onPause. Dialogs, interstitials and reward screens are only shown
     * while it is set, so nothing pops up while the screen is in the background.
     */
    private boolean resumed = false;
    /**
     * Set after a connect while the screen waits for the launch interstitial. While it is set,
     * adListener.onAdLoaded shows the ad as soon as one arrives, and showConnectedState only
     * offers the ad when it is still set.
     */
    private boolean awaitingReward = false;
    /**
     * The network receiver reconnects on a network type change only while this is true.
     */
    private boolean autoReconnectEnabled = false;
    /**
     * Set by showConnectedState and reset in onConnectedDelayed. It stops a late onAdLoaded from
     * running the connected transition a second time.
     */
    private boolean rewardAdShown = false;
    /**
     * True from changeServer until onServerChanged finishes. During that window onResume does not
     * start the slow rotation.
     */
    private boolean serverChanging = false;

    private DrawerLayout drawerLayout;

    private TextView drawerUidText;
    private Chronometer connectedTimer;
    private ConnectionTimer connectionTimer;
    private TextView drawerToolbarText;
    /**
     * UI busy flag. It is raised by startConnectingUi and by the Connecting and Stopping states,
     * and lowered by showConnectedState, resetToIdle and ad close. While it is set, clicks, back
     * presses, timer ticks and traffic updates are ignored.
     */
    private boolean connecting = false;
    private boolean userClickedConnect = false;
    /**
     * When set, a following Stopped state goes straight to idle instead of failing over to another
     * profile.
     */
    private boolean connectFailed = false;
    /**
     * Blocks a second rewarded ad while one is on screen. rewardListener sets it in onAdShown and
     * clears it in onAdClosed.
     */
    private boolean rewardAdShowing = false;
    /**
     * Cached result of the notification-enabled check. onResume compares it with a fresh check to
     * decide whether the drawer needs refreshing.
     */
    private boolean hasNotifyPermission;
    private Profile currentProfile;
    private ObjectAnimator rotateAnimator;
    private ImageView bgConnect;
    private LinearLayout selectSourceLayout;
    private ConstraintLayout toolView;
    private RelativeLayout rewardLayout;
    private FrameLayout startButton;
    private TextView connectStateText;
    private TextView connectProgressText;
    private TextView startText;
    private ProgressBar connectProgressBar;
    private TextView uploadSpeedText;
    /**
     * Set when the post-connect HTTPS check fails. While it is set, resetToIdle keeps the stored
     * time and does not reset VpnConnectionState. showConnectedState and the no-profile path clear
     * it.
     */
    private boolean networkCheckFailed = false;
    /**
     * Raised by ReconnectEvent. While it is true, onStateChanged drops every state update.
     * retryVpnStart clears it before starting again.
     */
    private boolean reconnecting = false;
    private LoadingDialog loadingDialog;
    private DrawerAdapter drawerAdapter;
    /**
     * Set by the network receiver before it calls connectVpn. After a fresh connect, connectVpn
     * schedules the notification check when this is set. The unavailable-network exit, the
     * connecting exit and the fresh-connect path reset it to false.
     */
    private boolean pendingReconnect;
    private View topSpace;
    private ImageView bgImage;
    private ImageView uploadIcon, downloadIcon;
    /**
     * Non-null while the percentage animation runs, so startProgressTimer never starts a second
     * one. The retry button and a granted permission cancel it, so the next attempt restarts at
     * 0%.
     */
    private Timer progressTimer;
    private AgreementDialogBuilder agreementDialog;
    private LinearLayout timeLayout;
    private GuideDialog guideDialog;
    private View nativeLoadingView;
    private FrameLayout adContainer;
    private FrameLayout nativeAdContainer;
    private ImageView mapImage;
    private CardView connectCard;
    private ConfirmDialog confirmDialog;
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the activity starts. StartService turns the system VPN consent screen into a Boolean,
     * which is passed to onVpnPermissionResult.
     */
    private final ActivityResultLauncher<Void> vpnPermissionLauncher = registerForActivityResult(new StartService(),
            refused -> onVpnPermissionResult(refused));
    private PromptDialog hotRewardDialog;
    /**
     * Last state seen by onStateChanged, seeded from VpnConnectionState when the activity is
     * constructed. Many checks read this copy rather than querying the service. retryVpnStart
     * overwrites it with Stopped.
     */
    private BaseService.State vpnState = VpnConnectionState.getState();
    private PromptDialog welcomeDialog;
    /**
     * Counts failed interstitial loads; reset to zero when an ad loads or shows.
     */
    private int adRetryCount = 0;
    /**
     * Counts failed rewarded-ad loads; reset to zero when a rewarded ad loads.
     */
    private int rewardRetryCount = 0;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Starts at the int default 0, so a first broadcast reporting network type 0 (TYPE_MOBILE)
        // counts as no change.
        int lastNetworkType;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Several actions are registered, but only CONNECTIVITY_ACTION is acted on; the
            // ethernet and Wi-Fi broadcasts fall through.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // With no usable network the receiver shows a toast and leaves lastNetworkType as
                // it was. So Wi-Fi (1), then no network, then Wi-Fi (1) again is treated as no
                // change.
                if (info == null || !info.isAvailable()) {
                    ToastHelper.show(HomeActivity.this, R.string.network_unavailable_warning_str, Toast.LENGTH_SHORT);
                    return;
                }
                int networkType = info.getType();
                // Only a change of network type counts. For example, Wi-Fi (1) followed by mobile
                // (0) stores 0 and goes on to the reconnect check.
                if (lastNetworkType == networkType) {
                    return;
                } else {
                    lastNetworkType = networkType;
                }
                // Reconnects only when the service reports Connected and auto reconnect is
                // enabled. It marks pendingReconnect so connectVpn can later check whether the
                // user should be notified.
                boolean isProxyReady = VpnConnectionState.getState() == BaseService.State.Connected
                        && autoReconnectEnabled;
                if (isProxyReady) {
                    pendingReconnect = true;
                    ServerGroup server = ChannelUtils.getCurrentGroup();
                    if (server != null) {
                        connectVpn(server, true);
                    }
                }
            }
        }

    };

    /**
     * Receives ConnectionTimer callbacks for the session clock. Both callbacks do nothing while a
     * connect or stop is in progress, so a running attempt is not overwritten or stopped.
     */
    private final ConnectionTimer.ConnectionTimerListener connectionTimerListener = new ConnectionTimer.ConnectionTimerListener() {
        @Override
        public void onTick(long millisecond) {
            if (connecting) {
                return;
            }
            // Formats the millisecond value from the timer through TimeFormatter into the
            // chronometer text.
            connectedTimer.setText(TimeFormatter.formatDuration(millisecond));
        }

        @Override
        public void onFinish() {
            if (connecting) {
                return;
            }
            // When the timer finishes, the display is reset and the VPN is stopped. This is how
            // used-up session time ends a connection.
            resetConnectedTime();
            VpnConnectionState.stop();
        }
    };
    /**
     * Handles the interstitial ads shown through AdManager. Each outcome is routed by the current
     * pendingAction key.
     */
    private final AdCallback adListener = new AdCallback() {

        @Override
        public void onAdFailedToLoad() {
            // Retries a failed load at most three times: counts 1 to 3 retry and the fourth
            // failure gives up. A retry also needs a pending key, a visible loading dialog and a
            // connected VPN.
            adRetryCount++;
            if (adRetryCount > 3) return;
            if (TextUtils.isEmpty(pendingAction)) return;
            if (loadingDialog == null || !loadingDialog.isShowing()) return;
            if (vpnState != BaseService.State.Connected) return;
            // The retry passes a null listener and waits 1.5 s. The result still arrives here
            // because registerAdCallbacks set adListener on AdManager.
            MainHandler.get().postDelayed(
                    () -> AdManager.getInstance().loadInterstitialAds(null), 1500);
        }

        @Override
        public void onAdShowFinished() {
            super.onAdShowFinished();
        }

        /**
         * 广告展示开始
         */
        @Override
        public void onAdShown() {
            adRetryCount = 0;
        }

        /**
         * 广告展示取消
         */
        @Override
        public void onAdNotShown(String id) {
            // When no ad could be shown, the same navigation as after a closed ad still runs, so
            // the user reaches the screen they asked for. The half-hour and one-hour keys have no
            // branch here, so those rewards are granted only after an ad is actually closed.
            if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("v启动成功_插页")) {
                MainHandler.get().postDelayed(() -> showHotRewardIntent(), 1000);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("v停止_插页")) {//v停止_插页
                openSummary(false, false);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("检测网络_插页")) {//检测网络_插页
                openNetworkCheck();
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("测速_插页")) {//测速_插页
                openSpeedTest();
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("进入节点页_插页")) {//进入节点页_插页
                openRegions();
            } else if ("关闭奖励弹窗_插页".equals(pendingAction)) {//关闭奖励
                updateConnectUi(true);
            }
            pendingAction = "";
        }

        /**
         * 广告展示结束
         */
        @Override
        public void onAdClosed(String id) {
            // Clears the busy flag first, because some paths show an interstitial while the
            // connect UI is still marked as busy.
            connecting = false;
            if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("获取半小时_插页")) {//获取半小时_插页
                AppInitializer.setRewarded(HomeActivity.this, true);
                // Adds the reward to what is left of the current session. For example, 60 minutes
                // stored with 10 minutes elapsed and a reward of R gives 50 + R. The elapsed time
                // is read before startSession is called.
                long offset = AppInitializer.getTime() - SessionTimer.getInstance().getElapsed()
                        + AppInitializer.SHORT_REWARD_TIME;
                // Starts the session, stores the new total and restarts ConnectionTimer from it,
                // in that order. Then the UI switches to the rewarded look, and the success dialog
                // type is queued for 500 ms later.
                NetSafeApp.getInstance().startSession();
                AppInitializer.setTime(offset);
                syncTimer(offset);
                updateConnectUi(true);
                rewardDelayed(3);//半小时
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("获取一小时_插页")) {//获取一小时_插页
                AppInitializer.setRewarded(HomeActivity.this, true);
                long offset = AppInitializer.getTime() - SessionTimer.getInstance().getElapsed()
                        + AppInitializer.LONG_REWARD_TIME;
                NetSafeApp.getInstance().startSession();
                AppInitializer.setTime(offset);
                syncTimer(offset);
                updateConnectUi(true);
                rewardDelayed(2);//1小时
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("v启动成功_插页")) {//v启动成功_插页
                // The launch interstitial was closed, so the hot-reward screen follows one second
                // later. showHotRewardIntent checks again that the screen is resumed and the VPN
                // is still connected.
                MainHandler.get().postDelayed(() -> showHotRewardIntent(), 1000);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("v停止_插页")) {//v停止_插页
                openSummary(false, false);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("检测网络_插页")) {//检测网络_插页
                openNetworkCheck();
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("测速_插页")) {//测速_插页
                openSpeedTest();
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("进入节点页_插页")) {//进入节点页_插页
                openRegions();
            } else if ("关闭奖励弹窗_插页".equals(pendingAction)) {//关闭奖励
                updateConnectUi(true);
            }
            pendingAction = "";
        }

        @Override
        public void onAdLoaded() {
            // An ad that loads while the screen is paused does nothing here.
            adRetryCount = 0;
            if (!resumed) return;
            if (awaitingReward) {
                // During the post-connect wait, a freshly loaded launch ad short-cuts the 16 s
                // fallback. The success, fallback and reward-dialog tasks are cancelled, the
                // connected UI is shown without offering an ad, and the ad itself is queued.
                if ("v启动成功_插页".equals(pendingAction)) {
                    // If the hot-start confirm dialog is already showing, that dialog owns the ad,
                    // so nothing is triggered here.
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        return;
                    }
                    if (!rewardAdShown) {
                        MainHandler.get().removeCallbacks(connectFallbackTask);
                        MainHandler.get().removeCallbacks(connectSuccessTask);
                        MainHandler.get().removeCallbacks(rewardDialogTask);
                        showConnectedState(false);
                        awaitingReward = false;
                        delayAdAction("v启动成功_插页");
                    }
                }
                Analytics.get(HomeActivity.this).trackEvent("M1_V启动插页_加载成功", "41dw32");
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("获取半小时_插页")) {
                dismissLoading();
                MainHandler.get().postDelayed(() -> delayAdAction(pendingAction), 500);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("获取一小时_插页")) {//获取一小时_插页
                dismissLoading();
                MainHandler.get().postDelayed(() -> delayAdAction(pendingAction), 500);
            } else if (!TextUtils.isEmpty(pendingAction) && pendingAction.equals("关闭奖励弹窗_插页")) {
                MainHandler.get().postDelayed(() -> {
                    dismissLoading();
                    delayAdAction(pendingAction);
                }, 500);
            }
        }


    };
    /**
     * Set when the rewarded ad grants its reward. onAdClosed uses it to show the one-hour success
     * dialog instead of only resyncing the clock.
     */
    private boolean hourRewardPending = false;
    /**
     * Handles rewarded ads. Time is credited in onRewardEarned, but the success dialog waits until
     * the ad closes.
     */
    private final AdListener2 rewardListener = new AdListener2() {

        @Override
        public void onAdClosed() {
            connecting = false;
            pendingAction = "";
            rewardAdShowing = false;
            // Without a reward, the clock is resynced only if ConnectionTimer stopped while the ad
            // was on screen. The flag is then cleared for the next ad.
            if (hourRewardPending) {
                rewardDelayed(2);
            } else if (!ConnectionTimer.getInstance().isRunning())
                syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
            hourRewardPending = false;
        }

        @Override
        public void onAdShown() {
            super.onAdShown();
            rewardAdShowing = true;
        }

        /**
         * 广告加载失败
         */
        @Override
        public void onAdLoadFailed() {
            // Same retry rule as the interstitial listener, limited to the two four-hour reward
            // keys. A retry is posted 1.5 s after a failure.
            rewardRetryCount++;
            if (rewardRetryCount > 3) return;
            if (TextUtils.isEmpty(pendingAction)) return;
            if (!pendingAction.equals("获取四小时_激励")
                    && !pendingAction.equals("获取四小时_弹窗_激励")) return;
            if (loadingDialog == null || !loadingDialog.isShowing()) return;
            if (vpnState != BaseService.State.Connected) return;
            MainHandler.get().postDelayed(
                    () -> AdManager.getInstance().loadRewardAd(), 1500);
            pendingAction = "";
        }

        @Override
        public void onAdNotShown() {
            super.onAdNotShown();
        }

        @Override
        public void onRewardEarned() {
            hourRewardPending = true;
            // Uses the same offset calculation as the interstitial rewards, with LONG_REWARD_TIME.
            // The rewarded flag is set before updateConnectUi so the reward artwork is chosen.
            if (pendingAction.equals("获取四小时_激励") || pendingAction.equals("获取四小时_弹窗_激励")) {
                long offset = AppInitializer.getTime() - SessionTimer.getInstance().getElapsed()
                        + AppInitializer.LONG_REWARD_TIME;
                NetSafeApp.getInstance().startSession();
                AppInitializer.setTime(offset);
                syncTimer(offset);
                AppInitializer.setRewarded(HomeActivity.this, true);
                updateConnectUi(true);
            }
        }


        @Override
        public void onAdLoaded() {
            rewardRetryCount = 0;
            if (TextUtils.isEmpty(pendingAction)) return;
            // Only loads that were requested for a four-hour key are shown automatically, 500 ms
            // after the loading dialog closes.
            if (pendingAction.equals("获取四小时_激励") || pendingAction.equals("获取四小时_弹窗_激励")) {
                dismissLoading();
                MainHandler.get().postDelayed(() -> {
                    showRewardAdForType(pendingAction);
                }, 500);
            }
        }
    };
    /**
     * The delayed tasks are kept as fields so removeCallbacks can cancel them. A new lambda at
     * each call site would not match what was posted, and the tasks would still run.
     */
    private final Runnable connectSuccessTask = () -> onConnectCheckSuccess();
    private final Runnable rewardDialogTask = () -> onDelayedRewardTask();
    private final Runnable connectFallbackTask = () -> showAdFallback();

    /**
     * Connect progress in percent. The TimerTask raises it and the UI thread reads it.
     */
    private int progressValue = 0;

    private void bindClickListeners() {
        selectSourceLayout.setOnClickListener(this);
        bgConnect.setOnClickListener(this);
    }

    /**
     * Restarts ConnectionTimer at the given remaining time. It does nothing before
     * initConnectionTimer has run in onCreate.
     */
    private void syncTimer(long time) {
        if (connectionTimer != null) {
            connectionTimer.stop();
            connectionTimer.setTime(time);
            connectionTimer.start();
        }
    }

    /**
     * Builds the loading dialog once. Its close action decides what happens when the user leaves
     * the wait for an ad.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(HomeActivity.this, R.style.Custom_dialog);
            loadingDialog.withCloseAction(() -> {
                // Closing the dialog always makes sure the session and clock are running, so a
                // wait the user dismissed does not leave the timer stopped.
                if (!SessionTimer.getInstance().isStarted())
                    NetSafeApp.getInstance().startSession();
                if (!ConnectionTimer.getInstance().isRunning()) {
                    long offset = AppInitializer.getTime() - SessionTimer.getInstance().getElapsed();
                    syncTimer(offset);
                }
                // If the user gives up on a four-hour rewarded ad, a cached interstitial is
                // offered for the one-hour reward instead. Without one, a failure toast is shown
                // and the flow is dropped.
                if ("获取四小时_激励".equals(pendingAction) || "获取四小时_弹窗_激励".equals(pendingAction)) {
                    Analytics.get(HomeActivity.this).logTrigger("触发_" + pendingAction);
                    if (AdManager.getInstance().hasInterstitialAd(null)) {
                        pendingAction = "获取一小时_插页";
                        delayAdAction("获取一小时_插页");
                    } else {
                        ToastHelper.showShort(R.string.getreward_times_failed);
                        pendingAction = "";
                    }
                } else if (AdManager.getInstance().hasInterstitialAd(null) && "关闭奖励弹窗_插页".equals(pendingAction)) {
                    delayAdAction(pendingAction);
                } else {
                    pendingAction = "";
                }
            }).build();
        }
    }

    /**
     * Fallback run 7.5 s after a non-dialog hot start when no interstitial was cached. It shows
     * the connected state and offers the launch ad if one is available by then.
     */
    private void showAdFallback() {
        showConnectedState(true);
    }

    /**
     * end() leaves the ring at its final angle of -360°, which looks the same as 0°. Nulling the
     * field lets the fast or slow start method build a new animator.
     */
    private void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator = null;
        }
    }

    /**
     * The drawer hint is shown only while notifications are disabled.
     */
    private void updateDrawerToolbar(boolean hasNotifyPermission) {
        drawerToolbarText = findViewById(R.id.tv_drawer_toolbar);
        if (hasNotifyPermission) {
            drawerToolbarText.setVisibility(View.GONE);
        } else {
            drawerToolbarText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stops ConnectionTimer as well as blanking the chronometer, so no later tick rewrites the
     * text.
     */
    private void resetConnectedTime() {
        if (connectionTimer != null)
            connectionTimer.stop();
        connectedTimer.setText(AppInitializer.ZERO_TIME_TEXT);
    }

    /**
     * Registers the connectivity receiver, which onDestroy unregisters. The ethernet actions are
     * given as plain strings because they are not public SDK constants.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Looks up every view before anything uses them. resetSpeedText at the end depends on the
     * speed TextViews found here.
     */
    private void initViews() {
        topSpace = findViewById(R.id.top_space);
        uploadText = findViewById(R.id.tv_main_upload);
        downloadText = findViewById(R.id.tv_main_download);
        regionNameText = findViewById(R.id.tv_main_current_regions_name);
        regionIcon = findViewById(R.id.regions_current_regions_icon);
        connectedTimer = findViewById(R.id.main_connected_time);
        connectStateText = findViewById(R.id.tv_connect_state);
        bgConnect = findViewById(R.id.bg_connect);
        selectSourceLayout = findViewById(R.id.ll_main_select_source);
        signalImage = findViewById(R.id.server_signal);
        nativeAdContainer = findViewById(R.id.native_container);
        toolView = findViewById(R.id.tool_view);
        rewardLayout = findViewById(R.id.rl_get_reward);
        startButton = findViewById(R.id.btn_start);
        bgImage = findViewById(R.id.iv_bg);
        connectProgressText = findViewById(R.id.tv_connect_progress);
        startText = findViewById(R.id.tv_start);
        connectProgressBar = findViewById(R.id.pb_connect);
        uploadSpeedText = findViewById(R.id.tv_speed_upload);
        timeLayout = findViewById(R.id.ll_time);
        uploadIcon = findViewById(R.id.iv_upload);
        downloadIcon = findViewById(R.id.iv_download);
        nativeLoadingView = findViewById(R.id.native_loading_view);
        adContainer = findViewById(R.id.fl_ad);
        drawerUidText = findViewById(R.id.tv_drawer_uid);
        mapImage = findViewById(R.id.iv_map);
        connectCard = findViewById(R.id.main_connect_container);
        // The spacer takes the status bar height so content sits below it. When the height is not
        // positive, the spacer is hidden instead.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            topSpace.getLayoutParams().height = statusBarHeight;
        } else {
            topSpace.setVisibility(View.GONE);
        }
        // Without a user id the label keeps its space but stays invisible. Otherwise it shows the
        // id through the uid_format string.
        if (TextUtils.isEmpty(NetInfoUtil.getUid(this))) {
            drawerUidText.setVisibility(View.INVISIBLE);
        } else {
            drawerUidText.setText(String.format(getString(R.string.uid_format), NetInfoUtil.getUid(this)));
        }
        rewardLayout.setOnClickListener(view -> onFreeRewardClick(view));
        startButton.setOnClickListener(view -> onStartButtonClick(view));
        findViewById(R.id.rl_fix_network).setOnClickListener(view -> onNetworkFixClick(view));
        findViewById(R.id.rl_speed_test).setOnClickListener(view -> onSpeedTestClick(view));
        resetSpeedText();
        initLoadingDialog();
    }

    /**
     * 服务断开连接
     */
    private void onServiceDisconnected(Boolean disconnected) {
        // A service disconnect is treated as Idle and goes through onStateChanged, so the
        // reconnecting guard applies to it too.
        onStateChanged(BaseService.State.Idle, "Service Disconnect");
    }

    /**
     * 处理断开连接的清理工作
     */
    private void onDisconnectedCleanup() {
        // Run 500 ms after an empty profile selection. It resets the card and speeds, then lets
        // MainNavigator handle the disconnect.
        resetToIdle();
        resetSpeedText();
        MainNavigator.onDisconnected(HomeActivity.this);
    }

    /**
     * 连接失败处理
     */
    private void onConnectFailed() {
        // Setting connectFailed before stopping makes the following Stopped state go straight to
        // idle instead of trying another profile.
        connectFailed = true;
        VpnConnectionState.stop();
        resetConnectedTime();
        ToastUtils.showShort(R.string.connect_vpn_fail_msg);
    }

    /**
     * 处理网络连通性检查结果
     */
    private Unit handleNetworkCheckResult(Integer result) {
        // Handles the HTTPS probe result: 1 means failure and stops the connection, 0 means
        // success, and any other value is only logged. It returns null because the probe's Kotlin
        // callback expects Unit.
        if (!resumed) return null;
        if (result.intValue() == 1) {
            networkCheckFailed = true;
            if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getHost())) {
                Analytics.get(this).logEvent("V网络状态检查_完成",
                        ChannelUtils.getRegionName(currentProfile.getHost())
                                + ":" + currentProfile.getHost()
                                + "," + NetInfoUtil.getNetworkInfo(),
                        "不连通:" + result);
            }
            // 断开连接逻辑
            resetConnectedTime();
            // Cancels the pending connected-state tasks so a failed probe cannot later switch the
            // UI to connected.
            MainHandler.get().removeCallbacks(connectSuccessTask);
            MainHandler.get().removeCallbacks(rewardDialogTask);
            MainHandler.get().removeCallbacks(connectFallbackTask);

            if (currentProfile != null) {
                // The failing host is recorded in both VpnConnectionState and AppInitializer
                // before stopping, so both see it as failed.
                VpnConnectionState.markHostFailed(currentProfile.getHost());
                AppInitializer.addFailedHost(currentProfile.getHost());
            }
            onConnectFailed();
            // The failure dialog is shown 500 ms later, once the stop has begun. It appears only
            // while the screen is resumed.
            MainHandler.get().postDelayed(() -> showConnectFailedDialog(), 500);
        } else if (result.intValue() == 0) {
            //连接成功
            AppInitializer.clearTime();
            if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getHost())) {
                Analytics.get(this).logEvent("V网络状态检查_完成", ChannelUtils.getRegionName(currentProfile.getHost())
                        + ":" + currentProfile.getHost()
                        + "," + NetInfoUtil.getNetworkInfo(), "连通");
            }
            // The marker key is checked and then set before tracking, so the event is tracked only
            // while the key is not yet marked.
            if (!InstallPrefs.isMarked("p8ir1h")) {
                InstallPrefs.mark("p8ir1h");//网络可用
                Analytics.get(this).trackEvent("M1_V服务_网络可用", "p8ir1h");
            }
        } else {
            if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getHost())) {
                Analytics.get(this).logEvent("V网络状态检查_完成",
                        ChannelUtils.getRegionName(currentProfile.getHost())
                                + ":" + currentProfile.getHost()
                                + "," + NetInfoUtil.getNetworkInfo(),
                        "不连通:" + result);
            }
        }
        return null;
    }

    /**
     * 恢复上次选中的服务器
     */
    private void restoreSelectedServer() {
        // Shows the saved group on launch without connecting. A null group leaves the default
        // labels in place.
        ServerGroup server = ChannelUtils.getCurrentGroup();
        if (server != null) {
            showServer(server);
        }
    }

    /**
     * 发起VPN连接
     *
     * @param serverGroup 目标服务器
     * @param reload 是否重新连接服务，false是断开连接
     */
    private void connectVpn(ServerGroup serverGroup, boolean reload) {
        // A start from Idle or Stopped needs a network; otherwise it toasts and gives up. While a
        // connect is already running, the request is refused so the service is not started twice.
        if ((vpnState == BaseService.State.Idle
                || vpnState == BaseService.State.Stopped)
                && !NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            ToastHelper.showShort(R.string.network_unavailable_warning_str);
            pendingReconnect = false;
            connecting = false;
            return;
        }
        if (vpnState == BaseService.State.Connecting) {
            ToastHelper.showShort(R.string.vpn_is_connecting_warning_str);
            pendingReconnect = false;
            return;
        }
        // A stoppable state with reload true reconnects to serverGroup. With reload false it stops
        // instead, going through an interstitial when one is loaded.
        if (vpnState.getCanStop()) {
            if (reload) {
                startConnectingUi();
                VpnConnectionState.connect(this, serverGroup, true, this);
                if (userClickedConnect) {
                    Analytics.get(this).logEvent("VPN主页",
                            "连接VPN服务",
                            "点击Connect启动");
                } else {
                    Analytics.get(this).logEvent("V开始连接",
                            "连接VPN服务",
                            "自动启动");
                }
            } else {
                Analytics.get(this).logEvent("VPN主页",
                        "连接VPN服务",
                        "点击Connect停止");
                Analytics.get(this).logTrigger("触发_v停止_插页");
                if (AdManager.getInstance().hasInterstitialAd(null)) {
                    delayAdAction("v停止_插页");
                } else {
                    openSummary(false, false);
                }
            }
            return;
        }
        // A fresh connect from any state other than Connected resets the reward flag and restores
        // the default time, so earlier rewards do not carry over.
        if (VpnConnectionState.getState() != BaseService.State.Connected) {
            AppInitializer.setRewarded(this, false);
            AppInitializer.setTime(AppInitializer.DEFAULT_TIME);
        }
        // Starts the service first, then switches the card to connecting. The two analytics labels
        // tell a user tap apart from an automatic start.
        VpnConnectionState.connect(this, serverGroup, false, this);
        startConnectingUi();
        if (userClickedConnect) {
            Analytics.get(this).logEvent("VPN主页",
                    "连接VPN服务",
                    "点击Connect启动");
        } else {
            Analytics.get(this).logEvent("VPN主页",
                    "连接VPN服务",
                    "自动启动");
        }
        // After a reconnect caused by a network change, the notification check runs 2 s later on
        // the deferred runner, giving the network time to settle.
        if (pendingReconnect) {
            AsyncRunner.getDeferredManager()
                    .when(() -> {
                        AsyncRunner.sleep(2000L);
                    })
                    .done(v -> showNotifyFixTip(v));
        }
        pendingReconnect = false;
    }

    /**
     * 通知修复提示
     */
    private void showNotifyFixTip(Void v) {
        // Notifies only when, 2 s on, there is still no network, the VPN is connected and
        // notifications are enabled.
        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (vpnState != BaseService.State.Connected) {
            return;
        }
        if (!NetUtils.areNotificationsEnabled(this)) {
            return;
        }
        NotificationHelper.showNotification(this, R.string.notify_fix_title, R.string.notify_fix_value, 0);
    }

    /**
     * 显示服务器信息
     *
     * @param serverGroup 服务器
     */
    private void showServer(ServerGroup serverGroup) {
        // A null group leaves the current display unchanged. Otherwise the name, flag icon and
        // signal icon are updated together.
        if (serverGroup == null) {
            return;
        }
        currentServerGroup = serverGroup;
        RegionIconMapper.bind(regionNameText, regionIcon, getApplicationContext(), serverGroup);
        measureServerLatency();
    }

    // Uses the best score among the group's profiles for the signal icon
    private void measureServerLatency() {
        // The score starts at 0, so a missing group or one with no scored profiles passes 0.
        long score = 0L;
        if (currentServerGroup != null) {
            for (Profile profile : currentServerGroup.profiles) {
                long profileScore = ServerScores.getScore(profile.getFormattedAddress());
                if (profileScore > score) {
                    score = profileScore;
                }
            }
        }
        updateSignalIcon(score);
    }

    public void updateSignalIcon(long score) {
        signalImage.setImageResource(R.drawable.ic_signal_white);
    }

    /**
     * 重新尝试启动VPN
     */
    private void retryVpnStart() {
        // Clears reconnecting before anything else so onStateChanged accepts updates again. It
        // forces vpnState to Stopped so connectVpn takes the fresh start path.
        reconnecting = false;
        vpnState = BaseService.State.Stopped;
        startVpn(true);
    }

    /**
     * 更新抽屉列表
     */
    private void refreshDrawerList() {
        // Rebuilds the drawer items after the notification permission changes, since the
        // notification item depends on it.
        if (drawerAdapter != null) {
            List<Integer> list = DrawerMenu.updateNotifyItem(hasNotifyPermission);
            drawerAdapter.setItems(list);
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化连接计时器
     */
    private void initConnectionTimer() {
        // The listener is added here and removed in onDestroy, because the shared timer instance
        // outlives the activity.
        connectionTimer = ConnectionTimer.getInstance();
        connectionTimer.addListener(connectionTimerListener);
    }

    /**
     * Two things happen after Connected. The HTTPS probe and ad reload run after 2 s. If the
     * screen is resumed, the launch-ad wait is armed, and connectSuccessTask runs after 16 s
     * unless an ad loads first.
     */
    private void onConnectedDelayed() {
        MainHandler.get().postDelayed(() -> runPostConnectChecks(), 2000);
        if (resumed) {
            awaitingReward = true;
            pendingAction = "v启动成功_插页";
            rewardAdShown = false;
            MainHandler.get().postDelayed(connectSuccessTask, 16000);
        }
    }

    private void runPostConnectChecks() {
        runHttpsCheck();//网络状态参测
        releaseAdsAndReload();
    }

    /**
     * Runs when the 16 s wait ends. If the state is still Connected, the connected UI is shown and
     * the launch ad offered; otherwise the attempt is dropped and the card reset.
     */
    private void onConnectCheckSuccess() {
        if (vpnState == BaseService.State.Connected) {
            showConnectedState(true);
        } else {
            pendingAction = "";
            connecting = false;
            resetToIdle();
            ToastUtils.showShort(R.string.connect_vpn_fail_msg);
        }
    }

    /**
     * Runs 7.5 s into a hot start when no ad was cached. Users who came from ads get the reward
     * prompt, and others get the hot-start confirm dialog.
     */
    private void onDelayedRewardTask() {
        showConnectedState(false);
        if (InstallRefManager.getInstance().isFromAds()) {
            showHotRewardDialog();
        } else {
            showHotStartDialog("热启动App_插页");
        }
    }

    /**
     * Resets the selected server to "auto" so the retry picks a server again. The dialog is built
     * once and reused; onStop dismisses and discards it.
     */
    private void showConnectFailedDialog() {
        AppInitializer.setSelectedServer("auto");
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialogBuilder(HomeActivity.this, R.style.Custom_dialog);
            agreementDialog.withTitle(getString(R.string.vpn_connected_failed)).withMessage(getString(R.string.vpn_connected_failed_msg)).withButtonText(getString(R.string.try_again))
                    .withButtonListener((dialog, view) -> onRetryClick(dialog, view)).build();
        }
        try {
            if (resumed) {
                // The loading dialog is closed first so the failure dialog is not stacked behind
                // it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                agreementDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the old progress timer so the retry restarts at 0%. It then reconnects to the
     * current group with reload set.
     */
    private void onRetryClick(AgreementDialogBuilder dialog, View view) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        ServerGroup serverGroup = ChannelUtils.getCurrentGroup();
        connectVpn(serverGroup, true);
    }

    /**
     * 更新UI显示
     */
    private void updateConnectUi(boolean isConnect) {
        // Switches the card between three looks: connected, connecting (not connected with
        // connecting set) and idle.
        if (isConnect) {
            //已连接
            connectCard.setCardElevation(0f);
            connectCard.setCardBackgroundColor(getResources().getColor(R.color.transparent, null));
            mapImage.setVisibility(View.GONE);//地图logo
            // The fast connecting spin is stopped, and the slow idle spin starts 500 ms later.
            // Both start methods do nothing while an animator exists, so the stop has to come
            // first.
            stopRotateAnimation();
            MainHandler.get().postDelayed(() -> scheduleSlowRotate(), 500);
            // A granted reward switches the background, ring and speed icons to the reward
            // artwork.
            if (AppInitializer.isRewarded(HomeActivity.this)) {
                bgImage.setImageResource(R.drawable.bg_reward);
                bgConnect.setImageResource(R.drawable.ic_reward_connected);
                downloadIcon.setImageResource(R.mipmap.ic_home_reward_download);
                uploadIcon.setImageResource(R.mipmap.ic_home_reward_upload);
            } else {
                downloadIcon.setImageResource(R.mipmap.ic_home_connect_download);
                uploadIcon.setImageResource(R.mipmap.ic_home_connect_upload);
                bgImage.setImageResource(R.drawable.bg_connect);
                bgConnect.setImageResource(R.drawable.ic_connected);
            }
            connectProgressText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            connectStateText.setVisibility(View.GONE);
            connectProgressBar.setVisibility(View.GONE);
            startText.setBackgroundResource(R.drawable.ripple_start);
            startText.setSelected(true);//置于选择状态
            startText.setText(R.string.stop);//停止
            startButton.setVisibility(View.GONE);//隐藏按钮
        } else {
            //未连接
            bgImage.setImageBitmap(null);
            timeLayout.setVisibility(View.GONE);
            downloadIcon.setImageResource(R.mipmap.ic_home_disconnect_download);
            uploadIcon.setImageResource(R.mipmap.ic_home_disconnect_upload);
            // While connecting, the percentage and progress bar replace the state text. The
            // percentage starts at 0% and the start label shows "connecting".
            if (connecting) {
                connectCard.setCardBackgroundColor(getResources().getColor(R.color.transparent, null));
                mapImage.setVisibility(View.GONE);//地图logo
                connectCard.setCardElevation(0f);
                bgConnect.setImageResource(R.drawable.ic_connecting);
                connectStateText.setVisibility(View.GONE);
                connectProgressText.setVisibility(View.VISIBLE);
                connectProgressText.setText("0%");
                connectProgressBar.setVisibility(View.VISIBLE);
                startText.setBackgroundColor(getResources().getColor(R.color.transparent));
                startText.setText(R.string.connecting);
            } else {
                connectCard.setCardBackgroundColor(getResources().getColor(R.color.white, null));//card背景
                connectCard.setCardElevation(10f);//设置阴影
                mapImage.setVisibility(View.VISIBLE);//地图logo
                stopRotateAnimation();
                bgConnect.setImageResource(R.drawable.ic_disconnect);
                connectStateText.setVisibility(View.VISIBLE);
                connectProgressText.setVisibility(View.GONE);
                connectProgressBar.setVisibility(View.GONE);
                startText.setBackgroundResource(R.drawable.ripple_start);
                startText.setText(R.string.connect);
                startText.setSelected(false);//置于未选择状态
                startButton.setVisibility(View.VISIBLE);//显示按钮
            }
        }
    }

    /**
     * 重置到初始状态
     */
    private void resetToIdle() {
        // Returns the card to idle: it lowers the busy and failure flags, stops the clock and
        // cancels the three delayed tasks. It is safe to call repeatedly, and many paths call it.
        connecting = false;
        connectFailed = false;
        NetSafeApp.stopRequested = false;
        resetConnectedTime();
        showSelectSource();
        toolView.setVisibility(View.INVISIBLE);
        connectStateText.setText(R.string.main_do_connect);
        MainHandler.get().removeCallbacks(connectFallbackTask);
        MainHandler.get().removeCallbacks(connectSuccessTask);
        MainHandler.get().removeCallbacks(rewardDialogTask);
        // After a failed HTTPS probe the stored time and connection state are kept. Other resets
        // clear both.
        if (!networkCheckFailed) {
            AppInitializer.clearTime();//清空时间
            VpnConnectionState.reset();
        }
        updateConnectUi(false);
    }

    /**
     * Shows the reward-success screen 500 ms later with the given type: 3 after the half-hour
     * interstitial, 2 after the one-hour ones.
     */
    private void rewardDelayed(int type) {
        MainHandler.get().postDelayed(() -> showRewardSuccess(type), 500);
    }

    /**
     * After each connect, the cached ads are refreshed, the listeners re-registered, preloading
     * started and the limit banner reloaded.
     */
    private void releaseAdsAndReload() {
        AdManager.getInstance().refreshAds();
        registerAdCallbacks();
        AdPreloader.getInstance().preload();
        loadLimitBanner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 && resultCode == RESULT_OK) {
            startVpn(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a connect. While connected, it opens the summary screen instead
        // of leaving.
        if (connecting) {
            return;
        }
        if (vpnState == BaseService.State.Connected) {
            openSummary(true, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_connect:
                // Tapping the ring while a connect is running is silently ignored. Otherwise
                // startVpn(false) starts or stops depending on the state.
                if (connecting) return;
                startVpn(false);
                break;
            case R.id.iv_toolbar_drawer:
                if (connecting) {
                    ToastHelper.showShort(R.string.vpn_is_connecting_warning_str);
                    return;
                }
                drawerLayout.openDrawer(GravityCompat.START);
                Analytics.get(this).logEvent("VPN主页",
                        "点击更多按钮",
                        "null");
                break;
            case R.id.ll_main_select_source:
                if (connecting) {
                    ToastHelper.showShort(R.string.vpn_is_connecting_warning_str);
                    return;
                }

                Analytics.get(this).logTrigger("触发_v停止_插页");
                // Users who came from ads and are connected see an interstitial before the region
                // list, routed under the "进入节点页_插页" key. Everyone else goes straight to the list.
                if (InstallRefManager.getInstance().isFromAds() && AdManager.getInstance().hasInterstitialAd(null) && vpnState == BaseService.State.Connected) {
                    pendingAction = "进入节点页_插页";
                    AdManager.getInstance().showInterstitialAd(HomeActivity.this, pendingAction, adListener);
                } else {
                    MainNavigator.onOpenRegions();
                    openRegions();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires up views, EventBus, the ViewModel observers, the network receiver, the drawer and
        // the timer. It then checks VPN consent, which may trigger an automatic first connect.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setLightStatusBar(this, true);
        }
        if (!InstallPrefs.isMarked("wmeyvf")) {
            InstallPrefs.mark("wmeyvf");
            Analytics.get(this).trackEvent("M1_主页", "wmeyvf");
        }
        //注册eventbus
        EventBus.getDefault().register(HomeActivity.this);
        setContentView(R.layout.activity_home);
        initViews();
        handleIntentExtras();
        bindDrawerButton();
        bindClickListeners();
        initViewModel();
        registerNetworkReceiver();
        restoreSelectedServer();
        MainNavigator.setEntryId(AppConstants.versionCode);
        hasNotifyPermission = NetUtils.areNotificationsEnabled(this);
        initDrawer(hasNotifyPermission);
        updateDrawerToolbar(hasNotifyPermission);
        initConnectionTimer();
        try {
            // VpnService.prepare returns null once consent exists. Without consent, the system
            // dialog is launched unless MainNavigator says to skip it. With consent, the first
            // connect starts automatically until the "is_finish_connect_action" mark has been set.
            Intent intent = VpnService.prepare(this);
            if (intent != null && !MainNavigator.skipAutoPermission()) {
                vpnPermissionLauncher.launch(null);
            } else if (intent == null) {
                if (!InstallPrefs.isMarked("is_finish_connect_action")) {
                    startVpn(false);
                }
            }
        } catch (Exception ex) {

        }

    }

    private void onInstallRefClick(View view) {
        InstallRefManager.getInstance().openReferrer(HomeActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells Android backup that app data changed, so a backup pass can be scheduled.
        BackupManager backupManager = new BackupManager(this);
        backupManager.dataChanged();
        EventBus.getDefault().unregister(HomeActivity.this);
        // Nulling the receiver after unregistering keeps a second onDestroy pass from
        // unregistering it twice.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        MainNavigator.homePaused = false;
        if (connectionTimer != null)
            connectionTimer.removeListener(connectionTimerListener);
        destroyBanner();
        AdManager.getInstance().clearListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored before handleIntentExtras runs, because that method reads
        // getIntent.
        setIntent(intent);
        super.onNewIntent(intent);
        handleIntentExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the loading dialog closes, so callbacks arriving during or after the
        // pause do not show ads or dialogs.
        resumed = false;
        MainNavigator.homePaused = true;
        dismissLoading();
        if (limitBannerView != null) limitBannerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Re-registers the listeners on every resume so AdManager reports to this activity's
        // adListener and rewardListener again.
        registerAdCallbacks();
        try {
            MainNavigator.homePaused = false;
            boolean newValue = NetUtils.areNotificationsEnabled(this);
            // When notification permission changed while away, the cached flag is flipped and the
            // toolbar hint and drawer list are refreshed.
            if (hasNotifyPermission != newValue) {
                hasNotifyPermission = !hasNotifyPermission;
                updateDrawerToolbar(hasNotifyPermission);
                refreshDrawerList();
            }
            HttpHelper.getInstance().requestServerList(false);
        } catch (Exception e) {

        }
        // A ReconnectEvent arrived while away, so the restart begins now. The rest of the resume
        // logic is skipped.
        if (reconnecting) {
            retryConnectAfterReset();
            return;
        }
        // A connected hot start replays the connect sequence with a dialog. Otherwise a connected
        // card just resumes its slow spin, unless a server change is in progress.
        if (VpnConnectionState.getState() == BaseService.State.Connected) {
            if (NetSafeApp.hotStart) {
                startAutoConnect(true);
            } else if (!serverChanging) {
                startSlowRotate();
            }

        } else {
            // A hot start while disconnected shows the welcome-back dialog to users who came from
            // ads. The hot-start flag is then cleared.
            if (NetSafeApp.hotStart && InstallRefManager.getInstance().isFromAds()) {
                showWelcomeBack();
            }
            NetSafeApp.hotStart = false;
            resetSpeedText();
            if (!connecting) {
                stopRotateAnimation();
            }
        }
        dismissDialogs();
        // An existing banner is resumed; otherwise one is loaded. loadLimitBanner itself does
        // nothing unless ads are limited.
        if (limitBannerView != null) {
            limitBannerView.resume();
        } else {
            loadLimitBanner();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            MainNavigator.onHomeStart(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The failure and welcome dialogs are dismissed and discarded so they are rebuilt fresh.
        // The rotation is also stopped while the screen is not visible.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
        if (welcomeDialog != null) {
            welcomeDialog.dismiss();
            welcomeDialog = null;
        }
        stopRotateAnimation();
    }

    /**
     * The connecting look starts at once. The actual restart waits one second.
     */
    private void retryConnectAfterReset() {
        startConnectingUi();
        MainHandler.get().postDelayed(() -> retryVpnStart(), 1000);
    }

    /**
     * Replays the connecting look for a hot start, then resolves it. A cached interstitial leads
     * to startHotLaunch after 200 ms. With ads limited, the connected state is shown at once.
     * Otherwise the dialog task or fallback runs after 7.5 s.
     */
    private void startAutoConnect(boolean showDlg) {
        resetSpeedText();
        resetConnectedTime();
        startConnectingUi();
        // awaitingReward is armed only when no dialog will be shown.
        awaitingReward = !showDlg;
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            MainHandler.get().postDelayed(() -> startHotLaunch(showDlg), 200);
        } else {
            if (AdManager.adLimit) {
                showConnectedState(false);
            } else if (showDlg) {
                MainHandler.get().postDelayed(rewardDialogTask, 7500);
            } else {
                MainHandler.get().postDelayed(connectFallbackTask, 7500);
            }
        }
    }

    /**
     * Points AdManager at this activity's two listeners. onResume and releaseAdsAndReload both
     * call it, and onDestroy clears them.
     */
    private void registerAdCallbacks() {
        AdManager.getInstance().setAdListener(adListener);
        AdManager.getInstance().setRewardListener(rewardListener);
    }

    /**
     * With a dialog and ads not limited, the connected UI is shown without the launch ad and a
     * hot-start dialog follows. Otherwise the connected state offers the ad directly.
     */
    private void startHotLaunch(boolean hotLaunch) {
        if (hotLaunch && !AdManager.adLimit) {
            showConnectedState(false);
            if (InstallRefManager.getInstance().isFromAds())
                showHotRewardDialog();
            else {
                showHotStartDialog("热启动App_插页");
            }
        } else {
            showConnectedState(true);
        }
    }

    private void onStartButtonClick(View view) {
        if (connecting) {
            ToastHelper.showShort(R.string.vpn_is_connecting_warning_str);
            return;
        }
        startVpn(false);
    }

    /**
     * The pending ad key is always cleared. The busy flag is cleared only for a stop flow.
     * back_to_home tells the summary screen whether it was opened with the back key.
     */
    private void openSummary(boolean isConnect, boolean backToHome) {
        pendingAction = "";
        if (!isConnect) {
            connecting = false;
        }
        Intent intent = new Intent(this, StopActivity.class);
        intent.putExtra("back_to_home", backToHome);
        startActivity(intent);
    }

    private void openNetworkCheck() {
        Intent intent = new Intent(this, CheckNetworkActivity.class);
        intent.putExtra("extra_from_home", true);
        ActivityNavigator.start(this, intent);
    }

    private void openSpeedTest() {
        Intent intent = new Intent(this, SpeedTestActivity.class);
        intent.putExtra("extra_from_home", true);
        ActivityNavigator.start(this, intent);
    }

    /**
     * With an interstitial cached, the speed test opens after the ad through the "测速_插页" key;
     * otherwise it opens directly.
     */
    private void onSpeedTestClick(View view) {
        Analytics.get(this).logEvent("触发_测速_插页", "null", "null");
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            delayAdAction("测速_插页");
        } else {
            openSpeedTest();
        }
    }

    /**
     * Works like the speed-test button, using the "检测网络_插页" key and the network-check screen.
     */
    private void onNetworkFixClick(View view) {
        Analytics.get(this).logEvent("触发_检测网络_插页", "null", "null");
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            delayAdAction("检测网络_插页");
        } else {
            openNetworkCheck();
        }
    }

    /**
     * A fast second tap is ignored. A ready rewarded ad is shown at once; otherwise the loading
     * dialog covers an on-demand load, which rewardListener.onAdLoaded shows when it completes.
     */
    private void onFreeRewardClick(View view) {
        if (TimeFormatter.isFastClick()) return;
        awaitingReward = false;
        pendingAction = "获取四小时_激励";
        Analytics.get(this).logEvent("触发_" + pendingAction, "null", "null");
        if (AdManager.getInstance().isRewardAdReady()) {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "获取四小时_激励", "存在广告资源");
            showRewardAdForType(pendingAction);
        } else {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "获取四小时_激励", "不存在广告资源");
            showLoadingDialog();
            AdManager.getInstance().loadRewardAd();
        }
        Analytics.get(this).logEvent("VPN主页",
                "点击Free 4 Hours",
                "null");
        Analytics.get(this).trackEvent("首页激励视频", "kgs0cj");
    }


    /**
     * Only runs while ads are limited. Any previous banner is destroyed before a new one is
     * requested, and the loading placeholder is shown until the ad arrives.
     */
    public void loadLimitBanner() {
        if (AdManager.adLimit) {
            AppLogger.log(TAG, "loadLimitBanner");
            Analytics.get(this).logTrigger("触发_限制_横幅");
            if (limitBannerView != null) {
                limitBannerView.destroy();
                limitBannerView = null;
                nativeAdContainer.removeAllViews();
            }
            adContainer.setVisibility(View.VISIBLE);
            nativeLoadingView.setVisibility(View.VISIBLE);
            // The banner is built on the application context and not the activity.
            AdView adView = new AdView(NetSafeApp.getAppContext());
            adView.setAdUnitId(AdManager.getInstance().getLimitBannerId());
            adView.setAdSize(AdManager.getInstance().getAdaptiveBannerSize(this));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    NetSafeApp.adClicked = true;
                    NetSafeApp.bannerClicked = true;
                    Analytics.get(NetSafeApp.getAppContext()).trackEvent("M3_横幅_点击", "pmtfpv");
                }


                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppLogger.log(TAG, "loadLimitBanner onAdFailedToLoad");
                    // A failed banner is destroyed, and the loading placeholder stays visible.
                    adView.destroy();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Analytics.get(NetSafeApp.getAppContext()).trackEvent("M2_横幅_展示成功", "10358p");
                    if (!InstallPrefs.isMarked("9ewlto")) {
                        InstallPrefs.mark("9ewlto");
                        Analytics.get(NetSafeApp.getAppContext()).trackToken("9ewlto");
                    }
                    Analytics.get(NetSafeApp.getAppContext()).logEvent("展示_限制_横幅", "null", "null");
                }

                @Override
                public void onAdLoaded() {
                    AppLogger.log(TAG, "loadLimitBanner onAdLoaded");
                    super.onAdLoaded();
                    // A load that finishes after the activity is gone destroys its own view.
                    // Otherwise the new view replaces and destroys any older banner before being
                    // attached.
                    if (isDestroyed()) {
                        adView.destroy();
                        return;
                    }
                    if (limitBannerView != null) limitBannerView.destroy();
                    limitBannerView = adView;
                    showLimitBanner();
                }

            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Moves the loaded banner into the container. It is detached from any earlier parent first,
     * because a view can have only one parent.
     */
    private void showLimitBanner() {
        AppLogger.log(TAG, "showLimitBanner");
        if (AdManager.adLimit) {
            adContainer.setVisibility(View.VISIBLE);
            nativeLoadingView.setVisibility(View.GONE);
            if (limitBannerView.getParent() != null) {
                ((ViewGroup) limitBannerView.getParent()).removeView(limitBannerView);
            }
            // Paid events from the banner report ad revenue under its ad unit id.
            limitBannerView.setOnPaidEventListener((adValue) -> {
                onLimitBannerPaid(adValue);
            });
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(limitBannerView);
        }
    }

    private void onLimitBannerPaid(AdValue value) {
        AdManager.getInstance().reportAdRevenue(value, limitBannerView.getAdUnitId(), "限制_横幅");
    }

    /**
     * Destroys the banner and hides both the placeholder and the container, so nothing stale stays
     * on screen.
     */
    private void destroyBanner() {
        AppLogger.log(TAG, "destroyBanner");
        if (limitBannerView != null) {
            limitBannerView.destroy();
            limitBannerView = null;
            nativeAdContainer.removeAllViews();
        }
        nativeLoadingView.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
    }

    private void bindDrawerButton() {
        findViewById(R.id.iv_toolbar_drawer).setOnClickListener(this);
    }

    /**
     * Observed on binder death. The service connection is disconnected, then reconnected with a
     * callback that ignores every event; state still reaches this screen through HomeViewModel.
     */
    private void bindShadowsocksService(Boolean bound) {

        NetSafeApp.connection.disconnect(HomeActivity.this);
        NetSafeApp.connection.connect(HomeActivity.this, new ShadowsocksConnection.Callback() {
            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onBinderDied() {

            }

            @Override
            public void onServiceConnected(@NonNull IShadowsocksService service) {

            }

            @Override
            public void stateChanged(@NonNull BaseService.State state, @Nullable String profileName, @Nullable String msg) {

            }

            @Override
            public void trafficUpdated(long txRate, @NonNull TrafficStats stats) {

            }

            @Override
            public void trafficPersisted(long connectTime) {

            }
        });
    }

    private void onServiceState(IShadowsocksService service) {
        BaseService.State state = VpnConnectionState.getState();
        try {
            // Turns the service's integer state into an enum by ordinal. On any failure, whether a
            // remote error or an out-of-range index, it keeps the last known state.
            state = BaseService.State.values()[service.getState()];
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onStateChanged(state, "");
    }

    /**
     * Only the state and the message part of the service update are used; the profile name is
     * ignored.
     */
    private void onTripleState(Triple<BaseService.State, String, String> ret) {
        onStateChanged(ret.getFirst(), ret.getThird());
    }

    private void onTrafficUpdate(Pair<Long, TrafficStats> pair) {
        // Speeds are not shown during a connect. The upload figure is written to two labels.
        if (connecting) return;
        TrafficStats stats = pair.getSecond();
        try {
            FormattedSpeed up = SpeedFormatter.format(stats.getTxRate());
            FormattedSpeed down = SpeedFormatter.format(stats.getRxRate());
            uploadText.setText(up.getText() + "/s");
            downloadText.setText(down.getText() + "/s");
            uploadSpeedText.setText(up.getText() + "/s");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void initViewModel() {
        // Observers are tied to this activity's lifecycle, so updates stop after destroy. Each
        // LiveData has its own handler here.
        HomeViewModel viewModel = new ViewModelProvider(HomeActivity.this).get(HomeViewModel.class);
        viewModel.getStateChanged().observe(HomeActivity.this, ret -> onTripleState(ret));
        viewModel.getTraffic().observe(HomeActivity.this, pair -> onTrafficUpdate(pair));
        viewModel.getTrafficPersisted().observe(HomeActivity.this, profile -> {
        });
        viewModel.getServiceConnected().observe(HomeActivity.this, state -> onServiceState(state));
        viewModel.getServiceDisconnected().observe(HomeActivity.this, disconnected -> onServiceDisconnected(disconnected));
        viewModel.getBinderDied().observe(HomeActivity.this, bound -> bindShadowsocksService(bound));
    }

    private void onStateChanged(BaseService.State state, @Nullable String msg) {
        if (reconnecting) {
            return;
        }
        // Stores the new state before switching, so methods called from the branches see it.
        vpnState = state;
        switch (state) {
            case Idle:
                resetToIdle();
                break;
            // While connecting, the clock and speed labels are blanked. The "is_action_connecting"
            // mark is also set.
            case Connecting:
                connecting = true;
                InstallPrefs.mark("is_action_connecting");
                resetConnectedTime();
                setConnectingFlag();
                resetSpeedText();
                break;
            // Connected defers the UI change to onConnectedDelayed. The "is_finish_connect_action"
            // mark stops onCreate from auto-connecting on later launches.
            case Connected:
                onConnectedDelayed();
                InstallPrefs.mark("is_finish_connect_action");
                break;
            case Stopping:
                connecting = true;
                resetConnectedTime();
                break;
            case Stopped:
                // A stop caused by failure or requested by the user ends at idle with no failover.
                if (connectFailed || NetSafeApp.stopRequested) {
                    resetToIdle();
                    resetSpeedText();
                    break;
                }
                if (currentProfile != null && currentServer != null) {
                    Analytics.get(this).logEvent("V连接成功",
                            ChannelUtils.getRegionName(currentProfile.getHost()),
                            "失败:" + msg);
                    // Otherwise the current host is marked failed, and the returned index decides
                    // the outcome. For example, with three profiles an index of 1 tries the group
                    // again, while an index of 3 means none are left and the card resets.
                    int index = VpnConnectionState.markHostFailed(currentProfile.getHost());
                    if (index < currentServer.profiles.size()) {
                        connectVpn(currentServer, false);

                    } else {
                        resetToIdle();
                        resetSpeedText();
                    }
                } else {
                    resetToIdle();
                    resetSpeedText();
                }
                break;
            default:
                break;
        }
    }

    private void setConnectingFlag() {
        connecting = true;

    }

    /**
     * Any hot start clears the hot-start flag. With ads limited, the session clock is started and
     * synced but no prompt is shown.
     */
    private void showHotRewardDialog() {
        NetSafeApp.hotStart = false;
        if (AdManager.adLimit) {
            if (!SessionTimer.getInstance().isStarted())
                NetSafeApp.getInstance().startSession();
            syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
            return;
        }
        dismissDialogs();
        // A new prompt replaces any existing one. It is shown, and the clock started, only while
        // resumed.
        hotRewardDialog = new PromptDialog(HomeActivity.this, R.style.Custom_dialog);
        hotRewardDialog.withButtonListener(view -> onHotRewardClick(view)).build();
        if (resumed) {
            try {
                hotRewardDialog.show();
            } catch (Exception e) {

            }
            if (!SessionTimer.getInstance().isStarted())
                NetSafeApp.getInstance().startSession();
            syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
        }
    }

    /**
     * Works like showHotRewardDialog, but uses the confirm dialog and the given ad key.
     */
    private void showHotStartDialog(String pendingAction) {
        NetSafeApp.hotStart = false;
        if (AdManager.adLimit) {
            if (!SessionTimer.getInstance().isStarted())
                NetSafeApp.getInstance().startSession();
            syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
            return;
        }
        dismissDialogs();
        confirmDialog = new ConfirmDialog(HomeActivity.this, R.style.Custom_dialog);
        confirmDialog.withButtonListener(view -> onHotStartClick(pendingAction, view)).build();
        if (resumed) {
            try {
                confirmDialog.show();
            } catch (Exception e) {

            }
            if (!SessionTimer.getInstance().isStarted())
                NetSafeApp.getInstance().startSession();
            syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
        }
    }

    /**
     * Tapping the prompt shows a cached interstitial under "热启动App_插页". With no ad cached, the tap
     * is only logged.
     */
    private void onHotRewardClick(View view) {
        hotRewardDialog = null;
        Analytics.get(this).logTrigger("触发_热启动App_插页");
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "热启动App_插页", "存在广告资源");
            delayAdAction("热启动App_插页");
        } else {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "热启动App_插页", "不存在广告资源");
        }
    }

    private void onHotStartClick(String pendingAction, View view) {
        confirmDialog = null;
        Analytics.get(this).logTrigger("触发_热启动App_插页");
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "热启动App_插页", "存在广告资源");
            delayAdAction(pendingAction);
        } else {
            Analytics.get(HomeActivity.this).logEvent("广告展示触发", "热启动App_插页", "不存在广告资源");
        }
    }

    /**
     * Dismisses the hot-start and reward prompts only when they are showing and their window is
     * still attached. Each field is cleared once its dialog is dismissed.
     */
    private void dismissDialogs() {
        if (confirmDialog != null && confirmDialog.isShowing() && confirmDialog.getWindow() != null &&
                confirmDialog.getWindow().getDecorView() != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (hotRewardDialog != null && hotRewardDialog.isShowing() && hotRewardDialog.getWindow() != null &&
                hotRewardDialog.getWindow().getDecorView() != null) {
            hotRewardDialog.dismiss();
            hotRewardDialog = null;
        }
    }

    /**
     * Final step into the connected state. It clears the failure and busy flags, marks the
     * connected transition as done, shows the tool area, and shows the reward entry only when ads
     * are not limited.
     */
    private void showConnectedState(boolean showAd) {
        networkCheckFailed = false;
        connecting = false;
        rewardAdShown = true;
        updateConnectUi(true);
        toolView.setVisibility(View.VISIBLE);
        if (AdManager.adLimit) {
            rewardLayout.setVisibility(View.GONE);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);
        }
        if (currentServer != null) {
            currentServer = null;
        }
        boolean hasAd = AdManager.getInstance().hasInterstitialAd(null);
        // The launch ad is offered only when the caller asks for it, the post-connect wait is
        // still armed and ads are not limited. Both outcomes start a new session and sync the
        // clock; with no ad cached, the hot-reward screen is opened directly.
        if (showAd && awaitingReward && !AdManager.adLimit) {
            Analytics.get(this).logTrigger("触发_v启动成功_插页");
            if (hasAd) {
                Analytics.get(this).logEvent("广告展示触发", "v启动成功_插页", "存在广告资源");
                Analytics.get(this).trackEvent("M1_V启动插页_加载成功", "41dw32");
                awaitingReward = false;
                delayAdAction("v启动成功_插页");
                NetSafeApp.getInstance().startSession();
                syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
            } else {
                awaitingReward = false;
                pendingAction = "";
                NetSafeApp.getInstance().startSession();
                syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
                showHotRewardIntent();
                Analytics.get(this).logEvent("广告展示触发", "v启动成功_插页", "不存在广告资源");
            }
        } else {
            if (!SessionTimer.getInstance().isStarted())
                NetSafeApp.getInstance().startSession();
            syncTimer(AppInitializer.getTime() - SessionTimer.getInstance().getElapsed());
        }
        // The "auto" group is shown as it is. Any other choice is looked up from the last server
        // host stored in MMKV.
        ServerGroup server = ChannelUtils.getCurrentGroup();
        if (server != null && "auto".equals(server.name)) {
            showServer(server);
        } else {
            showServer(ChannelUtils.findGroupByHost(MMKVStore.INSTANCE.getLastServerHost()));
        }
    }

    /**
     * Opens the ads-user or regular hot-reward screen, but only while resumed and still connected.
     */
    private void showHotRewardIntent() {
        if (resumed && VpnConnectionState.getState() == BaseService.State.Connected) {
            if (InstallRefManager.getInstance().isFromAds())
                ActivityNavigator.start(HomeActivity.this, new Intent(HomeActivity.this, HotRewardAdsActivityDialog.class));
            else {
                ActivityNavigator.start(HomeActivity.this, new Intent(HomeActivity.this, HotRewardActivityDialog.class));
            }
        }
    }

    private void showSelectSource() {
        selectSourceLayout.setVisibility(View.VISIBLE);
    }

    private void scheduleSlowRotate() {
        startSlowRotate();
    }

    /**
     * Fast spin for connecting: one full turn every second, repeated until stopped.
     */
    private void startRotateAnimation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(bgConnect, "rotation", 0f, -360f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    /**
     * Slow spin for connected: one turn every 5 seconds.
     */
    private void startSlowRotate() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(bgConnect, "rotation", 0f, -360f);
            rotateAnimator.setDuration(5000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    /**
     * Asks for VPN consent when needed. Otherwise it connects the current group, where reconnect
     * true restarts a running connection and false stops it. It does nothing when no group is
     * selected.
     */
    private void startVpn(boolean reconnect) {
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            ServerGroup serverGroup = ChannelUtils.getCurrentGroup();
            if (serverGroup != null) {
                connectVpn(serverGroup, reconnect);
            }
        } else {
            vpnPermissionLauncher.launch(null);
        }
    }

    private void onVpnPermissionResult(Boolean refused) {
        // StartService reports true when the VPN permission was not granted
        if (refused) {
            // A refusal brings up the guide dialog after 500 ms. A grant cancels the old progress
            // timer and starts the VPN.
            MainHandler.get().postDelayed(() -> showGuideDialog(), 500);
            Analytics.get(this).logEvent("V服务授权", "失败",
                    "null");
        } else {
            Analytics.get(this).logEvent("V服务授权", "成功",
                    "null");
            Analytics.get(NetSafeApp.getAppContext()).trackEvent("M1_添加VPN配置_成功", "d6v6vs");
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            startVpn(false);
        }
    }

    /**
     * Shows the loading dialog built in initViews.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null)
            try {
                loadingDialog.show();
            } catch (Exception e) {

            }
    }

    /**
     * Closes the loading dialog through close().
     */
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.close();
    }

    /**
     * The guide is built once and shown only while resumed. Its Start button relaunches the
     * consent request.
     */
    private void showGuideDialog() {
        if (guideDialog == null) {
            guideDialog = new GuideDialog(HomeActivity.this, R.style.Custom_dialog);
            guideDialog.withStartListener(view -> onGuideStartClick(view))
                    .build();
        }
        try {
            if (resumed) {
                guideDialog.show();
                Analytics.get(this).logEvent("首页",
                        "引导弹窗",
                        "展示");
            }
        } catch (Exception e) {

        }
    }

    private void onGuideStartClick(View view) {
        Analytics.get(this).logEvent("首页",
                "引导弹窗",
                "点击Start");
        vpnPermissionLauncher.launch(null);
    }

    /**
     * The region list is refused while a connect is running, checking both the service state and
     * the busy flag.
     */
    private void openRegions() {
        if (vpnState == BaseService.State.Connecting || connecting) {
            ToastHelper.showShort(R.string.vpn_is_connecting_warning_str);
            return;
        }
        RegionsActivity.start(HomeActivity.this);
        Analytics.get(this).logEvent("VPN主页",
                "点击选择线路",
                "null");

    }

    /**
     * Shows the interstitial for the key 200 ms later.
     */
    private void delayAdAction(String pendingAction) {
        MainHandler.get().postDelayed(() -> showAdForAction(pendingAction), 200);
    }

    /**
     * Ignored while a rewarded ad is already showing.
     */
    private void showRewardAdForType(String pendingAction) {
        if (rewardAdShowing) return;
        AdManager.getInstance().showRewardAd(HomeActivity.this, pendingAction, rewardListener);
    }

    /**
     * The key is stored only when the VPN is connected and the screen is resumed. If the screen is
     * paused, the key is cleared so no stale flow runs later.
     */
    private void showAdForAction(String pendingAction) {
        if (vpnState != BaseService.State.Connected) {
            return;
        }
        this.pendingAction = pendingAction;
        if (resumed) {
            AdManager.getInstance().showInterstitialAd(HomeActivity.this, pendingAction, adListener);
        } else {
            this.pendingAction = "";
        }
    }

    /**
     * Passes the reward type as extra_reward_type to the ads-user or regular success screen. It
     * does nothing if the screen is paused.
     */
    private void showRewardSuccess(int rewardType) {
        if (resumed) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_reward_type", rewardType);
            Intent intent;
            if (InstallRefManager.getInstance().isFromAds()) {
                intent = new Intent(HomeActivity.this, RewardSuccessAdsActivityDialog.class);
            } else {
                intent = new Intent(HomeActivity.this, RewardSuccessActivityDialog.class);
            }
            intent.putExtras(bundle);
            ActivityNavigator.start(this, intent);

        }
    }

    /**
     * Built on each call; shown only while resumed. Start connects as the main button would.
     */
    private void showWelcomeBack() {
        welcomeDialog = new PromptDialog(this, R.style.Custom_dialog);
        welcomeDialog.withTitle(getString(R.string.welcome_back))
                .withContent(getString(R.string.welcome_back_content))
                .withButtonText(getString(R.string.start)).withButtonListener(view -> onWelcomeStartClick(view)).build();
        if (resumed) {
            try {
                welcomeDialog.show();
            } catch (Exception e) {
            }
        }
    }

    private void onWelcomeStartClick(View view) {
        startVpn(false);
    }

    /**
     * 初始化RecyclerView抽屉
     */
    private void initDrawer(boolean hasNotifyPermission) {
        // The adapter is created once. Its item list depends on whether notifications are enabled,
        // which refreshDrawerList updates later.
        drawerLayout = findViewById(R.id.dl_drawer_main);
        if (drawerAdapter == null) {
            drawerAdapter = new DrawerAdapter();
            List<Integer> list = DrawerMenu.updateNotifyItem(hasNotifyPermission);
            drawerAdapter.setItems(list);
            drawerAdapter.setListener(type -> {
                MainNavigator.onDrawerItemClick(type, HomeActivity.this, drawerLayout);
                // The rate item leaves the drawer open; every other item closes it.
                if (type != DrawerMenu.ITEM_RATE) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            });
            try {
                RecyclerView recyclerView = findViewById(R.id.rl_drawer_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setAdapter(drawerAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServerSelected(ServerGroup serverGroup, Profile profile) {
        if (serverGroup == null) {
            return;
        }
        // Marking connectFailed makes the Stopped state that follows go straight to idle. The UI
        // cleanup runs 500 ms later.
        if (profile == null) {
            // no usable profile in the group: stop and reset the UI
            networkCheckFailed = false;
            connectFailed = true;
            MainHandler.get().removeCallbacks(connectSuccessTask);
            MainHandler.get().removeCallbacks(connectFallbackTask);
            MainHandler.get().removeCallbacks(rewardDialogTask);
            AppInitializer.clearTime();
            VpnConnectionState.reset();
            VpnConnectionState.stop();
            MainHandler.get().postDelayed(() -> onDisconnectedCleanup(), 500);
        } else {
            // For "auto" the group is kept as it is. Otherwise the group is looked up from the
            // profile's host.
            if ("auto".equals(serverGroup.name)) {
                currentServer = serverGroup;
            } else {
                currentServer = ChannelUtils.findGroupByHost(profile.getHost());
            }
            currentProfile = profile;
            showServer(currentServer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeServer(ChangeServerEvent event) {
        if (connecting) {
            return;
        }
        serverChanging = true;
        AppInitializer.setRewarded(HomeActivity.this, false);
        AppInitializer.setTime(AppInitializer.DEFAULT_TIME);
        NetSafeApp.getInstance().resetSession();
        resetToIdle();
        MainHandler.get()
                .postDelayed(() -> onServerChanged(event), 800);
    }

    private void onServerChanged(ChangeServerEvent event) {
        ServerGroup serverGroup = event.getServerGroup();
        // Logs the chosen name. For "auto" it logs the region of the first profile, when there is
        // one.
        if (!serverGroup.name.equals("auto")) {
            Analytics.get(this).logEvent("VPN主页",
                    "选择线路",
                    serverGroup.name);
        } else {
            ArrayList<Profile> ps = serverGroup.profiles;
            if (ps != null && ps.size() > 0) {
                Analytics.get(this).logEvent("VPN主页",
                        "选择线路",
                        ChannelUtils.getRegionName(serverGroup.profiles.get(0).getHost()));
            }
        }
        Intent intent = VpnService.prepare(HomeActivity.this);
        if (intent == null) {
            resetConnectedTime();
            showServer(serverGroup);
            // A named group is looked up again by name before connecting; "auto" is used as it is.
            // Without VPN consent the guide dialog is shown instead.
            connectVpn(!serverGroup.name.equals("auto")
                    ? ChannelUtils.getGroupByName(serverGroup.name) : serverGroup, true);
        } else {
            showGuideDialog();
        }
        serverChanging = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hotRewardEvent(HotRewardEvent event) {
        pendingAction = "获取四小时_弹窗_激励";
        Analytics.get(this).logEvent("触发_" + pendingAction, "null", "null");
        if (AdManager.getInstance().isRewardAdReady()) {
            showRewardAdForType(pendingAction);
        } else {
            showLoadingDialog();
            AdManager.getInstance().loadRewardAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopConnect(StopConnectEvent event) {
        resetToIdle();
        resetSpeedText();
        stopRotateAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reconnectEvent(ReconnectEvent event) {
        progressValue = 0;
        connecting = true;
        reconnecting = true;

    }

    /**
     * Puts the zero-speed text into all three speed labels.
     */
    private void resetSpeedText() {
        uploadText.setText(getResources().getString(R.string.main_speed_info, "0KB"));
        downloadText.setText(getResources().getString(R.string.main_speed_info, "0KB"));
        uploadSpeedText.setText(getResources().getString(R.string.main_speed_info, "0KB"));
    }

    /**
     * Raises the busy flag before updateConnectUi, which picks the connecting look from it. It
     * then starts the progress and fast spin, which both skip if already running.
     */
    private void startConnectingUi() {
        connecting = true;
        updateConnectUi(false);//设置连接中的ui
        startProgressTimer();//启动进度动画
        startRotateAnimation();//启动背景旋转动画
    }

    /**
     * Counts from 0 to 99 in 160 ms steps on a background Timer, so the bar fills in about 16 s
     * (100 × 160 ms), the same length as the post-connect wait. The UI is updated on the main
     * thread.
     */
    private void startProgressTimer() {
        if (progressTimer != null) return;
        progressValue = 0;
        progressTimer = new Timer();
        connectProgressText.setText(progressValue + "%");
        connectProgressBar.setProgress(0);
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressValue++;
                AsyncRunner.runOnUiThread(() -> updateProgress());
            }

            private void updateProgress() {
                // At 100 the timer cancels itself and the bar stays at 99%.
                if (progressValue > 99) {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                } else {
                    connectProgressText.setText(progressValue + "%");
                    connectProgressBar.setProgress(progressValue);
                }
            }
        }, 0, 160);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rewardSuccess(RewardEvent event) {
        if (event.isSuccess()) {
            Analytics.get(this).logTrigger("触发_点击确定_插页");
            MainHandler.get().postDelayed(() -> onRewardConfirmed(), 500);
        }
    }

    private void onRewardConfirmed() {
        delayAdAction("点击确定_插页");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDialogEvent(CloseDialogEvent event) {
        if (event.getType() == 1) {
            MainHandler.get().postDelayed(() -> closeRewardDialog(), 500);
        }
    }

    /**
     * A cached interstitial is shown at once. Otherwise one is loaded behind the loading dialog,
     * and adListener.onAdLoaded shows it when it arrives.
     */
    private void closeRewardDialog() {
        pendingAction = "关闭奖励弹窗_插页";
        if (AdManager.getInstance().hasInterstitialAd(null)) {
            delayAdAction("关闭奖励弹窗_插页");
        } else {
            showLoadingDialog();
            AdManager.getInstance().loadInterstitialAds(adListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadUIEvent(RefreshEvent event) {
        updateConnectUi(true);
    }

    private void runHttpsCheck() {
        if (currentProfile != null && !TextUtils.isEmpty(currentProfile.getHost())) {
            Analytics.get(this).logEvent("V网络状态检查_开始",
                    ChannelUtils.getRegionName(currentProfile.getHost())
                            + ":" + currentProfile.getHost(),
                    NetInfoUtil.getNetworkInfo());
        }
        // Runs the HTTPS probe through the tunnel and passes its code to handleNetworkCheckResult.
        HttpsTester.Companion.test(this, result -> onHttpsTestResult(result));
    }

    public Unit onHttpsTestResult(Integer result) {
        handleNetworkCheckResult(result);
        return null;
    }

    private void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Notification actions take priority. Action 0 restarts a connected VPN, and actions 1 and
        // 3 start a disconnected one. Launch sources are not checked after a notification action.
        int notifyAction = intent.getIntExtra("notify_key", -1);
        if (notifyAction != -1) {
            if (notifyAction == 0) {
                if (vpnState == BaseService.State.Connected) {
                    startVpn(true);
                }
            } else if (notifyAction == 1 || notifyAction == 3) {
                if (vpnState != BaseService.State.Connected) {
                    startVpn(false);
                }
            }
            return;
        }
        // Launch source 1001 opens the region list, with an interstitial first for connected users
        // from ads. 3001 resets the card, and 3002 restarts a connected VPN after a proxy setting
        // change.
        int launchSrc = intent.getIntExtra("home_activity_launch_src", -1);
        if (launchSrc == 1001) {
            Analytics.get(this).logTrigger("触发_v停止_插页");
            if (InstallRefManager.getInstance().isFromAds() &&
                    AdManager.getInstance().hasInterstitialAd(null) &&
                    vpnState == BaseService.State.Connected) {
                pendingAction = "进入节点页_插页";
                AdManager.getInstance().showInterstitialAd(HomeActivity.this, pendingAction, adListener);
            } else {
                openRegions();
            }
        } else if (launchSrc == 3001) {
            resetConnectedTime();
            resetToIdle();
        } else if (launchSrc == 3002) {
            if (vpnState == BaseService.State.Connected) {
                ToastHelper.showShort(R.string.app_proxy_setting_changed_and_restart_vpn_txt);
                ServerGroup server = ChannelUtils.getCurrentGroup();
                if (server != null) {
                    connectVpn(server, true);
                }
            } else {
                ToastHelper.showShort(R.string.app_proxy_setting_changed_txt);
            }
        }
    }


}
