/*
 * Static fields shared by all views; they stay at zero until an accelerated canvas is seen.
 */
package com.SellaTia.Offline;

/**
 * The largest bitmap a hardware-accelerated canvas takes, as MaxTextureSizeView and
 * MaxTextureSizeLinearLayout record it.
 */
public class TextureLimits {
	public static int maxBitmapWidth;
	public static int maxBitmapHeight;
}
