/*
 * Builds class names, resource names and asset folders from a gallery id by fixed patterns,
 * "Gallery<id>", "Gallery<id>_Content" and "Gallery<id>_<name>", so renaming a gallery class or
 * array breaks these lookups. open starts a screen with the "index_position" extra. await pumps
 * the main looper while Glide decodes on other threads.
 */
package free.learn.draw.dragonball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The seven galleries, by id, and what the tests ask of them. */
final class Galleries {

    /**
     * Same order as MainActivity.GALLERIES.
     */
    static final String[] IDS = {"154781", "154784", "154785", "154786", "154787", "154789", "154791"};

    private Galleries() {
    }

    static Class<? extends AndromoActivity> index(String id) throws ClassNotFoundException {
        // Throws ClassNotFoundException for an unknown id, and ClassCastException if the class is
        // not an AndromoActivity.
        return Class.forName("free.learn.draw.dragonball.Gallery" + id).asSubclass(AndromoActivity.class);
    }

    static Class<? extends AndromoActivity> content(String id) throws ClassNotFoundException {
        return Class.forName("free.learn.draw.dragonball.Gallery" + id + "_Content").asSubclass(AndromoActivity.class);
    }

    /** Opens a gallery's grid, or its viewer on the given photo. */
    static AndromoActivity open(String id, boolean grid, int position) throws ClassNotFoundException {
        Class<? extends AndromoActivity> screen = grid ? index(id) : content(id);
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, new Intent().putExtra("index_position", position)).setup().get();
    }

    static String[] array(Resources resources, String id, String name) {
        // For id "154781" and name "photo_files", this looks up the array
        // Gallery154781_photo_files. A missing name gives identifier 0, and getStringArray then
        // throws Resources.NotFoundException.
        return resources.getStringArray(resources.getIdentifier("Gallery" + id + "_" + name, "array",
                "free.learn.draw.dragonball"));
    }

    static String assetDir(String id) {
        // For id "154781", this gives "Gallery154781/gallery_808184_685324_154781/", with the
        // trailing slash so file names can be appended.
        return "Gallery" + id + "/gallery_808184_685324_" + id + "/";
    }

    /** Runs the main looper until the condition holds, for at most five seconds (Glide decodes off it). */
    static boolean await(BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep each make about five seconds, plus whatever time idling
        // takes.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it, and the wait gives
                // up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
