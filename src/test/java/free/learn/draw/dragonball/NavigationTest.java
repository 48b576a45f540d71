/*
 * Checks Up navigation and themes for every gallery in Galleries.IDS, each with an index (grid)
 * screen and a content (viewer) screen. Up must be displayed and be consumed by
 * onOptionsItemSelected. It must then start MainActivity and leave the screen finishing.
 * NavigationChecker is tested on its own: a gallery is reachable under "material" but not
 * "dashboard", and MainActivity is not reachable. Viewers must resolve windowBackground to
 * 0xFF000000 and grids to anything else.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void upReturnsToTheHomeListFromGridsAndViewers() throws Exception {
        for (String id : Galleries.IDS) {
            for (Class<? extends AndromoActivity> screen : new Class[] {Galleries.index(id), Galleries.content(id)}) {
                AndromoActivity activity = Robolectric.setupActivity(screen);
                ActionBar actionBar = activity.getSupportActionBar();
                // The class name is the message, so a failure names the screen that lost
                // DISPLAY_HOME_AS_UP.
                assertTrue(screen.getName(), (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

                // android.R.id.home is the id the Up button sends; true means the activity
                // consumed it instead of passing it on.
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
                Intent up = shadowOf(activity).getNextStartedActivity();
                assertEquals(screen.getName(), MainActivity.class.getName(), up.getComponent().getClassName());
                // Up must both start the home list and finish this screen, so it does not stay on
                // the back stack.
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void upIsOnlyOfferedForADeclaredParentInTheMaterialStyle() throws Exception {
        AndromoActivity.NavigationChecker checker = new AndromoActivity.NavigationChecker();
        AndromoActivity gallery = Robolectric.setupActivity(Gallery154781.class);
        // The same gallery gives opposite results under the two style names, so the style decides.
        // MainActivity fails even under "material".
        assertTrue(checker.isReachable(gallery, "material"));
        assertFalse(checker.isReachable(gallery, "dashboard"));
        assertFalse(checker.isReachable(Robolectric.setupActivity(MainActivity.class), "material"));
    }

    @Test
    public void viewersGetThePinnedDetailStyleAndGridsKeepTheTheme() throws Exception {
        for (String id : Galleries.IDS) {
            TypedValue background = new TypedValue();
            // resolveRefs true follows references, so background.data holds the final color value,
            // not a resource id.
            Robolectric.setupActivity(Galleries.content(id)).getTheme()
                    .resolveAttribute(android.R.attr.windowBackground, background, true);
            assertEquals(id, 0xFF000000, background.data);
            Robolectric.setupActivity(Galleries.index(id)).getTheme()
                    .resolveAttribute(android.R.attr.windowBackground, background, true);
            // Grids only need a value other than 0xFF000000, so any theme background passes.
            assertTrue(id, background.data != 0xFF000000);
        }
    }
}
