/*
 * Adapts a Kotlin one-argument function to CheckNetworkActivity: each invoke casts its argument to
 * Integer, passes it to onTestFinished and returns null.
 */
package com.zentetro.netsafe.activity;

import kotlin.jvm.functions.Function1;

public final class CheckNetworkActivityCallback implements Function1 {
    public CheckNetworkActivityCallback(CheckNetworkActivity activity) {
        this.activity = activity;
    }


    public final CheckNetworkActivity activity;

    @Override
    public final Object invoke(Object o) {
        activity.onTestFinished((Integer) o);
        return null;
    }
}
