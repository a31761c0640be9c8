/*
 * Fetches one URL into a file on a new thread and continues a partial file when the server answers
 * 206. start posts message 2 before the thread runs. run ends by posting 3 on success or 4 on
 * failure, with the DownloadTask as obj. The byte counts in the task are written by the download
 * thread and read by getProgress.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a file on its own thread, resuming a partial one, and reports through the handler:
 * message 2 starts the progress ticks, 3 or 4 ends the download.
 */
public class FileDownloader implements Runnable {

    public FileDownloader(Context context, File destFile, String url, String logTag,
                          Handler handler, DownloadStateListener listener) {
        this.context = context;
        this.logTag = logTag;
        this.handler = handler;
        this.listener = listener;
        task = new DownloadTask(url, destFile);
    }

    public DownloadTask getTask() {
        return task;
    }

    public void start() {
        // Posted before the thread starts, so the progress ticks begin even if the download ends
        // at once.
        handler.sendEmptyMessage(2);
        new Thread(this, logTag).start();
    }

    /** @return 0 to 100. */
    public int getProgress() {
        // Example: 300 of 1200 bytes gives 25. An unknown or zero total gives 0. The
        // multiplication comes first and in long, so small fractions are not lost.
        return task.totalBytes <= 0 ? 0 : (int) (task.downloadedBytes * 100 / task.totalBytes);
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            // Runtime exceptions are caught as well, so the handler gets an end message in every
            // case.
            success = download();
        } catch (Exception e) {
            Log.e(logTag, "Download of " + task.getUrl() + " failed.", e);
        }
        handler.sendMessage(Utils.obtainMessage(handler, success ? 3 : 4, null, task));
    }

    private boolean download() throws IOException {
        task.file.getParentFile().mkdirs();
        HttpGet request = requestBuilder.buildRequest(context, task);
        if (request == null) {
            // A null request means the builder found nothing left to fetch, and that counts as
            // success.
            return true;
        }
        HttpResponse response = Utils.createHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
            return false;
        }
        // 206 continues the partial file; a 200 carries the whole file again.
        boolean append = status == HttpStatus.SC_PARTIAL_CONTENT;
        if (!append) {
            // A 200 overwrites the file from the start, so the count restarts at zero to match it.
            task.downloadedBytes = 0;
        }
        Header etag = response.getFirstHeader("ETag");
        if (etag != null) {
            task.responseInfo.etag = etag.getValue();
        }
        long length = response.getEntity().getContentLength();
        // The total is the bytes already present plus the body length. Example: 4000 bytes present
        // and a 206 with Content-Length 6000 give 10000. An unknown length leaves -1, and
        // getProgress then stays at 0.
        task.totalBytes = length < 0 ? -1 : task.downloadedBytes + length;

        InputStream in = Utils.getResponseStream(response);
        // The append flag follows the status: a 206 keeps the partial bytes, while a 200 truncates
        // the file.
        OutputStream out = new FileOutputStream(task.file, append);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // The counter grows after each write, so progress follows what has reached the
                // stream.
                task.downloadedBytes += count;
            }
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
        return true;
    }

    final DownloadStateListener listener;
    private final Context context;
    private final String logTag;
    private final Handler handler;
    private final DownloadTask task;
    private final RequestBuilder requestBuilder = new ResumeDownloadRequest();
}
