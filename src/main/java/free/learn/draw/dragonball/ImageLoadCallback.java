/*
 * Takes a decoded picture from ImageLoader to the view it was asked for, and fills the view only
 * if its tag still holds the same asset path.
 */
package free.learn.draw.dragonball;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a picture that ImageLoader decoded into its view, unless the view was handed another path
 * meanwhile (a recycled grid cell): the view's tag names the path that it waits for.
 */
public class ImageLoadCallback {

    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void onLoaded(BitmapDrawable drawable) {
        // A recycled view carries another path by now, or null once it is filled, so a late or
        // repeated result for this path leaves it alone.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled, so a second onLoaded for the same path no
            // longer matches.
            view.setTag(null);
        }
    }
}
