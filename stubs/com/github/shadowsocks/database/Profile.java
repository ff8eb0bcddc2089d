/* Stand-in for shadowsocks' Profile entity (not served by any registry): one server as the server list JSON gives it. */
package com.github.shadowsocks.database;

public class Profile {
    public String host;
    public int remotePort;
    public String password;
    public String method;

    public String getHost() {
        return host;
    }

    /** "host:port". */
    public String getFormattedAddress() {
        return host + ":" + remotePort;
    }
}
