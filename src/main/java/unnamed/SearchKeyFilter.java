/*
 * A dialog key listener that consumes the search key, so pressing it has no effect on the dialog.
 * Every other key returns false and gets default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyFilter implements android.content.DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
        }


    }

    SearchKeyFilter() {
    }
}
