/*
 * Stand-in for shadowsocks' ShadowsocksConnection (the binding to the VPN service, not served by any
 * registry): connect registers the callback with Core, which reports the service to it on the main
 * looper; disconnect unregisters it.
 */
package com.github.shadowsocks.aidl;

import android.app.Activity;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

public class ShadowsocksConnection {

    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long txRate, TrafficStats stats);

        void trafficPersisted(long connectTime);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    private Callback callback;

    public void connect(Activity activity, Callback callback) {
        disconnect(activity);
        this.callback = callback;
        Core.INSTANCE.addCallback(callback);
    }

    public void disconnect(Activity activity) {
        if (callback != null) {
            Core.INSTANCE.removeCallback(callback);
            callback = null;
        }
    }
}
