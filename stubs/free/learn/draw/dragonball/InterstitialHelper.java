/*
 * Stand-in for the ad network's interstitial helper. The ad network is not part of this build: this
 * helper never has an ad, so its state stays NOT_LOADED, nothing is shown, and
 * InterstitialHelperBase.showAd runs the caller's action at once.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.Context;

public class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean isAdsEnabled(Context context) {
        return adsEnabled;
    }

    @Override
    protected void loadAd() {
        // No ad network: there is never an ad to load.
    }

    @Override
    protected boolean tryShowAd(Activity activity) {
        return showInterstitial(activity);
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return isReady();
    }

    @Override
    protected boolean isReady() {
        return getState() == AdState.READY;
    }

    @Override
    protected int getState() {
        return AdState.NOT_LOADED;
    }
}
