/*
 * Draws a drawable over the system window insets, the areas under status and navigation bars, in
 * four bands around the content. fitSystemWindows records the insets and turns drawing on only
 * when a drawable exists; draw then paints the top, bottom, left and right bands. The drawable is
 * attached to this view as its callback only while the view is in a window.
 */
package com.SellaTia.Offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable scrimDrawable;

    private Rect insets;
    private Rect tempRect = new Rect();
    private InsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(final Context context, AttributeSet attrs, final int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyleAttr, 0);
        if (array != null) {
            this.scrimDrawable = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
            array.recycle();

            // Drawing stays off until fitSystemWindows supplies insets.
            setWillNotDraw(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn until both insets and a drawable exist.
        if (this.insets != null && this.scrimDrawable != null) {
            int sc = canvas.save();
            // Offsetting by the scroll position keeps the bands fixed to the view's edges while
            // its content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            this.tempRect.set(0, 0, width, this.insets.top);
            this.scrimDrawable.setBounds(this.tempRect);
            this.scrimDrawable.draw(canvas);

            // Bottom
            this.tempRect.set(0, height - this.insets.bottom, width, height);
            this.scrimDrawable.setBounds(this.tempRect);
            this.scrimDrawable.draw(canvas);

            // Left
            this.tempRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.tempRect);
            this.scrimDrawable.draw(canvas);

            // Right
            this.tempRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.scrimDrawable.setBounds(this.tempRect);
            this.scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept, so later changes to the passed Rect do not affect drawing.
        this.insets = new Rect(insets);

        setWillNotDraw(this.scrimDrawable == null);

        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);

        // true marks the insets as consumed here instead of leaving them for child views.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.scrimDrawable != null) {
            // Lets an animated or changing drawable invalidate this view; the callback is cleared
            // on detach.
            this.scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.scrimDrawable != null) {
            this.scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
    }
}
