/*
 * Shows the images bundled in this gallery's asset folder as a grid (or list) of square
 * thumbnails, and opens a detail activity when one is tapped. A long press builds a context menu
 * with set-as-wallpaper and share actions, which onContextItemSelected dispatches by menu group id
 * while the item id carries the adapter position. The wallpaper route first checks the storage
 * write permission, keeps the chosen position in pendingPosition across the asynchronous request,
 * and then copies the asset to a public Pictures folder, registers it with MediaStore and offers
 * an attach-data chooser, falling back to WallpaperManager. The wallpaperPending flag is shared
 * with WallpaperChangeReceiver so that a success toast appears only for wallpaper changes this
 * activity started.
 */
package free.learn.draw.dragonball;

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

public class Gallery154791 extends AndromoActivity implements ItemClickListener {

	/**
	 * Static so the nested ThumbnailHolder can read it when it decides whether to attach a context
	 * menu; it is evaluated once, when the class loads.
	 */
	private static boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;

	private static NavigationChecker parentChecker = new NavigationChecker();

	/**
	 * Used as context-menu group ids; onContextItemSelected switches on the group id, and group 2
	 * is accepted but does nothing.
	 */
	private static final int MENU_ITEM_WALLPAPER = 1;
	private static final int MENU_ITEM_SHARE = 3;

	/**
	 * onRequestPermissionsResult acts only on this code and hands any other code to the
	 * superclass.
	 */
	private static final int PERMISSION_REQUEST = 2;

	/**
	 * -1 means no page id has been read yet.
	 */
	int pageId = -1;

	private int selectedPosition = -1;

	/**
	 * Set just before WallpaperManager.setStream and cleared on failure or after the success
	 * toast, so the receiver reports only wallpaper changes started here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its registration lasts exactly as
	 * long as the activity.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	PhotoAdapter adapter;

	int pendingRequestCode;
	/**
	 * Holds the context-menu position while the permission dialog is up, so
	 * onRequestPermissionsResult can resume with the same photo.
	 */
	private int pendingPosition;

	/**
	 * Both values are computed from the display size in onCreate before the adapter is built.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	// 0 = list, 1 = grid
	private int layoutType = 1;

	private Uri copyPhotoToPictures(int position, boolean asWallpaper) {

		// copies the photo from the assets folder to Pictures,
		// in a new unique filename

		boolean copySucceeded = false;

		Uri copiedFileUri = null;
		String photoPath = getPhotoPath(position);

		if (photoPath != "") {
			Uri sourceUri = Uri.parse(photoPath);
			if (sourceUri != null) {

				String filename = sourceUri.getLastPathSegment();
				// The suffix keeps its dot, so "a.png" gives ".png".
				String suffix = filename.substring(filename.lastIndexOf("."));

				if (asWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						suffix = ".jpg";
					} else {
						suffix = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						suffix = ".jpg";
					}
				}

				File photoFolder;

				// From API 8 the public pictures directory comes from the platform; older devices
				// build the same path by hand under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "how to draw dragon");
				} else {
					photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon");
				}

				if (!photoFolder.exists()) {
					// mkdirs also creates any missing parent directories, so the target folder can
					// be written to below.
					photoFolder.mkdirs();
				}

				String photoFolderPath = photoFolder.getAbsolutePath();

				if (photoFolderPath != null) {
					// uniqueFileUri probes this folder, so the name it picks is free at the time
					// of the check.
					String targetFileUri = uniqueFileUri(photoFolderPath, filename, suffix);
					if (targetFileUri != null) {
						copiedFileUri = Uri.parse(targetFileUri);
					}
				}

				File targetFile = null;
				if (copiedFileUri != null) {
					targetFile = new File(copiedFileUri.getPath());
				}

				if (targetFile != null) {
					try {
						// openFd reports any asset it cannot open as an IOException, so that case
						// also lands in the catch below.
						copyAsset(this.getResources().getAssets().openFd(photoPath), targetFile);
						copySucceeded = true;
					} catch (IOException e) {
						// On failure no scan broadcast is sent and the partial copy is deleted,
						// but the URI is still returned.
						copySucceeded = false;
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// The scan is requested only after a full copy, so a partial file is never offered
				// for indexing.
				if (copySucceeded) {
					// the copy succeeded, tell the media scanner about the new file
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedFileUri);
					sendBroadcast(mediaScanIntent);
				}
			}
		}

		return copiedFileUri;
	}

	private static String uniqueFileUri(String path, String basename, String suffix) {
		// returns a unique file URI string for a new file,
		// given the same (proposed) basename, path and suffix as an input

		String fileUri = null;

		File existsCheck;
		String filename = basename + suffix;
		int index = 0;

		existsCheck = new File(path, filename);
		while (existsCheck.exists()) {
			index++;
			filename = basename + index + suffix;
			existsCheck = new File(path, filename);
		}

		fileUri = "file://" + path + File.separator + filename;

		return fileUri;
	}

	/**
	 * Copies in 8 KB chunks and writes only the len bytes each read returned, because the last
	 * chunk is usually shorter. The IOException is rethrown so the caller can delete the partial
	 * file. Closing the output stream flushes its buffered tail.
	 */
	private static void copyAsset(AssetFileDescriptor srcAsset, File destFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] buff = new byte[8192];

			in = new BufferedInputStream(srcAsset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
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

	/**
	 * Adapter positions index this array, while thumbnails come from a separate index array, so
	 * both arrays must list the same photos in the same order. An empty entry yields "", which
	 * callers treat as no photo, and an index out of range throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int index) {
		Resources resources = this.getResources();

		String[] files = resources.getStringArray(R.array.Gallery154791_photo_files);

		String path = "";

		if (!"".equals(files[index])) {
			path = "Gallery154791/gallery_808184_685324_154791/";
			path = path + files[index];
		}

		return path;
	}

	/**
	 * From API 9, or when WallpaperHelper prefers the chooser, the asset is copied out, given a
	 * MediaStore content URI and handed to an attach-data chooser so another app can apply it.
	 * Otherwise the asset stream goes straight to WallpaperManager.
	 */
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(int clickedPosition) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				if (wallpaperEnabled) {

					String path = getPhotoPath(clickedPosition);
					if (path != "") {

						Uri fileUri = copyPhotoToPictures(clickedPosition, wallpaperEnabled);
						java.io.File image = new java.io.File(fileUri.getPath());
						String photoPath = image.getAbsolutePath();

						Uri photoContentUri = null;

						// The row is looked up by absolute file path; the scan broadcast sent by
						// the copy may not have been handled yet, so when no row exists and the
						// file is on disk, one is inserted directly.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{photoPath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							photoContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (image.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, photoPath);
							photoContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (photoContentUri != null) {

							String type = "image/*";

							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(photoContentUri, type);
							intent.putExtra("mimeType", type);
							// Lets whichever app the user picks open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							String intentTitle = getString(R.string.set_as_chooser_title);

							Intent chooser = Intent.createChooser(intent, intentTitle);
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								// If no activity can take the chooser, WallpaperHelper's fallback
								// is used when it has one; otherwise the asset is applied
								// directly.
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {

								// if no activity handles the chooser, let the helper set the wallpaper
								// if it can, otherwise fall back to the standard wallpaper manager

								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (path != "") {
											InputStream ims = null;
											try {

												// Raised before setStream so the receiver sees it
												// when the change broadcast arrives.
												wallpaperPending = true;

												ims = getResources().getAssets().open(path);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												try {
													wallpaperManager.setStream(ims);
												} finally {
													ims.close();
												}

												getActivityTitleForAnalytics();

											} catch (IOException e2) {
												// trying to set the wallpaper failed
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {
									}
								}
							}
						}
					}
				}
			} else {
				InputStream ims = null;
				String path = getPhotoPath(clickedPosition);
				if (path != "") {
					try {

						wallpaperPending = true;

						ims = getResources().getAssets().open(path);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(ims);
						} finally {
							ims.close();
						}

						getActivityTitleForAnalytics();

					} catch (IOException e) {
						// trying to set the wallpaper failed
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public final void onPhotoSelected(int position) {
		Class detailClass = null;
		try {
			// The detail activity is found by name, this class's name plus "_Content"; if no such
			// class exists, the tap does nothing. CLEAR_TOP and the "index_position" extra tell it
			// which photo to show.
			detailClass = Class.forName("free.learn.draw.dragonball.Gallery154791" + "_Content");
			Intent intent = new Intent(this, detailClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);

			Navigator.start(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery154791_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		} else {
			return false;
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Reachability is delegated to the shared NavigationChecker with the "material" key.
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

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id is the adapter position stored by ThumbnailHolder.onCreateContextMenu; -1
		// (RecyclerView's NO_POSITION) goes to the superclass unhandled.
		int position = menuItem.getItemId();
		if (position != -1) {
			switch (menuItem.getGroupId()) {
			case MENU_ITEM_WALLPAPER:
				if (wallpaperEnabled) {
					// Kept in a field so the dialog listener below can send the same request code
					// later.
					pendingRequestCode = PERMISSION_REQUEST;
					pendingPosition = position;
					int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// Android asks for a rationale after an earlier denial. OK requests the
						// permission again, and Cancel does nothing, leaving pendingPosition
						// unused.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String alertMessage = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										ActivityCompat.requestPermissions(Gallery154791.this,
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
											pendingRequestCode);
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(this)
								.setMessage(alertMessage)
								.setPositiveButton(android.R.string.ok, alertListener)
								.setNegativeButton(android.R.string.cancel, alertListener);
							builder.create().show();
						} else {
							ActivityCompat.requestPermissions(this,
								new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								PERMISSION_REQUEST);
						}
					} else {
						// The permission is already held, so the wallpaper is set at once with the
						// stored position.
						setAsWallpaper(pendingPosition);
					}
				}
				break;
			case 2:
				break;
			case MENU_ITEM_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String path = getPhotoPath(position);

						if (path != "") {
							// The stream points at the asset path served through the app's own
							// content provider authority, so the photo is never copied for
							// sharing; the type is always image/jpeg.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + path));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Every handled group returns true, even when its feature is switched off and nothing
			// happened.
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

		if (pageId == -1) {
			// The page id is read from AppConfig only if nothing has set it yet.
			pageId = AppConfig.getPageId(this);
		}
		setToolbarTitle(R.string.Gallery154791_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// use a column count based on screen width, with thumbnails as close to 1/3 of the screen size as we can get

			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Example: on a 1080×1920 screen, size = min(360, 640) = 360 and columns = 3, with no
			// remainder. On a 1920×1080 screen, size = 360, 1920/360 = 5 leaves a remainder, so
			// columns become 6 and the size is then reduced to 1920/6 = 320.
			columnCount = display.getWidth() / thumbnailSize;

			// The integer division truncates, so one column is added whenever the width is not an
			// exact multiple, and the thumbnail is then shrunk to fit.
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount = columnCount + 1;
			}

			// now adjust the thumbnail size so it fits perfectly into the set number of columns
			thumbnailSize = display.getWidth() / columnCount;

			// Item views have fixed thumbnail sizes, so item changes need not trigger a re-measure
			// of the RecyclerView itself.
			recyclerView.setHasFixedSize(true);

			// pick the layout manager for the configured layout type
			switch (layoutType) {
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

			// create our adapter and give it our clicks
			adapter = new PhotoAdapter(this, thumbnailSize, this);

			// add a class to keep the items evenly spaced on the grid
			if (layoutType == 1) {
				// Spacing is added only in grid mode; list mode uses plain rows.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			// and set the adapter
			recyclerView.setAdapter(adapter);
		}

		// The banner is loaded here and loaded again from onDelayedAdLoad into the same layout.
		AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
		// An empty grants array, as when the request is interrupted, and a denial are both ignored
		// without feedback.
		if (requestCode != PERMISSION_REQUEST) {
			// this request is handled by our superclass
			super.onRequestPermissionsResult(requestCode, permissions, grants);
		} else if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(pendingPosition);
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
	 * One item per entry in the thumbnail index array, each bound to an asset path under the
	 * gallery folder and loaded through the shared ImageLoader.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private ItemClickListener clickListener;

		private final LayoutInflater inflater;

		private ImageLoader imageLoader = null;
		private int thumbnailSize;

		int photoFilesArrayId = R.array.Gallery154791_photo_index_files;

		String[] fileNames;
		Resources resources;

		public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);

			resources = context.getResources();
			fileNames = resources.getStringArray(photoFilesArrayId);

			this.thumbnailSize = thumbSize;

			this.clickListener = listener;
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final ThumbnailHolder vh = (ThumbnailHolder) holder;

			if (vh != null && vh.thumbnail != null) {
				final String basePath = "Gallery154791/gallery_808184_685324_154791/";
				final String path = basePath + fileNames[position];

				final ImageLoadCallback callback = new ImageLoadCallback(vh.thumbnail, path);

				vh.thumbnail.setTag(path);

				// The view is tagged with its path before loading; when the loader returns a
				// drawable at once, it is shown and the tag is cleared, otherwise the callback is
				// given the view and path.
				BitmapDrawable loadingDrawable = imageLoader.load(path, callback);

				if (loadingDrawable != null) {
					vh.thumbnail.setImageDrawable(loadingDrawable);
					vh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
			// The view is inflated against the parent but not attached to it, since RecyclerView
			// attaches holders itself.
			final View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(view, thumbnailSize, clickListener);
		}

		/**
		 * Makes each thumbnail a square of the computed size, sends taps to the listener with the
		 * current adapter position, and builds the long-press menu only when wallpaper or share is
		 * enabled.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			private ItemClickListener clickListener;

			public ThumbnailHolder(View itemView, int thumbnailSize,
						 ItemClickListener listener) {

				super(itemView);

				clickListener = listener;

				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View view) {

				if (clickListener != null) {
					int position = getAdapterPosition();
					clickListener.onPhotoSelected(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// Each menu item stores the adapter position as its item id and the action as its
				// group id; onContextItemSelected reads both back.
				int position = getAdapterPosition();

				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					contextMenu.add(MENU_ITEM_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					contextMenu.add(MENU_ITEM_SHARE, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

	}

	// this Receiver is used as a callback to display a message when the wallpaper has
	// been successfully changed
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The broadcast fires for any wallpaper change, so the flag limits the toast to
			// changes this activity started, and it is cleared so the toast shows only once.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
