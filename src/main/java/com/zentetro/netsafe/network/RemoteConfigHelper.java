/*
 * Singleton wrapping Firebase Remote Config: init sets in-app defaults and default settings, then
 * fetches and activates remote values. When a fetch succeeds, a non-empty server_mode_config
 * string is copied into AppInitializer. The registered listener's onComplete runs after each
 * completion, whether or not it succeeded. Call setCallback before the fetch finishes, or the
 * listener will not hear about it.
 */
package com.zentetro.netsafe.network;

import android.text.TextUtils;

import com.zentetro.netsafe.R;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {

    private static final String TAG = "RemoteConfigHelper";

    private static final String serverModeConfigKey = "server_mode_config";

    private String serverModeConfig;

    private FirebaseRemoteConfig firebaseConfig;

    /**
     * Holds a single listener, and a later setCallback replaces it; while it is null, completion
     * goes unreported.
     */
    private OnConfigFetchedListener callback;

    private static class SingletonHolder {
        private static final RemoteConfigHelper INSTANCE = new RemoteConfigHelper();
    }

    public static RemoteConfigHelper getInstance() {
        return RemoteConfigHelper.SingletonHolder.INSTANCE;
    }

    private RemoteConfigHelper() {
    }


    /**
     * A failed fetch reports completion without touching serverModeConfig, so the listener cannot
     * tell success from failure.
     */
    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            applyServerModeConfig();
        } else {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }


    private void applyServerModeConfig() {
        // Returns the activated value, falling back to remote_config_defaults or an empty string.
        // An empty result leaves AppInitializer unchanged.
        serverModeConfig = firebaseConfig.getString(serverModeConfigKey);
        if (!TextUtils.isEmpty(serverModeConfig)) {
            AppInitializer.setServerModeConfig(serverModeConfig);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void init() {
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new  FirebaseRemoteConfigSettings.Builder();
        // Built with no options, so Firebase's default fetch interval and timeout apply.
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();
        firebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseConfig.setConfigSettingsAsync(configSettings);
        firebaseConfig.fetchAndActivate()
                .addOnCompleteListener(this::onFetchComplete);
    }

    public void setCallback(OnConfigFetchedListener callback) {
        this.callback = callback;
    }

    public interface OnConfigFetchedListener {
        void onComplete();
    }

}
