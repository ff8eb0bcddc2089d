/*
 * On each broadcast while the device is online, posts the notify_24 notification if a day has
 * passed since the stored timestamp, then saves the current time. The stored time therefore limits
 * the post to once per day.
 */
package com.zentetro.netsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.config.TimeKeys;
import com.zentetro.netsafe.constants.PrefKeyBuilder;
import com.zentetro.netsafe.core.storage.SpStore;
import com.zentetro.netsafe.core.util.NetUtils;
import com.zentetro.netsafe.core.util.TimeUtils;
import com.zentetro.netsafe.notification.NotificationHelper;

public class TimeBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = TimeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Offline broadcasts return early and leave the stored timestamp unchanged.
        if (!NetUtils.isConnected(context)) {
            return;
        }
        // A missing value reads as 0L.
        long timeMs = SpStore.getLong(PrefKeyBuilder.buildKey(PrefKeyBuilder.timeKeyPrefix, TimeKeys.keySuffix), 0L);
        long day = TimeUtils.daysSince(timeMs);
        if (day < 1) {
            return;
        }
        NotificationHelper.showNotification(context, R.string.notify_24_title, R.string.notify_24_value, 1);
        // Storing the current time restarts the wait, so the next post waits until daysSince
        // reaches 1 again.
        SpStore.putLong(PrefKeyBuilder.buildKey(PrefKeyBuilder.timeKeyPrefix, TimeKeys.keySuffix), System.currentTimeMillis());
    }
}
