/*
 * Runs a speed test over the active VPN connection and shows download, upload and ping results on
 * one screen. The start button starts a run, which it only does while the VPN state is Connected,
 * and it also stops a running test. startSpeedTest creates a SpeedTester whose listener keeps the
 * highest download and upload speeds in downloadTotal and uploadTotal and drives the progress UI.
 * A run ends in one of three ways: overall progress passes 90, the 40-second timeoutTask fires, or
 * the user stops it. The first two reveal the results, while a user stop resets the screen. While
 * testing is true, back navigation does nothing, and leaving may first show an interstitial ad
 * when the VPN is connected.
 */
package com.zentetro.netsafe.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import speedtest.client.core.ProgressionModel;
import speedtest.client.core.SpeedTester;

import com.airbnb.lottie.LottieAnimationView;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.ads.AdCallback;
import com.zentetro.netsafe.ads.AdManager;
import com.zentetro.netsafe.base.base.FormattedSpeed;
import com.zentetro.netsafe.common.tool.installref.InstallRefManager;
import com.zentetro.netsafe.common.ui.CommonActivity;
import com.zentetro.netsafe.core.util.AsyncRunner;
import com.zentetro.netsafe.core.util.MainHandler;
import com.zentetro.netsafe.core.util.SpeedFormatter;
import com.zentetro.netsafe.core.util.ToastHelper;
import com.zentetro.netsafe.analytics.event.Analytics;
import com.github.shadowsocks.bg.BaseService;

import java.math.BigDecimal;

public class SpeedTestActivity extends CommonActivity {

    public static final String TAG = SpeedTestActivity.class.getSimpleName();

    private AppCompatButton startButton;

    private LottieAnimationView testAnimation;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView pingText;
    private LinearLayout downloadLayout;
    private LinearLayout uploadLayout;
    private LinearLayout pingLayout;

    private ImageView downloadProgress;
    private ImageView uploadProgress;
    private ImageView pingProgress;

    private TextView downloadSpeedUnitText;
    private TextView uploadSpeedUnitText;

    private ImageView testIcon;

    /**
     * Set when the user stops a run. The listener callbacks check it and drop any progress that
     * arrives afterwards. It is cleared only when a new run is started from the button.
     */
    private boolean stopped = false;
    /**
     * True from startSpeedTest until completion, timeout or a user stop. While true, back
     * navigation is ignored and the completion branch may run, which it does once because it
     * clears this flag.
     */
    private boolean testing = false;
    /** The run in progress; stopped when the user stops the test or the screen is destroyed. */
    private SpeedTester speedTester;

    /**
     * Highest upload and download speeds reported in the current run, kept with max() and reset to
     * zero at each start and reset. They are shown through longValue(), so a total of 12.7 is
     * passed to SpeedFormatter as 12.
     */
    private BigDecimal uploadTotal;
    private BigDecimal downloadTotal;

    /**
     * Spinner rotations for the three pending indicators. Each start method replaces its animator,
     * and each stop method ends it, doing nothing if none was started yet.
     */
    private ObjectAnimator downloadAnimator;
    private ObjectAnimator pingAnimator;
    private ObjectAnimator uploadAnimator;

    /**
     * Switches between two screen states. true shows the result rows with zeroed values and the
     * static icon, zeroes both totals and ends all spinners. false hides the rows and shows the
     * Lottie animation plus three spinning indicators for a run in progress.
     */
    private void updateTestState(boolean show) {
        if (show) {
            testAnimation.setVisibility(View.INVISIBLE);
            testIcon.setVisibility(View.VISIBLE);
            uploadTotal = new BigDecimal(0);
            downloadTotal = new BigDecimal(0);
            uploadLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            pingLayout.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
            pingProgress.setVisibility(View.GONE);
            FormattedSpeed downloadSpeed = SpeedFormatter.format(0L);
            FormattedSpeed uploadSpeed = SpeedFormatter.format(0L);
            downloadSpeedText.setText(downloadSpeed.getValue());
            uploadSpeedText.setText(uploadSpeed.getValue());
            downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");
            uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
            pingText.setText("0.0");
            stopPingAnimation();
            stopUploadAnimation();
            stopDownloadAnimation();
        } else {
            testAnimation.setVisibility(View.VISIBLE);
            testIcon.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            pingLayout.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            uploadProgress.setVisibility(View.VISIBLE);
            pingProgress.setVisibility(View.VISIBLE);
            startPingAnimation();
            startDownloadAnimation();
            startUploadAnimation();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        // The extra defaults to true, so opening the screen without it is logged as coming from
        // home.
        boolean isFromHome = getIntent().getBooleanExtra("extra_from_home", true);
        if (isFromHome){
            Analytics.getInstance(this).logEvent("speed_Test", "home", "null");
        } else {
            Analytics.getInstance(this).logEvent("speed_Test", "detail_page", "null");
        }

        initViews();
        downloadTotal = new BigDecimal(0);
        uploadTotal = new BigDecimal(0);

        // Preloads an interstitial when none is available, so one may be ready for the completion
        // ad or the exit ad.
        if (!AdManager.getInstance().hasInterstitialAd(null)){
            AdManager.getInstance().loadInterstitialAds(null);
        }
    }

    /**
     * Compares through doubleValue, and b wins ties. For example, max(3, 5) returns 5, and max(5,
     * 5) returns the second argument.
     */
    private BigDecimal max(BigDecimal a, BigDecimal b) {
        if (a.doubleValue() > b.doubleValue()) {
            return a;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while a run is active. super.onBackPressed is never called, so
        // leaving goes through finish() here or from the exit ad's callback.
        if (!testing) {
            // The exit ad is used only when the install referrer is valid, an interstitial is
            // loaded and the VPN is connected. In every other case the screen closes at once.
            if (InstallRefManager.getInstance().isRefValid() && AdManager.getInstance().hasInterstitialAd(null)){

                if (VpnConnectionState.getState() == BaseService.State.Connected){
                    showExitAd();
                    return;
                }
            }
            finish();
        }
    }

    /**
     * 退出测速页
     */
    private void showExitAd(){
        Analytics.getInstance(this).logEvent("触发_退出测速页_插页", "null", "null");
        // The screen is finished from the callback once the ad with this slot name reports closed,
        // not right after the ad is shown.
        AdManager.getInstance().showInterstitialAd(this, "退出测速页_插页", new AdCallback(){

            @Override
            public void onAdClosed(String slotName) {
                if ("退出测速页_插页".equals(slotName)){
                    SpeedTestActivity.this.finish();
                }
            }
        });
    }

    private void initViews() {
        startButton = findViewById(R.id.btn_start);
        testAnimation = findViewById(R.id.lav_test);
        downloadSpeedText = findViewById(R.id.tv_download_speed);
        uploadSpeedText = findViewById(R.id.tv_upload_speed);
        pingText = findViewById(R.id.tv_ping);
        downloadProgress = findViewById(R.id.pb_download);
        uploadProgress = findViewById(R.id.pb_upload);
        pingProgress = findViewById(R.id.pb_ping);
        testIcon = findViewById(R.id.iv_test);
        downloadLayout = findViewById(R.id.ll_download);
        uploadLayout = findViewById(R.id.ll_upload);
        pingLayout = findViewById(R.id.ll_ping);
        downloadSpeedUnitText = findViewById(R.id.tv_download_speed_unit);
        uploadSpeedUnitText = findViewById(R.id.tv_upload_speed_unit);
        // Progress is later set as overall percent divided by 100, so the animation runs over the
        // range 0 to 1.
        testAnimation.setMaxProgress(1.0f);
        FormattedSpeed downloadSpeed = SpeedFormatter.format(0L);
        FormattedSpeed uploadSpeed = SpeedFormatter.format(0L);
        downloadSpeedText.setText(downloadSpeed.getValue());
        uploadSpeedText.setText(uploadSpeed.getValue());
        downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");
        uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
        pingText.setText("0.0");
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        startButton.setOnClickListener(this::onStartClick);
    }

    /**
     * Applies the same rules as onBackPressed to the on-screen back button.
     */
    private void onBackClick(View view) {
        if (!testing) {
            if (InstallRefManager.getInstance().isRefValid() && AdManager.getInstance().hasInterstitialAd(null)){

                if (VpnConnectionState.getState() == BaseService.State.Connected){
                    showExitAd();
                    return;
                }
            }
            finish();
        }
    }

    private void stopUploadAnimation() {
        if (uploadAnimator != null) {
            uploadAnimator.end();
        }
    }

    /**
     * A selected button with the stop label stops the current run, and a selected button with any
     * other label closes the screen. An unselected button starts a run only while the VPN state is
     * Connected and otherwise shows a toast.
     */
    private void onStartClick(View view) {
        if (startButton.isSelected()) {
            if (startButton.getText().equals(getString(R.string.stop))) {
                // stopped is set before the tester is stopped, so listener callbacks that arrive
                // late are dropped. The pending timeout is cancelled too, so it cannot reveal
                // results over the reset screen.
                stopped = true;
                testing = false;
                MainHandler.getHandler().removeCallbacks(timeoutTask);
                speedTester.stop();
                startButton.setSelected(false);
                startButton.setText(R.string.start);
                updateTestState(true);
            } else {
                finish();
            }
        } else {
            if (VpnConnectionState.getState() == BaseService.State.Connected) {
                stopped = false;
                startButton.setSelected(true);
                startButton.setText(R.string.stop);
                updateTestState(false);
                startSpeedTest();
            } else {
                ToastHelper.show(R.string.connect_again);
            }
        }
    }

    /**
     * Spins the indicator one full turn every 500 ms and restarts forever until
     * stopDownloadAnimation ends it.
     */
    private void startDownloadAnimation() {
        downloadAnimator = ObjectAnimator.ofFloat(downloadProgress, "rotation", 0, 360);
        downloadAnimator.setDuration(500);
        downloadAnimator.setInterpolator(new AccelerateInterpolator());
        downloadAnimator.setRepeatMode(ValueAnimator.RESTART);
        downloadAnimator.setRepeatCount(ValueAnimator.INFINITE);
        downloadAnimator.start();
    }

    private void stopDownloadAnimation() {
        if (downloadAnimator != null) {
            downloadAnimator.end();
        }
    }

    /**
     * Spins the ping indicator the same way as the download spinner.
     */
    private void startPingAnimation() {
        pingAnimator = ObjectAnimator.ofFloat(pingProgress, "rotation", 0, 360);
        pingAnimator.setDuration(500);
        pingAnimator.setInterpolator(new AccelerateInterpolator());
        pingAnimator.setRepeatMode(ValueAnimator.RESTART);
        pingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pingAnimator.start();
    }

    private void stopPingAnimation() {
        if (pingAnimator != null) {
            pingAnimator.end();
        }
    }

    /**
     * Spins the upload indicator the same way as the download spinner.
     */
    private void startUploadAnimation() {
        uploadAnimator = ObjectAnimator.ofFloat(uploadProgress, "rotation", 0, 360);
        uploadAnimator.setDuration(500);
        uploadAnimator.setInterpolator(new AccelerateInterpolator());
        uploadAnimator.setRepeatMode(ValueAnimator.RESTART);
        uploadAnimator.setRepeatCount(ValueAnimator.INFINITE);
        uploadAnimator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speedTester != null) {
            speedTester.stop();
        }
    }

    /**
     * 开始测试
     */
    private void startSpeedTest() {
        // The totals are zeroed here as well as in updateTestState, so each run's maxima start
        // from zero.
        testing = true;
        downloadTotal = new BigDecimal(0);
        uploadTotal = new BigDecimal(0);
        testAnimation.setProgress(0.0f);
        speedTester = new SpeedTester(this);
        speedTester.setListener(new SpeedTester.SpeedTestListener() {

            @Override
            public void onDownloadProgress(int failures, @NonNull ProgressionModel progress) {
                if (stopped) {
                    return;
                }
                downloadTotal = max(downloadTotal, progress.getDownloadSpeed());
            }

            @Override
            public void onUploadProgress(int failures, @NonNull ProgressionModel progress) {
                if (stopped) {
                    return;
                }
                uploadTotal = max(uploadTotal, progress.getUploadSpeed());
            }

            @Override
            public void onProgressChanged(int failures, @NonNull ProgressionModel progress) {
                if (stopped) {
                    return;
                }
                // The views are updated inside the Runnable handed to AsyncRunner.execute. stopped
                // is checked only before it is handed off.
                AsyncRunner.execute(new Runnable() {

                    private void updateProgressUi(@NonNull ProgressionModel progress) {
                        // Above 96 percent download progress, the download row is revealed with
                        // the highest speed seen, and the GONE check makes this happen once.
                        // Because of the else-if, upload progress is only checked while download
                        // progress is 96 or below.
                        if (progress.getDownloadProgress() > 96) {
                            if (downloadLayout.getVisibility() == View.GONE) {
                                downloadProgress.setVisibility(View.GONE);
                                downloadLayout.setVisibility(View.VISIBLE);
                                FormattedSpeed downloadSpeed = SpeedFormatter.format(downloadTotal.longValue());
                                downloadSpeedText.setText(downloadSpeed.getValue());
                                downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");
                                stopDownloadAnimation();
                            }
                        } else if (progress.getUploadProgress() > 96) {
                            if (uploadLayout.getVisibility() == View.GONE) {
                                uploadProgress.setVisibility(View.GONE);
                                uploadLayout.setVisibility(View.VISIBLE);
                                FormattedSpeed uploadSpeed = SpeedFormatter.format(uploadTotal.longValue());
                                uploadSpeedText.setText(uploadSpeed.getValue());
                                uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
                                stopUploadAnimation();
                            }
                        }
                        // The animation only moves forward. With it at 0.4, an overall progress of
                        // 30 (0.3) is ignored, while 55 sets it to 0.55.
                        if (testAnimation.getProgress() < progress.getOverallProgress() / 100F) {
                            testAnimation.setProgress(progress.getOverallProgress() / 100F);
                        }

                        // Above 90 percent overall, the run counts as complete. The testing check
                        // lets this block run once per run: it reveals any rows still hidden,
                        // shows the ping, logs the finish, cancels the timeout and shows an
                        // interstitial if one is loaded.
                        if (progress.getOverallProgress() > 90) {
                            if (testing) {
                                if (uploadLayout.getVisibility() == View.GONE) {
                                    uploadProgress.setVisibility(View.GONE);
                                    uploadLayout.setVisibility(View.VISIBLE);
                                    FormattedSpeed uploadSpeed = SpeedFormatter.format(uploadTotal.longValue());
                                    uploadSpeedText.setText(uploadSpeed.getValue());
                                    uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
                                    stopUploadAnimation();
                                }
                                if (downloadLayout.getVisibility() == View.GONE) {
                                    downloadProgress.setVisibility(View.GONE);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                    FormattedSpeed downloadSpeed = SpeedFormatter.format(downloadTotal.longValue());
                                    downloadSpeedText.setText(downloadSpeed.getValue());
                                    downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");
                                    stopDownloadAnimation();
                                }
                                startButton.setText(R.string.try_again);
                                pingProgress.setVisibility(View.GONE);
                                pingLayout.setVisibility(View.VISIBLE);
                                // The ping value comes from VpnConnectionState rather than from
                                // the progress model.
                                pingText.setText(String.valueOf(VpnConnectionState.getPingMs()));
                                testing = false;
                                startButton.setSelected(false);
                                testAnimation.setVisibility(View.INVISIBLE);
                                testIcon.setVisibility(View.VISIBLE);
                                stopPingAnimation();

                                Analytics.getInstance(SpeedTestActivity.this).logEvent("speed_Test_finish", "null", "null");

                                // Cancelled here so the timeout cannot later overwrite the
                                // finished results.
                                MainHandler.getHandler().removeCallbacks(timeoutTask);
                                Analytics.getInstance(SpeedTestActivity.this).logEvent("触发_测速完成_插页", "null", "null");
                                if (AdManager.getInstance().hasInterstitialAd(null)){
                                    AdManager.getInstance().showInterstitialAd(SpeedTestActivity.this, "测速完成_插页", null);
                                }
                            }
                        }
                    }

                    @Override
                    public void run() {
                        updateProgressUi(progress);
                    }
                });
            }
        });
        // Uses a new tester on every run. Stopping the test stops its tester, so an earlier run
        // reports nothing more.
        speedTester.start("http://test-debit.free.fr/1024.rnd", 1);
        // Sets a 40-second limit for the run. timeoutTask is removed on completion, on a user stop
        // and in finish.
        MainHandler.getHandler().postDelayed(timeoutTask, 40000L);

        Analytics.getInstance(this).logEvent("speed_Test_start", "null", "null");
    }

    // Shows the collected results if the test has not finished in time
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reveals any rows that are still hidden, using the maxima collected so far, and ends
            // the run state. Unlike the completion branch, it resets the animation progress to 0
            // and logs nothing.
            if (uploadLayout.getVisibility() == View.GONE) {
                uploadProgress.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);
                FormattedSpeed uploadSpeed = SpeedFormatter.format(uploadTotal.longValue());
                uploadSpeedText.setText(uploadSpeed.getValue());
                uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
                stopUploadAnimation();
            }
            if (downloadLayout.getVisibility() == View.GONE) {
                downloadProgress.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                FormattedSpeed downloadSpeed = SpeedFormatter.format(downloadTotal.longValue());
                downloadSpeedText.setText(downloadSpeed.getValue());
                downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");
                stopDownloadAnimation();
            }
            startButton.setText(R.string.try_again);
            startButton.setSelected(false);
            pingProgress.setVisibility(View.GONE);
            pingLayout.setVisibility(View.VISIBLE);
            pingText.setText(String.valueOf(VpnConnectionState.getPingMs()));
            testAnimation.setProgress(0.0f);
            stopPingAnimation();
            // Because testing is cleared here, a later progress update above 90 skips the
            // completion branch.
            testing = false;
        }
    };

    @Override
    public void finish() {
        // Ad listeners and the pending timeout are cleared before closing, so neither calls back
        // into this screen after it finishes. The UI reset also ends the spinner animations.
        AdManager.getInstance().clearListeners();
        updateTestState(true);
        MainHandler.getHandler().removeCallbacks(timeoutTask);
        super.finish();
    }
}
