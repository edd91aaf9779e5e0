/*
 * Checks when InterstitialHelperBase runs a pending action for each InterstitialMode. It uses a
 * stub whose mode and loaded flag are fixed in the constructor. The stub counts how many times its
 * action ran, so each case can tell whether show, onFailed or onClosed fired it and that it never
 * runs twice. The receiver case drives the static fields pendingItem and awaitingItem through real
 * broadcasts to the receiver declared in the manifest.
 */
package com.SellaTia.Offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When an interstitial's pending action runs, and the audio receiver declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /** An ad network's interstitial, as far as the base class asks it. */
    static class Interstitial extends InterstitialHelperBase {
        /**
         * Returned from getState, so the base class uses it to decide when the action runs.
         */
        final int mode;
        /**
         * canShow, isReady and isLoaded all return this value, so one flag decides whether an ad
         * counts as available.
         */
        final boolean loaded;
        /**
         * How many times the action has run.
         */
        int runs;

        Interstitial(int mode, boolean loaded) {
            this.mode = mode;
            this.loaded = loaded;
        }

        boolean show() {
            // The action only counts, so each assertion shows how often show and the callbacks
            // fired it.
            return show(() -> runs++);
        }

        @Override protected int getState() { return mode; }
        @Override protected boolean canShow(Activity activity) { return loaded; }
        @Override protected boolean isReady() { return loaded; }
        @Override protected boolean isLoaded() { return loaded; }
        @Override protected void load() {}
    }

    @Test
    public void actionRunsOnceAtTheMomentItsModeNames() {
        Interstitial immediate = new Interstitial(InterstitialMode.IMMEDIATE, true);
        // IMMEDIATE: show returns true and the action has already run before it returns.
        assertTrue(immediate.show());
        assertEquals(1, immediate.runs);
        // A later close does not run it again.
        immediate.onClosed();
        assertEquals(1, immediate.runs);

        Interstitial onShow = new Interstitial(InterstitialMode.ON_SHOW, true);
        // ON_SHOW runs the action during show.
        onShow.show();
        assertEquals(1, onShow.runs);

        Interstitial onClose = new Interstitial(InterstitialMode.ON_CLOSE, true);
        onClose.show();
        // A failure does not count under ON_CLOSE; the first close runs the action and the second
        // does nothing.
        onClose.onFailed();
        assertEquals(0, onClose.runs);
        onClose.onClosed();
        onClose.onClosed();
        assertEquals(1, onClose.runs);

        Interstitial onCloseOrFail = new Interstitial(InterstitialMode.ON_CLOSE_OR_FAIL, true);
        onCloseOrFail.show();
        assertEquals(0, onCloseOrFail.runs);
        // ON_CLOSE_OR_FAIL runs on the failure, and the close after it adds nothing.
        onCloseOrFail.onFailed();
        onCloseOrFail.onClosed();
        assertEquals(1, onCloseOrFail.runs);

        // Nothing loaded: the action runs at once, whatever the mode.
        Interstitial notLoaded = new Interstitial(InterstitialMode.ON_CLOSE, false);
        // show returns false when no ad is ready.
        assertFalse(notLoaded.show());
        assertEquals(1, notLoaded.runs);
    }

    static void broadcast(String state) {
        Context context = RuntimeEnvironment.getApplication();
        // The component is set explicitly, so the receiver declared in the manifest gets the
        // intent without matching an action filter.
        context.sendBroadcast(new Intent("").putExtra("", state)
                .setComponent(new ComponentName(context, InterstitialHelperBase.AudioServiceReceiver.class)));
        // Runs the queued receiver on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pausedBroadcastIsTakenOnceWhileAnItemIsAwaited() {
        AudioItem earlier = new AudioItem();
        // Sets the static state as if an earlier item were pending and an item were awaited.
        InterstitialHelperBase.pendingItem = earlier;
        InterstitialHelperBase.awaitingItem = true;
        broadcast("Playing");
        // A Playing broadcast leaves both fields unchanged.
        assertTrue(InterstitialHelperBase.awaitingItem);
        assertSame(earlier, InterstitialHelperBase.pendingItem);

        // Paused clears the flag and replaces pendingItem with whatever item the broadcast
        // carries.
        broadcast("Paused");
        assertFalse(InterstitialHelperBase.awaitingItem);
        // The state string stands under the same key, so no item comes with it.
        assertNull(InterstitialHelperBase.pendingItem);

        // With no item awaited, a second Paused is ignored, so the item set here stays.
        InterstitialHelperBase.pendingItem = earlier;
        broadcast("Paused");
        assertSame(earlier, InterstitialHelperBase.pendingItem);
    }
}
