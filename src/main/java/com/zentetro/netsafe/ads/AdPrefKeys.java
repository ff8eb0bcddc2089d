package com.zentetro.netsafe.ads;

/**
 * Keys of the "AD_CONFIG" preference store that AdManager reads and writes.
 */
public class AdPrefKeys {
    /** The last parsed ad config, in AdConfig's Gson form. */
    public static final String AD_CONFIG = "ad_config";
}
