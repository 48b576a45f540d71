/*
 * Finds the gallery's position by indexOf over MainActivity.GALLERIES, matching the context's
 * exact runtime class, so a subclass of a listed gallery is not found.
 */
package free.learn.draw.dragonball;

import android.content.Context;

import java.util.Arrays;

/** Facts about the app's pages. */
public final class AppConfig {

    private AppConfig() {
    }

    /** The place of this gallery on the home page's list, or -1 for a screen that is not listed there. */
    public static int getPageId(Context context) {
        return Arrays.asList(MainActivity.GALLERIES).indexOf(context.getClass());
    }
}
