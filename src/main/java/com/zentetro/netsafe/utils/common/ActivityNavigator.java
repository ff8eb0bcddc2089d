/*
 * Hands the given intent to the activity's own startActivity, adding no flags or checks.
 */
package com.zentetro.netsafe.utils.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens from an activity.
 */
public class ActivityNavigator {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
