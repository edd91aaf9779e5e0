/*
 * Shows bundled HTML pages in a WebView inside an activity, loading a page named by the launching
 * intent under the asset folder, a saved WebView state, or a default URL from resources, in that
 * order of priority. PageViewClient decides for each link whether it goes to UrlHandler, to
 * another app (dialer, mail, maps, store, YouTube), to an external browser or to the WebView
 * itself. It also tracks loading so the refresh menu item can animate. ChromeEventClient answers
 * page geolocation prompts, keeping the pending callback in geoCallback and geoOrigin until
 * onRequestPermissionsResult settles it. Lifecycle callbacks pause and resume the WebView and
 * cookie syncing, and save its history so the activity can be recreated.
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
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Html70625 extends AndromoActivity
{
    /**
     * Assigned in onCreate, so the lifecycle and menu methods that use it without a null check
     * expect onCreate to have run.
     */
    WebView webView;
    MenuItem refreshItem;

    int activityIndex = -1;
    private int pendingIndex = -1;

    /**
     * When true, shouldOverrideUrlLoading sends links that are not asset URLs to an external
     * browser instead of loading them here.
     */
    private boolean openLinksExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
     * menu can be built after a load has already started.
     */
    private boolean pageLoading = false;

    /**
     * Checked both in onCreate, to enable WebView geolocation, and in the prompt handler, which
     * denies every request while it is false.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds one pending geolocation request while the permission dialog is open; a newer prompt
     * overwrites the previous pair.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Calls a no-argument WebView method by name, ignoring it if unavailable.
    private void callWebViewMethod(String methodName)
    {
        // Does nothing before onCreate has assigned the WebView.
        if(webView != null)
            try
            {
                // Only public methods with no parameters are found; a missing method, access
                // failure or exception thrown by the method is silently ignored.
                Method m = WebView.class.getMethod(methodName);
                try
                {
                    m.invoke(webView);
                }
                catch (IllegalAccessException e) { }
                catch (InvocationTargetException e) { }

            }
            catch (NoSuchMethodException e) { }
    }

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Handles page requests that need a decision from the app: storage quota and geolocation.
     */
    private final class ChromeEventClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the size the page asks for, so an estimated 5 MB database gets a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // With geolocation disabled the request is refused at once with retain false, so the
            // page can ask again later.
            if(geolocationEnabled)
            {
                // When fine location is already granted the origin is allowed without any dialog.
                if (ContextCompat.checkSelfPermission(Html70625.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // Save request in case we get the needed permission.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // The rationale dialog is shown only when the system reports that the user
                    // denied before; otherwise the request goes straight to the system with
                    // request code 1.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html70625.this, Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked, request the permission.
                                        ActivityCompat.requestPermissions(Html70625.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // No button clicked, cancel the request.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                // Back pressed, cancel the request.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        // Create pop-up prompt building process.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html70625.this);
                        // Yes requests the permission, No and back both deny through the saved
                        // callback, so each path settles the pending request.
                        builder.setMessage(getString(R.string.location_permission_request))
                                .setPositiveButton(android.R.string.yes, dialogClickListener)
                                .setNegativeButton(android.R.string.no, dialogClickListener)
                                .setOnCancelListener(dialogCancelListener);
                        // Then, actually create and display the prompt.
                        builder.create().show();
                    }
                    else
                    {
                        // Automatically request permission.
                        ActivityCompat.requestPermissions(Html70625.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
                else
                    callback.invoke(origin, true, false);
            }
            else
                callback.invoke(origin, false, false);
        }
    }
    /**
     * Handles page loading: link routing, the refresh indicator and cookie syncing after each
     * page.
     */
    private final class PageViewClient extends WebViewClient
    {
        /**
         * Remembers the last URL sent elsewhere or loaded, so an about:blank navigation can reload
         * it instead.
         */
        String lastUrl = "";

        @Override
        public final void onLoadResource(WebView view, String url) { }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Records the load so a menu created later still starts the refresh animation.
            pageLoading = true;
            startRefreshIndicator();
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Null or empty URLs skip the UrlHandler and scheme checks and go directly to the
            // general routing below.
            if (url != null && !url.equals(""))
            {
                Uri uri = Uri.parse(url);
                String scheme = null;

                if (uri != null)
                    scheme = uri.getScheme();

                // UrlHandler gets the first chance; if it declines, the URL continues to the
                // scheme checks.
                if(UrlHandler.shouldHandleUrl(url))
                {
                    if (UrlHandler.handleUrl(Html70625.this, url))
                        return true;
                }

                // tel opens the dialer, or shows a toast if none exists. mailto, geo, market and
                // vnd.youtube open a viewing app and fall back to loading the URL here when no app
                // can take it. Every one of these returns true.
                if(scheme != null)
                {
                    if (scheme.equals("tel"))
                    {
                        try
                        {
                            // Construct dial intent.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            // Fire intent.
                            startActivity(dialIntent);
                            lastUrl = url;
                            // Don't load url back into WebView.
                            return true;
                        }
                        catch (Exception e)
                        {
                            // Notify user.
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
                    {
                        try
                        {
                            // Construct view intent.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Fire intent.
                            startActivity(viewIntent);
                            lastUrl = url;
                            // Don't load url back into WebView.
                            return true;
                        }
                        catch (Exception e)
                        {
                            // Let web view handle the URI.
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else if (scheme.equals("vnd.youtube"))
                    {
                        try
                        {
                            // Construct view intent.
                            Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Fire intent.
                            startActivity(youTubeIntent);
                            lastUrl = url;
                            // Don't load url back into WebView.
                            return true;
                        }
                        catch(Exception e)
                        {
                            // Let web view handle the URI.
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }

            // Stays true in every branch but the asset webkit URL, so the WebView does not load
            // the URL on its own; the branches load it explicitly with view.loadUrl.
            boolean result = true;

            // Asset URLs stay in the WebView; other URLs go to the browser, and any exception,
            // including a missing browser, falls back to loading here.
            if(openLinksExternally)
            {
                try
                {
                    if(!URLUtil.isAssetUrl(url))
                    {
                        try
                        {
                            UrlHandler.openInBrowser(view.getContext(), url);
                            lastUrl = url;
                        }
                        catch(ActivityNotFoundException e)
                        {
                            // Let the URL be handled by webview.
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    }
                    else
                    {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                }
                catch(Exception e)
                {
                    view.loadUrl(url);
                    lastUrl = url;
                }
            }
            else if(url.equals("file:///android_asset/webkit/"))
                result = false;
            else if(url.equals("about:blank"))
            {
                // The blank page is replaced by a reload of the last recorded URL, and lastUrl is
                // left unchanged.
                view.loadUrl(lastUrl);
            }
            else
            {
                // Ordinary links load in place and become the new lastUrl.
                view.loadUrl(url);
                lastUrl = url;
            }

            return result;
        }
        @Override
        public final void onPageFinished(WebView view, String url)
        {
            // Clears the flag set in onPageStarted so a menu created later does not restart the
            // animation.
            pageLoading = false;

            // The refresh item exists only after onCreateOptionsMenu, so it may still be null for
            // early loads.
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);

            // Writes cookies from memory to storage after each page finishes.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Html70625_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        // Asks the shared helper, passing the fixed value "none".
        return adHelper.shouldShow(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.webview_main);
    }
    /**
     * Expanding the refresh item's action view is what shows the loading animation; onPageFinished
     * collapses it.
     */
    protected final void startRefreshIndicator()
    {
        if(refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupActivity(R.string.Html70625_activity_title);

        // The cookie sync manager must exist before onPageFinished, onPause and onResume call
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeEventClient());

        // WebView geolocation is switched on only when the field is true.
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new PageViewClient());

        // Enables JavaScript, script-opened windows, a database and DOM storage; the database is
        // placed in the app's private databases folder under its package name.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content and third-party cookie settings exist only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // setPluginState exists only from API 8, the first level above Eclair MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            // Enable plugins.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoom control.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom still follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are offered to an app that can view the URL with its MIME type; if none
        // exists, the URL is opened in a browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    UrlHandler.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Stays null when the intent lacks the extra, which the check below also covers.
        String startingPage = "";
        Intent i = this.getIntent();

        if(i != null)
            startingPage = i.getStringExtra("com.SellaTia.Offline.NAVIGATION_PAGE");

        if(startingPage != null && !startingPage.equals(""))
        {
            String url = "file:///android_asset/Html70625" + startingPage;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Html70625_webview_content));

        // Passes the NONE banner type to the banner loader for the content ad layout.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdBannerType.NONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Hold on to the refresh menu item reference so we can animate it.
        refreshItem = menu.findItem(R.id.refresh);

        // A page may have started loading before the menu existed, so the animation is started
        // here in that case.
        if(pageLoading)
            startRefreshIndicator();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;

        // Overridden to provide proper in-history navigation with pressing back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            // Back steps through WebView history; with no history left, the superclass handles the
            // key.
            webView.goBack();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        switch(item.getItemId())
        {
            case R.id.refresh:
                // The refresh item is consumed even when the WebView is null.
                if (webView != null)
                    webView.reload();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume restarts both.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                if(geoCallback != null && geoOrigin != null)
                {
                    // An empty result array, such as from a cancelled request, counts as denial.
                    // The callback is then invoked and cleared so it runs only once.
                    boolean allowed = false;

                    // Grant or deny the pending request.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        allowed = true;

                    // Invoke pending callback.
                    geoCallback.invoke(geoOrigin, allowed, false);

                    // Done with pending call back, delete.
                    geoCallback = null;
                    geoOrigin = null;
                    break;
               }
            // With no pending geolocation request, case 1 falls through to here and the result
            // goes to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the bundle that onCreate restores when no starting page
        // is given.
        webView.saveState(outState);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
