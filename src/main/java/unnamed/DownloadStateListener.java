package unnamed;

/**
 * Told on the main thread when a download has ended.
 */
public interface DownloadStateListener {

    /**
     * success is false for a status other than 200 or 206, or any exception.
     */
    void onDownloadEnd(DownloadTask task, boolean success);
}
