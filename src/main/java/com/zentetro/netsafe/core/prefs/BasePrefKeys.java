package com.zentetro.netsafe.core.prefs;

/**
 * Base of the preference key holders.
 */
public class BasePrefKeys {
    public static final String keyPrefix = "sp_key_shared_";
}
