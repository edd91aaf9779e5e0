/*
 * Only the NONE type has an effect here: it sets the slot to GONE, so the layout collapses around
 * it. onInterstitialFinished has no body and changes no state.
 */
package com.SellaTia.Offline;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Fills a screen's ad slot. With no ad network (NONE) the slot shows nothing and takes no room.
 */
public class AdBannerLoader {
	public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.AdBannerType type) {
		if (type == AdConfig.AdBannerType.NONE) {
			adLayout.setVisibility(View.GONE);
		}
	}

	// Banners have nothing to resume after an interstitial while no ad network is configured.
	public static void onInterstitialFinished() {
	}
}
