/*
 * Checks that ImageLoader loads an asset picture in the background and hands it to a waiting
 * ImageView through ImageLoadCallback. Repeat requests for the same path must come back from
 * memory. Each view carries the path it waits for as its tag. Delivery clears that tag, and a view
 * whose tag has moved to another path must keep whatever it shows now. Both tests share the loader
 * from getInstance.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The tag marks which path the view still waits for, and the callback reads it to decide
     * whether to deliver.
     */
    private static ImageView waitingFor(Application app, String path) {
        ImageView view = new ImageView(app);
        view.setTag(path);
        return view;
    }

    @Test
    public void picturesDecodeThroughGlideWithTheAppsModuleAndStayInMemory() {
        String path = Galleries.assetDir("154789") + "drawing_3.png";
        ImageView view = waitingFor(app, path);
        ImageLoader loader = ImageLoader.getInstance(app);
        // The first load returns null because nothing is cached yet, so the picture can only
        // arrive later through the callback.
        assertNull(loader.load(path, new ImageLoadCallback(view, path)));
        assertTrue(Galleries.await(() -> view.getDrawable() != null));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Glide 3.7 decodes an opaque PNG as RGB_565 unless GlideConfiguration asks for ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // A null tag shows the callback treated the view as served and no longer waiting.
        assertNull(view.getTag());
        // The second load must return the very drawable already shown, so the decoded picture is
        // kept in memory and not decoded again.
        assertSame(view.getDrawable(), loader.load(path, new ImageLoadCallback(view, path)));
    }

    @Test
    public void aRecycledViewKeepsThePictureOfItsNewPath() {
        String path = Galleries.assetDir("154791") + "drawing_3.png";
        ImageView recycled = waitingFor(app, path);
        ImageView waiting = waitingFor(app, path);
        ImageLoader loader = ImageLoader.getInstance(app);
        loader.load(path, new ImageLoadCallback(recycled, path));
        loader.load(path, new ImageLoadCallback(waiting, path));
        // The recycled view is retagged and given its own drawable before the shared load
        // finishes, so the late delivery must leave it alone.
        ColorDrawable newer = new ColorDrawable(0xFF00FF00);
        recycled.setTag("another/picture.png");
        recycled.setImageDrawable(newer);
        assertTrue(Galleries.await(() -> waiting.getDrawable() != null));
        assertSame(newer, recycled.getDrawable());
        assertEquals("another/picture.png", recycled.getTag());
    }
}
