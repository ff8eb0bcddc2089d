/* Stand-in for the speed-test client library (not served by any registry): one immutable snapshot
 * of a run. Speeds are bytes per second averaged over a finished phase (0 until it ends); progress
 * is in percent (0-100). */
package speedtest.client.core;

import java.math.BigDecimal;

public class ProgressionModel {

    private final BigDecimal downloadSpeed;
    private final BigDecimal uploadSpeed;
    private final int downloadProgress;
    private final int uploadProgress;

    public ProgressionModel(BigDecimal downloadSpeed, BigDecimal uploadSpeed,
                            int downloadProgress, int uploadProgress) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.downloadProgress = downloadProgress;
        this.uploadProgress = uploadProgress;
    }

    public BigDecimal getDownloadSpeed() {
        return downloadSpeed;
    }

    public BigDecimal getUploadSpeed() {
        return uploadSpeed;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    /** Download and upload weigh half each. */
    public int getOverallProgress() {
        return (downloadProgress + uploadProgress) / 2;
    }
}
