/*
 * A WebView that takes part in nested scrolling as a child. Every NestedScrollingChild method
 * forwards to one NestedScrollingChildHelper, created by each constructor. onTouchEvent first
 * offers each vertical drag to the parent, scrolls itself with what remains, and then reports any
 * leftover back to the parent. The touch is replayed to WebView shifted by the distance the parent
 * moved this view in the window.
 */
package com.SellaTia.Offline;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * This class implements a scrollable WebView that behaves like a NestedScrollView.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static final String tag = NestedScrollWebView.class.getSimpleName();
    private NestedScrollingChildHelper childHelper;
    /**
     * Out arrays reused on every move event; index 1 carries the vertical component.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Total window shift caused by the parent during the current gesture; it is reset on each
     * ACTION_DOWN.
     */
    private int nestedOffsetY;
    private int lastTouchY;


    public NestedScrollWebView(Context context) {
        super(context);
        initScrollHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollHelper();
    }


    private void initScrollHelper() {
        this.childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Copy that receives the offsets applied during a move, leaving the incoming event
        // untouched for the other actions; it is recycled at the end.
        MotionEvent vtev = MotionEvent.obtain(event);

        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int y = (int) event.getY();
        // Maps the raw event into the frame the gesture started in.
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;

            // Start a vertical nested scroll
            startNestedScroll(View.SCROLL_AXIS_VERTICAL);

            result = super.onTouchEvent(event);
            break;

        case MotionEvent.ACTION_MOVE:

            // Positive dy means the finger moved up, for example from lastTouchY 500 to y 480
            // gives dy 20. If the parent consumes 5 in pre-scroll, 15 is left.
            int dy = lastTouchY - y;

            // Nested Pre Scroll
            if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                dy -= scrollConsumed[1];
                vtev.offsetLocation(0, scrollOffset[1]);
                nestedOffsetY += scrollOffset[1];
            }

            int oldY = getScrollY();
            lastTouchY = y - scrollOffset[1];
            // Scrolling is clamped at the top. With oldY 0 and dy -10, newScrollY stays 0 and the
            // whole -10 is passed on as unconsumed.
            int newScrollY = Math.max(0, oldY + dy);
            dy -= newScrollY - oldY;
            // Nested Scroll
            if (dispatchNestedScroll(0, newScrollY - oldY, 0, dy, scrollOffset)) {
                lastTouchY -= scrollOffset[1];
                vtev.offsetLocation(0, scrollOffset[1]);
                nestedOffsetY += scrollOffset[1];
            }

            result = super.onTouchEvent(vtev);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:

            // Any end of the gesture, or a second pointer, ends the nested scroll.
            stopNestedScroll();
            result = super.onTouchEvent(event);
            break;
        }
        vtev.recycle();

        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);

    }

    @Override
    public boolean startNestedScroll(int axis) {
        return this.childHelper.startNestedScroll(axis, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);

    }
}
