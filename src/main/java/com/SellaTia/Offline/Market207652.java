package com.SellaTia.Offline;

import android.content.Context;
import android.widget.Toast;

public class Market207652 {
	// Opens the sublink in the matching app store
	public void runIntent(Context context) {
		String sublink = context.getApplicationContext().getResources().getString(R.string.Market207652_sublink);

		if (UrlHandler.isAmazonStore()) {
			String productId = UrlHandler.getAppId(sublink);
			// An empty app id shows a toast instead of opening anything.
			if (productId.length() > 0) {
				UrlHandler.openStoreLink(context, "amzn://apps/" + productId, "http://www.amazon.com/gp/mas/dl/" + productId);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (UrlHandler.usesLinkLookup()) {
			String lookupRetUrl = UrlHandler.lookupStoreUrl(context, sublink);
			// A null or empty lookup result opens nothing and shows no message.
			if (lookupRetUrl != null && !lookupRetUrl.equals("")) {
				UrlHandler.openStoreLink(context, lookupRetUrl, lookupRetUrl);
			}
		}
		else {
			UrlHandler.openStoreLink(context, "market://" + sublink, sublink.startsWith("details?")?"http://play.google.com/store/apps/" + sublink : sublink.startsWith("developer?") ? "http://play.google.com/store/apps/" + sublink : sublink.startsWith("dev?")	? "https://play.google.com/store/apps/" + sublink : "http://play.google.com/store/" + sublink);
		}
	}
}
