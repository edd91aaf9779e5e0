package com.SellaTia.Offline;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** This view is used to detect and store the max bitmap/texture width and height values. Use the
 * static fields in the class {@link TextureLimits} to retrieve the stored values.
 * 
 * This view removes itself from the view hierarchy once it has been drawn.
 */
public class MaxTextureSizeView extends View {

	/**
	 * Creates a new MaxTextureSizeView.
	 * 
	 * @param context The context in which this view exists.
	 * @param attrs The set of attributes to apply to this widget.
	 */
	public MaxTextureSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes sure onDraw runs so the limits can be read.
		setWillNotDraw(false);
	}
	
	/**
	 * Creates a new MaxTextureSizeView.
	 * 
	 * @param context The context in which this view exists.
	 * @param attrs The set of attributes to apply to this widget.
	 * @param defStyle The default style.
	 */
	public MaxTextureSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * Called by the framework to paint the view. If hardware acceleration is active, it's used to set
	 * {@link TextureLimits#maxBitmapWidth} and {@link TextureLimits#maxBitmapHeight}.
	 * 
	 * @param canvas The canvas used to render this view.
	 */
    @Override
    public void onDraw(Canvas canvas) {
		// The first draw records the limits and then detaches the view, so the parent must be a
		// ViewGroup.
		super.onDraw(canvas);

		// This is a hardware-accelerated canvas -- grab the bitmap size bounds
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			// A software canvas leaves TextureLimits unchanged.
			TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		}
		
		((ViewGroup)this.getParent()).removeView(this);
		setWillNotDraw(true);
	}
}
