package unnamed;

import com.qihoo360.launcher.theme.ic.MySlideView2;

/**
 * Told by MySlideView2 when its scroll state changes and when another page becomes current.
 */
public interface SlideListener {

    /**
     * Called only when the state really changes: -1, 1, 2 or 4.
     */
    void onSlideStateChanged(MySlideView2 slideView, int state);

    /**
     * state is always 4 when sent from snapToPage.
     */
    void onSlidePositionChanged(MySlideView2 slideView, int state, int position);
}
