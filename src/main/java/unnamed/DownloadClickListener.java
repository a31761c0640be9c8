package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

/**
 * Button of the download dialog: starts the launcher download unless one already runs.
 */
public class DownloadClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When a download already runs the dialog only informed the user, and closing is enough.
        if (!alreadyDownloading) {
            ThemesActivity.setDownloadingState(activity, true);
            ThemesActivity.checkStorageAndDownload(activity);
        }
    }

    public DownloadClickListener(ThemesActivity activity, boolean alreadyDownloading) {
        this.activity = activity;
        this.alreadyDownloading = alreadyDownloading;
    }

    final ThemesActivity activity;
    final boolean alreadyDownloading;
}
