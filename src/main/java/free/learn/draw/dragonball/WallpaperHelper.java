/*
 * Both predicates are the negation of DeviceFlags.isAmazon, so they are always equal. showFallback
 * starts ACTION_SET_WALLPAPER with no data, so the user picks the exported photo in the system
 * picker. If nothing handles that action, it shows the failed_to_set_wallpaper toast.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * How a photo becomes the wallpaper on this device: through the ACTION_ATTACH_DATA ("Set as") chooser,
 * through the system's wallpaper picker when no app takes that chooser, or else straight from the asset.
 * Amazon's Fire OS has neither the chooser nor the picker.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Whether the "Set as" chooser is the way to set a wallpaper here. */
    public static boolean prefersChooser() {
        return !DeviceFlags.isAmazon();
    }

    /** Whether the system's wallpaper picker can stand in when no app takes the "Set as" chooser. */
    public static boolean hasFallback() {
        return !DeviceFlags.isAmazon();
    }

    /** Opens the system's wallpaper picker, where the exported photo can be chosen. */
    public static void showFallback(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
