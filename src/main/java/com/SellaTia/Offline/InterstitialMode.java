/*
 * Int codes that a helper's getState returns to choose when its pending action runs.
 */
package com.SellaTia.Offline;

/**
 * When an interstitial's pending action runs.
 */
public class InterstitialMode {
	public static final int IMMEDIATE = 0;
	public static final int ON_SHOW = 1;
	public static final int ON_CLOSE = 2;
	public static final int ON_CLOSE_OR_FAIL = 3;
}
