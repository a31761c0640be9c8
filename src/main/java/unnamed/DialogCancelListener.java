package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

/**
 * Cancel of the download dialog: it closes and no download starts.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only closes the dialog; no download state changes.
        dialog.dismiss();
    }

    public DialogCancelListener(ThemesActivity activity) {
        this.activity = activity;
    }

    final ThemesActivity activity;
}
