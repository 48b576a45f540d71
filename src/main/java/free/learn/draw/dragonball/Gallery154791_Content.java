/*
 * Shows the bundled asset photos in a swipeable ViewPager and lets the user toggle captions, share
 * the current photo, or set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per
 * entry of three parallel string arrays and keeps weak references to the live fragments, so the
 * activity can push caption visibility to them when the toggle changes or a page scrolls.
 * Wallpaper requests first pass a storage-permission check. They then either stream the asset
 * straight to WallpaperManager, or copy it to the public Pictures folder, resolve a MediaStore URI
 * and open an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a toast after a wallpaper change that this activity started, tracked by
 * wallpaperChangePending.
 */
package free.learn.draw.dragonball;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import free.learn.draw.dragonball.ads.AdSlots;

public class Gallery154791_Content extends AndromoActivity
                             implements ViewPager.OnPageChangeListener
{
    /**
     * Reacts only while wallpaperChangePending is true, which setAsWallpaper sets just before
     * calling setStream. Wallpaper changes made elsewhere therefore stay silent, and clearing the
     * flag makes a repeated broadcast silent too.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperChangePending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /**
     * There is one page per entry of Gallery154791_photo_files. getItem creates the fragments, and
     * instantiateItem records each one by position in the weak map that the caption toggle walks.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * A map that support random access for fragment in ViewPager. The key is the position of a view in ViewPager,
         * and the value is the weak reference of the Fragment.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Constructor of PhotoPagerAdapter. Simply calls super().
         * @param fm The FragmentManager
         */
        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the map entry stays, so a later lookup for this
            // position yields a reference whose get() returns null; the caption loop checks for
            // that.
            WeakReference<Fragment> weakReference = fragments.get(position);
            if (weakReference != null)
            {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is re-read from resources on every call. The titles and captions arrays
            // must have at least this many entries, because getItem indexes all three arrays with
            // the same position.
            return getResources().getStringArray(R.array.Gallery154791_photo_files).length;
        }

        /**
         * Get a item (a PhotoViewerFragment) at the given position.
         * @param position The index position.
         * @return The Fragment/photo view.
         */
        @Override
        public final Fragment getItem(int position)
        {
            // Stays null when resources or any of the three arrays are unavailable.
            Fragment returnValue = null;

            Resources resources = getResources();

            if (resources != null)
            {
                String[] photoFiles = resources.getStringArray(R.array.Gallery154791_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery154791_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery154791_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
                {
                    // The asset folder is joined to the file name; for example an entry "a.jpg"
                    // becomes Gallery154791/gallery_808184_685324_154791/a.jpg, the same form that
                    // getPhotoPath builds.
                    String basePath = "Gallery154791" + File.separator + "gallery_808184_685324_154791";
                    // captionsShown is passed at creation so a newly built page starts in the
                    // current caption state; imageLoader must already be set, which onCreate does
                    // before setAdapter.
                    returnValue = PhotoViewerFragment.newInstance(basePath + File.separator + photoFiles[position],
                                                        photoTitles[position],
                                                        photoCaptions[position],
                                                        captionsShown,
                                                        imageLoader);
                }
            }

            return returnValue;
        }

        /**
         * Override the default implementation, to save the weak reference in the map.
         * @param container The parent view of this Fragment.
         * @param position The position of this Fragment in ViewPager
         * @return The Fragment
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass may return a fragment it already holds for this position instead of
            // calling getItem, so this method also serves as a lookup for setFragmentCaptions.
            Object returnValue = super.instantiateItem(container, position);

            if (returnValue != null)
            {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                Fragment fragment = (PhotoViewerFragment) returnValue;
                WeakReference<Fragment> weakReference = fragments.get(position);
                // Any older reference for the position is cleared before being replaced, so the
                // map holds one current reference per position.
                if (weakReference != null)
                {
                    weakReference.clear();
                }

                weakReference = new WeakReference<Fragment>(fragment);
                fragments.put(position, weakReference);
            }

            return returnValue;
        }
    }

    /**
     * The int value for context menu category used for wallpaper.
     */
    private static final int CONTEXT_MENU_CATEGORY_WALLPAPER = 1;

    /**
     * The int value for context menu category used for share.
     */
    private static final int CONTEXT_MENU_CATEGORY_SHARE = 3;

    /**
     * The key under which the caption state is saved.
     */
    private static final String CAPTION_STATE_KEY = "CaptionState";

    /**
     * The intent extra holding the position to open.
     */
    private static final String KEY_INDEX_POSITION = "index_position";

    /**
     * The NavigationChecker instance.
     */
    private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

    /**
     * The PhotoPagerAdapter used by ViewPager.
     */
    PhotoPagerAdapter adapter;

    /**
     * The ViewPager used for view paging.
     */
    PhotoViewPager pager;

    /**
     * A flag indicate whether we should restore to the last viewed position or view the index 0.
     */
    private boolean restorePosition = true;

    /**
     * A flag indicate whether the Set as wallpaper feature should be shown.
     */
    private boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();

    /**
     * A flag indicate whether the Share feature should be shown.
     */
    private boolean shareEnabled = true;

    /**
     * A flag indicate whether to show photo captions.
     */
    private boolean captionsAvailable = true;

    /**
     * BroadcastReceiver to receive ACTION_WALLPAPER_CHANGED and display a Toast message when wallpaper is
     * set.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * A flag indicate whether we have just set the wallpaper and waiting for ACTION_WALLPAPER_CHANGED being received.
     */
    private boolean wallpaperChangePending = false;

    /**
     * A flag indicates whether we need to show photo captions.
     */
    private boolean captionsShown = captionsAvailable;

    /**
     * The ImageLoader instance.
     */
    private ImageLoader imageLoader = null;

    /**
     * The selected page to which we need to navigate.
     */
    int selectedPage = -1;

    /**
     * The int value for the permission request code.
     */
    private int permissionRequestCode;

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery154791_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Forces the pinned variant of the detail style: each unpinned style is mapped to its pinned
     * counterpart, and any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int returnValue = super.getDetailOverridesResId();

        if (returnValue == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            returnValue = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (returnValue == R.style.DetailOverrides_UnpinnedNoImage)
        {
            returnValue = R.style.DetailOverrides_PinnedNoImage;
        }

        return returnValue;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // parentChecker is static, so every instance of this activity shares one checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Set the fragment captions based on whether the captions should be shown or hidden.
     * @param position Position of the fragment. That is, PhotoViewerFragment.
     * @param state A boolean indicates whether the captions should be hidden or not.
     * @param startAnim A boolean indicates whether we should show animation.
     */
    private void setFragmentCaptions(int position, boolean state, boolean startAnim)
    {
        // The bounds check lets onPageScrolled pass position + 1 on the last page; with 5 photos,
        // position 5 is rejected and nothing happens.
        if ((position >= 0) && (position < adapter.getCount()))
        {
            // instantiateItem is used as a lookup here. It returns the existing fragment or
            // creates one, and either way it refreshes the weak map entry for that position.
            PhotoViewerFragment fragCheck = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragCheck != null)
            {
                fragCheck.setCaptionsVisible(state, startAnim);
            }
        }
    }

    /**
     * Copy a file from the asset manager to a file.
     * @param afd The AssetFileDescriptor to be copied from.
     * @param destination The destination file to be saved to.
     * @throws IOException I/O exceptions.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException
    {
        // Streams the asset through 8 KB buffers until read returns -1, then closes the input
        // before the output in finally. IO errors are printed and rethrown so the caller can clean
        // up.
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));

            byte[] buffer = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = is.read(buffer)) != -1)
            {
                // Writes only bytesRead bytes, because the last read usually fills just part of
                // the buffer.
                os.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Rethrown so exportToPictures can delete the partly written file and tell the user.
            throw ex;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException iOEx)
            {
                iOEx.printStackTrace();
                throw iOEx;
            }
        }
    }

    /**
     * Handle the selected context menu.
     * @param item The selected context menu item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Items are added with item id 0, so the group id alone decides the action; a current item
        // of -1 goes straight to the superclass.
        int currentItem = pager.getCurrentItem();
        boolean returnValue = false;

        if (currentItem != -1)
        {
            int category = item.getGroupId();

            switch (category)
            {
                case CONTEXT_MENU_CATEGORY_SHARE:
                {
                    // Share needs both the flag and a non-null intent. The event counts as
                    // consumed either way, so a disabled action still reports true.
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                }
                returnValue = true;
                break;

                case CONTEXT_MENU_CATEGORY_WALLPAPER:
                {
                    if (wallpaperEnabled)
                    {
                        // The wallpaper path always goes through the permission check; the actual
                        // work happens in setAsWallpaper, now or after the permission result.
                        checkPermissionThenSetWallpaper();
                    }
                }
                returnValue = true;
                break;

                // group 2 is consumed without any action
                case 2:
                {
                }
                returnValue = true;
                break;

                default:
                {
                    // Groups this activity did not add are left to the superclass.
                    returnValue = super.onContextItemSelected(item);
                }
                break;
            }
        }
        else
        {
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery154791_activity_title);

        if (savedInstanceState != null)
        {
            // The saved caption state wins over captionsAvailable and defaults to true when the
            // key is absent.
            captionsShown = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        else
        {
            captionsShown = captionsAvailable;
        }

        // The loader must exist before setAdapter, because getItem hands it to every new fragment.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime; onDestroy removes it, and both calls must
        // stay paired.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives a 32 px margin.
        final int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pixels);

        // The adapter must be set before setCurrentItem, or there are no pages to jump to.
        pager.setAdapter(adapter);
        // The listener keeps caption visibility in sync as the user swipes.
        pager.setOnPageChangeListener(this);

        if (restorePosition)
        {
            Bundle extras = getIntent().getExtras();

            int position = -1;

            if (extras != null)
            {
                // A missing extra leaves -1, so the pager stays on page 0.
                position = extras.getInt(KEY_INDEX_POSITION, -1);
            }

            if (position != -1)
            {
                // Passing false jumps without the scroll animation when the activity opens.
                pager.setCurrentItem(position, false);
            }
        }

        // load ad
        AdBannerLoader.load(this,
                            (LinearLayout)findViewById(R.id.contentAdLayout),
                            AdSlots.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Each item is added under its own group id with item id 0; onContextItemSelected reads
        // the group id to decide the action.
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(CONTEXT_MENU_CATEGORY_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(CONTEXT_MENU_CATEGORY_SHARE, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Disabled features are removed from the inflated menu instead of being hidden.
        if (menu != null)
        {
            if (!captionsAvailable)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Added in group 0 with id R.id.share, so the click reaches the share case of
            // onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS places it in the toolbar.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Reloads the content banner into the same layout that onCreate filled.
        super.onDelayedAdLoad();

        // load ad
        AdBannerLoader.load(this,
                            (LinearLayout)findViewById(R.id.contentAdLayout),
                            AdSlots.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = false;

        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
            {
                checkPermissionThenSetWallpaper();
            }
            returnValue = true;
            break;

            case R.id.captions:
            {
                // The flipped flag is also what new fragments receive in getItem and what
                // onSaveInstanceState stores.
                captionsShown = !captionsShown;
                int currentPos = pager.getCurrentItem();
                // Only the visible page animates its change.
                setFragmentCaptions(currentPos, captionsShown, true);

                // Other live pages are switched without animation through the weak map. Pages with
                // no live fragment get the state when they are created or when scrolling calls
                // setFragmentCaptions.
                for (int i = 0; i < adapter.getCount(); ++i)
                {
                    // only fragments that already exist are updated
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = adapter.fragments.get(i);
                    if (weakReference != null)
                    {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment fragCheck = (PhotoViewerFragment) fragment;
                    if ((i != currentPos) && (fragCheck != null))
                    {
                        fragCheck.setCaptionsVisible(captionsShown, false);
                    }
                }
            }
            returnValue = true;
            break;

            case R.id.share:
            {
                // Builds the chooser for the photo that is visible now.
                Intent intent = createShareIntent(pager.getCurrentItem());
                startActivity(intent);
            }
            returnValue = true;
            break;

            default:
            {
                returnValue = super.onOptionsItemSelected(item);
            }
            break;
        }

        return returnValue;
    }

    @Override
    public void onBackPressed()
    {
        // call up to activity
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // While a drag is in progress, the page at position and the page to its right are both
        // partly visible, so both are kept in step without animation.
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Drops any pending pager state once a page settles, then syncs its captions.
        pager.pendingState = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was interrupted; nothing happens
                // then. A grant retries the wallpaper action for the page now shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Reads the same key with the same default as onCreate, before the superclass restores
            // the views.
            captionsShown = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            // Stored under CAPTION_STATE_KEY for onCreate and onRestoreInstanceState to read back.
            outState.putBoolean(CAPTION_STATE_KEY, captionsShown);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    /**
     * Create a chooser Intent sharing the photo through the app's file asset provider.
     * @param position The position of the photo being shared.
     * @return The Intent object to be started, or null if there is nothing to share.
     */
    private Intent createShareIntent(int position)
    {
        Intent returnValue = null;

        if (shareEnabled)
        {
            if (shareEnabled)
            {
                // The MIME type is always image/jpeg, whatever the asset's extension.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
    
                String path = getPhotoPath(position);
                
                if (path != "")
                {
                    // Points at the app's FileAssetProvider authority with the asset-relative path
                    // appended, so the receiving app reads the photo straight from the APK assets
                    // without a copy.
                    Uri uri = Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + path);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    returnValue = sharingIntent;
                }
            }

            if (returnValue != null)
            {
                // The chooser wrapper lets the user pick the target app each time.
                returnValue = Intent.createChooser(returnValue, getString(R.string.share_using));
            }
        }

        return returnValue;
    }

    /**
     * The request code for permission request.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Check for runtime permission and then set wallpaper.
     */
    private void checkPermissionThenSetWallpaper() {
        // Stored in a field because the dialog's click listener reads it later.
        permissionRequestCode = REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE;
        int permissionResult = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, a dialog explains it first. OK issues the request
            // and Cancel does nothing; the answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                final DialogInterface.OnClickListener listener = new
                        DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Gallery154791_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                    break;
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                    }
                                    break;
                                    default: {
                                    }
                                    break;
                                }
                                return;
                            }
                        };

                AlertDialog dialog = new AlertDialog.Builder(this).
                        setMessage(message).
                        setPositiveButton(android.R.string.ok, listener).
                        setNegativeButton(android.R.string.cancel, listener).
                        create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Already granted: the wallpaper is set right away, with no request round-trip.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Export a photo to Picture public directory.
     * @param position The position of the photo being exported.
     * @param forWallpaper A flag indicates whether the photo is exported under the "wallpaper" file name.
     * @return The URI of the exported file, or null if the position has no photo. A failed copy is
     * deleted and reported to the user, so its URI then names no file.
     */
    private Uri exportToPictures(int position, boolean forWallpaper)
    {
        Uri returnValue = null;

        // An empty path means the position has no photo, and null is returned.
        String path = getPhotoPath(position);

        if (path != "")
        {
            Uri internalUri = Uri.parse(path);

            if (internalUri != null)
            {
                // Takes the last segment of the asset path, for example a.jpg.
                String internalFileName = internalUri.getLastPathSegment();
                String prefix = internalFileName;
                String suffix = internalFileName.substring(internalFileName.lastIndexOf("."));
                // For a wallpaper the name becomes wallpaper plus the original extension; for
                // example a.png becomes wallpaper.png, or wallpaper1.png if that name is taken.
                if (forWallpaper)
                {
                    if (internalFileName != null && !"".equals(internalFileName))
                    {
                        prefix = "wallpaper";
                        suffix = internalFileName.substring(internalFileName.lastIndexOf("."));
                    }
                    else
                    {
                        prefix = "wallpaper";
                        suffix = ".jpg";
                    }
                }
                else if (internalFileName == null || "".equals(internalFileName))
                {
                    prefix = "image";
                    suffix = ".jpg";
                }


                File sharedFile = null;
                File dstFolder = null;

                // API 8 and later use the public Pictures directory; older devices build
                // ExternalStorage/Pictures by hand. Both end in the "how to draw dragon"
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "how to draw dragon");
                }
                else
                {
                    dstFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon");
                }

                if (!dstFolder.exists())
                {
                    dstFolder.mkdirs();
                }

                String sharedFileUri = dstFolder.getAbsolutePath();
                if (sharedFileUri != null)
                {
                    sharedFileUri = uniqueFileUri(sharedFileUri, prefix, suffix);
                }

                if (sharedFileUri != null)
                {
                    returnValue = Uri.parse(sharedFileUri);
                    if (returnValue != null)
                    {
                        // getPath strips the scheme and gives back the absolute path used for the
                        // copy.
                        sharedFile = new File(returnValue.getPath());
                    }
                }

                if (sharedFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed; otherwise it throws
                        // FileNotFoundException, which the IOException handler below catches.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, sharedFile);
                        // The media scanner broadcast lets the file enter MediaStore, which
                        // setAsWallpaper queries next.
                        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnValue));
                    }
                    catch (IOException ioeX)
                    {
                        ioeX.printStackTrace();
                        // The partial copy is deleted, yet the URI is still returned;
                        // setAsWallpaper then finds no file and shows no chooser.
                        sharedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Generate a unique file URI under a folder.
     * @param dstFolder The folder for the file.
     * @param prefix The file name prefix.
     * @param suffix The file suffix.
     * @return The URI string starting with "file://".
     */
    private static String uniqueFileUri(String dstFolder, String prefix, String suffix)
    {
        // Adds a counter between prefix and suffix until the name is free; for example
        // wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg.
        String returnValue = null;

        String fileName = prefix + suffix;
        File file = new File(dstFolder, fileName);
        int dupIndex = 0;

        while (file.exists())
        {
            ++dupIndex;
            fileName = prefix + dupIndex + suffix;
            file = new File(dstFolder, fileName);
        }

        returnValue = "file://" + dstFolder + File.separator + fileName;

        return returnValue;
    }

    /**
     * Get the path to a photo given the position of a photo in the ViewPager.
     * @param position The position of a photo.
     * @return The path of the photo.
     */
    private String getPhotoPath(int position)
    {
        // Returns the empty string when the position is out of range or its array entry is blank;
        // callers test for this before using the path.
        String returnValue = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery154791_photo_files);

        if ((position >= 0) && (position < photoFiles.length))
        {
            if (!"".equals(photoFiles[position]))
            {
                String basePath = "Gallery154791" + File.separator + "gallery_808184_685324_154791";
                returnValue = basePath + File.separator + photoFiles[position];
            }
        }

        return returnValue;
    }

    /**
     * Set the photo at the given position as wallpaper. On old devices the photo is applied directly through the
     * WallpaperManager; otherwise it is exported to a public directory and offered through an ATTACH_DATA chooser,
     * with the WallpaperManager as fallback when no activity can handle it.
     * @param position The position of the photo.
     */
    private void setAsWallpaper(int position)
    {
        String path = "";

        if (wallpaperEnabled)
        {
            // Below API 9, unless the chooser is preferred, the asset stream goes straight to WallpaperManager
            // without any export.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.prefersChooser()))
            {
                path = getPhotoPath(position);

                if (path != "")
                {
                    try
                    {
                        // Set before setStream so that the WallpaperSetReceiver broadcast produces
                        // the success toast.
                        wallpaperChangePending = true;

                        // try-with-resources closes the asset stream even if setStream fails.
                        try (InputStream is = getResources().getAssets().open(path))
                        {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioex)
                    {
                        // Cleared on failure so a later unrelated wallpaper change shows no
                        // success toast.
                        wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if (wallpaperEnabled)
                {
                    path = getPhotoPath(position);

                    if (path != "")
                    {
                        // wallpaperEnabled is true on this branch, so the copy is saved under the
                        // wallpaper name.
                        Uri uri = exportToPictures(position, wallpaperEnabled);

                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();

                        // Looks up the MediaStore row whose DATA column equals the exported file's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                   new String[] {MediaStore.Images.Media._ID},
                                                                   MediaStore.Images.Media.DATA + "=? ",
                                                                   new String[] { filePath }, null);

                        if (cursor != null && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds a content URI from the row id; id 42 gives
                            // EXTERNAL_CONTENT_URI followed by /42.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                        }
                        else if(file.exists())
                        {
                            // If the scanner has not indexed the file yet, a row is inserted so a
                            // content URI exists right away.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else
                        {
                            // No row and no file means the export failed, so no chooser is shown.
                            uri = null;
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        if (uri != null)
                        {
                            // ATTACH_DATA with an image type offers "set as" targets such as
                            // wallpaper pickers; the grant flags let the chosen app read the
                            // content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException anfe)
                            {
                                // With no handler for the chooser, WallpaperHelper's fallback is
                                // preferred; otherwise the asset is streamed straight to
                                // WallpaperManager, as on old devices.
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.showFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (path != "")
                                        {
                                            wallpaperChangePending = true;

                                            try (InputStream is = getResources().getAssets().open(path))
                                            {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    }
                                    catch (IOException ioex)
                                    {
                                        wallpaperChangePending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    catch(NullPointerException nullEx)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
