/* Stand-in for shadowsocks' MMKV-backed preference store (not served by any registry): keeps, for this process, the host of the last profile the VPN service started. */
package com.github.shadowsocks.preference;

public final class MMKVStore {
    public static final MMKVStore INSTANCE = new MMKVStore();

    private volatile String lastServerHost;

    private MMKVStore() {
    }

    public String getLastServerHost() {
        return lastServerHost;
    }

    public void setLastServerHost(String host) {
        lastServerHost = host;
    }
}
