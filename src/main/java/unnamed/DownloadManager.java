/*
 * Runs a file download and shows its progress in an ongoing status-bar notification. The
 * constructor creates a DownloadHandler and a DownloadProgressUpdater, both of which point back to
 * this object, and hands the handler to the FileDownloader. start() launches the download and
 * informs the optional callback. cancelDownload() stops the scheduled refreshes and removes the
 * notification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.qihoo360.launcher.theme.zc520536liu.R;

import java.io.File;

public class DownloadManager {

    public DownloadManager(Context context, String message, File destFile,
                           String url, String logTag, DownloadStateListener downloadListener, DownloadCallback downloadCallback) {
        progressUpdater = new DownloadProgressUpdater(this);
        handler = new DownloadHandler(this);
        this.context = context;
        callback = downloadCallback;
        downloader = new FileDownloader(context, destFile, url, logTag, handler,
                downloadListener);
        downloadTask = downloader.getTask();

        // The id is the package name's hash, so every download from this package shares one
        // notification slot. ThemesHandler cancels the notification by the same hash.
        notificationId = context.getPackageName().hashCode();
        notification = new Notification(android.R.drawable.stat_sys_download,
                message, System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.file_downloading);
        notification.contentView.setCharSequence(R.id.file_downloading_message,
                "setText", message);
        // An ongoing notification cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | notification.flags;
    }

    final void cancelDownload() {
        handler.removeCallbacks(progressUpdater);
        // DownloadProgressUpdater.run queues message 2 after each refresh. Removing that message
        // along with the updater itself drops any refresh that is already scheduled.
        handler.removeMessages(2);
        Utils.cancelNotification(context, notificationId);
    }

    public void start() {
        downloader.start();
        // The callback may be null, in which case the start goes unreported.
        if (callback != null)
            callback.onDownloadStart();
    }

    public void setContentActivity(Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
    }

    FileDownloader downloader;
    DownloadProgressUpdater progressUpdater;
    Handler handler;
    Notification notification;
    int notificationId;
    Context context;
    DownloadCallback callback;
    private DownloadTask downloadTask;
}
