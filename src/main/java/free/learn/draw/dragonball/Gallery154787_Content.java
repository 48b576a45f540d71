/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per
 * page, and lets the user toggle captions, share the current photo or set it as wallpaper. File
 * names, titles and captions come from three parallel string arrays indexed by page position, and
 * each asset path is the file name under a fixed asset folder. The adapter keeps weak references
 * to the fragments it has created, so a caption toggle can reach pages that are already built.
 * Setting a wallpaper checks the storage write permission, copies the asset into the public
 * Pictures folder, registers it with MediaStore and hands it to a chooser, falling back to setting
 * the stream directly. Caption visibility survives activity recreation through the "CaptionState"
 * key in the saved-instance bundle.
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
import android.provider.MediaStore.Images.Media;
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

/**
 * Activity that hosts the photo pager and listens to its page changes so that the current and
 * neighbouring pages get the current caption state while the user swipes.
 */
public class Gallery154787_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{

    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    int initialPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean useIntentPosition = true;
    /**
     * Fixed when the instance is created; when false, the wallpaper menu and context items are
     * hidden and applyWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Maps a page position to a weak reference to its fragment, so pages can be
         * garbage-collected while still reachable here. Cleared references stay in the map, so
         * lookups must handle a null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i)
        {
            Fragment fragment = null;
            Resources resources = Gallery154787_Content.this.getResources();
            if (null != resources)
            {
                String[] fileNames = resources.getStringArray(R.array.Gallery154787_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery154787_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery154787_photo_captions);
                if ((null != fileNames) && (null != titles) && (null != captions))
                {
                    // Titles and captions are read at the same index as the file name, so both
                    // arrays must be at least as long as the file array. Page 2, for example,
                    // loads fileNames[2] from the gallery asset folder, with titles[2] and
                    // captions[2]. The current caption state and the shared image loader are
                    // passed in as the page is built.
                    fragment = PhotoViewerFragment.newInstance("Gallery154787/gallery_808184_685324_154787/" + fileNames[i], titles[i], captions[i], Gallery154787_Content.this.captionsVisible, Gallery154787_Content.this.imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final int getCount()
        {
            // Page count is the length of the file-name array, read from resources on each call.
            return Gallery154787_Content.this.getResources().getStringArray(R.array.Gallery154787_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the referent is cleared; the map entry stays until instantiateItem replaces it
            // for that position.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (null != ref)
            {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment it already holds for this position, or builds
            // one through getItem. The cast assumes that every page is a PhotoViewerFragment.
            Object retVal = super.instantiateItem(container, position);
            if (null != retVal)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) retVal;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (null != ref)
                {
                    ref.clear();
                }

                // Replaces any older reference, so the cache always points at the fragment the
                // pager is currently using for this position.
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return retVal;
        }

    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // current state
    private boolean wallpaperPending = false;
    /**
     * Java runs field initializers in textual order, so captionsEnabled is already set here and
     * captions start visible unless onCreate restores a saved state.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Set to 2 by applyWallpaperWithPermission and matched in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Obtained in onCreate and passed to every page built by getItem.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery154787_activity_title);
    }

    @Override
	protected boolean isDetailActivity() {return true;}

    @Override
    protected boolean isToolbarEnabled() {return true;}

    @Override
    protected boolean getHandleCustomWindowColor() {return false;}

    @Override
    protected int getDetailOverridesResId()
    {
        int id = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart, so the toolbar stays pinned
        // on this screen. Any other style id is returned unchanged.
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (id == R.style.DetailOverrides_UnpinnedNoImage)
        {
            id = R.style.DetailOverrides_PinnedNoImage;
        }

        return id;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        // Asks the shared checker whether the parent activity can be reached, passing the
        // "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

        /*
     * page change listeners
        */

    @Override
    public final void onPageScrollStateChanged(int state)
    {
        // do not do any loading here. this method is called while scrolling is still happening.
    }

    @Override
    public final void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels)
    {
        // Both the page on the left and the page on the right of the drag get the caption state,
        // so the incoming page never shows a stale one. Near the last page, position + 1 is out of
        // range and refreshPhotoFragment ignores it.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // scrolling done. perform latest state change associated with the current view.
        viewPager.pendingState = null;
        // Clearing the pager's pending state before the refresh keeps a leftover state from being
        // applied after the swipe has settled.
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        //Set the title for the activity in the toolbar
        setToolbarTitle(R.string.Gallery154787_activity_title);

        // A saved bundle without the key defaults to visible; a fresh start uses captionsEnabled.
        captionsVisible = (null != savedInstanceState) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired for each
        // creation.
        registerReceiver(wallpaperReceiver, wallpaperChanged);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // setup|update page margin
        float pageMargins = 16;
        // Converts 16dp into pixels for this screen; at density 2.0 that gives 32px, and the cast
        // drops any fraction.
        float pageMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargins, getResources().getDisplayMetrics());
        viewPager.setPageMargin((int) pageMarginPx);

        viewPager.setAdapter(adapter);
        // The activity itself is the page-change listener, which drives refreshPhotoFragment
        // during swipes.
        viewPager.setOnPageChangeListener(this);

        if (useIntentPosition)
        {
            Bundle bundle = getIntent().getExtras();
            int startPosition = -1;
            if (bundle != null)
            {
                // -1 means that no start page was given, and the pager then stays on page 0.
                // setCurrentItem with false jumps without animation.
                startPosition = bundle.getInt("index_position", -1);
            }

            if (startPosition != -1)
            {
                viewPager.setCurrentItem(startPosition, false);
            }
        }
        // Loads the banner into the content ad slot; onDelayedAdLoad repeats this call.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.captions:

                // toggle captions
                captionsVisible = !captionsVisible;

                // refresh current fragment. force new captions state on the current fragment.
                int current = viewPager.getCurrentItem();
                // resetState true forces the new state onto the visible page.
                refreshPhotoFragment(current, captionsVisible, true);

                // We're setting new state on current view. So reset all other loaded views.
                for (int idx = 0; idx < adapter.getCount(); idx++)
                {
                    WeakReference<Fragment> ref = adapter.fragmentCache.get(idx);
                    PhotoViewerFragment page = (null != ref) ? (PhotoViewerFragment) ref.get() : null;
                    if ((idx == current) || (null == page))
                    {
                        continue;
                    }

                    page.setCaptionsVisible(captionsVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check; the wallpaper is applied now or after the
                // permission result arrives.
                this.applyWallpaperWithPermission();
                return true;
            case R.id.share:
                // invoke the intent.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            // The group id (1 here, 3 for share) is what onContextItemSelected uses to pick the
            // action; the item ids are all 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Any context action works on the page currently shown.
        int position = viewPager.getCurrentItem();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1:
                if (this.wallpaperEnabled)
                {
                    this.applyWallpaperWithPermission();
                }
                return true;
            // Group 2 is consumed without any action.
            case 2:
                return true;
            case 3:
                if (this.shareEnabled)
                {
                    Intent shareIntent = createShareIntent(position);
                    if (null != shareIntent)
                    {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void applyWallpaperWithPermission()
    {
        // Stored so the dialog's request uses the same code that onRequestPermissionsResult checks
        // for.
        permissionRequestCode = 2;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // When the system says a rationale should be shown, a dialog explains why; its OK
            // button (which == -1, DialogInterface.BUTTON_POSITIVE) then requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                AlertDialog dialog =  new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case -1:
                                ActivityCompat.requestPermissions(Gallery154787_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case -1:
                                ActivityCompat.requestPermissions(Gallery154787_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                }).create();

                dialog.show();
                return;
            }

            // Requests directly with code 2, the same value stored in permissionRequestCode.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }

        // Permission already held, so the wallpaper is applied at once; otherwise the grant result
        // arrives in onRequestPermissionsResult.
        applyWallpaper(viewPager.getCurrentItem());
    }

    private void applyWallpaper(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }


        // On Gingerbread and later, or when WallpaperHelper prefers a chooser, the photo goes
        // through a chooser; otherwise the asset stream is set as wallpaper directly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.prefersChooser()))
        {
            if (this.wallpaperEnabled)
            {
                String filePath = getPhotoAssetPath(index);
                if (filePath != "")
                {
                    // get the image stream from asset & store it in external media.
                    Uri imageUri = copyImageToPictures(index, this.wallpaperEnabled);
                    File resourceFile = new File(imageUri.getPath());

                    // try to get the existing record associated with this photo.
                    String absPath = resourceFile.getAbsolutePath();
                    // Looks up an existing MediaStore row whose _data column equals the copy's
                    // absolute path, so a row is reused rather than added twice.
                    Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absPath}, null);
                    if (null != cursor && cursor.moveToFirst())
                    {
                        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Builds a content Uri from the row id, e.g. id 57 gives
                        // EXTERNAL_CONTENT_URI followed by "/57".
                        imageUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    }
                    else if (resourceFile.exists())
                    {
                        // no existing record, create new one.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absPath);
                        // The file exists but has no row yet, so a new row is inserted with only
                        // its path.
                        imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                    }
                    else
                    {
                        // The copy failed and no file exists, so nothing is offered to the
                        // chooser.
                        imageUri = null;
                    }
                    if (null != cursor)
                    {
                        // Closed after either branch, since the id has already been read or the
                        // cursor was empty.
                        cursor.close();
                    }

                    if (null != imageUri)
                    {
                        // Invoke the intent.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(imageUri, "image/*");

                        attachIntent.putExtra("mimeType", "image/*");
                        // Lets the chosen app read and write the image through the content Uri.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // Starts the chooser in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try
                        {
                            getActivityTitleForAnalytics();
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // This device doesn't seem to support an appropriate crop Activity. Fall back to our own implementation.
                            if (WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.showFallback(this);
                            }
                            else
                            {
                                // As a fallback, set the wallpaper directly from the asset stream.
                                String path = getPhotoAssetPath(index);
                                if (path != "")
                                {
                                    try
                                    {
                                        // Set before the stream is applied, so the
                                        // wallpaper-changed broadcast shows the success toast; an
                                        // IOException resets it.
                                        wallpaperPending = true;
                                        // try-with-resources closes the asset stream after
                                        // setStream.
                                        try (InputStream stream = getResources().getAssets().open(path))
                                        {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }

                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e1)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    catch (NullPointerException e2)
                                    {
                                        // give up silently
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (wallpaperEnabled)
            {
                // Pre-Gingerbread path: the asset stream is applied directly, with the same
                // pending flag and failure toast as the fallback above.
                String path = getPhotoAssetPath(index);
                if (path != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        try (InputStream stream = getResources().getAssets().open(path))
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e1)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Intent createShareIntent(int index)
    {
        Intent retVal = null;
        // Returns null when sharing is disabled; otherwise retVal now holds a new ACTION_SEND
        // intent.
        if ((!shareEnabled) || (null == (retVal = (shareEnabled ? new Intent(Intent.ACTION_SEND) : null))))
        {
            return retVal;
        }

        // The MIME type is declared as image/jpeg for every photo.
        retVal.setType("image/jpeg");

        // get the asset file path & select content provider.
        String path = getPhotoAssetPath(index);
        if (path != "")
        {
            // Points at the app's FileAssetProvider authority, with the asset path appended, so
            // the receiving app reads the photo from the asset itself.
            Uri uri = Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + path);
            retVal.putExtra(Intent.EXTRA_STREAM, uri);
        }
        else
        {
            retVal = null;
        }

        // Wraps the send intent in a chooser titled share_using; an empty asset path gives null.
        return (null != retVal) ? Intent.createChooser(retVal, getString(R.string.share_using)) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated first and disabled features are then removed from it.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu)
        {
            // remove menu items if some of the features are disabled.
            if (!this.captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Insert share menu item.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (null != shareItem)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (null != shareItem)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void refreshPhotoFragment(int position, boolean captionState, boolean resetState)
    {
        // Out-of-range positions are ignored, which makes the position + 1 call in onPageScrolled
        // safe on the last page.
        if ((position < 0) || (position >= adapter.getCount()))
        {
            return;
        }

        // Returns the fragment the adapter already holds, or builds it, and updates fragmentCache
        // for that position on the way.
        PhotoViewerFragment page = (PhotoViewerFragment) adapter.instantiateItem(viewPager, position);
        if (null != page)
        {
            page.setCaptionsVisible(captionState, resetState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        if (null != state)
        {
            // Restored before super so that fragments restored by the base class see the saved
            // caption state through refreshes.
            captionsVisible = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // capture the current state here.
        if (null != outState)
        {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case 2:
                // An empty result array means the request was cancelled; only a grant of the first
                // permission applies the wallpaper to the page shown now.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, registered in onCreate.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // a wallpaper change while one is pending is treated as success
            if (wallpaperPending)
            {
                // Only a change while a direct set is pending is reported, and the flag is then
                // cleared so later changes stay silent.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private String getPhotoAssetPath(int photoIndex)
    {
        Resources resources = getResources();
        String[] photoResources = resources.getStringArray(R.array.Gallery154787_photo_files);

        // Callers treat the empty string as "no photo": an index outside the array, such as 3 on a
        // three-entry array, or an empty file name gives "".
        String retVal = "";
        if ((photoIndex >= 0) && (photoIndex < photoResources.length))
        {
            String fileName = photoResources[photoIndex];
            if (!"".equals(fileName))
            {
                retVal = "Gallery154787/gallery_808184_685324_154787" + "/" + fileName;
            }
        }

        return retVal;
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

    private Uri copyImageToPictures(int index, boolean isWallpaper)
    {
        // make path to our image
        String path = getPhotoAssetPath(index);
        Uri retVal = null;
        File image = null;
        if (path != "")
        {
            Uri assetUri = Uri.parse(path);
            if (null != assetUri)
            {
                String fileName = assetUri.getLastPathSegment();
                String fileSuffix = fileName.substring(fileName.lastIndexOf("."));

                String outputFile = "image";
                String suffix = ".jpg";
                if (isWallpaper)
                {
                    outputFile = "wallpaper";
                    if ((null != fileName) && (!"".equals(fileName)))
                    {
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                else
                {
                    if ((fileName != null) && (!"".equals(fileName)))
                    {
                        outputFile = fileName;
                        suffix = fileSuffix;
                    }
                }

                // Preconditions - ensure target path exists.
                File directory = null;
                // From Froyo on the system public Pictures directory is used; before that,
                // Pictures under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "how to draw dragon");
                }
                else
                {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon"
                        );
                }

                if (!directory.exists())
                {
                    // Creates any missing parent folders before the unique name is chosen.
                    directory.mkdirs();
                }

                String newDir = directory.getAbsolutePath();
                if (newDir != null)
                {
                    newDir = (uniqueFileUri(newDir, outputFile, suffix));
                }

                if (newDir != null)
                {
                    retVal = Uri.parse(newDir);
                }

                if (retVal != null)
                {
                    image = new File(retVal.getPath());
                }

                if (null != image)
                {
                    // copy the asset into the image file
                    try
                    {
                        // openFd works only for assets stored uncompressed; a compressed one
                        // throws an IOException, which is handled below.
                        copyAssetToFile(getResources().getAssets().openFd(path), image);
                        // Asks the media scanner to index the new file so that gallery apps see
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // drop the partial copy and tell the user
                        image.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return retVal;
    }

    private static String uniqueFileUri(final String directory, final String fileName, final String fileExt)
    {
        String uniqueFileName = fileName + fileExt;
        File f = new File(directory, uniqueFileName);
        int counter = 0;

        while (f.exists())
        {

            counter++;
            uniqueFileName = fileName + counter + fileExt;
            f = new File(directory, uniqueFileName);
        }

        return "file://" + directory + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into target through an 8 KB buffer, logs any IOException and rethrows it
     * to the caller. Both streams are closed in the finally block, and closing the buffered output
     * flushes its last bytes, so a failure on close also reaches the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File target) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(assetFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(target));
            int len;
            while ((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected void setContentView()
    {
        // The photo_main layout must contain the PhotoViewPager with id pager and the
        // contentAdLayout container that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the banner into the same content slot as onCreate once the base class triggers the
        // delayed load.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

}
