package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

/**
 * Buttons of the remove-theme dialog; the uninstall runs on an UninstallThread, off the UI thread.
 */
public class RemoveThemeDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts the uninstall; every other button just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE)
            new UninstallThread(this).start();
        else
            dialog.dismiss();
    }

    public RemoveThemeDialogListener(ThemesActivity activity) {
        this.activity = activity;
    }

    final ThemesActivity activity;
}
