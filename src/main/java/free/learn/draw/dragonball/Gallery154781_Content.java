/*
 * Shows a swipeable full-screen gallery of photos stored as app assets and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. The asset file names, titles and
 * captions come from three parallel string arrays, and PhotoPagerAdapter builds one
 * PhotoViewerFragment per page from them. Caption visibility is kept in captionsVisible, saved
 * across recreation and pushed to the visible page and to any still-live fragments that the
 * adapter tracks by weak reference. Setting a wallpaper runs from the permission check through
 * copying the asset to public storage and registering it in MediaStore, then opens an "attach
 * data" chooser and falls back to WallpaperManager. The wallpaperPending flag ties a direct
 * wallpaper set to the receiver's success toast.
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

public class Gallery154781_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  /**
   * Registered in onCreate and unregistered in onDestroy; it is final so the same instance is
   * removed that was added.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * Set to true just before a direct WallpaperManager.setStream call. It is cleared either by the
   * receiver when the change broadcast arrives or by the IOException handlers.
   */
  private boolean wallpaperPending = false;
  PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  int selectedPosition = -1;
  /**
   * Gates reading the "index_position" extra in onCreate.
   */
  private boolean useIntentIndex = true;
  /**
   * Evaluated once per instance. When false, the wallpaper menu and context items are hidden and
   * applyWallpaper returns at once.
   */
  private boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  /**
   * Also decides whether the captions menu item is kept at all.
   */
  private boolean captionsDefault = true;
  private boolean captionsVisible = captionsDefault;
  /**
   * Static, so one checker is shared by every instance of this activity.
   */
  private static NavigationChecker parentChecker = new NavigationChecker();
  private ImageLoader imageLoader = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery154781_activity_title);

    // A bundle without the key falls back to true, not to captionsDefault.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
    imageLoader = ImageLoader.getInstance(this);

    // Must stay paired with unregisterReceiver in onDestroy, or the receiver leaks with the
    // activity.
    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);

    // Converts 16dp to pixels for the gap between pages. At a density of 2.0 this gives 32 px, and
    // the cast truncates any fraction.
    int gapBetweenPages = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(gapBetweenPages);

    // The adapter must be attached before setCurrentItem below, so that the page count is known.
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      int adapterIndex = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // -1 means no starting page was passed, and the pager then stays on page 0.
        adapterIndex = extras.getInt("index_position", -1);
      }

      if (adapterIndex != -1) {
        // Passing false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(adapterIndex, false);
      }
    }

    // onDelayedAdLoad repeats this same call with the same layout and slot.
    AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Any code that should be run every time the activity becomes visible.
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Any code that should be run every time the activity becomes visible.
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Any code that should be run every time the activity becomes invisible.
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Any code that should be run every time the activity becomes invisible.
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Read back in onCreate and in onRestoreInstanceState under the same key.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    if (state != null) {
      // The field is updated before the base class restores view state, so the restored value is
      // in place for anything that runs during that restore.
      captionsVisible = state.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // With captions off by default, the toggle item is removed entirely rather than just hidden.
      if (!captionsDefault)
        menu.removeItem(R.id.captions);

      if (!wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }

    if (shareEnabled) {
      // Added in code with the id R.id.share, which onOptionsItemSelected handles.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

  /**
   * Returns the asset-relative path for a page. It returns "" when the position is outside the
   * array or the entry is blank. For example, with three entries, position 3 gives "". Callers
   * compare against that empty result before using the path.
   */
  private String getPhotoPath(int position) {
    Resources res = getResources();
    String[] photoFiles = res.getStringArray(R.array.Gallery154781_photo_files);
    if ((position >= 0) && (position < photoFiles.length) && !"".equals(photoFiles[position])) {
      return "Gallery154781/gallery_808184_685324_154781/" + photoFiles[position];
    }
    else {
      return "";
    }
  }

  @Override
  public void onPageSelected(int position) {
    // Drops the pager's pendingState on every selection, before the caption state is applied to
    // the new page.
    pager.pendingState = null;
    applyCaptionState(position, captionsVisible, false);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // While a swipe is in progress, both the page at position and the next one are partly visible,
    // so both get the current caption state.
    applyCaptionState(position, captionsVisible, false);
    applyCaptionState(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Builds fragments on demand from the three parallel arrays. fragmentRefs maps each position to
   * a weak reference of its live fragment, so the caption toggle can reach pages other than the
   * current one without keeping destroyed fragments alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragmentRefs
        = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment f = null;
      Resources res = getResources();
      if (res != null) {
        // getCount is based only on the files array, so the titles and captions arrays need at
        // least as many entries for every position to index safely.
        String[] photoFiles = res.getStringArray(R.array.Gallery154781_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery154781_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery154781_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
          f = PhotoViewerFragment.newInstance(
                  "Gallery154781/gallery_808184_685324_154781/" + photoFiles[position],
                  photoTitles[position],
                  photoCaptions[position],
                  captionsVisible,
                  imageLoader);
        }
      }
      // Stays null only if resources or any of the three arrays is unavailable.
      return f;
    }

    @Override
    public int getCount() {
      return getResources().getStringArray(R.array.Gallery154781_photo_files).length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
      // The base class returns the fragment already held for this position or calls getItem to
      // make one. applyCaptionState relies on this to fetch a page's fragment.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment f = (PhotoViewerFragment) obj;
        WeakReference<Fragment> refToThis = fragmentRefs.get(position);
        if (refToThis != null) {
          // The old reference is cleared before it is replaced, so the map never hands out a
          // fragment from an earlier instantiation.
          refToThis.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(f));
      }
      return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The map entry is kept but emptied. The caption loop then sees ref.get() return null and
      // skips that position.
      WeakReference<Fragment> refToThis = fragmentRefs.get(position);
      if (refToThis != null) {
        refToThis.clear();
      }
    }

  }

  /**
   * Ignores positions outside 0..getCount-1, such as position + 1 on the last page during a
   * scroll. Fetching through instantiateItem may create the fragment if the position has none yet.
   */
  private void applyCaptionState(int position, boolean showCaptions, boolean isMenuInvoked) {
    if ((position >= 0) && (position < adapter.getCount())) {
      final PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
      if (f != null) {
        f.setCaptionsVisible(showCaptions, isMenuInvoked);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.set_as_wallpaper:
        setWallpaperWithPermission();
        return true;

      case R.id.captions:
        // The flip happens first, so the current page and the loop below both use the new value.
        captionsVisible = !captionsVisible;
        {
          int currentPageIndex = pager.getCurrentItem();
          // Only the current page gets isMenuInvoked = true. The other pages are updated with
          // false.
          applyCaptionState(currentPageIndex, captionsVisible, true);

          // Reaches only fragments still alive through the weak references. Pages created later
          // pick up captionsVisible in getItem.
          for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = null;
            WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
            if (ref != null) {
              fragment = ref.get();
            }
            final PhotoViewerFragment f = (PhotoViewerFragment) fragment;
            if ((i != currentPageIndex) && (f != null)) {
              f.setCaptionsVisible(captionsVisible, false);
            }
          }
        }
        return true;

      case R.id.share:
        // The share target is always the page currently shown.
        startActivity(createShareIntent(pager.getCurrentItem()));
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // Context items are told apart by group id: 1 is wallpaper and 3 is share.
      // onContextItemSelected switches on the group, and group 2 is consumed with no action.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    int currentPageIndex = pager.getCurrentItem();
    if (currentPageIndex != -1) {
      switch (item.getGroupId()) {

        case 1:
          if (wallpaperEnabled) {
            setWallpaperWithPermission();
          }
          return true;

        case 2:
          return true;

        case 3:
          // shareEnabled is checked again here, and a null intent from createShareIntent is
          // skipped rather than started.
          if (shareEnabled) {
            Intent intent = createShareIntent(currentPageIndex);
            if (intent != null) {
              startActivity(intent);
            }
          }
          return true;

        default:
          return super.onContextItemSelected(item);
      }
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * Holds the request code used by the rationale dialog's request. It is set to 2 before each
   * wallpaper attempt, which matches the case handled in onRequestPermissionsResult.
   */
  private int permissionRequestCode;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // Only one permission is requested, so only the first result is checked. A denial or an
        // empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pager.getCurrentItem());
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
  }

  /**
   * Takes one of three paths: it shows a rationale dialog whose OK button requests storage write
   * permission, it requests the permission directly, or, when the permission is already held, it
   * sets the wallpaper at once. The first two paths finish in onRequestPermissionsResult.
   */
  private void setWallpaperWithPermission() {
    permissionRequestCode = 2;
    if (ContextCompat
        .checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        // Show an explanation to the user *asynchronously*.

        String message = getString(R.string.file_save_permission_request);
        // Both dialog buttons share this listener. Only the positive button requests the
        // permission, and cancel simply dismisses without setting anything.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(
                    Gallery154781_Content.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
                break;
            }
          }
        };

        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();

        // After the user sees the explanation, try again to request
        // the permission. Make sure you don't do this in an
        // infinite loop.

      } else {

        // No explanation needed, we can request the permission.

        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2);
      }
    } else {
      // The permission is already granted, so there is no callback to wait for.
      applyWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Returns silently when wallpaper is disabled or the page has no file. Otherwise it either hands
   * a MediaStore URI to a chooser or streams the asset straight into WallpaperManager.
   */
  private void applyWallpaper(int position) {

    if (!wallpaperEnabled) {
      return;
    }

    String photoPath;

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {

      if (wallpaperEnabled) {

        photoPath = getPhotoPath(position);
        if (photoPath != "") {
          // The asset is copied to a public Pictures folder so that other apps can read it through
          // a MediaStore content URI.
          Uri fileUri = copyPhotoToStorage(position, wallpaperEnabled);
          File file = new File(fileUri.getPath());

          String filePath = file.getAbsolutePath();
          Uri contentUri = null;

          // Looks for an existing MediaStore row whose DATA column matches the copied file's
          // absolute path. A matching row is reused, and otherwise a new row is inserted when the
          // file exists.
          Cursor cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{MediaStore.Images.Media._ID},
              MediaStore.Images.Media.DATA + "=? ",
              new String[]{filePath}, null);
          if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.Media._ID));
            // For example, row id 42 yields the images content URI with "/42" appended.
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            contentUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) {
            cursor.close();
          }

          if (contentUri != null) {
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType(contentUri, "image/*");
            wallpaperIntent.putExtra("mimeType", "image/*");
            // Grants the receiving app access to the content URI.
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(wallpaperIntent,
                getString(R.string.set_as_chooser_title));
            // Needed so the chooser can start as its own task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
              startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
              // No activity handles the chooser intent, so use the fallback picker when there is one.
              if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.showFallback(Gallery154781_Content.this);
                return;
              } else {
                // Set the wallpaper directly as a last resort
                try {
                  if (photoPath != "") {
                    // Raised before setStream so that the receiver sees it when the system's
                    // change broadcast arrives.
                    wallpaperPending = true;
                    try (InputStream ins = getResources().getAssets().open(photoPath)) {
                      WallpaperManager.getInstance(this).setStream(ins);
                    }
                    getActivityTitleForAnalytics();
                  }
                } catch (IOException e1) {
                  wallpaperPending = false;
                  Toast.makeText(Gallery154781_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ignored) {
                }
              }
            }
          }
        }
      }
    }
    else {
      // This branch always writes the wallpaper directly from the asset stream, with no copy to
      // storage and no chooser.
      try {
        photoPath = getPhotoPath(position);
        if (photoPath != "") {
          wallpaperPending = true;
          try (InputStream ins = getResources().getAssets().open(photoPath)) {
            WallpaperManager.getInstance(this).setStream(ins);
          }
          getActivityTitleForAnalytics();
        }
      }
      catch (IOException e) {
        wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }

  private Uri copyPhotoToStorage(int position, boolean forWallpaper) {

    Uri targetUri = null;

    String photoPath = getPhotoPath(position);
    if (photoPath != "") {
      Uri sourceUri = Uri.parse(photoPath);
      if (sourceUri != null) {
        String fileName = sourceUri.getLastPathSegment();
        // The extension is taken from the last dot. For example, "pose.png" gives ".png".
        String ext = fileName.substring(fileName.lastIndexOf("."));

        if (forWallpaper) {
          if ((fileName != null) && (!"".equals(fileName))) {
            ext = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else {
            fileName = "wallpaper";
            ext = ".jpg";
          }
        }
        else {
          if ((fileName != null) && (!"".equals(fileName))) {
            // Nothing to handle.
          }
          else {
            fileName = "image";
            ext = ".jpg";
          }
        }

        File filesDir;

        // FROYO and later use the platform's public Pictures directory. Older versions build the
        // same path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          filesDir = new File(
              Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_PICTURES),
              File.separator + "how to draw dragon");
        }
        else {
          filesDir = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator + "how to draw dragon");
        }
        if (!filesDir.exists()) {
          filesDir.mkdirs();
        }

        // If the specific file exists, we need to create a new one (avoid writing into existing file).
        String path = filesDir.getAbsolutePath();
        if (path != null) {
          path = uniqueFilePath(path, fileName, ext);
        }

        if (path != null) {
          targetUri = Uri.parse(path);
        }
        else {
          targetUri = null;
        }

        File targetFile;

        if (targetUri != null) {
          targetFile = new File(targetUri.getPath());
        }
        else {
          targetFile = null;
        }

        if (targetFile != null) {
          try {
            AssetManager am = getResources().getAssets();
            // AssetManager.openFd works only for assets stored uncompressed in the package and
            // throws FileNotFoundException otherwise.
            AssetFileDescriptor assetDesc = am.openFd(photoPath);
            copyStream(assetDesc, targetFile);

            // We need to notify to system about new file.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));

          } catch (IOException e) {
            e.printStackTrace();
            // Drop the partial copy and say so, instead of doing nothing
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return targetUri;
  }

  private static String uniqueFilePath(String path, String fileName, String ext) {
    int i = 0;
    String currentFileName = fileName + ext;
    File checkFile = new File(path, currentFileName);
    while (checkFile.exists()) {
      ++i;
      currentFileName = fileName + String.valueOf(i) + ext;
      checkFile = new File(path, currentFileName);
    }

    path = "file://" + path + File.separator + currentFileName;
    return path;
  }

  /**
   * Copies in 8 KB chunks. Both streams are closed in finally, and any IOException from the copy
   * or from closing is printed and rethrown to the caller.
   */
  private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {

    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(assetFileDescriptor.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[8192];
      int i;
      while ((i = is.read(buffer)) != -1) {
        os.write(buffer, 0, i);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Builds an ACTION_SEND intent that points at this app's FileAssetProvider authority followed by
   * the asset path, then wraps it in a chooser. It returns null when sharing is disabled or the
   * page has no file.
   */
  private Intent createShareIntent(int position) {
    Intent shareIntent = null;
    if (shareEnabled) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");
      String photoPath = getPhotoPath(position);
      if (photoPath != "") {
        shareIntent.putExtra(Intent.EXTRA_STREAM,
            Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + photoPath));
      }
      else {
        shareIntent = null;
      }
    }
    if (shareIntent != null) {
      shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    return shareIntent;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    // The same title string is used for the toolbar in onCreate.
    return getString(R.string.Gallery154781_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Shows a success toast only for wallpaper sets that this activity made directly while
   * wallpaperPending was true. Other wallpaper changes, including ones made through the chooser,
   * pass silently.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected int getDetailOverridesResId() {

    // Maps the two unpinned detail styles to their pinned counterparts and leaves any other style
    // unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    else {
      return resId;
    }
  }

  @Override 
  protected boolean isDetailActivity() {
    return true;
  }
  
  @Override
  protected boolean isParentReachable() {
    // Up is offered only when parentChecker finds the parent reachable in the "material" style.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  
  @Override
  public String[] getParentClassNamesArray() {
    // Supplies the class names that the base activity treats as possible parents.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
}
