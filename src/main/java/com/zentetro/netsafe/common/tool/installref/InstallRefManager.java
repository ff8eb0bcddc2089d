package com.zentetro.netsafe.common.tool.installref;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.constants.HomeSpKeys;

/**
 * The install referrer from Google Play (read once through the installreferrer library and kept
 * in preferences) and the block config that can overrule it.
 * <p>
 * Block config JSON: {"blocked":["utm_source=partner_x"]}: a referrer containing one of these
 * pieces counts as not attributed.
 */
public class InstallRefManager {

    private static final String BLOCK_CONFIG_KEY = "block_config";
    private static final InstallRefManager INSTANCE = new InstallRefManager();

    private static class BlockConfig {
        String[] blocked;
    }

    public static InstallRefManager getInstance() {
        return INSTANCE;
    }

    private InstallRefManager() {
        if (TextUtils.isEmpty(getReferrer())) {
            readReferrer(NetSafeApp.getContext());
        }
    }

    private static SharedPreferences prefs() {
        return NetSafeApp.getContext().getSharedPreferences("install_ref", Context.MODE_PRIVATE);
    }

    private String getReferrer() {
        return prefs().getString(HomeSpKeys.installReferrerInfoKey, "");
    }

    /**
     * Asks Play for the referrer again (the first read happens when this manager is created).
     */
    public void openReferrer(Activity activity) {
        readReferrer(activity.getApplicationContext());
    }

    private void readReferrer(Context context) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    try {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            String referrer = client.getInstallReferrer().getInstallReferrer();
                            prefs().edit().putString(HomeSpKeys.installReferrerInfoKey, referrer).apply();
                        }
                    } catch (Exception ignored) {
                    } finally {
                        client.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception ignored) {
            // no Play store on this device: the install stays organic
        }
    }

    /** Stores the downloaded block config; unreadable JSON keeps the previous one. */
    public void setBlockConfig(String json) {
        try {
            if (new Gson().fromJson(json, BlockConfig.class) != null) {
                prefs().edit().putString(BLOCK_CONFIG_KEY, json).apply();
            }
        } catch (JsonParseException ignored) {
        }
    }

    /** A referrer was read and the block config does not name it. */
    public boolean isRefValid() {
        String referrer = getReferrer();
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }
        try {
            BlockConfig config = new Gson().fromJson(prefs().getString(BLOCK_CONFIG_KEY, ""), BlockConfig.class);
            if (config != null && config.blocked != null) {
                for (String piece : config.blocked) {
                    if (!TextUtils.isEmpty(piece) && referrer.contains(piece)) {
                        return false;
                    }
                }
            }
        } catch (JsonParseException ignored) {
        }
        return true;
    }

    /** A valid referrer other than Play's organic one. */
    public boolean isNonOrganic() {
        return isRefValid() && !getReferrer().contains("utm_medium=organic");
    }

    /** A non-organic install that came through an ad click (Google Ads sets gclid). */
    public boolean isFromAds() {
        return isNonOrganic() && getReferrer().contains("gclid");
    }
}
