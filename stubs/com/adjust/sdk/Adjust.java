/* Stand-in for the Adjust SDK (not served by Maven Central): records the ad revenue it is given in the log (tag "Adjust"); sends nothing. */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "ad revenue " + adRevenue.revenue + " " + adRevenue.currency
                + " source=" + adRevenue.source + " unit=" + adRevenue.adRevenueUnit);
    }
}
