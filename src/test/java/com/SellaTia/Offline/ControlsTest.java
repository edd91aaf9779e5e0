/*
 * Robolectric checks of the app's custom views and of Glide's bitmap decoding, run with native
 * graphics so that drawn pixels can be read back. A scrolling parent records the nested-scroll
 * callbacks that a WebView sends it. A scrim layout is drawn into a bitmap and sampled at points.
 * Two texture-size views are drawn on a canvas that claims hardware acceleration. TextureLimits is
 * static state shared by every view, so the texture case resets it before each check.
 */
package com.SellaTia.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's own views, and Glide as the manifest configures it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** A parent that takes part in vertical nested scrolling and takes up to 10px of each upward drag first. */
    static class ScrollingParent extends FrameLayout {
        /**
         * Callbacks in the order they arrive, compared as a whole at the end.
         */
        final List<String> calls = new ArrayList<>();

        ScrollingParent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            // Accepting only the vertical axis is what lets the WebView take this view as its
            // nested-scrolling parent.
            return axes == View.SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            calls.add("pre " + dy);
            // Clamps to the range 0 to 10: an upward drag of 30 arrives as dy 30 and gives 10; a
            // downward drag has a negative dy and gives 0.
            consumed[1] = Math.max(0, Math.min(dy, 10));
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            calls.add("scroll " + dyConsumed + " left " + dyUnconsumed);
        }
    }

    static MotionEvent touch(int action, float y) {
        // Down time and meta state are 0 and x is fixed at 50; only the action and y change
        // between events.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
    }

    @Test
    public void webViewSharesVerticalDragsWithItsParent() {
        ScrollingParent parent = new ScrollingParent(context);
        NestedScrollWebView view = new NestedScrollWebView(context);
        parent.addView(view);

        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
        // The down event starts a nested scroll, and the parent accepts it for the vertical axis.
        assertTrue(view.hasNestedScrollingParent());
        // Up by 30: the parent takes 10 first, the page scrolls by the other 20.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 470));
        // Down by 60 at the top: the page can't scroll, so the parent gets all of it.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 530));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 530));
        // The up event ends the nested scroll, so the parent is released.
        assertFalse(view.hasNestedScrollingParent());
        // For each move, the pre-scroll first offers the whole delta, then the parent gets what
        // the page used and what was left over: 30 gives parent 10, page 20, none left; -60 gives
        // parent 0, page 0, all 60 left.
        assertEquals(Arrays.asList("pre 30", "scroll 20 left 0", "pre -60", "scroll 0 left -60"), parent.calls);
    }

    @Test
    public void scrimPaintsTheInsetBands() {
        ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#ffff0000").build());
        // Left 5, top 10, right 15, bottom 20: in a 100 by 100 layout the bands are y below 10, y
        // from 80, x below 5 and x from 85.
        layout.fitSystemWindows(new Rect(5, 10, 15, 20));
        // With insets and a foreground colour the layout has to turn drawing on, or draw would
        // skip the bands.
        assertFalse(layout.willNotDraw());
        layout.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        // One point inside each band: top, bottom, left, right.
        int[][] bands = {{50, 5}, {50, 85}, {2, 50}, {90, 50}};
        for (int[] p : bands)
            assertEquals(Color.RED, bitmap.getPixel(p[0], p[1]));
        // The centre lies outside every band and stays transparent, which is 0.
        assertEquals(0, bitmap.getPixel(50, 50));
    }

    /** A canvas as hardware acceleration hands it to a view. */
    static class AcceleratedCanvas extends Canvas {
        /**
         * Only these three answers matter to the views; 4096 and 2048 differ, so a width and
         * height swap would be caught.
         */
        @Override public boolean isHardwareAccelerated() { return true; }
        @Override public int getMaximumBitmapWidth() { return 4096; }
        @Override public int getMaximumBitmapHeight() { return 2048; }
    }

    @Test
    public void textureLimitsAreRecorded() {
        FrameLayout parent = new FrameLayout(context);
        MaxTextureSizeView view = new MaxTextureSizeView(context, null);
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(context, null);
        parent.addView(view);
        parent.addView(layout);

        // TextureLimits is static, so each check starts from a known zero.
        TextureLimits.maxBitmapWidth = 0;
        // A plain canvas is not accelerated and must leave the limit as it was.
        view.onDraw(new Canvas());
        assertEquals(0, TextureLimits.maxBitmapWidth);

        parent.addView(view = new MaxTextureSizeView(context, null));
        view.onDraw(new AcceleratedCanvas());
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        assertEquals(2048, TextureLimits.maxBitmapHeight);
        // After it records the limits, the view removes itself from its parent.
        assertEquals(null, view.getParent());

        TextureLimits.maxBitmapWidth = 0;
        // Reset again so the layout's own recording can be seen.
        layout.onDraw(new AcceleratedCanvas());
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        // The layout records the same limits but stays attached and turns off its own drawing
        // instead.
        assertSame(parent, layout.getParent());
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void glideDecodesAtArgb8888() throws Exception {
        Bitmap opaque = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An opaque JPEG is a case where a decoder may pick a config with no alpha, so getting
        // ARGB_8888 back shows that the configured format is used.
        opaque.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        List<Bitmap> loaded = new ArrayList<>();
        Glide.with(context).load(jpeg.toByteArray()).asBitmap().into(new SimpleTarget<Bitmap>(8, 8) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loaded.add(bitmap);
            }
        });
        // Decoding runs off the main thread. The loop waits up to about 5 seconds (500 turns of 10
        // ms) and idles the main looper on each turn, so the result callback posted there can run.
        for (int i = 0; i < 500 && loaded.isEmpty(); ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived, get(0) throws before the assertion is reached.
        assertEquals(Bitmap.Config.ARGB_8888, loaded.get(0).getConfig());
    }
}
