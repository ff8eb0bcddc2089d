/*
 * Posts and clears the app's notifications, all under the one NOTIFICATION_ID, so each new post
 * replaces the previous one. Each show method registers the same high-importance channel on
 * Android O and later, sets a priority, and builds a notification that opens HomeActivity. The
 * stop notice marks its intent with notify_key 3, showNotification uses the caller's from value,
 * and the five-minute notice adds no extra. The stop and five-minute methods cancel first, and the
 * five-minute method also records through AppInitializer that it was shown.
 */
package com.zentetro.netsafe.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zentetro.netsafe.HomeActivity;
import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.R;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.tool.BitmapUtils;

public class NotificationHelper {

    public static final String TAG = "NotifyManager";
    /**
     * A post with this id replaces whatever notification the helper showed last, and cancel
     * removes it.
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * Creating a channel again with an existing id does not make a duplicate, so every show call
     * can register it.
     */
    public static final String CHANNEL_ID = "NetSafe VPN Channel id";
    public static final String CHANNEL_NAME = "NetSafe VPN Channel";
    public static final String CHANNEL_DESCRIPTION = "this is NetSafe VPN Channel";

    /**
     * Used only by showNotification; it copies notifyId into the notify_key extra.
     */
    private static Intent buildIntent(Context context, int notifyId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("notify_key", notifyId);
        return intent;
    }

    /**
     * 清除通知
     */
    public static void cancel() {
        // Takes its context from NetSafeApp, so callers need no Context. A null manager makes this
        // a no-op.
        NotificationManager notificationManager = (NotificationManager) NetSafeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * show stop vpn service notification
     */
    public static void showStopNotification(Context context) {
        // Cancelling first removes the earlier notification before its replacement is posted under
        // the same id.
        cancel();
        // Everything below uses the application context instead of the context that was passed in.
        context = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // Channels exist only from API 26. Below that, the builder's channel id has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // getDrawable with a null theme needs API 21. If the helper returns null, the large icon
        // is simply left unset.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.mipmap.ic_launcher, null));
        if (null != bitmap) {
            builder.setLargeIcon(bitmap);
        }

        Intent intent = new Intent(context, HomeActivity.class);
        // This notice fixes notify_key at 3, while showNotification takes the value from its
        // caller through buildIntent.
        intent.putExtra("notify_key", 3);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code 0 and the
        // same target. FLAG_IMMUTABLE meets the API 31 rule that every PendingIntent declares its
        // mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,  intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The same intent serves as both tap action and full-screen intent. Ongoing blocks swipe
        // dismissal, while auto-cancel clears the notice when it is tapped.
        builder.setSmallIcon(R.mipmap.ic_notify)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_stop_title))
                .setContentText(context.getString(R.string.notification_stop_content))
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setOngoing(true)
                .setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void showFiveMinLeftNotification() {
        cancel();
        // The flag is recorded before anything is posted.
        AppInitializer.setFiveMinLeftNotified(true);
        Context context = NetSafeApp.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The bitmap is made here but applied only after the builder chain; a null result leaves
        // no large icon.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.mipmap.ic_launcher, null));

        Intent intent = new Intent(context, HomeActivity.class);
        // REORDER_TO_FRONT brings an existing HomeActivity to the front instead of stacking a new
        // one. NEW_TASK allows the start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,  intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // There is no notify_key extra and no auto-cancel, so this ongoing notice stays until
        // cancel runs or another post uses the same id.
        builder.setSmallIcon(R.mipmap.ic_notify)
                .setContentTitle(context.getString(R.string.notification_five_min_left_title))
                .setContentText(context.getString(R.string.notification_five_min_left_content))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setFullScreenIntent(pendingIntent, true);

        if (null != bitmap) {
            builder.setLargeIcon(bitmap);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * titleId and contentId are string resource ids, and from goes into notify_key through
     * buildIntent. Unlike the other two methods, this one does not cancel first, and it skips
     * posting when the manager is null.
     */
    public static void showNotification(Context context, int titleId, int contentId, int from) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Uses the launcher icon as the small icon, where the other two notices use ic_notify.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(contentId))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(true);

        // The PendingIntent is attached after the chain; this order is fine because nothing is
        // built until build() is called.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,  buildIntent(context, from), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        if (null != notificationManager) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
