/*
 * Shows a swipeable pager of photos bundled as app assets, listed with titles and captions in
 * parallel string-array resources, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. One captionsVisible flag drives every page: the adapter reads it when
 * creating fragments, and menu and scroll handlers push it into existing ones. The flag survives
 * recreation under the "CaptionState" key. Setting a wallpaper runs from a menu item through
 * requestStoragePermission (possibly by way of onRequestPermissionsResult) to setAsWallpaper,
 * which calls exportPhotoToDisk and copyAssetToFile to get a real file and MediaStore URI. A
 * receiver registered in onCreate and unregistered in onDestroy confirms direct wallpaper writes
 * by way of the wallpaperSetPending flag.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery154786_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener {

  /**
   * Created in onCreate; applyFragmentState and the caption toggle reach page fragments through
   * it.
   */
  Gallery154786_Content.PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  int lastPosition = -1;
  /**
   * When true, onCreate opens the page given by the "index_position" intent extra.
   */
  private boolean indexFromIntent = true;
  /**
   * Off when DeviceFlags reports wallpaper support disabled; it hides the wallpaper menu entries
   * and makes setAsWallpaper return at once.
   */
  private boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabledByDefault = true;
  /**
   * Listens for WALLPAPER_CHANGED from onCreate until onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver =
      new Gallery154786_Content.WallpaperChangedReceiver();
  /**
   * Set just before a direct WallpaperManager write and cleared by the receiver or by a failed
   * write, so only this screen's own writes get a success toast.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Single caption state shared by all pages; restored from "CaptionState" in onCreate and
   * onRestoreInstanceState.
   */
  private boolean captionsVisible = captionsEnabledByDefault;
  /**
   * Obtained in onCreate and handed to every fragment the adapter creates.
   */
  private ImageLoader imageLoader = null;
  /**
   * Static, so one checker serves every instance of this activity.
   */
  private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

  /**
   * Request code that onRequestPermissionsResult matches to resume the wallpaper flow.
   */
  private static final int STORAGE_PERMISSION_REQUEST = 2;
  private int permissionRequestCode;
  private Uri exportPhotoToDisk(int index, boolean isWallpaper) {
    String assetPath = getPhotoFilePath(index);
    Uri mediaUri = null;
    File imageFile = null;
    // getPhotoFilePath returns the empty literal for a missing photo, so nothing is written in
    // that case.
    if ((assetPath == "") || ((mediaUri = Uri.parse(assetPath)) == null)) {
      return null;
    }
    String filepath = mediaUri.getLastPathSegment();
    // Takes everything from the last dot, e.g. "dragon3.png" gives ".png"; the segment is expected
    // to contain a dot.
    String extension = filepath.substring(filepath.lastIndexOf("."));
    if (isWallpaper) {
      if ((filepath != null) && !("".equals(filepath))) {
        extension = filepath.substring(filepath.lastIndexOf("."));
        filepath = "wallpaper";
      } else {
        filepath = "wallpaper";
        extension = ".jpg";
      }
    } else {
      if ((filepath == null) || "".equals(filepath)) {
        filepath = "image";
        extension = ".jpg";
      }
    }
    File fileDir;
    // Both branches end at the same Pictures/how to draw dragon folder; builds before FROYO lack
    // getExternalStoragePublicDirectory, so the path is assembled by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                         File.separator + "how to draw dragon");
    } else {
      fileDir = new File(Environment.getExternalStorageDirectory() +
                         File.separator + "Pictures" +
                         File.separator + "how to draw dragon");
    }
    // The folder must exist before buildUniqueFileUrl probes it for existing names.
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }
    String filePath = fileDir.getAbsolutePath();
    if (filePath != null) {
      filePath = buildUniqueFileUrl(filePath, filepath, extension);
    }
    if (filePath != null) {
      mediaUri = Uri.parse(filePath);
      if (mediaUri != null) {
        imageFile = new File(mediaUri.getPath());
      }
    } else {
      mediaUri = null;
    }
    if (imageFile != null) {
      AssetFileDescriptor assetDescriptor;
      try {
        // openFd only works for assets stored uncompressed in the APK; otherwise it throws, and
        // below the error is printed, the partial copy deleted and the user told.
        assetDescriptor = getResources().getAssets().openFd(assetPath);
        copyAssetToFile(assetDescriptor, imageFile);
        // Asks the media scanner to index the new file. setAsWallpaper inserts a MediaStore row
        // itself when its query does not find one yet.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mediaUri));
      } catch (IOException e) {
        e.printStackTrace();
        imageFile.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
    return mediaUri;
  }

  // Appends a counter to the name until no file with that name exists in the directory.
  private static String buildUniqueFileUrl(String filePath, String filepath, String extension) {
    String filename = filepath + extension;
    File file = new File(filePath, filename);
    int fileCount = 0;
    while (file.exists()) {
      fileCount++;
      filename = filepath + fileCount + extension;
      file = new File(filePath, filename);
    }
    return "file://" + filePath + File.separator + filename;
  }

  /**
   * With write access already granted it goes straight to setAsWallpaper for the current page.
   * Otherwise it asks for WRITE_EXTERNAL_STORAGE, first showing an explanatory dialog when the
   * system recommends it. The answer arrives in onRequestPermissionsResult; Cancel in the dialog
   * ends the flow.
   */
  private void requestStoragePermission() {
    permissionRequestCode = STORAGE_PERMISSION_REQUEST;
    if (ContextCompat.checkSelfPermission(this,
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener permissionClickListener =
                new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      ActivityCompat.requestPermissions(Gallery154786_Content.this,
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                      break;
                    case DialogInterface.BUTTON_NEGATIVE:
                      break;
                    default:
                      break;
                    }
                  }
                };
            android.support.v7.app.AlertDialog.Builder dialog =
                new android.support.v7.app.AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.file_save_permission_request))
                  .setPositiveButton(android.R.string.ok, permissionClickListener)
                  .setNegativeButton(android.R.string.cancel, permissionClickListener)
                  .create()
                  .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                              STORAGE_PERMISSION_REQUEST);
        }
    } else {
        setAsWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Indexes outside 0..count-1 are ignored, so onPageScrolled on the last page passing position+1
   * does nothing. instantiateItem hands back the live fragment for the index, creating it if
   * needed.
   */
  private void applyFragmentState(int index, boolean captionsVisible, boolean animate) {
    if ((index >= 0) && (index < adapter.getCount())) {
      PhotoViewerFragment fragment =
          (PhotoViewerFragment)adapter.instantiateItem(pager, index);
      if (fragment != null) {
        fragment.setCaptionsVisible(captionsVisible, animate);
      }
    }
  }

  /**
   * Streams the asset in 8 KB chunks until read returns -1. Errors are printed and rethrown so
   * exportPhotoToDisk can delete the partial file; both streams are closed in finally.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File targetFile)
      throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      byte[] imageData = new byte[8192];
      int bytesRead;
      inputStream = new BufferedInputStream(assetDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
      while ((bytesRead = inputStream.read(imageData)) != -1) {
        outputStream.write(imageData, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) { inputStream.close(); }
        if (outputStream != null) { outputStream.close(); }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private Intent createShareIntent(int index) {
    if (!shareEnabled) { return null; }
    Intent intent = shareEnabled ? new Intent("android.intent.action.SEND") : null;
    Intent shareIntent = null;
    if (intent != null) {
      intent.setType("image/jpeg");
      String filepath = getPhotoFilePath(index);
      if (filepath != "") {
        intent.putExtra("android.intent.extra.STREAM",
                        Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + filepath));
      } else {
        intent = null;
      }
      shareIntent = intent;
    }
    return (shareIntent != null)
           ? Intent.createChooser(shareIntent, getString(R.string.share_using))
           : null;
  }

  /**
   * Maps a page index to its asset path under the gallery folder. An index out of range or a blank
   * array entry gives the empty string, which every caller treats as "no photo".
   */
  private String getPhotoFilePath(int index) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery154786_photo_files);
    String photoFile =
        ((index >= 0) && (index < photoFiles.length) && !"".equals(photoFiles[index]))
        ? photoFiles[index]
        : "";
    return (photoFile != "") ? ("Gallery154786/gallery_808184_685324_154786/" + photoFile) : "";
  }

  /**
   * Does nothing when wallpaper support is off. On GINGERBREAD and later, or when WallpaperHelper
   * prefers a chooser, it exports the photo to a file, turns that file into a MediaStore content
   * URI, and offers a "set as" chooser. Otherwise the asset bytes go straight to WallpaperManager.
   */
  private void setAsWallpaper(int index) {
    if (!wallpaperEnabled) {
      return;
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ||
        WallpaperHelper.prefersChooser()) {
      if (wallpaperEnabled) {
        String assetPath = getPhotoFilePath(index);
        if (assetPath != "") {
          Uri mediaUri = exportPhotoToDisk(index, wallpaperEnabled);
          File imageFile = new File(mediaUri.getPath());
          String filepath = imageFile.getAbsolutePath();
          // Looks up the exported file by its absolute path in the DATA column to reuse an
          // existing media row.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                     new String[] {
                                                       MediaStore.Images.Media._ID
                                                     },
                                                     MediaStore.Images.Media.DATA + "=? ",
                                                     new String[] {
                                                       filepath
                                                     }, null);
          // An existing row becomes a content URI ending in its id, e.g. id 42 gives
          // .../images/media/42.
          if ((cursor != null) && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(imageId));
          } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filepath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } else {
            // The copy failed and was deleted, so no chooser is opened.
            mediaUri = null;
          }
          if (cursor != null) {
            cursor.close();
          }
          if (mediaUri != null) {
            Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");

            setAsIntent.setDataAndType(mediaUri, "image/*");
            setAsIntent.putExtra("mimeType", "image/*");
            // Lets the receiving app open the content URI without storage permission of its own.
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            setAsIntent = Intent.createChooser(setAsIntent,
                                               getString(R.string.set_as_chooser_title));
            // The chooser is started in a new task.
            setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
              startActivity(setAsIntent);
            } catch (ActivityNotFoundException e) {
              if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.showFallback(this);
              } else {
                // No activity handles the chooser, so set the wallpaper directly.
                try {
                  String filePath = getPhotoFilePath(index);
                  if (filePath != "") {
                    InputStream inputStream;
                    try {
                      // Raised before the write so the WALLPAPER_CHANGED broadcast the write
                      // produces shows the success toast.
                      wallpaperSetPending = true;
                      inputStream = getResources().getAssets().open(filePath);
                      try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                      } finally {
                        // Closed in finally whether or not setStream succeeds.
                        inputStream.close();
                      }
                      getActivityTitleForAnalytics();
                    } catch (IOException ioEx) {
                      wallpaperSetPending = false;
                      Toast.makeText(this,
                                     R.string.failed_to_set_wallpaper,
                                     Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException ex) {
                }
              }
            }
          }
        }
      }
    } else {
      // Pre-GINGERBREAD devices without chooser preference write the asset stream directly, with
      // the same pending flag and failure toast as the fallback above.
      String filePath = getPhotoFilePath(index);
      if (filePath != "") {
        InputStream inputStream;
        try {
          wallpaperSetPending = true;
          inputStream = getResources().getAssets().open(filePath);
          try {
            WallpaperManager.getInstance(this).setStream(inputStream);
          } finally {
            inputStream.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException ioEx) {
          wallpaperSetPending = false;
          Toast.makeText(this,
                         R.string.failed_to_set_wallpaper,
                         Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state) {}

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Reapplies caption state without animation to this page and the one after it.
    applyFragmentState(position, captionsVisible, false);
    applyFragmentState(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    // Resets the pager's pendingState before reapplying captions, without animation, to the newly
    // selected page.
    pager.pendingState = null;
    applyFragmentState(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery154786_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Maps each unpinned detail style to its pinned counterpart so the toolbar stays pinned here;
   * any other style passes through unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else {
      if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
        resId = R.style.DetailOverrides_PinnedNoImage;
      }
    }
    return resId;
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
    return true;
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
   * Dispatches by the group ids given in onCreateContextMenu: 1 starts the wallpaper flow, 3
   * shares the current page, and 2 is consumed with no action. Each of these returns true even
   * when the feature is off.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int selection = pager.getCurrentItem();
    if (selection == -1) { return super.onContextItemSelected(item); }
    switch (item.getGroupId()) {
    case 1: // wallpaper group
      if (wallpaperEnabled) {
        requestStoragePermission();
      }
      return true;
    case 2:
      return true;
    case 3: // share group
      if (shareEnabled) {
        Intent shareIntent = createShareIntent(selection);
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      return true;
    default:
      break;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * captionsVisible must be set before the adapter is attached, because getItem reads it when
   * creating the first fragments. The receiver registered here is released in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery154786_activity_title);
    captionsVisible = (savedInstanceState != null)
                      ? savedInstanceState.getBoolean("CaptionState", true)
                      : captionsEnabledByDefault;
    imageLoader = ImageLoader.getInstance(this);
    registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
    adapter = new Gallery154786_Content.PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);
    Resources resources = getResources();
    // The 16dp gap between pages is converted to pixels, e.g. 32 px at density 2.0.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, resources.getDisplayMetrics()));
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);
    if (indexFromIntent) {
      int index = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
      // A missing extra leaves -1, so the pager stays on its first page; false skips the scroll
      // animation.
      if (index != -1) {
        pager.setCurrentItem(index, false);
      }
    }
    AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                            AdSlots.CONTENT);
  }

  /**
   * The group ids added here are the ones onContextItemSelected switches on.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Items for disabled features are removed from the inflated menu. Share is added in code under
    // R.id.share, which onOptionsItemSelected handles.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsEnabledByDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                            AdSlots.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    // The current page animates its change, and other live fragments are updated without animation
    // through the adapter's weak references. Pages created later read the new flag in getItem.
    case R.id.captions:
      captionsVisible = !captionsVisible;
      int captionsPage = pager.getCurrentItem();
      applyFragmentState(captionsPage, captionsVisible, true);
      for (int i = 0; i < adapter.getCount(); i++) {
        Fragment fragment = null;
        WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
        if (fragmentRef != null) {
          fragment = fragmentRef.get();
        }
        PhotoViewerFragment captionFragment = (PhotoViewerFragment)fragment;
        if ((i != captionsPage) && (captionFragment != null)) {
          captionFragment.setCaptionsVisible(captionsVisible, false);
        }
      }
      break;
    case R.id.set_as_wallpaper:
      requestStoragePermission();
      break;
    case R.id.share:
      startActivity(createShareIntent(pager.getCurrentItem()));
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Only the first grant result is checked, since one permission was requested; on a grant the
   * wallpaper is set for whichever page is current then.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    case STORAGE_PERMISSION_REQUEST:
      if (grantResults.length > 0 &&
          grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setAsWallpaper(pager.getCurrentItem());
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // A bundle without the key defaults to showing captions.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Read back in onCreate and onRestoreInstanceState.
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
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows the success toast only while wallpaperSetPending is set, so wallpaper changes from
   * elsewhere stay silent. It clears the flag so each direct write is confirmed once.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (Gallery154786_Content.this.wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery154786_Content.this.wallpaperSetPending = false;
      }
    }
  }

  /**
   * Builds one PhotoViewerFragment per entry of the photo_files array and lets
   * FragmentStatePagerAdapter save and destroy off-screen pages. It keeps weak references to live
   * fragments so the activity can update their captions.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position to weak fragment reference; replaced in instantiateItem and cleared in destroyItem,
     * so a lookup yields null for pages that are gone.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null) {
        fragmentRef.clear();
      }
    }

    @Override
    public final int getCount() {
      Resources resources = getResources();
      // The files array sets the page count, so the titles and captions arrays need at least as
      // many entries or getItem throws on an out-of-range index.
      return resources.getStringArray(R.array.Gallery154786_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources resources = getResources();
      if (resources != null) {
        String[] fileSet = resources.getStringArray(R.array.Gallery154786_photo_files);
        String[] titleSet = resources.getStringArray(R.array.Gallery154786_photo_titles);
        String[] captionSet = resources.getStringArray(R.array.Gallery154786_photo_captions);
        if ((fileSet != null) && (titleSet != null) && (captionSet != null)) {
          // File, title and caption for a page are taken from the same index of the three parallel
          // arrays.
          String photoPath = "Gallery154786/gallery_808184_685324_154786/" + fileSet[position];
          String title = titleSet[position];
          String caption = captionSet[position];
          // The fragment starts with the caption state current at the moment it is created.
          return PhotoViewerFragment.newInstance(photoPath, title, caption, captionsVisible, imageLoader);
        }
      }
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment =
           (Fragment)super.instantiateItem(container, position);
      if (fragment != null) {
        PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        // Any older reference for this position is cleared before the new one replaces it.
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
      }
      return fragment;
    }

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
  }
}
