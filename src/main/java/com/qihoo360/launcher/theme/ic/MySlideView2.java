/*
 * Lays its children out as full-size pages side by side and moves between them by horizontal
 * scroll offset, where page n starts at n * width. Touch moves drag the content through
 * scrollContentBy. On release the view either hands a fling to SlideScroller or starts a
 * PageSnapper, which animates and ends in snapToPage. The scroll state is shared with these
 * helpers through static accessors. setScrollState tells the SlideListener only about real
 * changes. PageSnapper checks the state on every frame, so a new touch, which sets state 1, stops
 * it.
 */
package com.qihoo360.launcher.theme.ic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import unnamed.PageSnapper;
import unnamed.SlideListener;
import unnamed.SlideScroller;

/**
 * Horizontal pager of the preview pages: one child a page, laid side by side, each one view wide.
 * A drag moves the content; on release a fast move flings through SlideScroller (state 4) and a
 * slow one snaps through PageSnapper (state 2). State 1 is a drag and -1 is settled.
 */
public class MySlideView2 extends ViewGroup {
    private static final int SCROLL_DURATION = 400;

    /**
     * Starts settled, so onLayout keeps the scroll aligned to currentPage until the first touch.
     */
    private int scrollState = -1;
    private int currentPage = 0;
    private PageSnapper pageSnapper;
    private final SlideScroller slideScroller;
    private SlideListener listener;
    private VelocityTracker velocityTracker;
    private float lastX;
    private final int minFlingVelocity;

    public MySlideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideScroller = new SlideScroller(this);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    // Accessors used by the helper classes in the unnamed package
    public static int getScrollDuration(MySlideView2 view) {
        return SCROLL_DURATION;
    }

    public static int getScrollState(MySlideView2 view) {
        return view.scrollState;
    }

    /**
     * Setting the same state again is ignored, so the listener hears each change once. Although
     * every ACTION_MOVE sets 1, only the first one notifies.
     */
    public static void setScrollState(MySlideView2 view, int state) {
        if (view.scrollState != state) {
            view.scrollState = state;
            if (view.listener != null) {
                view.listener.onSlideStateChanged(view, state);
            }
        }
    }

    public static PageSnapper getPageSnapper(MySlideView2 view) {
        return view.pageSnapper;
    }

    public static void setPageSnapper(MySlideView2 view, PageSnapper pageSnapper) {
        view.pageSnapper = pageSnapper;
    }

    public static int getCurrentPage(MySlideView2 view) {
        return view.currentPage;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** Drops the pages and goes back to page 0 at scroll 0. */
    public void reset() {
        setScrollState(this, -1);
        removeAllViews();
        currentPage = 0;
        scrollTo(0, 0);
    }

    /** Makes the page current and shows it. */
    public void snapToPage(int page) {
        // Clamps into [0, childCount - 1]; with no children this gives max(0, min(-1, page)) = 0.
        // Example: with 3 pages, page 5 becomes 2 and the scroll goes to 2 * width.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        scrollTo(page * getWidth(), 0);
        // The listener hears a position change only when the page really differs, and state 4 is
        // passed with it.
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onSlidePositionChanged(this, 4, page);
            }
        }
    }

    /** Moves the content, never past the first or the last page. */
    public void scrollContentBy(int dx, int dy) {
        // The upper bound is the left edge of the last page. Three pages 480 wide give maxX 960,
        // and no children give 0. Example: scrollX 900 and dx 100 give 1000, which is clamped to
        // 960.
        int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
        scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), getScrollY() + dy);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured exactly to this view's size, so each page fills the whole view.
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans [i * width, (i + 1) * width).
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Realigns only when settled; doing it during a drag or an animation would make the
        // content jump.
        if (scrollState == -1) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker serves a whole gesture and is recycled at ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or snap.
                setScrollState(this, 1);
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                setScrollState(this, 1);
                // A finger moving left makes lastX - x positive, so the content scrolls towards
                // the next page. lastX is updated on every move, so each dx is the change since
                // the previous event.
                scrollContentBy((int) (lastX - x), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, the same unit as the scaled minimum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000);
                // Positive velocity moves towards the next page.
                int velocity = -(int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The target is one page in the direction of the move; a velocity of exactly 0
                // counts as the previous page.
                int target = velocity > 0 ? currentPage + 1 : currentPage - 1;
                // Example: width 480, currentPage 1, scrollX 600 and velocity +2000 give target 2
                // and range |960 - 600| = 360.
                int range = Math.abs(target * getWidth() - getScrollX());
                // A fling needs enough speed, a target page that exists and some distance left.
                // Anything else snaps instead: for example, a backward release on page 0 has
                // target -1 and goes to PageSnapper.
                if (Math.abs(velocity) > minFlingVelocity && target >= 0 && target < getChildCount()
                        && range > 0) {
                    slideScroller.fling(velocity, range, 0);
                } else {
                    if (pageSnapper == null) {
                        // Created on first need and kept for later releases; setPageSnapper can
                        // also supply one.
                        pageSnapper = new PageSnapper(this);
                    }
                    pageSnapper.snapFrom(currentPage);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, ACTION_DOWN included, so the view receives the rest of the
        // gesture.
        return true;
    }
}
