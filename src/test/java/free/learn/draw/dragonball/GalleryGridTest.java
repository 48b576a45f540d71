/*
 * Checks every gallery end to end. The grid must have one cell per photo_index_files entry, use
 * the spacing decoration, have four columns and show 80 px thumbnails. Tapping cell 1 must start
 * the viewer with index_position 1. A viewer built from that same intent must open on photo 1 with
 * its title, caption and decoded picture, and must move to photo 2 when asked.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Test
    public void everyGridShowsSquareSpacedThumbnailsOfItsPhotos() throws Exception {
        for (String id : Galleries.IDS) {
            AndromoActivity gallery = Robolectric.setupActivity(Galleries.index(id));
            RecyclerView grid = gallery.findViewById(R.id.recycler);
            String[] thumbs = Galleries.array(gallery.getResources(), id, "photo_index_files");
            assertEquals(id, thumbs.length, grid.getAdapter().getItemCount());
            // Index 0 requires the spacing decoration to be the first one added.
            assertTrue(id, grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
            // 320 x 470 dp at mdpi: cells of min(320/3, 470/3) = 106 px give 4 columns of 80 px.
            assertEquals(id, 4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // The wait needs every cell bound and the last thumbnail drawn. The loop below then
            // checks each one.
            assertTrue(id, Galleries.await(() -> grid.getChildCount() == thumbs.length
                    && ((ImageView) grid.getChildAt(thumbs.length - 1).findViewById(R.id.thumbnail)).getDrawable() != null));
            for (int i = 0; i < thumbs.length; i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                assertEquals(id, 80, thumbnail.getLayoutParams().width);
                assertEquals(id, 80, thumbnail.getLayoutParams().height);
                // The decoded bitmap's width of 48 differs from the 80 px cell, so this pins the
                // decode size, not the layout.
                assertEquals(id, 48, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
                // A null tag means the picture arrived through the cache or the callback, since
                // both clear it.
                assertNull(id, thumbnail.getTag());
            }
        }
    }

    @Test
    public void tappingAThumbnailOpensTheViewerOnThatPhoto() throws Exception {
        for (String id : Galleries.IDS) {
            AndromoActivity gallery = Robolectric.setupActivity(Galleries.index(id));
            RecyclerView grid = gallery.findViewById(R.id.recycler);
            // Child 1 is the second cell, so the viewer should open on position 1.
            grid.getChildAt(1).performClick();
            Intent opened = shadowOf(gallery).getNextStartedActivity();
            assertNotNull(id, opened);
            assertEquals(id, Galleries.content(id).getName(), opened.getComponent().getClassName());
            // The default of -1 exposes a missing extra.
            assertEquals(id, 1, opened.getIntExtra("index_position", -1));

            // The viewer is built from the exact intent the grid started.
            AndromoActivity viewer = Robolectric.buildActivity(Galleries.content(id), opened).setup().get();
            ViewPager pager = viewer.findViewById(R.id.pager);
            String[] files = Galleries.array(viewer.getResources(), id, "photo_files");
            assertEquals(id, files.length, pager.getAdapter().getCount());
            assertEquals(id, 1, pager.getCurrentItem());
            View page = currentPage(pager);
            assertEquals(id, Galleries.array(viewer.getResources(), id, "photo_titles")[1],
                    ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(id, Galleries.array(viewer.getResources(), id, "photo_captions")[1],
                    ((TextView) page.findViewById(R.id.caption)).getText().toString());
            ImageView photo = page.findViewById(R.id.photo);
            assertTrue(id, Galleries.await(() -> photo.getDrawable() != null));
            // The full photo decodes at 120 px wide, unlike the 48 px thumbnail.
            assertEquals(id, 120, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

            pager.setCurrentItem(2);
            // A condition that is always true idles the looper once, so the pager creates the new
            // page before it is read.
            Galleries.await(() -> true);
            assertEquals(id, Galleries.array(viewer.getResources(), id, "photo_titles")[2],
                    ((TextView) currentPage(pager).findViewById(R.id.title)).getText().toString());
        }
    }

    static View currentPage(ViewPager pager) {
        // instantiateItem returns the fragment for that position, and finishUpdate completes the
        // update it began, so the fragment's view exists when it is read.
        Object item = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return ((PhotoViewerFragment) item).getView();
    }
}
