/*
 * Toggles a list row's checked state when it is tapped. It flips the flag at that position in the
 * monitor's selection list, then tells the monitor's adapter to redraw.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.launcher.theme.ic.LauncherUninstallMonitor;

public class CheckItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        boolean isSelected = LauncherUninstallMonitor.getSelections(monitor).get(
                position);
        LauncherUninstallMonitor.getSelections(monitor).set(position, !isSelected);
        // Without this call the flipped flag would not show until the list redraws for some other
        // reason.
        LauncherUninstallMonitor.getAdapter(monitor).notifyDataSetChanged();
    }

    public CheckItemClickListener(LauncherUninstallMonitor monitor) {
        this.monitor = monitor;
    }

    final LauncherUninstallMonitor monitor;

}
