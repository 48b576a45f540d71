/*
 * Shows a grid of image assets bundled with the app and lets the user open one in a detail screen,
 * share it, or set it as wallpaper. onCreate sizes square cells from the display and attaches
 * PhotoAdapter, whose ThumbnailHolder sends taps to onPhotoSelected and builds a long-press menu.
 * Each menu item carries the adapter position as its item id and the action as its group id, and
 * onContextItemSelected decodes both. The wallpaper action first checks storage permission, then
 * exports the asset to the public pictures folder and offers a "set as" chooser, falling back to
 * WallpaperManager. The wallpaperPending flag is shared with WallpaperReceiver, which shows a
 * success toast when the system reports a wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery154786 extends AndromoActivity implements ItemClickListener {
    /**
     * Computed once at class load. It gates the wallpaper menu item, the permission flow and
     * setAsWallpaper itself.
     */
    private static final boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
    private static final boolean shareEnabled = true;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * Set to 2 before any permission request. The dialog listener reads this field only when a
     * button is pressed, so it must be assigned before the dialog is shown.
     */
    int requestCode;
    int pageId = -1;
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing. 0 or any other value gives a plain vertical list.
     */
    private int layoutMode = 1;
    /**
     * Holds the chosen photo while the asynchronous permission request runs, so
     * onRequestPermissionsResult can continue with the same position.
     */
    private int pendingPosition;
    private int pendingIndex = -1;
    /**
     * Set true just before the wallpaper stream is written and cleared by WallpaperReceiver or on
     * failure. It keeps wallpaper changes made elsewhere from producing a success toast here.
     */
    private boolean wallpaperPending = false;
    private static final AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery154786_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks a page id not yet read, so it is read only once.
        if (pageId == -1) {
            pageId = AppConfig.getPageId(this);
        }

        setToolbarTitle(R.string.Gallery154786_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side, then rounds the column count up. For a
            // 1000x1920 display: min(333, 640) = 333, and 1000/333 = 3. Since 3 < 3.003, the count
            // becomes 4. In landscape, 1920x1080 gives 360, then 5, which rounds up to 6 columns.
            itemSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / itemSize;
            if (columnCount < ((double) display.getWidth() / itemSize)) {
                columnCount++;
            }

            // Recomputed so the columns fill the width exactly, with integer division dropping any
            // remainder. In the 1000-wide example this gives 1000/4 = 250; at 1920 wide with 6
            // columns it gives 320.
            itemSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the click listener, so taps end up in onPhotoSelected.
            photoAdapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // Spacing is added only in grid mode; the list layout gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // The banner is loaded here and again in onDelayedAdLoad.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void onPhotoSelected(int position) {
        // The detail activity is looked up by name. If that class cannot be loaded, the tap does
        // nothing.
        Class<?> detailActivityClass = null;
        try {
            detailActivityClass = Class.forName("free.learn.draw.dragonball.Gallery154786_Content");
            Intent detailIntent = new Intent(this, detailActivityClass);
            // With CLEAR_TOP, an existing detail activity in the task is brought forward and the
            // activities above it are removed, instead of stacking another copy.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            Navigator.start(this, detailIntent);

        } catch (ClassNotFoundException e) {
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to the wallpaper flow; every other code is handled by the
        // superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result (the request was interrupted) or a denial ends the flow silently, with
        // no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pendingPosition);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. -1 is RecyclerView's
        // NO_POSITION, and such items are left to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Group 1 is wallpaper and group 3 is share, matching ThumbnailHolder.onCreateContextMenu.
        // Group 2 is consumed without doing anything.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    requestCode = 2;
                    pendingPosition = position;
                    // If permission is already granted, the flow goes straight to setAsWallpaper.
                    // Otherwise it shows either a rationale dialog or the system prompt, and both
                    // paths resume in onRequestPermissionsResult.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // This uses the requestCode field, which is still 2
                                            // here, so the result reaches the wallpaper branch.
                                            ActivityCompat.requestPermissions(Gallery154786.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();

                            // Returns at once; the wallpaper is only set later, after the user
                            // answers the permission prompt.
                            return true;
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            return true;
                        }
                    }

                    setAsWallpaper(pendingPosition);
                    return true;
                }
                return true;

            case 2:
                return true;

            case 3:
                if (shareEnabled) {
                    // shareIntent gives null for an empty photo entry. The menu event is then
                    // still consumed, but nothing is started.
                    Intent activityIntent = shareIntent(position);
                    if (activityIntent != null) {
                        startActivity(activityIntent);
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Reads the photo array on each call. An empty entry yields "", and callers treat that as "no
     * photo". The position must lie within the array or indexing throws. The returned path is
     * relative to the assets root and is used both with AssetManager and inside the share URI.
     */
    private String photoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery154786_photo_files);

        if (!"".equals(photoFiles[position])) {
            final String photoFilesDir = "Gallery154786/gallery_808184_685324_154786/";
            String photoPath = photoFilesDir + photoFiles[position];
            return photoPath;
        } else {
            return "";
        }
    }

    private void setAsWallpaper(int position) {

        if (!wallpaperEnabled) {
            return;
        }

        // Older devices set the wallpaper directly instead of offering a chooser
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersChooser()) {
            String photoPath = photoPath(position);
            if (photoPath != "") {
                try {
                    // The flag is raised before setStream so the later change broadcast can show
                    // the success toast. On an IOException it is reset and a failure toast is
                    // shown instead.
                    wallpaperPending = true;
                    try (InputStream ins = getResources().getAssets().open(photoPath)) {
                        WallpaperManager.getInstance(this).setStream(ins);
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                getActivityTitleForAnalytics();

                return;
            } else return;
        }

        if (!wallpaperEnabled) {
            return;
        }

        final String photoPath = photoPath(position);
        if (photoPath == "") return;

        Uri uri = exportPhotoToStorage(position, wallpaperEnabled);

        Uri contentUri = null;
        String imagePath = (new File(uri.getPath())).getAbsolutePath();
        // Looks for an existing MediaStore row whose DATA column equals the exported path and
        // builds the content URI from its _ID. If there is no row but the file exists, a new row
        // is inserted. The cursor is closed afterwards in either case.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (new File(imagePath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (c != null) {
            c.close();
        }

        // When no row is found and no file exists, contentUri stays null and the action ends
        // without feedback.
        if (contentUri != null) {
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType(contentUri, "image/*");
            wallpaperIntent.putExtra("mimeType", "image/*");
            // Read and write grants let the receiving app open the media URI without holding
            // storage permission itself.
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK makes the chooser start as a separate task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                // Reached when no app handles ATTACH_DATA. WallpaperHelper's fallback is used when
                // it offers one; otherwise the asset is streamed directly, as on old devices.
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.showFallback(this);
                } else {

                    try {
                        if (photoPath != "") {
                            try {
                                wallpaperPending = true;
                                try (InputStream ins = getResources().getAssets().open(photoPath)) {
                                    WallpaperManager.getInstance(this).setStream(ins);
                                }
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return;
                            }

                            getActivityTitleForAnalytics();

                        } else return;
                    } catch (NullPointerException ex) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI under the
     * package's FileAssetProvider authority, with the asset path appended. It is wrapped in a
     * chooser titled share_using, and null is returned for an empty photo entry.
     */
    private Intent shareIntent(int position) {

        Intent intentShare = null;

        if (!shareEnabled) {
            return null;
        }

        intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("image/jpeg");
        String photoPath = photoPath(position);
        if (photoPath != "") {
            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + photoPath));

            String pickerCaption = getString(R.string.share_using);
            Intent chooser = Intent.createChooser(intentShare, pickerCaption);
            return chooser;
        } else {
            return null;
        }
    }

    /**
     * The copy's name comes from the asset's last path segment, with the extension taken from the
     * last dot. For wallpaper use, the base name becomes "wallpaper": an asset "pose.png" is
     * exported as "wallpaper.png". Otherwise the original name is kept.
     */
    private Uri exportPhotoToStorage(int position, boolean imageForWallpaper) {
        String photoPath = photoPath(position);
        if (photoPath == "") return null;

        Uri photoUri = Uri.parse(photoPath);
        if (photoUri == null) return null;

        String filename = photoUri.getLastPathSegment();
        String fileExtension = filename.substring(filename.lastIndexOf("."));

        if (imageForWallpaper) {
            if ((filename != null) && !"".equals(filename)) {
                fileExtension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                fileExtension = ".jpg";
            }
        } else {
            if ((filename == null) || "".equals(filename)) {
                filename = "image";
                fileExtension = ".jpg";
            }
        }

        File destinationPath = null;
        String MEDIA_PARENT = null;
        // From FROYO on, the public Pictures directory is used; earlier releases build the same
        // Pictures path from the external storage root. Both place the files in a "how to draw
        // dragon" subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            MEDIA_PARENT = Environment.DIRECTORY_PICTURES;
            destinationPath = new File(Environment.getExternalStoragePublicDirectory(MEDIA_PARENT), File.separator + "how to draw dragon");
        } else {
            MEDIA_PARENT = "Pictures";
            destinationPath = new File(Environment.getExternalStorageDirectory() + File.separator + MEDIA_PARENT + File.separator + "how to draw dragon");
        }

        if (!destinationPath.exists()) {
            destinationPath.mkdirs();
        }

        File file = null;
        Uri returnUri = null;

        String absPath = destinationPath.getAbsolutePath();
        if (absPath != null) {
            // uniqueFileUri picks a name that is not yet taken, so repeated exports never
            // overwrite earlier copies.
            String exportUri = uniqueFileUri(absPath, filename, fileExtension);
            returnUri = (exportUri != null) ? Uri.parse(exportUri) : null;
            if (returnUri != null) {
                file = new File(returnUri.getPath());
            }
        }

        if (file != null) {
            try {
                // openFd works only for assets stored uncompressed in the package. A compressed
                // asset throws here, nothing is kept, the user is told, and the URI is still
                // returned.
                copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                // The media scanner broadcast makes the new file visible to gallery apps.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written copy. The URI is still returned, and setAsWallpaper
                // then finds neither a MediaStore row nor a file for it.
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return returnUri;
    }

    // Appends 1, 2, ... to the name until no file with that name exists
    private static String uniqueFileUri(String dirPath, String name, String ext) {
        String filename = name + ext;
        File outFile = new File(dirPath, filename);
        for (int n = 1; outFile.exists(); n++) {
            filename = name + n + ext;
            outFile = new File(dirPath, filename);
        }

        return "file://" + dirPath + File.separator + filename;
    }

    /**
     * Streams the asset through an 8 KB buffer. Any IOException is logged and rethrown so the
     * caller can delete the target file. Both streams are closed in finally, input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            int len;
            // read returns -1 only at end of stream; each pass writes exactly the bytes that were
            // read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the banner once the superclass signals that delayed ad loading may proceed.
        super.onDelayedAdLoad();

        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A non-static inner class so it can read and clear the activity's wallpaperPending flag. A
     * change with no pending request shows nothing.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Thumbnails come from the photo_index_files array, while menu actions read photo_files
     * through photoPath. Both are indexed by the same position, so their order must match.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        String[] photoFiles;
        Resources resources;
        int arrayResId = R.array.Gallery154786_photo_index_files;

        private int itemSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int itemSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            this.itemSize = itemSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            // A holder without a thumbnail view is left unbound.
            if (thumbHolder == null) return;
            if (thumbHolder.thumbnail == null) return;

            final String assetFilesDir = "Gallery154786/gallery_808184_685324_154786/";
            final String assetPath = (assetFilesDir + photoFiles[position]);

            final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbHolder.thumbnail, assetPath);

            // The view is tagged with the requested path while the load is pending. The tag is
            // cleared only when the loader returns a drawable immediately.
            thumbHolder.thumbnail.setTag(assetPath);
            // When load returns null, the image is left for imageLoadCallback to fill in.
            BitmapDrawable image = imageLoader.load(assetPath, imageLoadCallback);
            if (image != null) {
                thumbHolder.thumbnail.setImageDrawable(image);
                thumbHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder receives itemSize so every thumbnail is an itemSize-by-itemSize square.
            return new ThumbnailHolder(view, itemSize, clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View view, int itemSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;

                view.setOnClickListener(this);

                // shareEnabled is always true, so the context menu listener is always registered.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 while a layout is pending, and that value is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group id selects the action and the item id carries the position;
                    // onContextItemSelected decodes the pair.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
