/* Stand-in for the Google Mobile Ads SDK (not served by Maven Central): told the value of each shown ad. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
