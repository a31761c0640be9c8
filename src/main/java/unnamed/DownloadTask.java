package unnamed;

import java.io.File;

/**
 * One file download: where it goes, how much of it is there and what the server said of it.
 */
public class DownloadTask {

    public static class ResponseInfo {
        public String etag;
    }

    public final File file;
    /**
     * Bytes on disk so far; a 200 response resets it to 0 before writing.
     */
    public long downloadedBytes;
    /** -1 while the size is not known. */
    public long totalBytes = -1;
    public final ResponseInfo responseInfo = new ResponseInfo();
    private final String url;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public boolean isFinished() {
        // An unknown total (-1) is never finished; a total of 0 with nothing downloaded is.
        return totalBytes >= 0 && downloadedBytes >= totalBytes;
    }

    public String getUrl() {
        return url;
    }
}
