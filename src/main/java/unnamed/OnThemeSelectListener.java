package unnamed;

/**
 * Told by ScreenIndicator when a dot other than the selected one is tapped.
 */
public interface OnThemeSelectListener {

    void onThemeChanged(int index);
}
