package unnamed;

/**
 * Started by the remove dialog's OK: uninstalls this theme package.
 */
public class DownloadLauncherThread extends Thread {
    private static final int UNINSTALL_REQUEST = 1;

    @Override
    public void run() {
        Utils.startUninstall(listener.activity, listener.activity.getPackageName(), UNINSTALL_REQUEST);
    }

    public DownloadLauncherThread(DownloadDialogListener listener) {
        this.listener = listener;
    }

    final DownloadDialogListener listener;
}
