/*
 * Forwards a selected theme index to the activity, snapping its slide view to that page and then
 * calling goToPage with it.
 */
package unnamed;

import com.qihoo360.launcher.theme.ic.ThemesActivity;

public class ThemeSelectCallback implements OnThemeSelectListener {
	
final ThemesActivity activity;
public ThemeSelectCallback(ThemesActivity activity) {
	this.activity=activity;
}

	@Override
	public void onThemeChanged(int index) {
		activity.views.slideView.snapToPage(index);
        ThemesActivity.goToPage(activity, index);
	}

}
