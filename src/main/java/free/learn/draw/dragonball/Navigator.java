/*
 * Routes every screen start through one InterstitialHelper, created on first use and then shared
 * by all activities. The start itself is wrapped as the Runnable the helper runs, so it may happen
 * at once or only once the ad is done.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.Intent;

/** Opens screens. Each opening goes through the interstitial helper, which starts it when the ad allows. */
public final class Navigator {

    private static InterstitialHelperBase interstitialHelper;

    private Navigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        if (interstitialHelper == null) {
            interstitialHelper = new InterstitialHelper();
        }
        interstitialHelper.showAd(activity, new Runnable() {
            @Override
            public void run() {
                // The activity and intent are captured, so the start may run after start() has
                // returned.
                activity.startActivity(intent);
            }
        });
    }
}
