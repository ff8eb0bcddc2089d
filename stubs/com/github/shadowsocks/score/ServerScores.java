/* Stand-in for shadowsocks' server scoring (not served by any registry): a score per "host:port" from its last measured connect time; a faster connect scores higher, an unmeasured or unreachable server scores 0. */
package com.github.shadowsocks.score;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerScores {
    private static final Map<String, Long> connectMs = new ConcurrentHashMap<>();

    public static long getScore(String address) {
        Long ms = connectMs.get(address);
        return ms == null ? 0 : Math.max(1, 1000 - ms);
    }

    /** Records a connect time in ms; a negative value marks the server unreachable. */
    public static void record(String address, long ms) {
        if (ms < 0) {
            connectMs.remove(address);
        } else {
            connectMs.put(address, ms);
        }
    }
}
