/*
 * Reacts to the launcher download through ThemesActivity's handler and its downloading flag. On
 * success the downloaded file is installed only when its MD5 equals the checksum from UpgradeInfo.
 * A failed download or a mismatch shows the same short error toast instead.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc520536liu.R;

/**
 * Follows the launcher download: the heartbeat runs while it lasts; at its end the launcher is
 * installed and the stats event sent.
 */
public class DownloadCallback implements DownloadStateListener {

    public void onDownloadStart() {
        ThemesActivity.getHandler(activity).sendEmptyMessage(4);
    }

    @Override
    public void onDownloadEnd(DownloadTask task, boolean success) {
        Handler handler = ThemesActivity.getHandler(activity);
        handler.sendEmptyMessage(5);
        // The flag is cleared before the result is checked, so a new download is allowed again
        // after every outcome.
        ThemesActivity.setDownloadingState(activity, false);
        if (!success) {
            Utils.showToastShort(context, R.string.download_error);
            return;
        }
        handler.sendEmptyMessage(6);
        // A missing file, a null checksum or a different MD5 all lead to the toast, and nothing is
        // installed.
        if (StreamUtils.checksumMatches(task.file, info.getChecksum())) {
            Utils.installApk(context, task.file);
        } else {
            Utils.showToastShort(context, R.string.download_error);
        }
    }

    public DownloadCallback(ThemesActivity activity, UpgradeInfo info, Context context) {
        this.activity = activity;
        this.info = info;
        this.context = context;
    }

    final ThemesActivity activity;
    final UpgradeInfo info;
    final Context context;
}
