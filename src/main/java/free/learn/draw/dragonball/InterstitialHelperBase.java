/*
 * Base for interstitial ad helpers. showAd stores a Runnable that must run once the ad is out of
 * the way; subclasses report progress through getState and call onAdFinished or onAdClosed.
 * runPendingAction clears the action after running it, so one showAd call runs its action at most
 * once, even when several paths try. The static fields are shared with AudioServiceReceiver, which
 * captures the last paused audio item while awaitingAudioItem is set.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    static AudioItem lastAudioItem;
    static boolean awaitingAudioItem;
    boolean adsEnabled = true;
    private Runnable pendingAction;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentAction = intent.getAction();
                if ("".equals(intentAction)) {
                    String stateStr = intent.getStringExtra("");
                    // Enum.valueOf throws on a null or unknown state name.
                    switch (AudioStateHelper.PlaybackState.valueOf(stateStr)) {
                        // Paused stores the item only while one is awaited, then falls through to
                        // the shared break.
                        case Paused:
                            if (awaitingAudioItem) {
                                lastAudioItem =
                                        (AudioItem) intent.getParcelableExtra("");
                                awaitingAudioItem = false;
                            }
                        case Stopped:
                        case Playing:
                        case Preparing:
                            break;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public InterstitialHelperBase() {
    }

    protected abstract boolean isAdsEnabled(Context context);

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so later triggers for the same ad do nothing.
            pendingAction = null;
        }
    }

    public final boolean showAd(Activity activity, Runnable action) {
        pendingAction = action;
        // With no loaded ad the action runs at once; the later runPendingAction call is then a
        // no-op.
        if (getState() == AdState.NOT_LOADED) {
            runPendingAction();
            AdBannerLoader.refresh();
        }

        boolean showed = showInterstitial(activity);

        // The action also runs right away when nothing was shown, or when the state is still READY
        // after the show call.
        if (!showed || getState() == AdState.READY) {
            runPendingAction();
            AdBannerLoader.refresh();
        }
        return showed;
    }

    protected void onAdActivityCreated(Activity adActivity) {
    }

    protected abstract void loadAd();

    protected abstract boolean tryShowAd(Activity activity);

    protected abstract boolean showInterstitial(Activity activity);

    protected abstract boolean isReady();

    protected abstract int getState();

    protected final void onAdFinished() {
        // The action waits for the FINISHED state, but the banner is refreshed in every case.
        if (getState() == AdState.FINISHED) {
            runPendingAction();
        }
        AdBannerLoader.refresh();
    }

    protected final void onAdClosed() {
        // Both CLOSED and FINISHED release the pending action.
        if ((getState() == AdState.CLOSED) || (getState() == AdState.FINISHED)) {
            runPendingAction();
        }
        AdBannerLoader.refresh();
    }
}
