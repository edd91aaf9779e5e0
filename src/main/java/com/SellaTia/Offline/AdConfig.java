/*
 * Holds the banner type enum, whose only value is NONE.
 */
package com.SellaTia.Offline;

/**
 * Ad settings. The app is configured with no ad network.
 */
public class AdConfig {
	public enum AdBannerType {
		NONE
	}
}
