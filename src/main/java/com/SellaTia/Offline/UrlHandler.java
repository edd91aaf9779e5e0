package com.SellaTia.Offline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens app store links, in the store app where one is installed and on the web otherwise.
 */
public class UrlHandler {
	private static final String AMAZON_WEB = "http://www.amazon.com/gp/mas/dl/";

	public static boolean isAmazonStore() {
		// Decided by the device maker string, compared without regard to case.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	// This build opens the default store instead of looking the link up.
	public static boolean usesLinkLookup() {
		return false;
	}

	// Returns the market link for the sublink when an installed app opens it, else null.
	public static String lookupStoreUrl(Context context, String sublink) {
		String url = "market://" + sublink;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// With no flags, resolveActivity returns null when no installed activity takes the intent,
		// and the method then returns null.
		return context.getPackageManager().resolveActivity(intent, 0) != null ? url : null;
	}

	// The id parameter of a sublink such as "details?id=com.example.app", or "" without one.
	public static String getAppId(String sublink) {
		// The scheme is added so that Uri parses the query; a sublink such as "search?q=offline"
		// has no id and gives "".
		String id = Uri.parse("market://" + sublink).getQueryParameter("id");
		return id != null ? id : "";
	}

	/**
	 * Opens storeUrl in the store app, else webUrl in the browser, else tells the user. Returns
	 * whether an app was opened.
	 */
	public static boolean openStoreLink(Context context, String storeUrl, String webUrl) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
			return true;
		}
		catch (ActivityNotFoundException e) {
			try {
				// The browser attempt has its own catch, so a missing browser ends in the toast
				// and false instead of an exception.
				openInBrowser(context, webUrl);
				return true;
			}
			catch (ActivityNotFoundException e2) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	// Throws ActivityNotFoundException when no app opens the url.
	public static void openInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// Store web links, in the forms Market207652 builds.
	public static boolean shouldHandleUrl(String url) {
		return url.startsWith("http://play.google.com/store/") || url.startsWith("https://play.google.com/store/")
				|| url.startsWith(AMAZON_WEB);
	}

	// Opens a store web link in the store app, with the link itself as the web fallback.
	public static boolean handleUrl(Activity activity, String url) {
		String storeUrl;
		if (url.startsWith(AMAZON_WEB)) {
			storeUrl = "amzn://apps/" + url.substring(AMAZON_WEB.length());
		}
		else {
			String sublink = url.substring(url.indexOf("/store/") + "/store/".length());
			storeUrl = "market://" + (sublink.startsWith("apps/") ? sublink.substring("apps/".length()) : sublink);
		}
		return openStoreLink(activity, storeUrl, url);
	}
}
