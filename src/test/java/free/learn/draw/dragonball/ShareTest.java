/*
 * Checks sharing from a grid cell's long-press menu and from a viewer's share item and photo
 * context menu. Each must start a share_using chooser around an ACTION_SEND whose stream is the
 * FileAssetProvider URI of the photo's asset. assertShared reads that URI back through the content
 * resolver and compares the bytes with the asset itself. A URI naming no asset must raise
 * FileNotFoundException.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A shared URI is this prefix plus the asset path, as built from Galleries.assetDir and the
     * photo_files entry.
     */
    private static final String PROVIDER = "content://free.learn.draw.dragonball.provider.FileAssetProvider/";

    /** Checks the share chooser and reads the shared picture back as the receiving app would. */
    private static void assertShared(Activity activity, String id, int position) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(id, activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(id, Intent.ACTION_SEND, send.getAction());
        assertEquals(id, "image/jpeg", send.getType());
        // The asset path is the gallery's asset folder plus the photo_files entry at the shared
        // position, so the stream URI and the byte check name the same file.
        String asset = Galleries.assetDir(id) + Galleries.array(activity.getResources(), id, "photo_files")[position];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(id, Uri.parse(PROVIDER + asset), stream);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // try-with-resources closes both streams even when the byte comparison fails.
        try (InputStream shared = resolver.openInputStream(stream);
             InputStream original = activity.getAssets().open(asset)) {
            assertArrayEquals(id, original.readAllBytes(), shared.readAllBytes());
        }
        // The type is asked of the provider separately from the intent's declared type, and each
        // is checked on its own.
        assertEquals(id, "image/png", resolver.getType(stream));
    }

    @Test
    public void gridLongPressSharesThePhotoThroughTheProvider() throws Exception {
        for (String id : Galleries.IDS) {
            Activity gallery = Robolectric.setupActivity(Galleries.index(id));
            // Group 3 is the context-menu group these tests use for sharing; pickFromGrid returns
            // false if the cell has no item in it.
            assertTrue(id, WallpaperTest.pickFromGrid(gallery, 2, 3));
            assertShared(gallery, id, 2);
        }
    }

    @Test
    public void viewerShareActionAndContextMenuShareTheCurrentPhoto() throws Exception {
        for (String id : Galleries.IDS) {
            Activity viewer = Galleries.open(id, false, 1);
            assertTrue(id, viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
            assertShared(viewer, id, 1);
            // The photo view in the current pager page has its own context menu, whose group 3
            // must share the same photo.
            assertTrue(id, WallpaperTest.pick(viewer,
                    GalleryGridTest.currentPage(viewer.findViewById(R.id.pager)).findViewById(R.id.photo), 3));
            assertShared(viewer, id, 1);
        }
    }

    @Test
    public void aUriNamingNoAssetIsNotFound() throws Exception {
        // No asset exists at that path, so openInputStream must throw; reaching fail() means a
        // stream was returned.
        try {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .openInputStream(Uri.parse(PROVIDER + "Gallery154781/none.png"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
