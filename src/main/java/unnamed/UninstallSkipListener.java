/*
 * On any click of the dialog, records feedback choice 0 and starts a FeedbackTask without
 * confirming the uninstall. The monitor also serves as the task's Activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.theme.ic.LauncherUninstallMonitor;

public class UninstallSkipListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

		LauncherUninstallMonitor.setFeedbackChoice(monitor, 0);
		new FeedbackTask(monitor, monitor).execute();
		
	}

	public UninstallSkipListener(LauncherUninstallMonitor monitor) {
		this.monitor = monitor;
	}

	final LauncherUninstallMonitor monitor;


}
