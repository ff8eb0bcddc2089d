/*
 * Namespaces preference keys: defines a prefix constant for each feature area and joins a prefix
 * with a suffix into a full key, rejecting empty parts.
 */
package com.zentetro.netsafe.constants;

import android.text.TextUtils;

import java.security.InvalidParameterException;

import com.zentetro.netsafe.core.prefs.BasePrefKeys;

public class PrefKeyBuilder extends BasePrefKeys {
    public static final String fileKeyPrefix = "file_key_";
    /**
     * Resolves to "file_key_cloud_", nested under fileKeyPrefix.
     */
    public static final String cloudFileKeyPrefix = fileKeyPrefix + "cloud_";
    public static final String commonKeyPrefix = "sp_key_common_";
    public static final String coreKeyPrefix = "sp_key_core_";
    public static final String inviteKeyPrefix = "sp_key_invite_";
    public static final String installKeyPrefix = "sp_key_install_";
    public static final String authKeyPrefix = "sp_key_auth_";

       public static final String appKeyPrefix = "sp_key_app_";
    public static final String purchaseKeyPrefix = "sp_key_purchase_";
    public static final String timeKeyPrefix = "sp_key_time_";
    public static final String vipKeyPrefix = "sp_key_vip_";
    public static final String sharedKeyPrefix = BasePrefKeys.keyPrefix;


    /**
     * Returns prefix + suffix, e.g. ("sp_key_app_", "vip_time") gives "sp_key_app_vip_time".
     * Throws InvalidParameterException if either part is null or empty; inside a key class's
     * static initializer this surfaces as an ExceptionInInitializerError.
     */
    public static String buildKey(String prefix, String suffix) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            throw new InvalidParameterException();
        }
        return prefix + suffix;
    }
}
