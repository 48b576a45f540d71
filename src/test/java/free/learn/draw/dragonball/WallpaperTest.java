/*
 * Checks "set as wallpaper" from grid cells and viewers. With WRITE_EXTERNAL_STORAGE, the photo's
 * asset is copied into the pictures folder under "how to draw dragon" as wallpaper.png,
 * wallpaper1.png and so on. The file is given a media store row in LegacyMediaStore, announced
 * with a media scanner broadcast and offered through a chooser around ACTION_ATTACH_DATA. Without
 * permission, the app requests it with code 2 or first shows a rationale dialog. With no "Set as"
 * target, it starts ACTION_SET_WALLPAPER or, on one manufacturer, sets the wallpaper directly.
 * assertOffered predicts each file name from the exports counter.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private Application app;
    private LegacyMediaStore mediaStore;
    /**
     * Counts exports assertOffered has checked in this test and so picks the next expected name:
     * zero gives wallpaper.png, then wallpaper1.png, wallpaper2.png.
     */
    private int exports;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed before any activity starts, so every media store query and insert the app
        // makes in this test lands in this list.
        mediaStore = LegacyMediaStore.install();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Long-presses the grid cell and picks the context menu entry of the given group. */
    static boolean pickFromGrid(Activity gallery, int position, int group) {
        // getChildAt counts laid-out children, so the position must be a cell already attached to
        // the grid.
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        return pick(gallery, grid.getChildAt(position), group);
    }

    /**
     * Builds the view's context menu as a long press would, then selects the first item in the
     * given group. It returns false when the group has no item, which the no-wallpaper test relies
     * on.
     */
    static boolean pick(Activity activity, View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return activity.onContextItemSelected(menu.getItem(i));
            }
        }
        return false;
    }

    /** Checks that the photo was exported under the next free wallpaper name and offered to "Set as". */
    private void assertOffered(Activity activity, String id, int position) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(id, chooser);
        assertEquals(id, Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(id, app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(id, Intent.ACTION_ATTACH_DATA, attach.getAction());

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "how to draw dragon");
        // For example, after two checked exports the third expected file is wallpaper2.png.
        File exported = new File(dir, "wallpaper" + (exports == 0 ? "" : exports) + ".png");
        exports++;
        // The attach URI must carry the id the store holds for that path. If the app never
        // inserted or found the path, indexOf gives -1 and the URI cannot match.
        assertEquals(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                mediaStore.paths.indexOf(exported.getAbsolutePath())), attach.getData());
        String asset = Galleries.assetDir(id) + Galleries.array(app.getResources(), id, "photo_files")[position];
        try (InputStream in = app.getAssets().open(asset)) {
            assertArrayEquals(id, in.readAllBytes(), Files.readAllBytes(exported.toPath()));
        }
        // Only the latest broadcast is read, so the scan request must be the last one sent before
        // this check.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(id, Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(id, exported.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void gridLongPressExportsThePhotoAndOffersItAsWallpaper() throws Exception {
        grant();
        for (String id : Galleries.IDS) {
            Activity gallery = Robolectric.setupActivity(Galleries.index(id));
            assertTrue(id, pickFromGrid(gallery, 1, 1));
            assertOffered(gallery, id, 1);
        }
        // A file that the media scanner has indexed already keeps its row.
        File next = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "how to draw dragon/wallpaper" + exports + ".png");
        // Seeds a row for the very file the next export will write. The size check below then
        // shows the app found that row by query instead of inserting a second one.
        mediaStore.paths.add(next.getAbsolutePath());
        Activity gallery = Robolectric.setupActivity(Gallery154781.class);
        pickFromGrid(gallery, 0, 1);
        assertOffered(gallery, "154781", 0);
        // One insert per gallery plus the seeded row: for example, seven galleries leave eight
        // paths.
        assertEquals(Galleries.IDS.length + 1, mediaStore.paths.size());
    }

    @Test
    public void viewerMenuAndContextMenuExportTheCurrentPhoto() throws Exception {
        grant();
        for (String id : Galleries.IDS) {
            // index_position 2 opens the viewer on the third photo, which both the menu item and
            // the photo context menu must export.
            Activity viewer = Robolectric.buildActivity(Galleries.content(id),
                    new Intent().putExtra("index_position", 2)).setup().get();
            assertTrue(id, viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper)));
            assertOffered(viewer, id, 2);
            // Each export adds one to exports, so this second offer expects the next numbered
            // file.
            assertTrue(id, pick(viewer, GalleryGridTest.currentPage(viewer.findViewById(R.id.pager))
                    .findViewById(R.id.photo), 1));
            assertOffered(viewer, id, 2);
        }
    }

    @Test
    public void withoutPermissionTheRationaleOrTheRequestComesFirst() throws Exception {
        for (String id : Galleries.IDS) {
            for (boolean grid : new boolean[] {true, false}) {
                Activity activity = Galleries.open(id, grid, 1);
                // With no rationale requested, the first ask must go straight to the permission
                // request with code 2.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                askForWallpaper(activity, grid);
                assertEquals(id, 2, shadowOf(activity).getLastRequestedPermission().requestCode);

                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                // A fresh activity has no recorded request, so a null below proves the rationale
                // path made none.
                activity = Galleries.open(id, grid, 1);
                askForWallpaper(activity, grid);
                assertNull(id, shadowOf(activity).getLastRequestedPermission());
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(id, dialog.isShowing());
                // The negative button must dismiss without requesting. The positive button, on the
                // next ask, leads to the request.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                Galleries.await(() -> true);
                assertNull(id, shadowOf(activity).getLastRequestedPermission());
                askForWallpaper(activity, grid);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Galleries.await(() -> true);
                assertEquals(id, 2, shadowOf(activity).getLastRequestedPermission().requestCode);
                // Clears earlier intents so the denial check sees only what the result itself
                // starts.
                shadowOf(activity).clearNextStartedActivities();

                // A denial sets nothing; a grant sets the waiting photo.
                activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[] {PackageManager.PERMISSION_DENIED});
                assertNull(id, shadowOf(activity).getNextStartedActivity());
                grant();
                activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[] {PackageManager.PERMISSION_GRANTED});
                assertOffered(activity, id, 1);
                // Revoked again so the next screen or gallery starts without the permission.
                shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private static void askForWallpaper(Activity activity, boolean grid) {
        if (grid) {
            pickFromGrid(activity, 1, 1);
        } else {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        }
    }

    @Test
    public void withoutSetAsAppThePickerOrTheDirectSetTakesOver() throws Exception {
        grant();
        // ACTION_SET_WALLPAPER resolves while no ACTION_ATTACH_DATA target is registered, so the
        // "Set as" chooser cannot open and a fallback must run.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER),
                new ResolveInfo());
        for (String id : Galleries.IDS) {
            for (boolean grid : new boolean[] {true, false}) {
                // The manufacturer is set before each ask, since it selects the fallback: here the
                // system wallpaper picker starts.
                ShadowBuild.setManufacturer("Google");
                Activity activity = Galleries.open(id, grid, 1);
                askForWallpaper(activity, grid);
                assertEquals(id, Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

                ShadowBuild.setManufacturer("Amazon");
                ShadowToast.reset();
                // On this manufacturer the bitmap goes straight to WallpaperManager with no
                // activity started.
                askForWallpaper(activity, grid);
                assertNotNull(id, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
                // The success toast appears only after a WALLPAPER_CHANGED broadcast arrives.
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Galleries.await(() -> true);
                assertEquals(id, app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                // A second change broadcast must show no toast, so one set answers exactly one
                // broadcast.
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Galleries.await(() -> true);
                assertEquals(id, 0, ShadowToast.shownToastCount());
                activity.finish();
            }
        }
    }

    @Test
    public void aDeviceWithoutWallpaperOffersNoWallpaperEntry() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        // This manufacturer and model together must make viewers drop the wallpaper menu entry
        // while keeping captions.
        ShadowBuild.setModel("Kindle Fire");
        for (String id : Galleries.IDS) {
            Activity viewer = Robolectric.setupActivity(Galleries.content(id));
            RoboMenu menu = new RoboMenu(viewer);
            viewer.onCreateOptionsMenu(menu);
            assertNull(id, menu.findItem(R.id.set_as_wallpaper));
            assertNotNull(id, menu.findItem(R.id.captions));
            // pick returns false because the photo's context menu has no group 1 item on this
            // device.
            assertFalse(id, pick(viewer, GalleryGridTest.currentPage(viewer.findViewById(R.id.pager))
                    .findViewById(R.id.photo), 1));
        }
    }
}
