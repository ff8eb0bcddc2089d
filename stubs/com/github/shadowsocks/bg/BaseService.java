/* Stand-in for shadowsocks' BaseService (the VPN service, not served by any registry): only its State enum. */
package com.github.shadowsocks.bg;

public final class BaseService {

    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped;

        /** True while the service runs or is coming up, so it can be stopped. */
        public boolean getCanStop() {
            return this == Connecting || this == Connected;
        }
    }
}
