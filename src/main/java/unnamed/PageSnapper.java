package unnamed;

import android.widget.Scroller;

import com.qihoo360.launcher.theme.ic.MySlideView2;

/**
 * Animates MySlideView2 to the page nearest its scroll position, at most one page away from the
 * current one, and settles there. It runs while the scroll state is 2.
 */
public class PageSnapper implements Runnable {

    public PageSnapper(MySlideView2 view) {
        this.view = view;
        scroller = new Scroller(view.getContext());
    }

    public void snapFrom(int currentPage) {
        int width = view.getWidth();
        // Rounds at the half page: width 480 and scroll 700 give (700 + 240) / 480 = 1. A zero
        // width keeps the current page.
        int nearest = width == 0 ? currentPage : (view.getScrollX() + width / 2) / width;
        // First limited to one page either side of the current one, then to existing pages.
        targetPage = Math.max(currentPage - 1, Math.min(currentPage + 1, nearest));
        targetPage = Math.max(0, Math.min(view.getChildCount() - 1, targetPage));

        // State 2 is set before the first post, or run would stop at once.
        MySlideView2.setScrollState(view, 2);
        int startX = view.getScrollX();
        scroller.startScroll(startX, 0, targetPage * width - startX, 0,
                MySlideView2.getScrollDuration(view));
        view.postOnAnimation(this);
    }

    @Override
    public void run() {
        // A touch or another scroll changes the state and so cancels the snap.
        if (MySlideView2.getScrollState(view) != 2) return;
        if (scroller.computeScrollOffset()) {
            view.scrollTo(scroller.getCurrX(), 0);
            view.postOnAnimation(this);
        } else {
            MySlideView2.setScrollState(view, -1);
            // Settles first, then snapToPage lands exactly on the page and reports a new current
            // page.
            view.snapToPage(targetPage);
        }
    }

    final MySlideView2 view;
    private final Scroller scroller;
    private int targetPage;
}
