/* Stand-in for the Adjust SDK (not served by Maven Central): the ad revenue to record. */
package com.adjust.sdk;

public class AdjustAdRevenue {
    final String source;
    String adRevenueUnit;
    Double revenue;
    String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
