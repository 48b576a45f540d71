package free.learn.draw.dragonball;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes the app's asset pictures through Glide, so that GlideConfiguration applies, and keeps the
 * decoded pictures in memory by asset path.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    /**
     * The capacity counts bytes, because sizeOf returns each bitmap's byte count. A 256 MB heap
     * limit gives 32 MB of pictures before the least recently used ones are evicted.
     */
    private final LruCache<String, BitmapDrawable> memory =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than the activity that asked first.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls cannot build two loaders. Only the first caller's
     * context is used, and later context arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the picture at once when it is in memory. Otherwise returns null, starts decoding it,
     * and hands it to the callback when it is ready.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = memory.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        final Resources resources = context.getResources();
        // Nothing records a decode that is already running, so two misses for the same path before
        // the first result arrives start two decodes.
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable loaded = new BitmapDrawable(resources, bitmap);
                        // The drawable is cached before the callback runs, so a view that asks
                        // again from inside the callback gets a hit.
                        memory.put(assetPath, loaded);
                        callback.onLoaded(loaded);
                    }
                });
        return null;
    }
}
