/*
 * Singleton that downloads three JSON resources over OkHttp: ad config, block config and a server
 * list. Public entry points hand each download to AsyncRunner, and OkHttp then runs the response
 * callbacks on its own threads. Ad config text is kept in a field for getAdConfigJson, and block
 * config goes to InstallRefManager. A downloaded server list is saved to ServerListCache; when a
 * download is skipped, overlapped or out of retries, the cached JSON is sent to
 * ServerEventDispatcher. requestServerList chooses the URL by install age and uses the requesting
 * flag and retryCount to guard and retry downloads.
 */
package com.zentetro.netsafe.network;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.zentetro.netsafe.analytics.event.Analytics;
import com.zentetro.netsafe.app.server.list.event.ServerEventDispatcher;
import com.zentetro.netsafe.NetSafeApp;
import com.zentetro.netsafe.common.tool.AppInitializer;
import com.zentetro.netsafe.common.tool.TimeFormatter;
import com.zentetro.netsafe.common.tool.installref.InstallRefManager;
import com.zentetro.netsafe.core.util.AppLogger;
import com.zentetro.netsafe.core.util.AsyncRunner;
import com.zentetro.netsafe.core.util.MainHandler;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHelper {

    public static final String TAG = "HttpHelper";

    /**
     * The fallback is decoded from Base64 and suffixed with "/release"; a value taken from the
     * system property is used as is, without that suffix.
     */
    public static final String BASE_URL;

    static {
        // Built once at class load. All four endpoint constants below derive from it, so changing
        // it moves them together.
        // The system property netsafe.base_url, when set, points runs and tests at this machine.
        BASE_URL = System.getProperty("netsafe.base_url") != null ? System.getProperty("netsafe.base_url") : new String(Base64.decode("aHR0cHM6Ly9uZXQtc2FmZS5zZ3AxLmRpZ2l0YWxvY2VhbnNwYWNlcy5jb20=", Base64.DEFAULT)) + "/release";
    }

    public static final String AD_CONFIG_URL = BASE_URL + "/ad_config.json";
    public static final String SERVER_LIST_URL = BASE_URL + "/server_list.json";
    public static final String DEFAULT_SERVER_LIST_URL = BASE_URL + "/default_server_list.json";
    public static final String BLOCK_CONFIG_URL = BASE_URL + "/block_config.json";

    /**
     * One client is shared by every request, with 60 s connect, write and read timeouts set in the
     * constructor.
     */
    private final OkHttpClient httpClient;
    /**
     * Null until the first successful ad config download; it is set on an OkHttp thread just
     * before callback.onSuccess runs.
     */
    private String adConfigJson;
    /**
     * Set by requestServerList before each download is scheduled; downloadServerList reads it when
     * it builds the request.
     */
    private String serverListUrl;

    /**
     * Counts consecutive failed server list downloads and is reset to 0 on success.
     */
    private int retryCount = 0;
    /**
     * True from the moment a download is scheduled until its callback runs. It is volatile so that
     * writes from callback threads are seen by requestServerList.
     */
    private volatile boolean requesting = false;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return HttpHelper.SingletonHolder.INSTANCE;
    }

    private HttpHelper() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * On success, stores the body text in adConfigJson before calling onSuccess, so the field is
     * ready inside the callback. On an error status or missing body, closes the response and calls
     * onFailure. Network errors call onFailure with no retry.
     */
    private void downloadAdConfig(HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(AD_CONFIG_URL);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // ResponseBody.string() reads the whole body and closes it, so this path needs
                    // no separate close.
                    adConfigJson = response.body().string();
                    callback.onSuccess();
                } else {
                    response.close();
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * On success, saves the body to ServerListCache and resets retryCount. Each failure logs an
     * analytics event, increments retryCount and, while the count is at most 3, calls
     * requestServerList again with the same forceRefresh. For example, failures bringing the count
     * to 1, 2 and 3 each trigger a retry; the fourth failure makes it 4 and posts the cached list
     * instead.
     */
    private void downloadServerList(boolean forceRefresh) {
        Request.Builder builder = new Request.Builder().url(serverListUrl);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Analytics.getInstance(NetSafeApp.getContext()).logEvent("\u83b7\u53d6\u7f51\u7edc\u914d\u7f6e", "\u5931\u8d25", "null");
                // Must be cleared before the retry; otherwise requestServerList would see a
                // download in progress and only send the cached list.
                requesting = false;
                retryCount++;
                // retry up to three times, then fall back to the cached list
                if (retryCount <= 3) {
                    requestServerList(forceRefresh);
                } else {
                    // Posting to the main handler delivers the listener call on the main thread
                    // rather than on OkHttp's callback thread.
                    MainHandler.getHandler().post(() -> {
                        ServerEventDispatcher.getInstance().notifyServerList(ServerListCache.getServerListJson());
                    });
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                requesting = false;
                if (response.isSuccessful() && response.body() != null) {
                    retryCount = 0;
                    ServerListCache.saveServerList(Objects.requireNonNull(response.body()).string()) ;
                    Analytics.getInstance(NetSafeApp.getContext()).logEvent("\u83b7\u53d6\u7f51\u7edc\u914d\u7f6e",  "\u6210\u529f", "null");
                } else {
                    response.close();
                    Analytics.getInstance(NetSafeApp.getContext()).logEvent("\u83b7\u53d6\u7f51\u7edc\u914d\u7f6e", "\u5931\u8d25", "null");
                    retryCount++;
                    if (retryCount <= 3) {
                        requestServerList(forceRefresh);
                    } else {
                        MainHandler.getHandler().post(() -> {
                            ServerEventDispatcher.getInstance().notifyServerList(ServerListCache.getServerListJson());
                        });
                    }
                }
            }
        });
    }


    /**
     * Hands a successful body to InstallRefManager.setBlockConfig. Network failures and error
     * statuses are dropped, with no retry and no callback.
     */
    private void downloadBlockConfig() {
        Request.Builder builder = new Request.Builder().url(BLOCK_CONFIG_URL);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    InstallRefManager.getInstance().setBlockConfig(Objects.requireNonNull(response.body()).string());
                } else {
                    response.close();
                }
            }
        });
    }


    /**
     * Runs downloadBlockConfig through AsyncRunner rather than on the caller's thread.
     */
    private void scheduleBlockConfigDownload() {
        AsyncRunner.getInstance().when(this::downloadBlockConfig);
    }

    public String getAdConfigJson() {
        return adConfigJson;
    }

    /**
     * Starts the block config download and a forced server list request. The two run
     * independently, with no ordering between them.
     */
    public void refreshAll() {
        scheduleBlockConfigDownload();
        requestServerList(true);
    }

    /**
     * The callback fires later on an OkHttp thread; read getAdConfigJson inside onSuccess.
     */
    public void fetchAdConfig(HttpCallback callback) {
        AsyncRunner.getInstance().when(() -> downloadAdConfig(callback));
    }

    /**
     * Synchronized so that checking and setting requesting happen as one step across threads. It
     * picks the URL first: 4 days since install uses SERVER_LIST_URL, and 5 or more uses
     * DEFAULT_SERVER_LIST_URL. If a download is in flight, it sends the current cache and returns.
     * Otherwise it downloads when shouldRefresh() or forceRefresh is true, and in any other case
     * sends the cached list at once on the calling thread.
     */
    public synchronized void requestServerList(boolean forceRefresh) {
        // from the fifth day after install on, the default server list is used
        int installDay = TimeFormatter.daysSince(AppInitializer.getInstallTime());
        if (installDay >= 5) {
            serverListUrl = DEFAULT_SERVER_LIST_URL;
        } else {
            serverListUrl = SERVER_LIST_URL;
        }
        AppLogger.log(TAG, "mUrl:" + serverListUrl);
        if (requesting) {
            ServerEventDispatcher.getInstance().notifyServerList(ServerListCache.getServerListJson());
            return;
        }

        if (ServerListCache.shouldRefresh() || forceRefresh) {
            // Set before scheduling, so a second call that arrives before the download starts sees
            // it and does not schedule another.
            requesting = true;
            AsyncRunner.getInstance().when(() -> downloadServerList(forceRefresh));
        } else {
            ServerEventDispatcher.getInstance().notifyServerList(ServerListCache.getServerListJson());
        }
    }
}
