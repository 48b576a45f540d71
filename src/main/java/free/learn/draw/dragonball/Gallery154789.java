/*
 * Shows the bundled photo assets as a grid of thumbnails and lets the user open one, share it, or
 * set it as the wallpaper from a long-press context menu. The nested adapter binds thumbnails
 * through an image loader, and each view holder reports taps to the activity through
 * ItemClickListener and builds the context menu, with the action as the menu group id and the
 * adapter position as the item id. onContextItemSelected decodes those ids; the wallpaper action
 * first secures storage permission, keeping the position in a field so that the permission
 * callback can carry on with the same photo. setAsWallpaper copies the asset to public Pictures
 * storage, registers it with MediaStore and offers a "set as" chooser, otherwise streaming the
 * asset into WallpaperManager, and a broadcast receiver held for the activity's lifetime confirms
 * a change this activity started.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/**
 * Index activity for launching the photo gallery.
 */
public class Gallery154789 extends AndromoActivity implements ItemClickListener {
    /**
     * Request code for the storage permission request; it is set to 2 before each request, so
     * onRequestPermissionsResult recognises the answer in its case 2.
     */
    int permissionRequestCode;
    /**
     * Feature flags. Controls what context menu options appear for photos.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class is initialised; when false, no wallpaper menu entry is added
     * and setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
    PhotoAdapter adapter;
    /**
     * Adapter position of the photo picked for wallpaper, kept across the asynchronous permission
     * request so that onRequestPermissionsResult finishes the same photo.
     */
    private int selectedPosition;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so one checker serves every instance; it is read only by isParentReachable.
     */
    private static NavigationChecker parentChecker = new NavigationChecker();
    int pageId = -1;
    private int lastIndex = -1;
    /**
     * True if wallpaper request was made by app, false otherwise.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Pixel size of one square grid cell and the number of cells per row, both worked out in
     * onCreate from the display size and passed to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration, and 0 selects a single-column list; any other
     * value also falls back to the list.
     */
    private int layoutMode = 1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery154789_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The holder's menu stores the adapter position as the item id and the action as the group
        // id (1 for wallpaper, 3 for share), so both are read back here.
        int index = item.getItemId();
        int groupId = item.getGroupId();
        // -1 is RecyclerView's no-position value, which a holder reports when it had no adapter
        // position while the menu was built, so there is no photo to act on.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (groupId) {
            case 1: {
                // When wallpaper is disabled, control falls through into group 2, which consumes
                // the item and does nothing.
                if (wallpaperEnabled) {
                    final String[] wallpaperPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // The request code and position are stored before any permission request,
                    // because the answer arrives later in onRequestPermissionsResult, which reads
                    // both.
                    permissionRequestCode = 2;
                    selectedPosition = index;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If the user has refused before, a rationale dialog comes first and the
                        // system request is made only when OK is tapped; Cancel drops the action,
                        // and the menu item still counts as handled.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery154789.this, wallpaperPermissions, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            return true;
                        }
                        else {
                            // With no rationale needed, the system request is made at once, and if
                            // it is granted the wallpaper is set from onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, wallpaperPermissions, permissionRequestCode);
                            return true;
                        }
                    }
                    // Permission is already held, so the wallpaper is set right away.
                    setAsWallpaper(selectedPosition);
                    return true;
                }
            }
            case 2: {
                return true;
            }
            case 3: {
                Intent intent = null;
                if (shareEnabled) {
                    // Share the photo through the asset provider's content URI
                    intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String path = getPhotoPath(index);
                        // An empty path means the photos array has an empty entry at this index;
                        // then no chooser starts, but the item is still consumed.
                        if (!"".equals(path)) {
                            // The asset path is appended after the provider authority, so the
                            // receiving app reads the photo through that content provider and not
                            // from a file.
                            String uriString = "content://free.learn.draw.dragonball.provider.FileAssetProvider/" + path;
                            Uri uri = Uri.parse(uriString);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Wrapping the intent in a chooser shows an app picker each time,
                            // titled with the share_using string.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else {
                            intent = null;
                        }
                }
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listening for wallpaper changes lets the receiver confirm a wallpaper set directly by
        // this activity; the matching unregister is in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        // -1 means not loaded yet, so the page id is fetched only once.
        if (pageId == -1) {
            pageId = AppConfig.getPageId(this);
        }
        setToolbarTitle(R.string.Gallery154789_activity_title);

        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (!(recyclerView == null)) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The cell starts as a third of the shorter display side, and the count is then
            // rounded up so the row is filled. For a 1000x1600 display: width = min(333, 533) =
            // 333, count = 1000/333 = 3, and 3 < 3.003, so count becomes 4. On 1080x1920 the
            // division is exact: 360 wide, 3 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (display.getWidth() / (double)columnWidth)) {
                columnCount++;
            }
            // Recomputing from the rounded-up count makes the cells share the full width exactly;
            // in the 1000-pixel example each becomes 1000/4 = 250 instead of 333.
            columnWidth = display.getWidth() / columnCount;
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // measuring itself again when items change.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final column width as the square thumbnail size, and this
            // activity as the tap listener.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The banner loads into the content ad container once the list is set up; onDelayedAdLoad
        // repeats the same load later.
        AdBannerLoader.load(this, contentAdLayout);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The ad container is looked up again here instead of being kept in a field.
        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered past onDestroy would
        // leak with the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart(){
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty results array means the request was cancelled, so the length is checked
                // before the first entry is read; on denial nothing happens.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds the index file names to square thumbnails. The names are read once in the constructor,
     * so the item count stays fixed, and each image comes from the ImageLoader, either at once
     * when it returns a drawable or later through ImageLoadCallback.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        Resources res;
        String[] imageLocations;
        /**
         * Its positions become adapter positions, which the activity also uses to index the
         * full-size photo array in getPhotoPath, so both arrays are read with the same index.
         */
        int imageArrayId = R.array.Gallery154789_photo_index_files;
        private int itemSize;
        private ItemClickListener listener;
        private final LayoutInflater inflater;

        /**
         * Reads getAdapterPosition when an event happens, not the position it was bound with, and
         * passes it on as the photo index.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int itemSize, ItemClickListener clickListener) {
                super(itemView);
                this.listener = clickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one menu action is enabled;
                // otherwise a long press opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square of itemSize pixels, the column width from
                    // the activity.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is wallpaper and group 3 is share; the item id carries the position,
                    // so onContextItemSelected can tell which photo was pressed.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int itemSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            res = context.getResources();
            // Read once here, so getItemCount is always the length of this array.
            imageLocations = res.getStringArray(imageArrayId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return imageLocations.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder castedHolder = (PhotoViewHolder) holder;
            if (castedHolder != null) {
                if (castedHolder.thumbnail != null) {
                    String filename = imageLocations[position];
                    // The same folder prefix is used by getPhotoPath for the full-size photos.
                    String filePath = "Gallery154789/gallery_808184_685324_154789/" + filename;
                    ImageLoadCallback imageCallback = new ImageLoadCallback(castedHolder.thumbnail, filePath);
                    // The view is tagged with the path it is waiting for while the load may finish
                    // later. The tag is cleared when load already returned the drawable.
                    castedHolder.thumbnail.setTag(filePath);
                    BitmapDrawable bitmap = imageLoader.load(filePath, imageCallback);
                    // A non-null result means the loader had the image ready, so it is shown
                    // directly and the pending-path tag is removed; otherwise the callback, given
                    // the same view and path, fills the view later.
                    if (bitmap != null) {
                        castedHolder.thumbnail.setImageDrawable(bitmap);
                        castedHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the parent but not attached, because RecyclerView attaches item views
            // itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, itemSize, listener);
        }
    }

    /**
     * Shows the success toast only for a change this activity started, then clears the flag so
     * that a later change made elsewhere stays silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the photo asset at index into a Pictures subfolder under a name that does not
     * collide, asks the media scanner to index it, and returns the file URI. It returns null for
     * an empty path; after a copy failure the partial file is deleted and a toast shown, but the
     * URI is still returned.
     */
    private Uri exportPhoto(int index, boolean isWallpaper) {
        String path = getPhotoPath(index);
        if (!"".equals(path)) {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the asset's extension is
                // kept, so photo.png is saved as wallpaper.png, or wallpaper1.png if that name
                // exists.
                if (isWallpaper) {
                    String name = "wallpaper";
                    if ((filename != null) && (! "".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = name;
                    }
                    else {
                        filename = name;
                        extension = ".jpg";
                    }
                }
                else {
                    String name = "image";
                    if ((filename == null) || ("".equals(filename))) {
                        filename = name;
                        extension = ".jpg";
                    }
                }
                File outputDir = null;
                // Froyo added getExternalStoragePublicDirectory; older versions build the same
                // Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "how to draw dragon");
                }
                else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon");
                }
                if (!outputDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    outputDir.mkdirs();
                }
                String outputPath = outputDir.getAbsolutePath();
                if (outputPath != null) {
                    String availableUriString = uniqueFileUri(outputPath, filename, extension);
                    Uri availableUri = null;
                    if (availableUriString != null){
                        availableUri = Uri.parse(availableUriString);
                    }
                    File outputFile = null;
                    if (availableUri != null) {
                        outputFile = new File(availableUri.getPath());
                    }
                    if (outputFile != null) {
                        AssetFileDescriptor descriptor;
                        AssetManager assets = null;
                        try {
                            assets = getResources().getAssets();
                            descriptor = assets.openFd(path);
                            copyAssetToFile(descriptor, outputFile);
                            // The scan broadcast asks the media scanner to index the new file, so
                            // that galleries and the MediaStore query in setAsWallpaper can find
                            // it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, availableUri));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // The partial copy is dropped and the user told.
                            outputFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    return availableUri;
                }
            }
        }
        return null;
    }

    private static String uniqueFileUri(String path, String basename, String extension) {
        String filename = basename + extension;
        File outputFile = new File(path, filename);
        int counter = 0;
        while (outputFile.exists()) {
            counter++;
            filename = basename + counter + extension;
            outputFile = new File(path, filename);
        }
        String fileUri = "file://" + path + File.separator + filename;
        return fileUri;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer until read returns -1. An IOException
     * from the copy or from closing is logged and rethrown, so that exportPhoto can delete the
     * file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null){
                    inputStream.close();
                }
                if (outputStream != null){
                    outputStream.close();
                }
            }   catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to the asset path of the full-size photo, or to the empty string
     * when that array entry is empty; every caller treats the empty string as "no photo". The
     * index must lie within the photos array.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String filename = "";
        Resources res = getResources();
        String[] imageLocations = res.getStringArray(R.array.Gallery154789_photo_files);
            filename = imageLocations[index];
        if (!"".equals(filename)) {
            path = "Gallery154789/gallery_808184_685324_154789/" + filename;
        }
        return path;
    }

    /**
     * From Gingerbread on, or when the helper prefers a chooser, the asset is exported, its
     * MediaStore URI is found or inserted, and the URI is handed to a "set as" chooser; only when
     * no app handles that is the wallpaper set here. On older versions the asset is streamed
     * straight into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {
                if (!wallpaperEnabled) {
                    return;
                }
                String path = getPhotoPath(index);
                Uri availableUri = null;
                if (!"".equals(path)) {
                    availableUri = exportPhoto(index, wallpaperEnabled);
                }
                File outputFile = null;
                if (availableUri != null) {
                    outputFile = new File(availableUri.getPath());
                }
                String absPath = null;
                if (outputFile != null) {
                    absPath = outputFile.getAbsolutePath();
                }
                int id = -1;
                Uri mediaUri = null;
                if (absPath != null) {
                    // Looks for an existing MediaStore row whose file path equals the exported
                    // file before inserting a new one.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{absPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int idCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        id = cursor.getInt(idCol);
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (outputFile.exists()) {
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, absPath);

                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (mediaUri != null) {
                    if (wallpaperEnabled) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Read and write URI grants let the app chosen from the chooser open the
                        // MediaStore entry.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String analyticsActivityTitle = getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity handles ATTACH_DATA, the helper's fallback is used
                            // if it has one; otherwise the asset is streamed into WallpaperManager
                            // here, with wallpaperPending set first so that the change broadcast
                            // shows the success toast.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (!"".equals(path)) {
                                        wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(path)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(inputStream);
                                        }
                                        String title = getActivityTitleForAnalytics();
                                    }
                                } catch (IOException e1) {
                                    // Clearing the flag after a failure keeps a later, unrelated
                                    // wallpaper change from showing the success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException e2) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
        }
        else {
            String path = getPhotoPath(index);
            if (!"".equals(path)) {
                // Set before setStream so that the receiver, which runs once the wallpaper
                // changes, treats the change as this activity's request.
                wallpaperPending = true;
                InputStream inputStream = null;
                try {
                    inputStream = getResources().getAssets().open(path);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        // The inner finally closes the asset stream even when setStream throws.
                        inputStream.close();
                    }
                    String title = getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onPhotoSelected(int index) {
        Class contentClass;
        try {
            // The detail activity is found by name at run time; if no such class exists, the tap
            // does nothing.
            contentClass = Class.forName("free.learn.draw.dragonball.Gallery154789_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent intent = new Intent(this, contentClass);
        // CLEAR_TOP removes any activities above an existing instance of the detail activity in
        // the task, and the index_position extra tells it which photo to show.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", index);
        Navigator.start(this, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
