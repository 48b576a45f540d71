/*
 * Opens each gallery's viewer at position 1 and toggles the captions menu item. Hiding must reach
 * the current page and both neighbours. The hidden state and the current page must survive
 * activity recreation, and a second toggle shows captions again. captionsShown makes the pager's
 * adapter build or return a page and reads its captions view visibility.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void captionsItemHidesAndShowsCaptionsOnLivePagesAndSurvivesRecreate() throws Exception {
        for (String id : Galleries.IDS) {
            // Starting on the second photo gives pages 0 and 2 on either side to check.
            Intent intent = new Intent().putExtra("index_position", 1);
            ActivityController<? extends AndromoActivity> controller =
                    Robolectric.buildActivity(Galleries.content(id), intent).setup();
            AndromoActivity viewer = controller.get();
            ViewPager pager = viewer.findViewById(R.id.pager);
            assertTrue(id, captionsShown(pager, 1));

            viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
            assertFalse(id, captionsShown(pager, 1));
            assertFalse(id, captionsShown(pager, 0));
            assertFalse(id, captionsShown(pager, 2));

            // recreate destroys and rebuilds the activity with saved state, so the hidden captions
            // and position 1 must come back through that state.
            controller.recreate();
            // The old activity and pager are gone after recreate, so both are fetched again.
            viewer = controller.get();
            pager = viewer.findViewById(R.id.pager);
            Galleries.await(() -> true);
            assertEquals(id, 1, pager.getCurrentItem());
            assertFalse(id, captionsShown(pager, 1));

            viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
            assertTrue(id, captionsShown(pager, 1));
            assertTrue(id, captionsShown(pager, 2));
        }
    }

    private static boolean captionsShown(ViewPager pager, int position) {
        // instantiateItem returns the page fragment for the position. finishUpdate commits pending
        // fragment work so the page has a view before it is read.
        Object item = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        View page = ((PhotoViewerFragment) item).getView();
        return page.findViewById(R.id.captions).getVisibility() == View.VISIBLE;
    }
}
