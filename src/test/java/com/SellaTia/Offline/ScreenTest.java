/*
 * Robolectric cases that run every check on both HTML screens, building each activity by class
 * name from SCREENS. Static helpers open a screen through its full lifecycle, reach its WebView
 * and client, fake installed apps with intent filters and read the next started intent;
 * NavigationTest reuses them. Most cases call the WebViewClient, WebChromeClient or download
 * listener that the screen registered, then check the shadow WebView or the started intents.
 * onlyInstalledAppsOpen makes starting an activity fail when no installed app takes the intent,
 * which is how the fallback cases are reached.
 */
package com.SellaTia.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The two HTML screens, each case run on both as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * Class names relative to the package; controller builds each one by reflection, so renaming a
     * screen means changing it here too.
     */
    static final String[] SCREENS = {"Html70625", "Html70637"};

    /**
     * Urls pushed into the WebView history; only the strings are used, and these files are never
     * opened.
     */
    static final String START = "file:///android_asset/Html70625/index.html";
    static final String PAGE2 = "file:///android_asset/Html70625/page2.html";

    /** The pages the WebView shows one after another, as its history records them. */
    static void visit(Activity activity, String... urls) {
        // Each url becomes the newest history entry, so the last one given is the current page.
        for (String url : urls)
            shadowOf(webView(activity)).pushEntryToHistory(url);
    }

    static ActivityController<? extends Activity> controller(String screen, Intent intent) throws Exception {
        // asSubclass throws at once if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName("com.SellaTia.Offline." + screen).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    static Activity open(String screen) throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // and its options menu exists.
        return controller(screen, null).setup().get();
    }

    static WebView webView(Activity activity) {
        // Every screen is expected to use the same WebView id.
        return activity.findViewById(R.id.webView1);
    }

    static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** Installs an app that opens VIEW (or DIAL) intents of the scheme, or of the MIME type. */
    static void install(String action, String scheme, String type) throws Exception {
        // The package comes from the scheme and the class from whether a type is given, so "https"
        // with and without a type gives two separate apps, app.https/app.View and
        // app.https/app.Open.
        ComponentName app = new ComponentName("app." + scheme, type == null ? "app.View" : "app.Open");
        IntentFilter filter = new IntentFilter(action);
        // Intents passed to startActivity carry the default category, so a filter without it would
        // not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // With a data type, the filter matches only intents that carry that MIME type.
        if (type != null)
            filter.addDataType(type);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The activity is added only once, so installing the same app again adds another filter to
        // it.
        shadowOf(pm).addActivityIfNotPresent(app);
        shadowOf(pm).addIntentFilterForActivity(app, filter);
    }

    static void onlyInstalledAppsOpen() {
        // With checking on, starting an activity that no installed app takes throws
        // ActivityNotFoundException, as it does on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static Intent nextStarted() {
        // Takes started intents in order and gives null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheStartPage() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(Html70625.class.getName(), launcher.activityInfo.name);

        for (String screen : SCREENS) {
            Activity activity = open(screen);
            // Resource ids are found by name from the screen, e.g. "Html70625_activity_title".
            int title = activity.getResources().getIdentifier(screen + "_activity_title", "string", activity.getPackageName());
            int page = activity.getResources().getIdentifier(screen + "_webview_content", "string", activity.getPackageName());
            assertEquals(activity.getString(title), activity.getTitle().toString());
            String url = activity.getString(page);
            assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
            // Opening the asset shows that the start page file exists, since open throws if it
            // does not; the prefix is removed to get the asset path.
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
            // With no ad network the ad slot takes no room.
            assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        }
    }

    @Test
    public void navigationPageAndSavedHistory() throws Exception {
        for (String screen : SCREENS) {
            Intent intent = new Intent().putExtra("com.SellaTia.Offline.NAVIGATION_PAGE", "/index.html");
            assertEquals("file:///android_asset/" + screen + "/index.html",
                    shadowOf(webView(controller(screen, intent).setup().get())).getLastLoadedUrl());

            ActivityController<? extends Activity> controller = controller(screen, null).setup();
            Activity activity = controller.get();
            // PAGE2 becomes the current page, with START behind it.
            visit(activity, START, PAGE2);
            Bundle saved = new Bundle();
            // The state is saved and the activity torn down, so the restored screen can get its
            // pages only from the bundle.
            controller.saveInstanceState(saved).pause().stop().destroy();
            // This key shows the WebView's state was saved with the view hierarchy.
            assertTrue(saved.containsKey("android:viewHierarchyState"));
            // setup(saved) hands the bundle to the new activity's create and restore steps.
            Activity restored = Robolectric.buildActivity(activity.getClass()).setup(saved).get();
            assertEquals(PAGE2, webView(restored).getUrl());
            // canGoBack shows the history came back too, not just the current url.
            assertTrue(webView(restored).canGoBack());
        }
    }

    @Test
    public void linksGoToOtherAppsOrStayInTheWebView() throws Exception {
        // The dialer is installed for DIAL, so a tel: link must start ACTION_DIAL rather than
        // VIEW.
        install(Intent.ACTION_DIAL, "tel", null);
        install(Intent.ACTION_VIEW, "mailto", null);
        install(Intent.ACTION_VIEW, "vnd.youtube", null);
        // Only the three apps installed above can be started.
        onlyInstalledAppsOpen();
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            WebView view = webView(activity);
            WebViewClient client = client(activity);

            // The client takes the tel: link and returns true, so the WebView does not load it.
            assertTrue(client.shouldOverrideUrlLoading(view, "tel:+15550100"));
            assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
            for (String url : new String[] {"mailto:info@example.com", "vnd.youtube:abc"}) {
                assertTrue(client.shouldOverrideUrlLoading(view, url));
                // mailto and vnd.youtube links go out as VIEW intents that carry the url
                // unchanged.
                assertEquals(url, nextStarted().getDataString());
            }

            // Plain links load here; about:blank stands for the last one.
            assertTrue(client.shouldOverrideUrlLoading(view, PAGE2));
            assertEquals(PAGE2, shadowOf(view).getLastLoadedUrl());
            // For about:blank it also returns true, and the last loaded url stays PAGE2.
            assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
            assertEquals(PAGE2, shadowOf(view).getLastLoadedUrl());
            assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/webkit/"));
            // None of the page links started another app.
            assertNull(nextStarted());
        }
    }

    @Test
    public void linksWithNoAppFallBack() throws Exception {
        // No apps are installed and checking is on, so every outside intent fails.
        onlyInstalledAppsOpen();
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            WebView view = webView(activity);
            // Kept so that the tel: case can show that no new load happened.
            String start = shadowOf(view).getLastLoadedUrl();

            // No dialer: the user is told, and the page stays.
            assertTrue(client(activity).shouldOverrideUrlLoading(view, "tel:+15550100"));
            assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
            assertEquals(start, shadowOf(view).getLastLoadedUrl());

            // For these schemes a failed start falls back to loading the url in the WebView, so
            // each becomes the last loaded url.
            for (String url : new String[] {"mailto:a@example.com", "geo:0,0", "market://details?id=x", "vnd.youtube:abc"}) {
                assertTrue(client(activity).shouldOverrideUrlLoading(view, url));
                assertEquals(url, shadowOf(view).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void geolocationIsRefusedAndQuotaDoubles() throws Exception {
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            List<Object> answers = new ArrayList<>();
            // The callback records its three arguments; a refusal has allow and retain both false.
            shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                    (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
            assertEquals(Arrays.asList("https://example.com false false"), answers);

            // A permission result with no prompt pending answers nothing.
            activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // Still one answer: the permission result does not call the geolocation callback
            // again.
            assertEquals(1, answers.size());

            // Arguments are url, database name, current quota 0, estimated size 5,000,000 and
            // total used 0; the updater gets twice the estimate, 10,000,000.
            shadowOf(webView(activity)).getWebChromeClient().onExceededDatabaseQuota("file:///", "db", 0, 5_000_000, 0,
                    quota -> answers.add(quota));
            // The quota answer is at index 1, after the geolocation answer, and arrives as a long.
            assertEquals(10_000_000L, answers.get(1));
        }
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileLoading() throws Exception {
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            WebView view = webView(activity);
            // The refresh item from the menu built during setup; its action view is expanded while
            // a page loads.
            MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);

            // onPageStarted expands the action view, and onPageFinished collapses it.
            client(activity).onPageStarted(view, PAGE2, null);
            assertTrue(refresh.isActionViewExpanded());
            client(activity).onPageFinished(view, PAGE2);
            assertFalse(refresh.isActionViewExpanded());

            // Clicking refresh reloads the current page once.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
            assertEquals(1, shadowOf(view).getReloadInvocations());
        }
    }

    @Test
    public void backWalksTheHistoryThenLeaves() throws Exception {
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            // Two entries, so one back press has a page to return to.
            visit(activity, START, PAGE2);
            // The first back press goes back in the WebView and leaves the screen open; the
            // second, with no history left, finishes the activity.
            pressBack(activity);
            assertEquals(START, webView(activity).getUrl());
            assertFalse(activity.isFinishing());
            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    static void pressBack(Activity activity) {
        // A full press, down then up, as a device delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadsGoToAnAppForTheTypeElseTheBrowser() throws Exception {
        // Only an https handler with no type is installed, so the download opens as a plain VIEW
        // of its url with no MIME type set.
        install(Intent.ACTION_VIEW, "https", null);
        onlyInstalledAppsOpen();
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            DownloadListener downloads = shadowOf(webView(activity)).getDownloadListener();
            // Arguments are url, user agent, content disposition, MIME type and a length of 10.
            downloads.onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 10);
            Intent browser = nextStarted();
            assertEquals("https://example.com/a.pdf", browser.getDataString());
            assertNull(browser.getType());
        }
        // An app that takes PDFs over https is added next to the first one, and now the started
        // intent carries the type.
        install(Intent.ACTION_VIEW, "https", "application/pdf");
        shadowOf(webView(open(SCREENS[0]))).getDownloadListener()
                .onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 10);
        assertEquals("application/pdf", nextStarted().getType());
    }

    @Test
    public void pauseAndResumeReachTheWebView() throws Exception {
        for (String screen : SCREENS) {
            // Only create and start, so resume is the first call that can reach the WebView's
            // onResume.
            ActivityController<? extends Activity> controller = controller(screen, null).create().start();
            ShadowWebView view = shadowOf(webView(controller.get()));
            controller.resume();
            assertTrue(view.wasOnResumeCalled());
            assertFalse(view.wasOnPauseCalled());
            // Pausing the activity calls the WebView's onPause.
            controller.pause();
            assertTrue(view.wasOnPauseCalled());
        }
    }
}
