/*
 * Decides from the device's manufacturer and model strings whether the wallpaper entry is offered
 * and which store applies. It also turns a "details?id=PKG" sublink into other store links.
 * resolveStore returns a link only when some installed activity can view it, and openLink tries a
 * primary link before falling back.
 */
package free.learn.draw.dragonball;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** What the device is, as far as wallpapers and app stores go, and how a store link is opened on it. */
public final class DeviceFlags {

    private static final String DETAILS = "details?id=";

    private DeviceFlags() {
    }

    /** The first Kindle Fire's launcher has no wallpaper, so no wallpaper entry is offered there. */
    public static boolean isWallpaperDisabled() {
        return isAmazon() && "Kindle Fire".equals(Build.MODEL);
    }

    /** Amazon's devices come with Amazon's store instead of Google Play. */
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Huawei's devices come with AppGallery instead of Google Play. */
    public static boolean isAlternateStore() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Amazon's form ("android?p=PKG") of a "details?id=PKG" sublink; "" for any other sublink. */
    public static String toAmazonId(String sublink) {
        // The length check rejects a bare "details?id=" with no package; for example
        // "details?id=a.b" gives "android?p=a.b".
        if (sublink.startsWith(DETAILS) && sublink.length() > DETAILS.length()) {
            return "android?p=" + sublink.substring(DETAILS.length());
        }
        return "";
    }

    /** The AppGallery link for a "details?id=PKG" sublink, or null when the sublink or the device has none. */
    public static String resolveStore(Context context, String sublink) {
        if (!sublink.startsWith(DETAILS)) {
            return null;
        }
        String link = "appmarket://" + sublink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A null result means no installed app handles the appmarket scheme, so callers can fall
        // back to another store link.
        return intent.resolveActivity(context.getPackageManager()) != null ? link : null;
    }

    /** Views the primary link, or the fallback when no activity handles the primary one. */
    public static void openLink(Context context, String primary, String fallback) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primary)));
        } catch (ActivityNotFoundException e) {
            // If nothing handles the fallback either, its ActivityNotFoundException reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
        }
    }
}
