package com.zentetro.netsafe.vpnstate;

import com.zentetro.netsafe.core.util.NetworkChecker;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

public class VpnStateChecker {

    /**
     * True only when Core.INSTANCE.getState() is not BaseService.State.Connected and NetworkChecker reports a
     * network available.
     */
    public static boolean isDisconnectedAndAllowed() {
        boolean vpnDisconnected = Core.INSTANCE.getState() != BaseService.State.Connected;
        return vpnDisconnected && NetworkChecker.isAvailable();
    }
}
