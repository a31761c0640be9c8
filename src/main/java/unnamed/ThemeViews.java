/*
 * Looks up the theme_preview views once and keeps them as final fields. It then registers the
 * activity as the slide view's listener and as the click listener of the remove and apply buttons.
 * The activity's layout must already be set, because every lookup runs in the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qihoo360.launcher.theme.ic.MySlideView2;
import com.qihoo360.launcher.theme.ic.ScreenIndicator;
import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc520536liu.R;

/**
 * The views of theme_preview that ThemesActivity uses. The activity listens to the buttons and to
 * the slide view.
 */
public class ThemeViews {

    public final TextView title;
    public final TextView subtitle;
    public final MySlideView2 slideView;
    public final ScreenIndicator indicator;
    public final View content;

    public ThemeViews(ThemesActivity activity) {
        title = (TextView) activity.findViewById(R.id.title);
        subtitle = (TextView) activity.findViewById(R.id.subtitle);
        slideView = (MySlideView2) activity.findViewById(R.id.slide_view);
        indicator = (ScreenIndicator) activity.findViewById(R.id.indicator);
        content = activity.findViewById(R.id.content);

        // The activity itself serves as the SlideListener.
        slideView.setSlideListener(activity);
        activity.findViewById(R.id.theme_remove).setOnClickListener(activity);
        activity.findViewById(R.id.theme_apply_single).setOnClickListener(activity);
    }
}
