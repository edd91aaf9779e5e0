package com.SellaTia.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The two HTML screens, each job run on both as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    static final String[] SCREENS = {"Html70625", "Html70637"};

    static final String START = "file:///android_asset/Html70625/index.html";
    static final String PAGE2 = "file:///android_asset/Html70625/page2.html";

    /** The pages the WebView shows one after another, as its history records them. */
    static void visit(Activity activity, String... urls) {
        for (String url : urls)
            shadowOf(webView(activity)).pushEntryToHistory(url);
    }

    static ActivityController<? extends Activity> controller(String screen, Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName("com.SellaTia.Offline." + screen).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static Activity open(String screen) throws Exception {
        return controller(screen, null).get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** Installs an app that opens VIEW (or DIAL) intents of the scheme, or of the MIME type. */
    static void install(String action, String scheme, String type) throws Exception {
        ComponentName app = new ComponentName("app." + scheme, "app.Main" + type);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null)
            filter.addDataType(type);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(app);
        shadowOf(pm).addIntentFilterForActivity(app, filter);
    }

    static void onlyInstalledAppsOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static Intent nextStarted() {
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
            int title = activity.getResources().getIdentifier(screen + "_activity_title", "string", activity.getPackageName());
            int page = activity.getResources().getIdentifier(screen + "_webview_content", "string", activity.getPackageName());
            assertEquals(activity.getString(title), activity.getTitle().toString());
            String url = activity.getString(page);
            assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
            // Job 7: with no ad network the ad slot takes no room.
            assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        }
    }

    @Test
    public void navigationPageAndSavedHistory() throws Exception {
        for (String screen : SCREENS) {
            Intent intent = new Intent().putExtra("com.SellaTia.Offline.NAVIGATION_PAGE", "/index.html");
            assertEquals("file:///android_asset/" + screen + "/index.html",
                    shadowOf(webView(controller(screen, intent).get())).getLastLoadedUrl());

            ActivityController<? extends Activity> controller = controller(screen, null);
            Activity activity = controller.get();
            visit(activity, START, PAGE2);
            Bundle saved = new Bundle();
            controller.saveInstanceState(saved).pause().stop().destroy();
            Activity restored = Robolectric.buildActivity(activity.getClass()).setup(saved).get();
            assertEquals(PAGE2, webView(restored).getUrl());
            assertTrue(webView(restored).canGoBack());
        }
    }
}
