/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper from a long-press context menu. onCreate sizes square thumbnail cells from the display
 * and hands them to PhotoAdapter. Its view holders report taps back through onPhotoSelected and
 * build context menus in which the group id picks the action and the item id carries the adapter
 * position. onContextItemSelected then shares the asset through a content URI, or, once storage
 * write permission is held, calls setAsWallpaper, which exports the asset to the public Pictures
 * folder and offers a chooser, falling back to WallpaperManager. wallpaperPending is shared
 * between setAsWallpaper and the receiver registered in onCreate and unregistered in onDestroy, so
 * the success toast appears only after a direct WallpaperManager write.
 */
package free.learn.draw.dragonball;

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

public class Gallery154781 extends AndromoActivity implements ItemClickListener {

    /**
     * Static because the static nested PhotoViewHolder reads it, together with wallpaperEnabled,
     * when deciding which context menu entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; it gates the wallpaper menu entry, the wallpaper menu
     * action and both wallpaper paths in setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
    private static NavigationChecker parentChecker = new NavigationChecker();
    /**
     * Request code used by the rationale dialog's permission request; it is set to 2 so the result
     * reaches case 2 of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * -1 means not yet set; onCreate fills it from AppConfig.
     */
    int pageId = -1;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedIndex = -1;
    /**
     * Set true just before a direct WallpaperManager write and cleared when that write fails or
     * when WallpaperReceiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail cell, computed in onCreate and passed to
     * PhotoAdapter.
     */
    private int itemSize = 0;
    /**
     * Number of grid columns, computed in onCreate so that spanCount cells of itemSize fill the
     * display width.
     */
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a plain linear list.
     */
    private int layoutType = 1;
    /**
     * Adapter position taken from the menu item id; kept in a field so it is still available when
     * the asynchronous permission result arrives.
     */
    private int pendingPosition;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery154781_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group id chooses the action (1 for wallpaper, 3 for share, as assigned in
     * PhotoViewHolder.onCreateContextMenu) and the item id is the adapter position; an item id of
     * -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        if (menuitem.getItemId() != -1) {
            switch (menuitem.getGroupId()) {
                default:
                    return super.onContextItemSelected(menuitem);
                case 1:
                    // Set as Wallpaper
                    if (wallpaperEnabled) {
                        // Records the position before any permission prompt, so that
                        // onRequestPermissionsResult can resume the wallpaper action with the same
                        // photo once access is granted.
                        pendingRequestCode = 2;
                        pendingPosition = menuitem.getItemId();
                        // Need to request external storage write permission
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Check whether or not to show explanation before asking for permission
                            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Permission required, ask for it
                                                ActivityCompat.requestPermissions(Gallery154781.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                        }
                                    }
                                };
                                // Both buttons share one listener, but only BUTTON_POSITIVE
                                // requests permission; cancel just dismisses the dialog and the
                                // wallpaper is not set.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, actionListener).setNegativeButton(android.R.string.cancel, actionListener);
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();
                                return true;
                            } else {
                                // Permission required, ask for it
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                                return true;
                            }
                        }
                        // Permission is granted
                        setAsWallpaper(pendingPosition);
                    }
                    return true;
                // Group 2 is consumed without any action; the shown view holder never adds items
                // in this group.
                case 2:
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (shareEnabled) {
                            sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg"); // This example is sharing jpeg images.
                            // The item id is the adapter position, which getPhotoPath maps to an
                            // asset path relative to the assets folder.
                            String assetPath = getPhotoPath(menuitem.getItemId());
                            if (assetPath != "") {
                                // The stream URI is the app's FileAssetProvider authority followed
                                // by the asset-relative path, so the receiving app reads the file
                                // straight from the bundled assets.
                                sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + assetPath));
                                // Wrapping the send intent in a chooser titled share_using makes
                                // the user pick a target app each time.
                                sendIntent = android.content.Intent.createChooser(sendIntent, getString(R.string.share_using));
                            } else {
                                sendIntent = null;
                            }
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(menuitem);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the system wallpaper-changed broadcast; this registration pairs with
        // unregisterReceiver in onDestroy.
        IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, intentfilter);
        if (pageId == -1) {
            pageId = AppConfig.getPageId(this);
        }
        setToolbarTitle(R.string.Gallery154781_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display;
            // get display metrics
            display = ((WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example: on a 1080x1920 display itemSize = min(360, 640) = 360, 1080/360 = 3
            // columns, and 3 < 3.0 is false, so the cells stay at 360. On 1920x1080, itemSize =
            // 360 and integer division gives 5, but 5 < 5.33, so spanCount becomes 6 and itemSize
            // becomes 1920/6 = 320.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = Math.round(display.getWidth() / itemSize);
            // Adding a column when the width does not divide evenly keeps each final cell no wider
            // than the first estimate, because the cell width is recomputed from spanCount on the
            // next line.
            if (spanCount < (double) display.getWidth() / itemSize) spanCount++;
            itemSize = display.getWidth() / spanCount;

            // Tells RecyclerView that adapter changes never resize the view itself, which lets it
            // skip a full relayout when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    // use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // use a grid layout manager
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, itemSize, this);

            if (layoutType == 1) {
                // A spacing of 4.0F is added between grid cells; linear layouts get no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same banner load runs again in onDelayedAdLoad.
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }




    private Uri exportPhoto(int position, boolean wallpaper) {
        Uri imageFile = null;
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            Uri tmpUri = Uri.parse(assetPath);
            if (tmpUri != null) {
                String fileName = tmpUri.getLastPathSegment();
                // The extension keeps its dot, so "pic.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Every wallpaper export uses the base name "wallpaper" with the asset's
                        // extension, so repeated exports become wallpaper.jpg, wallpaper1.jpg and
                        // so on through buildUniqueFileUri.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File targetDir;
                // The target file will be saved to a "Pictures" directory in external storage
                // If API level 8 or above, more direct
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "how to draw dragon");
                else {
                    // On API levels below 8 the Pictures path is built by hand under the external
                    // storage root.
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "how to draw dragon");
                }
                // Make sure the target directory exists
                if (!targetDir.exists())
                    targetDir.mkdirs();

                // Get an image file
                String photoPathUrl = targetDir.getAbsolutePath();
                if (photoPathUrl != null)
                    photoPathUrl = buildUniqueFileUri(photoPathUrl, fileName, extension);

                if (photoPathUrl != null) {
                    imageFile = Uri.parse(photoPathUrl);
                    if (imageFile != null) {
                        File f = new File(imageFile.getPath());

                        if (f != null) {
                            // Have input file and will have output file, copy the asset
                            try {
                                // AssetFileDescriptor.openFd only works for assets stored
                                // uncompressed in the package; otherwise it throws an IOException,
                                // which lands in the catch below.
                                copyAssetToFile(getResources().getAssets().openFd(assetPath), f);

                                // Make sure files get indexed
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFile);
                                // The media scanner broadcast indexes the new file so that gallery
                                // apps and the MediaStore query in setAsWallpaper can see it.
                                sendBroadcast(scanIntent);
                            } catch (IOException e) {
                                // Failed to save image: drop the partial copy and say so
                                e.printStackTrace();
                                f.delete();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
        return imageFile;
    }

    private static String buildUniqueFileUri(String directory, String fileName, String extension) {
        File f = new File(directory, fileName + extension);
        int add = 0;
        while (f.exists()) {
            add++;
            f = new File(directory, fileName + add + extension);
        }
        return "file://" + directory + File.separator + (fileName + ((add != 0) ? add : "") + extension);
    }

    /**
     * Streams the asset into fileout in 8 KB chunks, logs and rethrows any IOException, and closes
     * both streams in finally whether or not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File fileout)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(fileout));
            // read returns -1 at end of stream; only the bytesRead filled bytes are written, since
            // the last chunk is usually shorter than the buffer.
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Add the content ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 comes from both permission requests in onContextItemSelected. The wallpaper
     * action resumes only when the first result is granted; an empty results array, as for an
     * interrupted request, leaves it undone.
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String permissions[], int results[]) {
        switch (requestcode) {
            case 2: // writing external storage permission request
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestcode, permissions, results);
                break;
        }
    }

    /**
     * Loads the detail activity class by name at runtime and passes the tapped position as
     * "index_position". CLEAR_TOP brings an existing instance in the task back to the top instead
     * of stacking a new one, and a missing class is silently ignored.
     */
    @Override
    public final void onPhotoSelected(int position) {
        try {
            Class<?> contentClass = Class.forName("free.learn.draw.dragonball.Gallery154781_Content");
            Intent contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            Navigator.start(this, contentIntent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper prefers a chooser, it exports the asset,
     * resolves a MediaStore content URI and offers an ACTION_ATTACH_DATA chooser. Otherwise it
     * streams the asset directly into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {
                        // wallpaperEnabled is true at this point, so the export is named
                        // "wallpaper".
                        Uri imageFile = exportPhoto(position, wallpaperEnabled);

                        File f = new File(imageFile.getPath());
                        String imagePath = f.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path, so an already indexed file reuses its
                        // content URI.
                        Cursor cursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);

                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            imageUri = Uri
                                    .withAppendedPath(baseUri, "" + id);
                        } else if (f.exists()) {
                            ContentValues values = new ContentValues(1);
                            values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null)
                            cursor.close();

                        if (imageUri != null) {
                            // Attach image to Home screen wallpaper
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the chosen app access to the content URI, since it runs in
                            // another process.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent
                                    .createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles ACTION_ATTACH_DATA: the WallpaperHelper fallback
                                // is used if one exists; otherwise the asset is written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast finds it true and shows the success toast;
                                            // it is reset on failure so a later unrelated change
                                            // shows no toast.
                                            wallpaperPending = true;
                                            try (InputStream is = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Older platforms without a preferred chooser skip the export and write the asset
                // stream directly.
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Maps an index to an asset path through the Gallery154781_photo_files array, returning "" for
     * a blank entry. PhotoAdapter lists thumbnails from a different array, so the positions in the
     * two arrays must line up for menus and taps to act on the shown photo.
     */
    private String getPhotoPath(int index) {
        String fileName = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery154781_photo_files);
        if (!"".equals(photoFiles[index]))
            fileName = "Gallery154781/gallery_808184_685324_154781/" + photoFiles[index];
        return fileName;
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending; it toasts only for
     * writes this activity started.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static adapter that draws one square thumbnail per entry of the index array and forwards
     * clicks and context menus through PhotoViewHolder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        int arrayResId = R.array.Gallery154781_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private ImageLoader imageLoader = null;
        private ItemClickListener clickListener;
        private final LayoutInflater inflater;
        private int thumbSize;

        public PhotoAdapter(Context context, int targetSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbSize = targetSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index array, which is the range of positions
            // used by getPhotoPath and the context menus.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewholder;
            if (holder != null && holder.thumbnail != null) {
                // Uses the same asset folder prefix as getPhotoPath, but with the name from the
                // index array.
                String assetPath = "Gallery154781/gallery_808184_685324_154781/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetPath);
                // The tag records which path was requested for this reused view; it is cleared
                // below when the drawable is already at hand.
                holder.thumbnail.setTag(assetPath);
                // Returns the drawable when it is already available; otherwise it returns null and
                // the callback gets the image later.
                BitmapDrawable d = imageLoader.load(assetPath, callback);
                if (d != null) {
                    // Image is already available
                    holder.thumbnail.setImageDrawable(d);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewtype) {
            View view = LayoutInflater.from(viewgroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewgroup, false);
            // Every holder receives the same square edge and click listener supplied to the
            // adapter.
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int thumbSize, ItemClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one action is enabled, so a long
                // press shows no empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                // Find my views
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a thumbSize x thumbSize square, which matches the
                    // grid column width computed in onCreate.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(llp);
                }
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition gives the position at click time, which stays correct after
                // the list has changed since binding.
                if (clickListener != null)
                    clickListener.onPhotoSelected(getAdapterPosition());
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id; group 1 is wallpaper and group 3 is share,
                // matching the switch in onContextItemSelected.
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
