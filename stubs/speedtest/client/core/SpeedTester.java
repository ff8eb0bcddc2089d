/* Stand-in for the speed-test client library (not served by any registry): a working replacement
 * that downloads the URL over HTTP (OkHttp), then uploads as many bytes back to it with a POST,
 * timing the real bytes, and reports progress to the listener from its own thread. The system
 * property netsafe.speedtest_url, when set, replaces the URL given to start. */
package speedtest.client.core;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class SpeedTester {

    /** Callbacks run on the tester's thread. failures counts the failed attempts so far. */
    public interface SpeedTestListener {
        void onDownloadProgress(int failures, @NonNull ProgressionModel progress);

        void onUploadProgress(int failures, @NonNull ProgressionModel progress);

        void onProgressChanged(int failures, @NonNull ProgressionModel progress);
    }

    private static final int CHUNK = 8192;
    private static final long REPORT_EVERY_MS = 100;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private SpeedTestListener listener;
    private volatile boolean stopped;
    private volatile Call call;

    private int failures;
    private BigDecimal downloadSpeed = BigDecimal.ZERO;
    private BigDecimal uploadSpeed = BigDecimal.ZERO;
    private int downloadProgress;
    private int uploadProgress;

    public SpeedTester(Context context) {
    }

    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    /**
     * Runs download then upload on a new thread. A phase that fails is tried again up to retries
     * times; after that it counts as done with what it measured.
     */
    public void start(String url, int retries) {
        String override = System.getProperty("netsafe.speedtest_url");
        String target = override != null && !override.isEmpty() ? override : url;
        new Thread(() -> run(target, retries), "SpeedTester").start();
    }

    /** Cancels the request in flight and ends the run; nothing more is reported. */
    public void stop() {
        stopped = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void run(String url, int retries) {
        long downloaded = 0;
        for (int attempt = 0; attempt <= retries && !stopped; attempt++) {
            try {
                downloaded = download(url);
                break;
            } catch (IOException e) {
                failures++;
            }
        }
        downloadProgress = 100;
        report(true);
        for (int attempt = 0; attempt <= retries && !stopped; attempt++) {
            try {
                upload(url, downloaded);
                break;
            } catch (IOException e) {
                failures++;
            }
        }
        uploadProgress = 100;
        report(false);
    }

    /**
     * Reads the whole body. The speed is the average over the phase (bytes over the time from the
     * request to the last byte), set when it ends: samples taken part way would count bytes that
     * only sat in buffers. Reading counts for 96 % at most, so the screen reveals the figure only
     * once it is there.
     */
    private long download(String url) throws IOException {
        long start = System.nanoTime();
        long lastReport = System.nanoTime() / 1_000_000;
        long bytes = 0;
        try (Response response = (call = client.newCall(new Request.Builder().url(url).build())).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes += n;
                if (total > 0) {
                    downloadProgress = (int) Math.min(96, bytes * 96 / total);
                }
                long now = System.nanoTime() / 1_000_000;
                if (now - lastReport >= REPORT_EVERY_MS) {
                    lastReport = now;
                    report(true);
                }
            }
        }
        downloadSpeed = speed(bytes, System.nanoTime() - start);
        return bytes;
    }

    /**
     * Posts size bytes. The speed counts until the server has answered, since bytes written only
     * reach the socket's buffer; like the download it is set when the phase ends.
     */
    private void upload(String url, long size) throws IOException {
        long start = System.nanoTime();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return size;
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                byte[] buffer = new byte[CHUNK];
                long written = 0;
                long lastReport = System.nanoTime() / 1_000_000;
                while (written < size) {
                    int n = (int) Math.min(CHUNK, size - written);
                    sink.write(buffer, 0, n);
                    written += n;
                    // Writing counts for 80 % at most, so the run never looks finished (overall
                    // above 90) before the server's answer gives the upload speed.
                    uploadProgress = (int) (written * 80 / size);
                    long now = System.nanoTime() / 1_000_000;
                    if (now - lastReport >= REPORT_EVERY_MS) {
                        lastReport = now;
                        report(false);
                    }
                }
            }
        };
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = (call = client.newCall(request)).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            uploadSpeed = speed(size, System.nanoTime() - start);
        }
    }

    /** Bytes per second, from bytes moved in elapsedNanos. */
    private static BigDecimal speed(long bytes, long elapsedNanos) {
        return BigDecimal.valueOf(bytes).multiply(BigDecimal.valueOf(1_000_000_000L))
                .divide(BigDecimal.valueOf(Math.max(elapsedNanos, 1)), 2, RoundingMode.HALF_UP);
    }

    private void report(boolean downloadPhase) {
        if (listener == null || stopped) {
            return;
        }
        ProgressionModel model = new ProgressionModel(downloadSpeed, uploadSpeed,
                downloadProgress, uploadProgress);
        if (downloadPhase) {
            listener.onDownloadProgress(failures, model);
        } else {
            listener.onUploadProgress(failures, model);
        }
        listener.onProgressChanged(failures, model);
    }
}
