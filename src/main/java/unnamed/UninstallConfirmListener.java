/*
 * On any click of the dialog, confirms the uninstall through the monitor, records feedback choice
 * 1 and starts a FeedbackTask. The monitor acts as both the monitor and the Activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.theme.ic.LauncherUninstallMonitor;

public class UninstallConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

		LauncherUninstallMonitor.confirmUninstall(monitor);
		LauncherUninstallMonitor.setFeedbackChoice(monitor, 1);

		new FeedbackTask(monitor, monitor).execute();
	}

	public UninstallConfirmListener(LauncherUninstallMonitor monitor) {
		this.monitor = monitor;
	}

	final LauncherUninstallMonitor monitor;

}
