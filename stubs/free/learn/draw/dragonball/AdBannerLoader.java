/*
 * Stand-in for the ad network's banner loader. The ad network is not part of this build: this
 * class keeps the calls the screens make to it, remembers which container and slot were asked for,
 * and puts nothing into the container, so each screen's layout stays as it is.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public final class AdBannerLoader {

    /** The slot of the photo index pages, which ask with two arguments. */
    private static final String INDEX_SLOT = "index";

    static WeakReference<LinearLayout> container = new WeakReference<LinearLayout>(null);
    static String slot;

    private AdBannerLoader() {
    }

    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, INDEX_SLOT);
    }

    public static void load(Activity activity, LinearLayout layout, String adSlot) {
        container = new WeakReference<LinearLayout>(layout);
        slot = adSlot;
        Log.d("AdBannerLoader", "no banner for slot " + adSlot + " of " + activity.getLocalClassName());
    }

    /** Asks for a new banner in the last container; the stand-in has none to show. */
    public static void refresh() {
        Log.d("AdBannerLoader", "refresh of slot " + slot + (container.get() != null ? "" : " (no container)"));
    }
}
