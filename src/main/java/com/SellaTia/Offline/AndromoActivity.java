/*
 * Base screen for the app: onCreate calls the subclass's setContentLayout, and the options menu
 * gets one navigation entry for each title in a string array resource. When an entry is picked,
 * its index selects the class name at the same position in getActivityClasses, so the two arrays
 * must list the screens in the same order. A target that is an Activity is started by intent. Any
 * other target is built by reflection and its runIntent(Context) is called.
 */
package com.SellaTia.Offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: lays out the content, titles the screen and lists the app's screens
 * in the options menu so the user can move between them.
 */
public abstract class AndromoActivity extends Activity
{
    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowAds();

    protected abstract void setContentLayout();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after the platform's onCreate, so the window exists before the subclass sets its
        // layout.
        setContentLayout();
    }

    protected void setupActivity(int titleId)
    {
        setTitle(titleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Navigation entries take ids from Menu.FIRST up, far below the resource ids.
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        for (int i = 0; i < titles.length; ++i)
            menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, titles[i]);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        String[] classes = getActivityClasses();
        // Maps the item id back to an array index, e.g. Menu.FIRST + 2 gives 2; items outside the
        // navigation range go to the superclass.
        int index = item.getItemId() - Menu.FIRST;
        if (index < 0 || index >= classes.length)
            return super.onOptionsItemSelected(item);

        try
        {
            // Names are relative to the app package, e.g. "Html70625" resolves to the package name
            // followed by ".Html70625".
            Class<?> target = Class.forName(getPackageName() + "." + classes[index]);
            if (Activity.class.isAssignableFrom(target))
                startActivity(new Intent(this, target));
            else
                target.getMethod("runIntent", Context.class).invoke(target.getDeclaredConstructor().newInstance(), this);
        }
        catch (ReflectiveOperationException e)
        {
            // Any reflection failure, including a missing class or method or an exception thrown
            // inside runIntent, becomes an unchecked exception rather than being ignored.
            throw new IllegalStateException(e);
        }
        return true;
    }

    static class AdHelper
    {
        // No ad network is configured when the network is "none".
        boolean shouldShow(Activity activity, String network)
        {
            // The constant is compared first, so a null network is treated like any other network
            // and counts as shown.
            return !"none".equals(network);
        }
    }
}
