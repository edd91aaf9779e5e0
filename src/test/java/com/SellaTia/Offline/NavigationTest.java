package com.SellaTia.Offline;

import static com.SellaTia.Offline.ScreenTest.SCREENS;
import static com.SellaTia.Offline.ScreenTest.install;
import static com.SellaTia.Offline.ScreenTest.nextStarted;
import static com.SellaTia.Offline.ScreenTest.onlyInstalledAppsOpen;
import static com.SellaTia.Offline.ScreenTest.open;
import static com.SellaTia.Offline.ScreenTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The screens' navigation menu, and the store links that Market207652 and the pages open. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    static final String APP = "details?id=com.SellaTia.Offline";

    /** Picks the navigation entry with this title, as a user would. */
    static void pick(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            // contentEquals because a menu title is a CharSequence and need not be a String.
            if (title.contentEquals(item.getTitle())) {
                // The navigation handler returns true for any entry it handles.
                assertTrue(activity.onOptionsItemSelected(item));
                return;
            }
        }
        // Fails if the menu has no entry with this title.
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void menuOpensEachScreenAndTheStore() throws Exception {
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            pick(activity, activity.getString(R.string.Html70637_activity_title));
            assertEquals(Html70637.class.getName(), nextStarted().getComponent().getClassName());
            pick(activity, activity.getString(R.string.Html70625_activity_title));
            assertEquals(Html70625.class.getName(), nextStarted().getComponent().getClassName());
            pick(activity, activity.getString(R.string.Market207652_activity_title));
            assertEquals("market://" + APP, nextStarted().getDataString());
        }
    }

    @Test
    public void storeFallsBackToTheWeb() throws Exception {
        install(Intent.ACTION_VIEW, "http", null);
        onlyInstalledAppsOpen();
        Context context = open(SCREENS[0]);
        new Market207652().runIntent(context);
        // The web fallback keeps the apps/ path of the Play web link.
        assertEquals("http://play.google.com/store/apps/" + APP, nextStarted().getDataString());

        // No store app and no browser: the user is told.
        assertFalse(UrlHandler.openStoreLink(context, "market://" + APP, "https://example.com/" + APP));
        assertEquals(context.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amazonDeviceOpensItsStoreOnlyWithAnId() throws Exception {
        // Makes isAmazonStore true, so the Amazon form of the link is used.
        ShadowBuild.setManufacturer("Amazon");
        Activity activity = open(SCREENS[0]);
        new Market207652().runIntent(activity);
        assertEquals("amzn://apps/com.SellaTia.Offline", nextStarted().getDataString());

        // A sublink without an id: nothing opens and the user is told.
        new Market207652().runIntent(new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the sublink string is swapped; every other id resolves as normal.
                        return id == R.string.Market207652_sublink ? "search?q=offline" : super.getString(id);
                    }
                };
            }
        });
        // Without an id no intent is started.
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupNeedsAnInstalledStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UrlHandler.lookupStoreUrl(context, APP));
        install(Intent.ACTION_VIEW, "market", null);
        assertEquals("market://" + APP, UrlHandler.lookupStoreUrl(context, APP));
    }

    @Test
    public void pageStoreLinksOpenTheStoreApp() throws Exception {
        install(Intent.ACTION_VIEW, "market", null);
        onlyInstalledAppsOpen();
        for (String screen : SCREENS) {
            Activity activity = open(screen);
            String link = "https://play.google.com/store/apps/" + APP;
            assertTrue(ScreenTest.client(activity).shouldOverrideUrlLoading(webView(activity), link));
            assertEquals("market://" + APP, nextStarted().getDataString());

            // A link elsewhere is declined and loads in the page.
            String other = "https://example.com/store/apps/" + APP;
            // The client returns true here too, because it loads the link in the WebView itself
            // rather than leaving the load to the WebView.
            assertTrue(ScreenTest.client(activity).shouldOverrideUrlLoading(webView(activity), other));
            assertNull(nextStarted());
            assertEquals(other, shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }
}
