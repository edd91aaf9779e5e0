/*
 * Shows bundled HTML pages in a WebView activity and decides where each tapped link goes. onCreate
 * first looks up this activity's index in the activity class array and configures the WebView. It
 * then loads a start page: a navigation extra appended to the asset path, else the saved WebView
 * state, else the default content resource. HtmlWebViewClient routes link clicks to dialers, other
 * apps, an external browser or the WebView itself. It also drives the refresh action through the
 * shared loading flag and refreshItem. HtmlChromeClient answers location prompts through the
 * runtime permission flow, and onRequestPermissionsResult finishes that flow using geoCallback and
 * geoOrigin.
 */
package com.SellaTia.Offline;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html70637 extends AndromoActivity {
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Position of this class in the activity class array, filled in once by onCreate.
	 */
	int activityIndex = -1;
	private int pendingIndex = -1;
	/**
	 * When true, links other than asset URLs are handed to an external browser instead of being
	 * loaded in this WebView.
	 */
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
	 * menu built in the middle of a load still shows the refresh item expanded.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
	 * every location prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * geoCallback and geoOrigin hold a location prompt while the permission request is
	 * outstanding; onRequestPermissionsResult answers the prompt and then clears both.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Static, so one helper serves every instance of this activity.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Calls the specified zero-parameter void method on {@link #webView}.
	 * 
	 * @param methodName the name of the method
	 */
	private void callWebViewMethod(String methodName) {
		// The method is looked up by name through reflection. If WebView lacks it, or the call
		// throws, nothing happens, so callers get a silent no-op.
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			}
			catch (NoSuchMethodException ex) {}
			catch (IllegalAccessException ex) {}
			catch (InvocationTargetException ex) {}
		}
	}

	private final class HtmlWebViewClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			// The flag is cleared before the collapse, so a menu created later does not expand the
			// refresh item again.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Pushes cookies set by the page to storage after each load.
			CookieSyncManager.getInstance().sync();
		}

	   	@Override
		public final void onLoadResource(WebView view, String url) {}

	    /**
	     * Last URL this client loaded or handed off. It starts empty and is what an about:blank
	     * request loads instead.
	     */
	    String lastUrl = "";
	    @Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if (url != null && !url.equals("")) {
    			Uri uri = Uri.parse(url);
    			String scheme = null;
    			if (uri != null) {
    				scheme = uri.getScheme();
    			}
	    		// UrlHandler gets the first chance at every non-empty URL; only when it declines
	    		// do the scheme checks and generic handling run.
	    		if (UrlHandler.shouldHandleUrl(url)) {
	    			if (UrlHandler.handleUrl(Html70637.this, url)) {
	    				return true;
	    			}
	    		}
	    		if (scheme != null) {
	    			// ACTION_DIAL opens the dialer with the number filled in but does not place
	    			// the call. If no dialer exists, a toast is shown and the link is still
	    			// consumed.
	    			if (scheme.equals("tel")) {
	    				try {
			    			// Let's try to dial the number
	    					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    					startActivity(dialIntent);
	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e) {
	    					Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	    					return true;
	    				}
	    			}
	    			else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	    				try {
		    				// Let's give someone else a chance to open it
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent);
	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e) {
	    					view.loadUrl(url);
	    					lastUrl = url;
	    					return true;
	    				}
	    			}
	    			else if (scheme.equals("vnd.youtube")) {
	    				try {
				    		// Let's give someone else a chance to open it
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent);
	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e) {
	    					view.loadUrl(url);
	    					lastUrl = url;
	    					return true;
	    				}
	    			}
	    		}
	    	}
	    	// If necessary, open it in an external browser.
            boolean handled = false;
	    	if (openExternally) {
	    		try {
	                // Let's check for asset urls and prevent handing them off to be opened externally
	    			if(!URLUtil.isAssetUrl(url)) {
		    			try {
		    				// If no browser activity exists, the link loads here instead.
		    				UrlHandler.openInBrowser(view.getContext(), url);
		    				lastUrl = url;
		    				handled = true;
		    			}
		    			catch (ActivityNotFoundException e) {
		    				view.loadUrl(url);
		    				lastUrl = url;
		    				handled = true;
		    			}
	    			}
	    			else {
	    				view.loadUrl(url);
	    				lastUrl = url;
	    				handled = true;
	    			}
	    		}
	    		catch (Exception e) {
	    			view.loadUrl(url);
					lastUrl = url;
					handled = true;
	    		}
	    	}
	    	else if (!url.equals("file:///android_asset/webkit/")) {
				// Load it here; "about:blank" reloads the last url instead
	    		if (!url.equals("about:blank")) {
	    			view.loadUrl(url);
	    			lastUrl = url;
	    		}
	    		else {
	    			view.loadUrl(lastUrl);
	    		}
    			handled = true;
	    	}
	    	// true tells the WebView the URL was dealt with here; false lets the WebView navigate
	    	// on its own.
	    	return handled;
	    }

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The expanded refresh item acts as the progress indicator until onPageFinished
			// collapses it.
			loading = true;
			updateRefreshItem();
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		    return super.shouldInterceptRequest(view, url);
		}

	    @Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	};

	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu item.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}


	private final class HtmlChromeClient extends WebChromeClient {
		@Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	// The callback's arguments are origin, allow and retain. Retain is always false here,
        	// so the WebView asks again on the next prompt.
        	if (geolocationEnabled) {
    			if (ContextCompat.checkSelfPermission(Html70637.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        			// Stored because the answer arrives later, in the dialog listeners or in
        			// onRequestPermissionsResult.
        			geoCallback = callback;
        			geoOrigin = origin;
        		    // Should we show an explanation?
            		if (ActivityCompat.shouldShowRequestPermissionRationale(Html70637.this,
            				Manifest.permission.ACCESS_FINE_LOCATION)) {

            			// Show message explaining why location permission is needed
            			String message = getString(R.string.location_permission_request);
            			
            	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            	            @Override
            	            public final void onClick(DialogInterface dialog, int button) {
            	                switch (button) {
        	                    case DialogInterface.BUTTON_POSITIVE:
    	                			// Request permission now
    	                		    ActivityCompat.requestPermissions(Html70637.this,
    	                		            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
    	                		            1);
        	                		break;
        	                    case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
            	                	break;
            	                }
            	            }
            	        };
            			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }};
            	    	new android.support.v7.app.AlertDialog.Builder(Html70637.this).setMessage(message)
            	    			.setPositiveButton(android.R.string.yes, listener)
            	    			.setNegativeButton(android.R.string.no, listener)
            	    			.setOnCancelListener(cancelListener).create().show();
            		} else {
            			// Request permission now
            		    ActivityCompat.requestPermissions(Html70637.this,
            		            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            		            1);
            		}
        		}
        		else {
            		// The runtime permission is already held, so access is allowed without asking.
            		callback.invoke(origin, true, false);
            	}
        	}
        	else {
        		callback.invoke(origin, false, false);
        	}
        }

    	@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated: an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
	}


	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the location request. If no prompt is pending, case 1 has no break and
        // falls through to the superclass call.
        switch (requestCode) {
            case 1: {
            	if (geoCallback != null && geoOrigin != null) {
            		// An empty result array, as from an interrupted request, counts as denied.
            		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            		geoCallback.invoke(geoOrigin, granted, false);
            		// Cleared so that a later result with code 1 does not answer the same prompt
            		// twice.
            		geoCallback = null;
            		geoOrigin = null;
            		break;
            	}
            }
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

        
    @Override
    public final String[] getActivityClasses() {
		// onCreate reads the same array to find activityIndex.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Html70637_activity_title);
	}

    @Override
    protected final boolean shouldShowAds() {
		return adHelper.shouldShow(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}


	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matches this class name against package-prefixed entries, e.g.
        // "com.SellaTia.Offline." + "Html70637". The index stays -1 when nothing matches.
        if (activityIndex == -1) {
			// Try to get the activity index from the activity class
			String[] classes = getResources().getStringArray(R.array.activity_000_classes);
			String thisClass = getClass().getName();
			String prefix = getPackageName() + ".";
			for (int i = 0, n = classes.length; i < n; ++i) {
				if (thisClass.equals(prefix + classes[i])) {
					activityIndex = i;
					break;
				}
			}
        }

		setupActivity(R.string.Html70637_activity_title);

        // Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
        // onResume.
        CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new HtmlChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new HtmlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Resolves to the app's databases folder, for example /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName () + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // Mixed content and third-party cookie settings exist only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// One flag drives all zoom-related settings. The on-screen zoom buttons stay hidden, so
		// zooming is by pinch only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are offered to an app that views the MIME type; the browser is the fallback
        // when none exists.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Let's give someone else a chance to open it
        			UrlHandler.openInBrowser(webView.getContext(), url);
                }
            }
        });

		String page = "";

		Intent intent = getIntent();
		if (intent != null) {
	        page = intent.getStringExtra("com.SellaTia.Offline.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/Html70637" + page;
	        webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			// Saved state is used only when no navigation extra names a page.
			webView.restoreState(savedInstanceState);
		}
		else {
	        webView.loadUrl(getString(R.string.Html70637_webview_content));
		}
		

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdBannerType.NONE);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the web client can expand and collapse it while pages load.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
        	updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back steps through the WebView history first and leaves the activity only when no
            // history is left.
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
            else {
            	handled = super.onKeyDown(keyCode, event);
            }
            break;
        default:
        	handled = super.onKeyDown(keyCode, event);
        	break;
        }
        return handled;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
        switch (item.getItemId()) {
        case R.id.refresh:
        	if (webView != null) {
        		webView.reload();
        	}
        	break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
		// Pauses the WebView and stops cookie syncing; onResume reverses both in the same order.
		callWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
		callWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate.
		webView.saveState(outState);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
