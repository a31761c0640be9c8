package unnamed;

/**
 * Started by the remove dialog's OK: uninstalls this theme package.
 */
public class UninstallThread extends Thread {
    /**
     * The same request code LauncherUninstallMonitor uses.
     */
    private static final int UNINSTALL_REQUEST = 1;

    @Override
    public void run() {
        // Runs off the UI thread.
        Utils.startUninstall(listener.activity, listener.activity.getPackageName(), UNINSTALL_REQUEST);
    }

    public UninstallThread(RemoveThemeDialogListener listener) {
        this.listener = listener;
    }

    final RemoveThemeDialogListener listener;
}
