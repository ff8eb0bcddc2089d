/*
 * Holds the downloaded ad config as Gson fills it. Gson sets private fields by name, so each JSON
 * key must match a field name. AdManager reads the values through the getters.
 */
package com.zentetro.netsafe.ads;

/**
 * The downloaded ad config, read by Gson: each JSON field has the name of the getter that reads
 * it, e.g. {"adLimit":false,"interId":["id1","id2"],"organicInterId":"id3"}. A missing id is null,
 * and AdManager then uses its string resource.
 */
public class AdConfig {
    /**
     * A missing key leaves the Java default, false.
     */
    private boolean adLimit;
    private String rewardFourHour;
    private String organicRewardId;
    private String nativeExit;
    private String nativeConnectOn;
    private String nativeConnectOff;
    private String nativeReward;
    private String nativeRewardSuccess;
    private String checkNetworkNativeId;
    private String nativeHotStart;
    private String speedTestNativeId;
    /**
     * These two fields are JSON arrays of ids. A missing key gives null, not an empty array, so a
     * reader must check for null before taking the length.
     */
    private String[] interId;
    /**
     * A single id, unlike the interId array.
     */
    private String organicInterId;
    private String limitBannerId;
    private String[] appOpenId;

    public boolean isAdLimit() {
        return adLimit;
    }

    public String getRewardFourHour() {
        return rewardFourHour;
    }

    public String getOrganicRewardId() {
        return organicRewardId;
    }

    public String getNativeExit() {
        return nativeExit;
    }

    public String getNativeConnectOn() {
        return nativeConnectOn;
    }

    public String getNativeConnectOff() {
        return nativeConnectOff;
    }

    public String getNativeReward() {
        return nativeReward;
    }

    public String getNativeRewardSuccess() {
        return nativeRewardSuccess;
    }

    public String getCheckNetworkNativeId() {
        return checkNetworkNativeId;
    }

    public String getNativeHotStart() {
        return nativeHotStart;
    }

    public String getSpeedTestNativeId() {
        return speedTestNativeId;
    }

    public String[] getInterId() {
        return interId;
    }

    public String getOrganicInterId() {
        return organicInterId;
    }

    public String getLimitBannerId() {
        return limitBannerId;
    }

    public String[] getAppOpenId() {
        return appOpenId;
    }
}
