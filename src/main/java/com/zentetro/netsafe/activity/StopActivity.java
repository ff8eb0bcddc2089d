/*
 * Shows a summary after the VPN disconnects: the current server group name, plus session time,
 * ping and upload and download speeds taken from VpnConnectionState. On creation it marks the
 * screen as shown, both in VpnConnectionState and in an app-wide flag, and posts a
 * StopConnectEvent on the default EventBus. Try again posts a ReconnectEvent and closes, while
 * back just closes.
 */
package com.zentetro.netsafe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.VpnConnectionState;
import com.zentetro.netsafe.base.base.FormattedSpeed;
import com.zentetro.netsafe.event.bus.ReconnectEvent;
import com.zentetro.netsafe.event.bus.StopConnectEvent;
import com.zentetro.netsafe.common.regions.server.bean.ServerGroup;
import com.zentetro.netsafe.common.ui.CommonActivity;
import com.zentetro.netsafe.core.util.SpeedFormatter;
import com.zentetro.netsafe.regions.ChannelUtils;

import org.greenrobot.eventbus.EventBus;

public class StopActivity extends CommonActivity {


    private TextView tryAgainText;
    private TextView timeText;
    private TextView uploadSpeedText;
    private TextView downloadSpeedText;
    private TextView pingText;
    private TextView downloadSpeedUnitText;
    private TextView uploadSpeedUnitText;

    //region
    private TextView regionText;
    private ImageView regionIcon;
    //endregion

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);

        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);

        regionText = findViewById(R.id.card_tv_region);
        regionIcon = findViewById(R.id.iv_region);
        tryAgainText = findViewById(R.id.tv_try_again);
        timeText = findViewById(R.id.card_tv_time);
        uploadSpeedText = findViewById(R.id.tv_upload_speed);
        downloadSpeedText = findViewById(R.id.tv_download_speed);
        pingText = findViewById(R.id.tv_ping);
        uploadSpeedUnitText = findViewById(R.id.tv_upload_speed_unit);
        downloadSpeedUnitText = findViewById(R.id.tv_download_speed_unit);
        showRegion();
        showResult();

        tryAgainText.setOnClickListener(this::onTryAgainClick);

        VpnConnectionState.markStopShown();

        EventBus.getDefault().post(new StopConnectEvent());

        // 标识 断开连接页  已经展示过
        NetSafeApp.stopScreenShown = true;

    }

    private void showRegion() {
        // Any throwable from the group lookup is printed and ignored, and a null group is skipped.
        // In both cases the region text keeps its layout value.
        try {
            ServerGroup serverGroup = ChannelUtils.getCurrentGroup();
            if (serverGroup != null){
                regionText.setText(serverGroup.name);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTryAgainClick(View view) {
        // Posts ReconnectEvent on the default bus, then closes this screen.
        EventBus.getDefault().post(new ReconnectEvent());
        finish();
    }

    private void showResult() {
        // Zero downloaded bytes skip the whole summary, which leaves the layout defaults in place
        // and the stats uncleared.
        if (VpnConnectionState.getDownloadBytes() == 0){
            return;
        }
        FormattedSpeed downloadSpeed = SpeedFormatter.format(VpnConnectionState.getDownloadBytes());
        FormattedSpeed uploadSpeed = SpeedFormatter.format(VpnConnectionState.getUploadBytes());

        timeText.setText(VpnConnectionState.getTimeText());
        pingText.setText(String.valueOf(VpnConnectionState.getPingMs()));
        uploadSpeedText.setText(uploadSpeed.getValue());
        downloadSpeedText.setText(downloadSpeed.getValue());
        uploadSpeedUnitText.setText(uploadSpeed.getUnit() + "/s");
        downloadSpeedUnitText.setText(downloadSpeed.getUnit() + "/s");

        // The stats are cleared only after every value has been copied into the views.
        VpnConnectionState.clearStats();
    }
}
