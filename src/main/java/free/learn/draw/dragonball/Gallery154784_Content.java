package free.learn.draw.dragonball;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import free.learn.draw.dragonball.ads.AdSlots;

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

/**
 * Shows one gallery's photos from the assets folder, one per pager page. The page count comes only
 * from photo_files, while photo_titles and photo_captions are read at the same index. Those two
 * arrays must therefore be at least as long as photo_files.
 */
public class Gallery154784_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Adapter class to provide {@link PhotoViewerFragment}'s for ViewPager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Hashmap holding position->WeakReference<Fragment> mappings
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the referent but leaves the map entry. A ref taken from fragmentRefs may
            // therefore hold null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            Resources res = getResources();
            return res.getStringArray(R.array.Gallery154784_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery154784_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery154784_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery154784_photo_captions);

                if (photoFiles != null
                        && photoTitles != null
                        && photoCaptions != null) {

                    // This directory must match the one in getPhotoAssetPath. Fragments load from
                    // here, while sharing and wallpaper use the other copy.
                    String dirPath = "Gallery154784/gallery_808184_685324_154784/";
                    // A new fragment takes the caption state current at creation. This is why
                    // onCreate sets captionsVisible and imageLoader before building the adapter.
                    fragment = PhotoViewerFragment.newInstance(dirPath + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment the manager already holds for this position, or one made by
            // getItem.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;

                // check for existing weak refs
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Keeps at most one reference per position. The newest fragment replaces any
                // earlier one.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }





    }

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Saved pager index. For the very first time savedIndex should be -1.
     */
    int savedIndex = -1;

    /**
     * Restore page index from activity intent.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Wallpaper setting supported unless the device is restricted
     */
    private boolean wallpaperSupported = !DeviceFlags.isWallpaperDisabled();

    /**
     * Sharing supported by default
     */
    private boolean shareEnabled = true;

    /**
     * Indicates whether the captions are enabled
     */
    private boolean captionsEnabled = true;

    /**
     * Indicates whether the captions are visible
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Shared across instances of this activity, to check parent's availability.
     */
    private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

    /**
     * Callback to process wallpaper change message
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Flag indicating that this activity has requested a wallpaper change
     */
    private boolean wallpaperPending = false;

    // Image loader passed to the photo fragments
    private ImageLoader imageLoader = null;

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setToolbarTitle(R.string.Gallery154784_activity_title);

        // We need savedInstanceState'sImagesVisible and load the image loader obect
        // before adapter can be created.
        if (savedInstanceState != null) {
            // Defaults to visible when the key is absent. The same key is written in
            // onSaveInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageLoader = ImageLoader.getInstance(this);

        // register wallpaper change listener
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        //locate the view pager
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // set view pager spacing
        pager.setPageMargin((int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()));

        //set adapter for pager
        pager.setAdapter(pagerAdapter);
        // This activity is the pager's page change listener.
        pager.setOnPageChangeListener(this);

        // A caller can open a given photo through the "index_position" extra. -1, or an absent
        // extra, keeps the first page.
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int index = -1;

            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // The jump is made without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // Load banner ad
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery154784_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Request code used when requesting the Storage permission.
     */
    private int permissionRequestCode;

    /**
     * Applies wallpaper with checking Storage permission when required.
     */
    private void applyWallpaperWithPermission() {
        // Request code for READ/WRITE_EXTERNAL_STORAGE permissions
        permissionRequestCode = 2;

        // API >= 23 requires checking permission at runtime
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a dialog is shown first. Only its positive button sends the
            // permission request. The negative button leaves the wallpaper unset.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery154784_Content.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                // do nothing
                                break;
                            }
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .create()
                        .show();

            } else {
                // Request code 2 must match permissionRequestCode and case 2 in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The permission is already granted, so the wallpaper is set at once. Otherwise it is
            // set later from onRequestPermissionsResult.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Sets the caption state of the fragment at the given position
     * @param position Position of the fragment
     */
    private void setFragmentCaptionState(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Going through instantiateItem returns the existing fragment for the position,
            // creating it if needed. Ranges are checked first, so callers may pass position + 1 on
            // the last page.
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the source asset to an external file.
     * @param source Source asset descriptor
     * @param target Target external storage file descriptor
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks. Only bytesRead bytes are written each pass, so a shorter
            // final chunk is copied exactly.
            final byte[] buffer = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch(IOException e) {
            e.printStackTrace();
            // Failures are logged and rethrown, so copyPhotoToPictures skips the media scan
            // broadcast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Prepares a chooser intent to share the photo at the given index.
     * @param photoIdx Index of photo file
     * @return A ready intent to be used in startActivity, or null if sharing is not enabled
     */
    private Intent createShareIntent(int photoIdx) {
        // Returns null when sharing is disabled or the index has no asset path.
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            if (shareEnabled) {
                String assetPath = getPhotoAssetPath(photoIdx);
                if (assetPath != "") {
                    Uri uri = Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }
        }

        if (shareIntent != null) {
            // The chooser wraps the send intent, so the user picks the target app each time.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Gets the asset path of given index
     * @param index Index of photo
     * @return Asset path or empty string if index out of range
     */
    private String getPhotoAssetPath(int index) {
        // An empty string means the index is outside the photo_files array.
        String path = "";          // return empty string on failure
        String dirPath = "Gallery154784/gallery_808184_685324_154784/";

        String[] files = getResources().getStringArray(R.array.Gallery154784_photo_files);
        if (index >= 0 && index < files.length && !"".equals(files[index])) {
            path = dirPath + files[index];
        }
        return path;
    }

    /**
     * Receives notifications for wallpaper change events
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent i) {
            // Only a change this activity requested shows the toast. Wallpaper changes made
            // elsewhere arrive here too and are ignored. The flag is cleared after one toast.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies a photo to the standard Pictures folder in the external storage.
     * Directory path: Environment.DIRECTORY_PICTURES/appSubdir
     * @param index Index of photo to be copied
     * @param forWallpaper If true, suggested filename is "wallpaper"; otherwise, "image".
     *                     This is to help the image apps to recognize the purpose of the image.
     * @return Uri of the target file, or null on failure
     */
    private Uri copyPhotoToPictures(int index, boolean forWallpaper) {
        Uri uri = null;

        // Get the source asset path
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            // Will use its last path segment, e.g. orchid.jpg, as the filename if not set for wallpaper
            uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
				// The file name is the last segment of the asset path, for example "orchid.jpg",
				// and ext is taken from its last dot, giving ".jpg".
				String ext = filename.substring(filename.lastIndexOf("."));
                File targetFile = null;
                String filePath = null;

                // For a wallpaper copy, the extension is kept and the base name becomes
                // "wallpaper", so "orchid.jpg" is saved as "wallpaper.jpg". Otherwise the asset's
                // own name is kept.
                if (forWallpaper) {
				    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        ext = ".jpg";
                    }
                }

                File externalDir;
                // getExternalStoragePublicDirectory exists from API 8. Older builds assemble the
                // same Pictures/"how to draw dragon" path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "how to draw dragon");
                } else {
                    externalDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "how to draw dragon");
                }

                // The folder is created on first use.
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }

                // Get the full path of the target file
                filePath = externalDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, filename, ext);
                }

                if (filePath != null) {
                    // The Uri built here is the return value. Its path also becomes the target
                    // File.
                    uri = Uri.parse(filePath);
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (targetFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, targetFile);

                        // Notify Media app of the new file, so that it can index it
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch(IOException e) {
                        e.printStackTrace();
                        // Drop the partial copy and tell the user
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // A failed copy is deleted, so the returned Uri then names no file, which is why
        // setAsWallpaper checks imageFile.exists() before inserting into MediaStore.
        return uri;
    }

    /**
     * Have the file name suggestion appended iff necessary to attain a unique name.
     * @param dirPath Directory of the target file
     * @param filename Suggested file name without extension
     * @param ext File extension, including the dot
     * @return "file://" path of a file that does not exist yet
     */
    private static String uniqueFilePath(String dirPath, String filename, String ext) {
        // Target file
        String targetFilename = filename + ext;
        File targetFile = new File(dirPath, targetFilename);

        // Check if the filename exists, and, if so, uniquify it
        int suffix = 0;
        // If the name is taken, a counter goes between the base name and the extension. With
        // "wallpaper.jpg" and "wallpaper1.jpg" present, the result is "wallpaper2.jpg".
        while (targetFile.exists()) {
            targetFilename = filename + ++suffix + ext;
            targetFile = new File(dirPath, targetFilename);
        }
        return "file://" + dirPath + File.separator + targetFilename;
    }

    /**
     * Sets given photo index as wallpaper.
     * @param index Index of the photo
     */
    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {
            // Below API 9, when WallpaperHelper does not prefer the chooser, the asset stream
            // goes straight to WallpaperManager. Every other case copies the photo out and hands
            // it to another app through ACTION_ATTACH_DATA.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        // This is set before setStream so that the resulting
                        // ACTION_WALLPAPER_CHANGED broadcast shows the success toast. It is
                        // cleared again if opening the asset fails.
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(assetPath)) {
                            WallpaperManager wmgr = WallpaperManager.getInstance(this);
                            wmgr.setStream(in);
                        }
                        getActivityTitleForAnalytics();
                    } catch(IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (wallpaperSupported) {
                String assetPath = getPhotoAssetPath(index);

                if (assetPath != "") {
                    Uri contentUri = null;

                    // wallpaperSupported is true on this path, so the copy is always named
                    // "wallpaper".
                    Uri imageUri = copyPhotoToPictures(index, wallpaperSupported);
                    File imageFile = new File(imageUri.getPath());
                    String filePath = imageFile.getAbsolutePath();

                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    // Use the ContentResolver to get the content Uri associated with our file path
                    ContentResolver cr = getContentResolver();
                    // This looks up an existing MediaStore row for the copied file by its DATA
                    // path and reuses its _ID. Only when there is no row, and the file exists, is
                    // a new row inserted.
                    Cursor cursor = cr.query(
                            baseUri,
                            new String[] {MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",      // note the space after the string
                            new String[] {filePath},
                            null);

                    // File exists; Get the Uri from cursor
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Gives EXTERNAL_CONTENT_URI with the row id appended, the form the
                        // receiving app is given.
                        contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        // File not found in Media database; Insert in Media database
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        contentUri = cr.insert(baseUri, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        // If succeeded
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app gets access to the content URI only through these
                        // grant flags.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Show the app chooser
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            // If no app accepts the chooser intent, WallpaperHelper's fallback is
                            // tried first. If that is not available either, the wallpaper is set
                            // directly from the asset stream, as on old API levels.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            //if there is no app that can set wallpaper from this intent
                            if (WallpaperHelper.hasFallback()) {
                                //at least, the fallback is available, show it
                                WallpaperHelper.showFallback(this);
                            } else {
                                //as last resort, use the internal routine
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            try (InputStream in = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager wmgr = WallpaperManager.getInstance(this);
                                                wmgr.setStream(in);
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException f) {
                                            wallpaperPending = false;
                                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch(java.lang.NullPointerException nullEx) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code used when requesting READ/WRITE_EXTERNAL_STORAGE for wallpaper
            case 2: {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Call the set_as_wallpaper handler again, this time, with granted permission
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Determine current image
        int photoIdx = pager.getCurrentItem();
        boolean mediaItemSelected = false;

        // Process the item if photo index is valid
        if (photoIdx != -1) {
            // These group ids match the ones onCreateContextMenu adds: 1 for wallpaper and 3 for
            // share. Group 2 is consumed without action.
            switch (item.getGroupId()) {
                case 1:                       // Set as wallpaper
                    if (wallpaperSupported) {
                        applyWallpaperWithPermission();
                    }
                    mediaItemSelected = true;
                    break;
                case 2:                       // No action
                    mediaItemSelected = true;
                    break;
                case 3:                       // Share photo
                    if (shareEnabled) {
                        Intent sharingIntent = createShareIntent(photoIdx);
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    mediaItemSelected = true;
                    break;
            }
        }

        // A handled group returns true, so the superclass does not also process the item.
        if (mediaItemSelected) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                applyWallpaperWithPermission();
                break;

            case R.id.captions:
                // Toggle caption state
                captionsVisible = !captionsVisible;

                // Update current fragment's caption state
                int currentItem = pager.getCurrentItem();
                // The current page animates the change. Every other fragment still referenced
                // switches at once. Pages not referenced pick up captionsVisible when they are
                // created.
                setFragmentCaptionState(currentItem, captionsVisible, true);

                // Update caption visibilities for all fragments EXCEPT current fragment
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment viewer = (PhotoViewerFragment) fragment;
                    if (i != currentItem && viewer != null) {
                        // Set to caption state. Do not use animation just yet.
                        viewer.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.share:
                int photoIdx = pager.getCurrentItem();
                Intent i = createShareIntent(photoIdx);
                startActivity(i);
                break;

            default:
                itemSelected = super.onOptionsItemSelected(item);
                break;
        }

        return itemSelected;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide options items bound to unsatisfied config flags
        if (menu != null) {
            // Options menu
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share options item group
        if (shareEnabled) {
            // The share item is added in code rather than inflated. It is always shown as an
            // action with the share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
              item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Group ids 1 and 3 are the ones onContextItemSelected switches on. Item ids are all
            // 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        // Unpinned detail styles are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /**
     * Indicates if this is a "detail" activity, and processes pin mode accordingly
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Indicates if we have the toolbar for this activity
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // parentChecker is static, so every instance of this activity shares one checker.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Set caption states for this and next screen, to ensure that their captions
        // are either visible or invisible, regardless of user's latest action.
        setFragmentCaptionState(position, captionsVisible, false);
        // On the last page, position + 1 equals getCount() and is dropped by the range check in
        // setFragmentCaptionState.
        setFragmentCaptionState(position + 1, captionsVisible, false);
    }


    /**
     * Called when a page becomes selected.
     * @param position Position of the selected page
     */
    @Override
    public void onPageSelected(int position) {
        pager.pendingState = null;

        // Apply the current caption state to the selected fragment
        setFragmentCaptionState(position,  captionsVisible, false);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // remember current captions visibility
        if (outState != null) {
            // Uses the key "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load banner ad
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release wallpaper change listener
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key as onCreate, with the same default of visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
