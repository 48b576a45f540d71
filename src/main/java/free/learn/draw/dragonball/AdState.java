/*
 * Integer codes for an interstitial ad's lifecycle, from not loaded through ready and closed to
 * finished.
 */
package free.learn.draw.dragonball;

/** The states of an interstitial ad, as InterstitialHelperBase reads them. */
public final class AdState {
    public static final int NOT_LOADED = 0;
    public static final int READY = 1;
    public static final int CLOSED = 2;
    public static final int FINISHED = 3;

    private AdState() {
    }
}
