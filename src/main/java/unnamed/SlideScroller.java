/*
 * Animates a fling on MySlideView2. fling() turns a velocity into a capped scroll distance and
 * starts a Scroller that uses this object's sine curve as its interpolator. run() is reposted on
 * the view each frame and moves the content by the change in the Scroller's position. Scroll state
 * 4 marks the fling as running, and run stops once anything changes it. When the Scroller ends, a
 * lazily created PageSnapper snaps from the current page; a view with no children settles to page
 * 0 instead.
 */
package unnamed;

import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.qihoo360.launcher.theme.ic.MySlideView2;

public class SlideScroller
implements Interpolator, Runnable {

    public SlideScroller(MySlideView2 view) {
        this.view = view;
        scroller = new Scroller(view.getContext(), this);
    }

    @Override
    public float getInterpolation(float f) {
        // Starts the sine curve at phase rather than 0. At f = 0 it yields sin(phase·π/2), which
        // equals offset/duration as set in fling.
        return (float) Math.sin((phase + f) * Math.PI / 2D);
    }

    public void fling(int velocity, int range, int offset) {

        boolean toRight = velocity > 0;
        velocity = Math.abs(velocity);

        // This value, named duration, is the distance passed to startScroll as dx. For example, a
        // scroll duration of 500 and a velocity of 3000 give 500·2·3000/π/1000 ≈ 954.
        int duration = (int) (MySlideView2.getScrollDuration(view) * 2 * velocity / Math.PI / 1000D);

        // The distance is capped at range. With the example's 954 and a range of 600, the distance
        // becomes 600.
        if (duration > range) {
            velocity = velocity * duration / range;
            duration = range;
        }

        offset = Math.abs(offset);

        // The offset is clamped to half the distance, e.g. at most 300 for 600. This keeps
        // offset/duration within the domain of asin.
        if (2 * offset > duration) {
            offset = duration / 2;
        }

        if (toRight) {
            pendingOffset = offset;
        } else {
            pendingOffset = -offset;
        }

        // With offset 300 and distance 600, asin(0.5)·2/π gives a phase of 1/3.
        phase = (float) (Math.asin((float) offset / duration) * 2D / Math.PI);

        if (!toRight) {
            duration = -duration;
        }

        // A leftward fling starts from Integer.MAX_VALUE and scrolls by a negative dx. run only
        // uses the difference between successive X values.
        startX = duration >= 0 ? 0 : Integer.MAX_VALUE;
        MySlideView2.setScrollState(view, 4);
        scroller.startScroll(startX, 0, duration, 0, MySlideView2.getScrollDuration(view));
        view.post(this);
    }

    private void settle() {
        MySlideView2.setScrollState(view, -1);
        view.snapToPage(0);
    }

    @Override
    public void run() {
        if (MySlideView2.getScrollState(view) != 4) return;
        if (view.getChildCount() == 0)
            settle();
        else {
            boolean scrolling = scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            // delta is the drop in X since the last frame, and the content moves by its negation.
            // The pending offset is added on the first frame only and then cleared.
            int delta = startX - currX;
            if (pendingOffset != 0) {
                delta += pendingOffset;
                pendingOffset = 0;
            }
            view.scrollContentBy(-delta, 0);
            view.invalidate();
            if (scrolling) {
                startX = currX;
                view.post(this);
            } else {
                if (MySlideView2.getPageSnapper(view) == null) {
                    MySlideView2.setPageSnapper(view, new PageSnapper(view));
                }
                MySlideView2.getPageSnapper(view).snapFrom(MySlideView2.getCurrentPage(view));
            }
        }
    }

    final MySlideView2 view;
    private Scroller scroller;
    private int startX;
    private float phase;
    int pendingOffset;

}
