package com.SellaTia.Offline;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** This view is used to detect and store the max bitmap/texture width and height values. Use the
    static fields in the class {@link TextureLimits} to retrieve the stored values.
    
    Unlike {@link MaxTextureSizeView}, this layout stays in the view hierarchy after the max sizes are detected.
*/
public class MaxTextureSizeLinearLayout extends LinearLayout {
	/** Creates a new MaxTextureSizeLinearLayout.
	    @param context The context in which this view exists.
	    @param attrs The set of attributes to apply to this widget.
	*/
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layouts skip onDraw by default, so without this the limits would never be recorded.
		setWillNotDraw(false);
	}
	
	/** Creates a new MaxTextureSizeLinearLayout.
	    @param context The context in which this view exists.
	    @param attrs The set of attributes to apply to this widget.
	    @param defStyle The default style.
	*/
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	/** Called by the framework to paint the view. If hardware acceleration is active, it's used to
	    store the values in the {@link TextureLimits#maxBitmapWidth} and {@link TextureLimits#maxBitmapHeight} variables.
	    @param canvas The canvas used to render this view.
	*/
    @Override
    public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// This is a hardware-accelerated canvas -- grab the bitmap size bounds
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		}
		// Drawing is switched off after the first pass, so the limits are read only once while the
		// layout stays in place.
		setWillNotDraw(true);
	}
}
