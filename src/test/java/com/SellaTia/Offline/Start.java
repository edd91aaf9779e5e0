/*
 * Launches the app's launcher activity under Robolectric, prints its options menu titles, and
 * selects any entry whose title equals the pick property. An intent that names a component is
 * shown as the next screen; any other intent is printed as one meant for another app.
 */
package com.SellaTia.Offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as the host, and prints what the screen shows.
 * Not a test: run it with mvn -q test -Dtest=Start [-Dpick="menu entry"].
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity's name is set explicitly so that show can read it from the
        // component.
        Activity screen = show(main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name));

        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); ++i)
            System.out.println("menu: " + menu.getItem(i).getTitle());

        String pick = System.getProperty("pick");
        // Without pick, the loop never runs; matching continues after a hit, so duplicate titles
        // are each selected.
        for (int i = 0; pick != null && i < menu.size(); ++i)
            if (pick.contentEquals(menu.getItem(i).getTitle())) {
                System.out.println("picked: " + pick);
                screen.onOptionsItemSelected(menu.getItem(i));
                Intent next = shadowOf(app).getNextStartedActivity();
                // A null component means the selection started an implicit intent.
                if (next.getComponent() != null)
                    show(next);
                else
                    System.out.println("intent to another app: " + next.getAction() + " " + next.getDataString());
            }
    }

    static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle through resume, so the menu and the page load exist before they
        // are read.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        WebView page = screen.findViewById(R.id.webView1);
        System.out.println("screen: " + type.getSimpleName() + " \"" + screen.getTitle() + "\"");
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl());
        return screen;
    }
}
