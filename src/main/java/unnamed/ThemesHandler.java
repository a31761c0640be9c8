/*
 * Handles ThemesActivity's messages on the looper of the thread that creates it. Message 4 stores
 * a timestamp preference every two seconds by reposting itself, until message 2 or 5 removes it.
 * Message 1, sent by ThemeCheckThread when an upgrade is found, starts the launcher download.
 * Message 2 reports a failed check. Message 3 either shows the downloading dialog again or cancels
 * the download notification.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc520536liu.R;

public class ThemesHandler extends Handler {
    public ThemesHandler(ThemesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Loads the images for the current page and the two pages before it.
                activity.showImage(activity.currentPage - 1);
                activity.showImage(activity.currentPage);
                activity.showImage(activity.currentPage - 2);
                break;
            case 1:
                ThemesActivity.startDownloadFor(activity, activity
                        .getString(R.string.download_launcher_msg), activity);
                break;
            case 2:
                Utils.showToastShort(activity, R.string.download_checking_error);
                // Removing the pending message 4 ends the timestamp loop.
                ThemesActivity.getHandler(activity).removeMessages(4);
                break;
            case 3:
                Utils.dismissProgressDialog(activity.progressDialog, activity);
                // While this package is still downloading, a fresh progress dialog replaces the
                // one just dismissed. Otherwise the notification is cancelled using the
                // package-name hash, the same id DownloadManager uses.
                if (ThemesActivity.isPackageDownloading(activity,
                        activity.getPackageName())) {
                    activity.progressDialog = Utils
                            .showProgressDialog(activity,
                            activity
                                            .getString(R.string.theme_begin_download),
                                    activity
                                            .getString(R.string.is_downloading),
                                    true, true);
                    break;
                }
                Utils.cancelNotification(activity,
                        activity.getPackageName().hashCode());
                break;
            case 4:
                Utils.putPrefLong(activity,
                        "last_downloading_timestamp", System.currentTimeMillis());
                // Reposting itself every two seconds keeps the timestamp current until message 2
                // or 5 removes the pending message.
                ThemesActivity.getHandler(activity).sendEmptyMessageDelayed(4, 2000L);
                break;
            case 5:
                ThemesActivity.getHandler(activity).removeMessages(4);
                break;
            case 6:
                StatsManager.sendThemeDownloadEvent();
                break;
            default:
                break;
        }
    }

    final ThemesActivity activity;
}
