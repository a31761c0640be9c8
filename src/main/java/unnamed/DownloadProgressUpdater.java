package unnamed;

import com.qihoo360.launcher.theme.zc520536liu.R;

/**
 * Copies the downloader's progress, on a 0 to 100 scale, into the notification's progress bar and
 * reposts the notification. It then queues message 2 on the owner's handler two seconds later.
 */
class DownloadProgressUpdater implements Runnable {

    @Override
    public void run() {
        owner.notification.contentView.setProgressBar(
                R.id.file_downloading_progress, 100, owner.downloader.getProgress(), false);
        Utils.showNotification(owner.context, owner.notificationId, owner.notification);
        owner.handler.sendEmptyMessageDelayed(2, 2000L);
    }

    DownloadProgressUpdater(DownloadManager downloadmanager) {
        owner = downloadmanager;
    }

    final DownloadManager owner;
}
