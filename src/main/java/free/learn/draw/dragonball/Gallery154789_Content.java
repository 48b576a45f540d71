/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per entry of the
 * Gallery154789_photo_files array, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. The captionsVisible flag is shared state: it is saved and restored across
 * recreation, handed to each new fragment by the pager adapter, and pushed to live fragments
 * through the adapter's weak fragment map. Setting a wallpaper runs setAsWallpaper, which checks
 * storage permission, then applyWallpaper, which copies the asset into public Pictures, finds or
 * inserts its media store entry and launches a "Set as" chooser, writing through WallpaperManager
 * when no chooser can run. wallpaperPending links that direct write to WallpaperSetReceiver, which
 * shows the success toast.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery154789_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one checker serves every instance; isParentReachable asks it with the "material"
	 * key.
	 */
	private static NavigationChecker parentChecker = new NavigationChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedPosition = -1;
	private boolean useIntentIndex = true;
	/**
	 * Read once per instance; it gates the wallpaper context item, the options menu item and
	 * applyWallpaper itself.
	 */
	private boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on IOException or after the
	 * success toast, so the toast appears only for changes this activity made through that path.
	 */
	private boolean wallpaperPending = false;

	private boolean captionsVisible = captionsDefault;
	private ImageLoader imageLoader = null;

	/**
	 * Holds 2, the code onRequestPermissionsResult checks; it is set in setAsWallpaper before the
	 * rationale dialog's OK button reads it.
	 */
	private int permissionRequestCode;
	
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				String filename = getPhotoAssetPath(position);
				if (filename != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://" +
									"free.learn.draw.dragonball" +
									".provider.FileAssetProvider/" +
									filename));
				} else {
					shareIntent = null;
				}
			}
		}
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		} else {
			return null;
		}
	}

	/**
	 * instantiateItem hands back the fragment the adapter already manages for that position, or
	 * creates one. The bounds check matters because onPageScrolled passes position + 1, which is
	 * past the end while the last page is showing.
	 */
	private void setFragmentCaptions(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
			if (photoFragment != null) {
				photoFragment.setCaptionsVisible(visible, animate);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float fractionalOffset, int positionOffsetPixels) {
		// During a drag both the outgoing page and the incoming one are on screen, so both get the
		// current caption state, without animation.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		this.pager.pendingState = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery154789_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts; any other style id passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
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
	 * Dispatches on the group id, matching the groups added in onCreateContextMenu: 1 is wallpaper
	 * and 3 is share. Group 2 is consumed with no action, and any other group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItemIndex = pager.getCurrentItem();
		if (currentItemIndex != -1) {
			switch(item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setAsWallpaper();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(currentItemIndex);
					if (shareIntent != null) {
						startActivity(shareIntent);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery154789_activity_title);

		// After recreation the saved flag wins, with true if the key is missing; a fresh launch
		// uses captionsDefault.
		this.captionsVisible = (savedInstanceState != null)
				? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		this.imageLoader = ImageLoader.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, filter);

		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

		this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen, e.g. 32 px at a density of 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, this.getResources().getDisplayMetrics());
		this.pager.setPageMargin(pageMargin);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);

		// The "index_position" extra picks the starting page without animation; a missing extra or
		// -1 leaves the pager on its default page.
		if (useIntentIndex) {
			Bundle extras = this.getIntent().getExtras();
			int initialPageIndex = (extras != null)
					? extras.getInt("index_position", -1) : -1;
			if (initialPageIndex != -1) {
				this.pager.setCurrentItem(initialPageIndex, false);
			}
		}

		// onDelayedAdLoad repeats this same load into contentAdLayout.
		AdBannerLoader.load(this,
				(LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group ids 1 and 3 here are what onContextItemSelected switches on, so the two must
			// change together.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper );
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share );
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// The captions toggle is removed when captions default to off, and the wallpaper item when
		// wallpapers are disabled.
		if (menu != null) {
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			// The share action is added in code rather than from the menu resource and always
			// shown in the toolbar with the share icon.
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

		AdBannerLoader.load(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdSlots.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		int position;
		switch (itemId) {
		case R.id.captions:
			// The current page animates its caption change; the loop then updates every other
			// fragment still held in fragmentRefs without animation. Pages not yet created pick up
			// captionsVisible later in getItem.
			this.captionsVisible = !this.captionsVisible;
			position = pager.getCurrentItem();
			setFragmentCaptions(position, this.captionsVisible, true);
			int count = this.pagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// Only fragments that currently exist are updated
				Fragment fragment = null;
				WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
				if (fragmentRef != null) {
					fragment = fragmentRef.get();
				}
				// A collected or cleared reference yields null, and such positions are skipped.
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				if (i != position && photoFragment != null) {
					photoFragment.setCaptionsVisible(this.captionsVisible, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true;
		case R.id.share:
			startActivity(createShareIntent(this.pager.getCurrentItem()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2, used by setAsWallpaper, is handled here; a grant of the first permission
		// sets the current page as wallpaper, and a denial does nothing.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		// Restores the flag, true when the key is missing, before the superclass restores the
		// fragments that read it.
		if (inState != null) {
			this.captionsVisible = inState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// "CaptionState" is the key read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", this.captionsVisible);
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
	 * Returns the asset-relative path of the photo at position, or "" when the position is out of
	 * range or the array entry is empty; callers treat "" as "no photo". E.g. position 5 of a
	 * three-entry array gives "".
	 */
	private String getPhotoAssetPath(int position) {
		String filename = "";
		String[] photoFiles = this.getResources()
				.getStringArray(R.array.Gallery154789_photo_files);
		if (position >= 0 && position < photoFiles.length &&
				!"".equals(photoFiles[position])) {
			filename = "Gallery154789/gallery_808184_685324_154789/" + photoFiles[position];
		}
		return filename;
	}

	/**
	 * Picks one of two paths: on Gingerbread and later, or when WallpaperHelper prefers a chooser,
	 * the photo is copied to public storage and offered through an ACTION_ATTACH_DATA chooser;
	 * otherwise the asset stream is written straight to the wallpaper. When the chooser cannot
	 * start, the helper's fallback runs if it has one, else the same direct write is done.
	 */
	private void applyWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
			if (wallpaperEnabled) {
				String filename = getPhotoAssetPath(position);
				if (filename != "") {
					// The asset is copied to public storage so the system's "Set as" chooser can read it.
					Uri photoUri = copyImageToPictures(position, wallpaperEnabled);

					File photoFile = new File(photoUri.getPath());
					String photoUriString = photoFile.getAbsolutePath();
					// Looks for a media store row whose DATA column equals the absolute path of
					// the copy, so a file already indexed is reused rather than inserted again.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] {
									MediaStore.Images.Media._ID
							},
							MediaStore.Images.Media.DATA + "=? ",
							new String[] {
									photoUriString
							}, null);

					// Reuse the existing media store entry, or insert one for the copied file.
					Uri result = null;
					if (cursor != null && cursor.moveToFirst()) {
						int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
					} else {
						// Inserting only when the file exists means a copy that failed and was
						// deleted gets no media entry, and no chooser is shown.
						if (photoFile.exists()) {
							ContentValues values = new ContentValues();

							values.put(MediaStore.Images.Media.DATA, photoUriString);
							result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (result != null) {
						Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setAsIntent.setDataAndType(result, "image/*");
						setAsIntent.putExtra("mimeType", "image/*");
						// The chooser target receives read and write access to the media URI
						// through these grants.
						setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(setAsIntent,
								getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException nfe) {
							// No activity handles the chooser: try the helper's handler,
							//   otherwise set the wallpaper directly through WallpaperManager.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								try {
									if (filename != "") {
										try {
											// Set before setStream so the ACTION_WALLPAPER_CHANGED
											// broadcast it causes shows the success toast; reset
											// on IOException so a later unrelated change shows
											// none.
											wallpaperPending = true;
											// try-with-resources closes the asset stream whether
											// setStream succeeds or throws.
											try (InputStream imageStream = getResources().getAssets().open(filename)) {
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(imageStream);
											}
											getActivityTitleForAnalytics();
										} catch (IOException ioe) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException npe) {
									// WallpaperManager may be unavailable; nothing else to try.
								}
							}
						}
					}
				}
			}
		} else {
			String filename = getPhotoAssetPath(position);
			if (filename != "") {
				try {
					// Same pending-flag handshake with WallpaperSetReceiver as the fallback write
					// in the chooser path.
					wallpaperPending = true;
					try (InputStream imageStream = getResources().getAssets().open(filename)) {
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(imageStream);
					}
					getActivityTitleForAnalytics();
				} catch (IOException ioe) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Copies the photo asset at position into Pictures/how to draw dragon and returns the copy's
	 * file URI. Returns null only when the position has no asset. The URI is set before copying,
	 * so it is still returned if the copy throws IOException; the partial copy is then deleted
	 * and the user told.
	 */
	private Uri copyImageToPictures(int position, boolean userInitiated) {
		Uri fileUri = null;
		String filename = getPhotoAssetPath(position);
		if (filename != "") {
			Uri assetUri = Uri.parse(filename);
			fileUri = null;
			if (assetUri != null) {

				// The last segment is the bare file name, e.g. "a.jpg" from
				// "Gallery154789/gallery_808184_685324_154789/a.jpg", and the suffix below starts
				// at its last dot, giving ".jpg".
				String assetPath = assetUri.getLastPathSegment();

				String inputFileName = assetPath.substring(assetPath.lastIndexOf("."));
				String inputAssetName = assetPath;
				// applyWallpaper passes wallpaperEnabled, which is true on that path, so the copy
				// is named "wallpaper" with the asset's extension, e.g. "wallpaper.jpg".
				if (userInitiated) {
					if (assetPath != null && !"".equals(assetPath)) {
						inputFileName = assetPath.substring(assetPath.lastIndexOf("."));
						inputAssetName = "wallpaper";
					} else {
						inputAssetName = "wallpaper";
						inputFileName = ".jpg";
					}
				} else if (assetPath == null || "".equals(assetPath)) {
					inputAssetName = "image";
					inputFileName = ".jpg";
				}

				File externalStorage = null;
				// Froyo and later use the public Pictures directory API; older releases build the
				// same path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					externalStorage = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator + "how to draw dragon");
				} else {
					externalStorage = new File(Environment.getExternalStorageDirectory() +
							File.separator + Environment.DIRECTORY_PICTURES +
							File.separator + "how to draw dragon");
				}
				// The app's folder under Pictures is created on first use.
				if (!externalStorage.exists()) {
					externalStorage.mkdirs();
				}

				String picturesPath = externalStorage.getAbsolutePath();
				String uriString = null;
				if (picturesPath != null) {
					// buildUniqueFileUri picks a name not yet taken in that folder, so earlier
					// copies are never overwritten.
					uriString = buildUniqueFileUri(picturesPath, inputAssetName, inputFileName);
				}
				if (uriString != null) {
					fileUri = Uri.parse(uriString);
				}
				File imageFile = null;
				if (fileUri != null) {
					imageFile = new File(fileUri.getPath());
				}
				if (imageFile != null) {
					try {
						AssetFileDescriptor afd = this.getResources().getAssets().openFd(filename);
						copyAssetToFile(afd, imageFile);
						// The media scanner broadcast lets the copy appear in the media store and
						// gallery apps.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(scanIntent);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						// Removes the partial copy so no truncated image stays in Pictures.
						imageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return fileUri;
	}

	private static String buildUniqueFileUri(String parentPath, String filePrefix, String fileSuffix) {
		File f = null;
		String fName = filePrefix + fileSuffix;

		f = new File(parentPath, fName);
		int i = 0;
		// Append a counter until the name is free
		while(f.exists()) {
			i++;
			fName = filePrefix + i + fileSuffix;
			f = new File(parentPath, fName);
		}

		String uriString = "file://" + parentPath + File.separator + fName;

		return uriString;
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1. Both streams are closed in the finally
	 * block, and an IOException from copying or closing is printed and rethrown so the caller can
	 * delete the file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File imageFile) throws IOException {
		InputStream afdIS = null;
		OutputStream targetOS = null;
		try {
			byte[] bytes = new byte[8192];
			afdIS = new BufferedInputStream(afd.createInputStream());

			targetOS = new BufferedOutputStream(new FileOutputStream(imageFile));
			int bytesRead;

			while ((bytesRead = afdIS.read(bytes)) != -1) {
				targetOS.write(bytes, 0, bytesRead);
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (afdIS != null) {
					afdIS.close();
				}
				if (targetOS != null) {
					targetOS.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * WRITE_EXTERNAL_STORAGE is required because applyWallpaper writes into public Pictures.
	 * Without it, either a rationale dialog whose OK button requests it or a direct request is
	 * shown, and the answer comes back through onRequestPermissionsResult with code 2, which then
	 * calls applyWallpaper; with it, the wallpaper is applied at once.
	 */
	private void setAsWallpaper() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery154789_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery154789_Content.this);
				builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.create()
				.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
			return;
		}
		applyWallpaper(this.pager.getCurrentItem());
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED; the toast shows only while wallpaperPending is set, and
	 * clearing it limits each direct write to one toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Supplies one fragment per photo file. fragmentRefs maps each position to a weak reference to
	 * its last instantiated fragment, so the captions toggle can reach live pages without keeping
	 * them in memory; destroyItem clears the reference when a page is torn down.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragMan) {
			super(fragMan);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// Read from resources on every call; this is the same array getItem and
			// getPhotoAssetPath index, so the page count and the asset lookups stay in step.
			return getResources().getStringArray(
					R.array.Gallery154789_photo_files).length;
		}

		/**
		 * Builds the page from the same index of the files, titles and captions arrays, so the
		 * titles and captions arrays need an entry at every position the files array has. The
		 * current captionsVisible is passed in so new pages match the toggle.
		 */
		@Override
		public final Fragment getItem(int position) {
			Resources resources = Gallery154789_Content.this.getResources();
			if (resources != null) {
				String[] photoFiles = resources
						.getStringArray(R.array.Gallery154789_photo_files);
				String[] photoTitles = resources
						.getStringArray(R.array.Gallery154789_photo_titles);
				String[] photoCaptions = resources
						.getStringArray(R.array.Gallery154789_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String filename = "Gallery154789/gallery_808184_685324_154789/" + photoFiles[position];
					String title = photoTitles[position];
					String caption = photoCaptions[position];
					return PhotoViewerFragment.newInstance(filename, title, caption,
							captionsVisible, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns either the fragment it still holds or a new one from getItem;
			// the map is refreshed in both cases.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) item;
				// Replace any stale reference kept for this position
				WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				this.fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return item;
		}
	}
}
