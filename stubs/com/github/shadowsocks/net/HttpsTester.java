/*
 * Stand-in for shadowsocks' HttpsTester (not served by any registry): one real HTTP GET to the probe
 * URL (system property netsafe.https_probe_url, else DEFAULT_URL) on a background thread. The
 * callback gets 0 when the server answers and 1 when it does not, on the main looper.
 */
package com.github.shadowsocks.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HttpsTester {
    public static final String DEFAULT_URL = "https://www.gstatic.com/generate_204";
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void test(Context context, Function1<Integer, Unit> callback) {
            String url = System.getProperty("netsafe.https_probe_url", DEFAULT_URL);
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                int result = probe(url);
                main.post(() -> callback.invoke(result));
            }).start();
        }

        private static int probe(String url) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.getResponseCode();
                return 0;
            } catch (IOException e) {
                return 1;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
    }
}
