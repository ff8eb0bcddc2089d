package com.zentetro.netsafe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.shadowsocks.net.HttpsTester;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.analytics.event.Analytics;
import com.zentetro.netsafe.common.ui.LoadingDialogFragment;
import com.zentetro.netsafe.common.ui.ToolbarCommonActivity;

/**
 * Checks that the network answers through the VPN (HttpsTester) and shows whether it is reachable,
 * with a loading dialog while the check runs and a button back.
 */
public class CheckNetworkActivity extends ToolbarCommonActivity {

    private TextView resultText;
    private LoadingDialogFragment loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_network);
        setTitle(getString(R.string.check_network_title));

        // Like the speed test, the flag only chooses the analytics label.
        boolean isFromHome = getIntent().getBooleanExtra("extra_from_home", true);
        Analytics.getInstance(this).logEvent("check_network", isFromHome ? "home" : "detail_page", "null");

        resultText = findViewById(R.id.tv_check_result);
        findViewById(R.id.btn_check_back).setOnClickListener(v -> finish());
        loading = LoadingDialogFragment.showLoading(this);
        HttpsTester.Companion.test(this, new CheckNetworkActivityCallback(this));
    }

    /** 0 means the probe answered; anything else means it did not. */
    void onTestFinished(Integer result) {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            boolean reachable = result != null && result == 0;
            Analytics.getInstance(this).logEvent("check_network_finish", reachable ? "reachable" : "unreachable", "null");
            // The result may come while the screen is in the background.
            loading.dismissAllowingStateLoss();
            resultText.setText(reachable ? R.string.check_network_reachable : R.string.check_network_unreachable);
            findViewById(R.id.btn_check_back).setVisibility(View.VISIBLE);
        });
    }
}
