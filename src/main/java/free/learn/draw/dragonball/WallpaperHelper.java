package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !DeviceFlags.isAmazon();
    }

    /** Opens the system's wallpaper picker, where the exported photo can be chosen. */
    public static void showFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
