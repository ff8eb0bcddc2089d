package com.zentetro.netsafe.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.event.bus.RewardEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the time that was added: extra_reward_type 2 is an hour, 3 half an hour. OK posts
 * RewardEvent(true) (HomeActivity then shows the next interstitial); close posts RewardEvent(false).
 */
public class RewardSuccessActivityDialog extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_success);
        int type = getIntent().getIntExtra("extra_reward_type", 2);
        ((TextView) findViewById(R.id.tv_reward_success_time))
                .setText(type == 3 ? R.string.reward_added_half_hour : R.string.reward_added_hour);
        findViewById(R.id.tv_reward_success_ok).setOnClickListener(v -> {
            EventBus.getDefault().post(new RewardEvent(true));
            finish();
        });
        findViewById(R.id.ib_reward_success_close).setOnClickListener(v -> {
            EventBus.getDefault().post(new RewardEvent(false));
            finish();
        });
    }
}
