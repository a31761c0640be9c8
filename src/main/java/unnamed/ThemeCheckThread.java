/*
 * Checks for an upgrade off the UI thread and stores the result on the activity. It posts message
 * 1 to the activity's handler when an upgrade exists, which starts the download in ThemesHandler.
 * If there is none, it posts message 2 and clears the downloading state.
 */
package unnamed;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

public class ThemeCheckThread extends Thread {
    @Override
    public void run() {
        try {
            ThemesActivity.setUpgradeInfo(activity, UpgradeChecker.check(activity));
            if (ThemesActivity.getUpgradeInfo(activity) != null)
                ThemesActivity.getHandler(activity).sendEmptyMessage(1);
            else {
                ThemesActivity.getHandler(activity).sendEmptyMessage(2);
                ThemesActivity.setDownloadingState(activity, false);
            }
        } catch (Exception exception) {
            ThemesActivity.getHandler(activity).sendEmptyMessage(2);
            ThemesActivity.setDownloadingState(activity, false);
        }
    }

    public ThemeCheckThread(ThemesActivity activity) {
        super();
        this.activity = activity;
    }

    final ThemesActivity activity;
}
