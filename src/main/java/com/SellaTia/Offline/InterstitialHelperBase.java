/*
 * Ties a caller's pending action to an interstitial's lifecycle. show stores the action and runs
 * it at the point getState selects: at once for IMMEDIATE, at once for ON_SHOW when an ad is
 * loaded, or later in onClosed or onFailed for the close modes. When nothing is loaded, the action
 * runs at once so it is never lost. Every path tells AdBannerLoader that the interstitial
 * finished.
 */
package com.SellaTia.Offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean active = true;
    private Runnable pendingAction;

    /**
     * While true, the receiver keeps the item from the next Paused broadcast and then resets the
     * flag.
     */
    static boolean awaitingItem = false;

    static Context appContext = null;


    /**
     * The action is cleared after it runs, so each action stored by show runs at most once.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected abstract int getState();

    protected abstract boolean canShow(Activity activity);

    public final boolean show(Runnable action) {
        this.pendingAction = action;

        if (this.getState() == InterstitialMode.IMMEDIATE) {
            this.runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }

        // With nothing loaded there is no ad to wait for, so the action runs now whatever the
        // mode.
        boolean canShow = this.isLoaded();
        if (canShow) {
            if (this.getState() == InterstitialMode.ON_SHOW) {
                this.runPendingAction();
                AdBannerLoader.onInterstitialFinished();
            }
        }
        else {
            this.runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }

        return canShow;
    }

    protected abstract boolean isReady();
    protected abstract boolean isLoaded();
    protected abstract void load();

    protected void onDismissed() {
    }

    protected final void onClosed() {
        // Both close modes run the action when the ad closes; only ON_CLOSE_OR_FAIL also runs it
        // in onFailed.
        if (this.getState() == InterstitialMode.ON_CLOSE || this.getState() == InterstitialMode.ON_CLOSE_OR_FAIL) {
            this.runPendingAction();
        }

        AdBannerLoader.onInterstitialFinished();
    }

    protected final void onFailed() {
        if (this.getState() == InterstitialMode.ON_CLOSE_OR_FAIL) {
            this.runPendingAction();
        }

        AdBannerLoader.onInterstitialFinished();
    }

    static AudioItem pendingItem;


    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String state = intent.getStringExtra("");
                    // valueOf throws IllegalArgumentException when the extra names no State
                    // constant.
                    AudioPlaybackInfo.State stateType = AudioPlaybackInfo.State.valueOf(state);
                    switch (stateType) {
                    case Paused:
                        if (awaitingItem) {
                            pendingItem = intent.getParcelableExtra("");
                            awaitingItem = false;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    static AudioServiceReceiver audioReceiver;
}
