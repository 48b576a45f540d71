/*
 * Launches MainActivity and checks the home list's length and three of its entries. It then clicks
 * the first entry and follows the started intent into Gallery154781. Built from that intent, the
 * gallery's grid must show one laid-out cell per entry of its photo index array.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheGalleriesAndOpensTheFirst() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ListView pages = home.findViewById(R.id.pages);
        assertEquals(8, pages.getCount());
        assertEquals(home.getString(R.string.Gallery154781_activity_title), pages.getItemAtPosition(0));
        assertEquals(home.getString(R.string.Gallery154791_activity_title), pages.getItemAtPosition(6));
        assertEquals(home.getString(R.string.Market259536_activity_title), pages.getItemAtPosition(7));

        // The click only records the started intent; the gallery is then built by hand from that
        // same intent.
        shadowOf(pages).performItemClick(0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery154781.class.getName(), opened.getComponent().getClassName());

        Gallery154781 gallery = Robolectric.buildActivity(Gallery154781.class, opened).setup().get();
        // Idling the main looper runs posted work, so the RecyclerView lays out its children
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        int photos = gallery.getResources().getStringArray(R.array.Gallery154781_photo_index_files).length;
        assertEquals(photos, grid.getAdapter().getItemCount());
        // A child count equal to the item count shows every photo got a cell, not just the adapter
        // entries.
        assertEquals(photos, grid.getChildCount());
    }
}
