package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * DownloadManager's handler: message 2 is the progress tick; FileDownloader ends a download with
 * message 3 (done) or 4 (failed), the task as obj.
 */
class DownloadHandler extends Handler {

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                owner.progressUpdater.run();
                break;
            case 3:
            case 4:
                owner.cancelDownload();
                // what 3 means success, 4 failure; obj is the task FileDownloader sent.
                owner.downloader.listener.onDownloadEnd((DownloadTask) message.obj, message.what == 3);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the looper of the thread that creates it, so that thread needs a looper.
     */
    DownloadHandler(DownloadManager owner) {
        super();
        this.owner = owner;
    }

    final DownloadManager owner;
}
