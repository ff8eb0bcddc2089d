package com.zentetro.netsafe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentetro.netsafe.activity.StopActivity;
import com.zentetro.netsafe.constants.AppConstants;
import com.zentetro.netsafe.dialog.PromptDialog;
import com.zentetro.netsafe.drawer.AppsActivity;
import com.zentetro.netsafe.drawer.DrawerMenu;
import com.zentetro.netsafe.notification.NotificationHelper;

/**
 * Where the home screen goes: the session summary, the drawer items and the start-up hooks.
 */
public class MainNavigator {

    /** True while HomeActivity is paused. */
    public static boolean homePaused;

    private static int entryId;

    /** Opens the session summary, once per session (StopActivity marks itself shown). */
    public static void onDisconnected(HomeActivity activity) {
        if (!VpnConnectionState.isStopShown()) {
            activity.startActivity(new Intent(activity, StopActivity.class));
        }
    }

    /** Called before the region screen opens; the screen itself asks for a fresh list. */
    public static void onOpenRegions() {
    }

    /** The version code the home screen was entered with. */
    public static void setEntryId(int id) {
        entryId = id;
    }

    /** Never skipped: HomeActivity asks for the VPN permission whenever it lacks it. */
    public static boolean skipAutoPermission() {
        return false;
    }

    /** The user is in the app now, so the reminder or timer notification has done its job. */
    public static void onHomeStart(HomeActivity activity) {
        NotificationHelper.cancel();
    }

    public static void onDrawerItemClick(int type, HomeActivity activity, DrawerLayout drawerLayout) {
        String pkg = activity.getPackageName();
        String storeLink = "https://play.google.com/store/apps/details?id=" + pkg;
        switch (type) {
            case DrawerMenu.ITEM_NOTIFY:
                Intent settings;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                } else {
                    settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
                }
                start(activity, settings);
                break;
            case DrawerMenu.ITEM_APPS_USING_VPN:
                activity.startActivity(new Intent(activity, AppsActivity.class));
                break;
            case DrawerMenu.ITEM_FEEDBACK:
                start(activity, new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, AppConstants.versionName)));
                break;
            case DrawerMenu.ITEM_RATE:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException e) {
                    start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                }
                break;
            case DrawerMenu.ITEM_SHARE:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, storeLink));
                start(activity, Intent.createChooser(send, activity.getString(R.string.drawer_share)));
                break;
            case DrawerMenu.ITEM_FAQ:
                showPrompt(activity, activity.getString(R.string.drawer_faq), activity.getString(R.string.faq_content));
                break;
            case DrawerMenu.ITEM_ABOUT:
                showPrompt(activity, activity.getString(R.string.drawer_about),
                        activity.getString(R.string.about_content, AppConstants.versionName));
                break;
            default:
                break;
        }
    }

    private static void showPrompt(HomeActivity activity, String title, String content) {
        new PromptDialog(activity, R.style.Custom_dialog)
                .withTitle(title)
                .withContent(content)
                .withButtonText(activity.getString(R.string.drawer_ok))
                .build()
                .show();
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no mail, store or settings app on this device
        }
    }
}
