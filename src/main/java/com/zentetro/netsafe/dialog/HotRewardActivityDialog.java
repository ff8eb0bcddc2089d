package com.zentetro.netsafe.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.event.bus.CloseDialogEvent;
import com.zentetro.netsafe.event.bus.HotRewardEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Offers free time after connecting. Get posts HotRewardEvent (HomeActivity shows the rewarded
 * ad); close posts CloseDialogEvent type 1 (HomeActivity shows an interstitial).
 */
public class HotRewardActivityDialog extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_reward);
        findViewById(R.id.tv_hot_reward_get).setOnClickListener(v -> {
            EventBus.getDefault().post(new HotRewardEvent());
            finish();
        });
        findViewById(R.id.ib_hot_reward_close).setOnClickListener(v -> {
            EventBus.getDefault().post(new CloseDialogEvent(1));
            finish();
        });
    }
}
