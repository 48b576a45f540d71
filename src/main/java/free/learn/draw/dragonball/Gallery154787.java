/*
 * Shows a grid of bundled drawing images and opens one in a detail screen when it is tapped. A
 * long press offers a menu to share the image or set it as wallpaper. The grid adapter builds
 * thumbnails from one string-array resource, while sharing and wallpaper look up the full image by
 * the same position in another array, so both arrays must stay in the same order. Setting a
 * wallpaper first checks the storage write permission, then copies the asset into the public
 * Pictures folder, registers it with MediaStore and hands it to a system chooser. If no app
 * handles the chooser, it falls back to writing the stream straight to WallpaperManager, and a
 * receiver reports success when the wallpaper-changed broadcast arrives.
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

public class Gallery154787 extends AndromoActivity implements
		ItemClickListener {

	PhotoAdapter adapter = null;
	protected RecyclerView recyclerView = null;
	protected RecyclerView.LayoutManager layoutManager = null;
	/**
	 * Stays -1 until onCreate asks AppConfig for the page id; a different value set before
	 * onCreate is kept.
	 */
	int pageId = -1;
	/**
	 * Carries the permission request code into the rationale dialog's listener, which runs after
	 * the context-menu handler has already returned.
	 */
	int requestCode;
	private int lastIndex = -1;
	/**
	 * Set just before this screen writes a wallpaper and cleared on failure or once the receiver
	 * has shown the success toast, so wallpaper changes made elsewhere show nothing.
	 */
	private boolean settingWallpaper = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * The grid position whose wallpaper action is waiting on the permission result;
	 * onRequestPermissionsResult reads it back.
	 */
	private int selectedPosition;
	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * 0 picks a vertical list and 1 picks a grid with spacing; any other value falls back to a
	 * list.
	 */
	private int layoutMode = 1;
	private static boolean shareEnabled = true;
	/**
	 * Read once when the class loads; the view holders read it too, so it also decides whether the
	 * wallpaper menu item appears.
	 */
	private static boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
	private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

	/**
	 * Copies the full-size asset at position into a subfolder of the public Pictures directory and
	 * returns a file URI for the copy, or null when the position has no asset path. With wallpaper
	 * true the base name becomes "wallpaper" and the asset's extension is kept; otherwise the
	 * asset's own name is used. For an asset named step3.png, a wallpaper export writes
	 * wallpaper.png, or wallpaper1.png if that exists. On a copy failure the partial file is
	 * deleted and a toast is shown, but the URI is still returned.
	 */
	private Uri exportPhotoToPictures(int position, boolean wallpaper) {
		String assetPath = getPhotoPath(position);
		Uri imageFileUri = null;
		File file = null;
		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				String extension = fileName
						.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName
								.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File sdWallpaperDirectory;
				// Devices older than Froyo lack getExternalStoragePublicDirectory, so the same
				// Pictures subfolder is built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					sdWallpaperDirectory = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "how to draw dragon");
				} else {
					sdWallpaperDirectory = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + "how to draw dragon");
				}
				// Creates any missing parent folders so the first export works when the subfolder
				// does not exist yet.
				if (!sdWallpaperDirectory.exists()) {
					sdWallpaperDirectory.mkdirs();
				}
				String imageFileName = sdWallpaperDirectory.getAbsolutePath();
				if (imageFileName != null) {
					// Picks a name not yet taken, so an earlier export is never overwritten.
					imageFileName = uniqueFilePath(imageFileName, fileName,
							extension);
				}

				if (imageFileName != null) {
					imageFileUri = Uri.parse(imageFileName);
					if (imageFileUri != null) {
						file = new File(imageFileUri.getPath());
					}
				}
				if (file != null) {
					try {
						copyAssetToFile(getResources().getAssets()
								.openFd(assetPath), file);
						// The media scanner broadcast makes the new file visible to gallery apps
						// and to MediaStore queries.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								imageFileUri));
					} catch (IOException e) {
						e.printStackTrace();
						// The partial copy is dropped and the user told.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

		return imageFileUri;
	}

	// Appends a counter to the name until no file with that name exists.
	private static String uniqueFilePath(String path, String filename,
			String extension) {
		String fn = filename + extension;
		File file = new File(path, fn);
		int i = 0;
		while (file.exists()) {
			i++;
			fn = filename + i + extension;
			file = new File(path, fn);
		}
		return "file://" + path + File.separator + fn;
	}

	/**
	 * Streams the asset through an 8 KB buffer until read returns -1, then closes both streams in
	 * finally. Any IOException is printed and rethrown, so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] buf = new byte[8192];
			int len;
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

	/**
	 * Maps a grid position to the asset path of its full-size image under the gallery's asset
	 * folder, or to an empty string when the array entry is empty; the position must lie within
	 * the array's bounds.
	 */
	private String getPhotoPath(int position) {
		final String[] photoFiles = getResources().getStringArray(
				R.array.Gallery154787_photo_files);
		String fileName = "";
		if (!"".equals(photoFiles[position])) {
			fileName = "Gallery154787/gallery_808184_685324_154787/" + photoFiles[position];
		}
		return fileName;
	}

	/**
	 * Does nothing unless wallpaperEnabled. On Gingerbread or later, or when WallpaperHelper
	 * prefers a chooser, the image is exported and offered through an ACTION_ATTACH_DATA chooser
	 * so the user picks the app that sets it. Otherwise the asset stream is written straight to
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					|| WallpaperHelper.prefersChooser()) {
				if (wallpaperEnabled) {
					String assetPath = getPhotoPath(position);
					if (assetPath != "") {
						Uri imageFileUri = exportPhotoToPictures(position,
								wallpaperEnabled);
						File file = new File(imageFileUri.getPath());
						Uri uri = null;
						String newFileName = file.getAbsolutePath();

						// Looks up a MediaStore row whose DATA column equals the exported file
						// path, so a row already created by the scanner is reused.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { newFileName }, null);

						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));

							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

							uri = Uri.withAppendedPath(baseUri,
									"" + String.valueOf(id));
						} else {
							// No row exists yet, for example when the scan broadcast has not been
							// handled; inserting one with just the path yields a content URI for
							// the chooser.
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA,
										newFileName);

								uri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
							}
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							Intent intent = new Intent(
									Intent.ACTION_ATTACH_DATA);
							// The grant flags pass read and write access to this content URI on to
							// whichever app the user picks.
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Intent chooser = Intent.createChooser(
									intent,
									getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so that the wallpaper-changed
												// broadcast this call triggers finds the flag up.
												settingWallpaper = true;
												try (InputStream is = getResources()
														.getAssets()
														.open(assetPath)) {
													WallpaperManager.getInstance(
															this).setStream(is);
												}

												getActivityTitleForAnalytics();
											} catch (IOException e1) {
												// Reset so that a later wallpaper change made
												// elsewhere shows no success toast.
												settingWallpaper = false;
												Toast.makeText(
														this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG)
														.show();
												return;
											}
										}
									} catch (NullPointerException ex) {
										return;
									}
								}
							}
						}
					}
				}

			} else {
				// Older path: sets the wallpaper directly from the asset, with no copy to storage
				// and no MediaStore entry.
				String assetPath = getPhotoPath(position);
				if (assetPath != "") {
					try {
						settingWallpaper = true;
						try (InputStream is = getResources().getAssets()
								.open(assetPath)) {
							WallpaperManager.getInstance(this).setStream(is);
						}

						getActivityTitleForAnalytics();
					} catch (IOException e1) {
						settingWallpaper = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Opens the detail screen for the tapped image by loading its class by name and passing the
	 * position as "index_position". CLEAR_TOP closes any activities above an existing instance of
	 * that screen instead of stacking another; if the class is not found, the tap does nothing.
	 */
	@Override
	public final void onPhotoSelected(int position) {
		try {
			Class cls = Class.forName("free.learn.draw.dragonball.Gallery154787_Content");
			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			Navigator.start(this, intent);

		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery154787_activity_title);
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
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, and each
	 * item id is the adapter position of the long-pressed cell. An id of -1, the value
	 * getAdapterPosition gives when a cell has no position, is passed on to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		boolean consumed = true;
		switch (item.getGroupId()) {
		case 1:

			// Wallpaper export writes to shared storage, so WRITE_EXTERNAL_STORAGE is checked
			// first. When it is missing, the position is saved and the permission requested, after
			// a rationale dialog or directly, and onRequestPermissionsResult resumes with code 2.
			if (wallpaperEnabled) {
				requestCode = 2;
				selectedPosition = itemId;
				if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						final String message = getString(R.string.file_save_permission_request);
						// Both dialog buttons share this listener, but only the positive button
						// requests the permission; cancel just closes the dialog.
						final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface dialog,
									final int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
											Gallery154787.this,
											new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
									break;
								}
							}
						};
						new AlertDialog.Builder(this)
								.setMessage(message).setPositiveButton(android.R.string.ok, okListener)
								.setNegativeButton(android.R.string.cancel, okListener).create().show();
					} else {
						ActivityCompat
								.requestPermissions(this,
										new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										2);
					}
				} else {
					setAsWallpaper(selectedPosition);
				}
			}
			break;
		// Group 2 is consumed with no action; no menu item in this class is added with that group.
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent shareIntent = null;
				if (shareEnabled) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/jpeg");

					// Sharing passes a content URI made of the provider authority and the asset
					// path, so unlike the wallpaper action it copies nothing to storage and checks
					// no permission.
					String assetPath = getPhotoPath(itemId);
					if (assetPath != "") {
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri
								.parse("content://"
										+ "free.learn.draw.dragonball.provider.FileAssetProvider"
										+ "/" + assetPath));
						shareIntent = Intent
								.createChooser(
										sendIntent,
										getString(R.string.share_using));
					}
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		default:
			consumed = false;
		}
		if (consumed) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (pageId == -1) {
			pageId = AppConfig.getPageId(this);
		}
		setToolbarTitle(R.string.Gallery154787_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Size cells so that about three fit along the shorter screen side.
			final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final int screenCellSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);
			// On a 1080x1920 portrait screen the cell size is min(360, 640) = 360, giving 3
			// columns of 360. On a 1920x1080 landscape screen the cell size is again 360; 1920/360
			// = 5 is rounded up to 6, so each column becomes 320 wide.
			columnCount = display.getWidth() / screenCellSize;
			// Rounds the column count up when the width is not a whole multiple of the cell size,
			// so the cells shrink instead of leaving a gap at the edge.
			if (columnCount < (double) display.getWidth() / screenCellSize) {
				++columnCount;
			}
			columnWidth = display.getWidth() / columnCount;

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
			// The adapter makes each thumbnail a square with the column width as its side.
			adapter = new PhotoAdapter(this, columnWidth, this);

			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this,
						4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		// The banner is loaded here and loaded again into the same layout when onDelayedAdLoad is
		// called.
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
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws, so these two calls must stay together.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 2 is the wallpaper request made from the context menu. The saved selectedPosition is
	 * used only when the first result is a grant; an empty or denied result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
		case 2: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(selectedPosition);
			}
		}
			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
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
	 * Shows the success toast only while settingWallpaper is set and then clears the flag, so
	 * wallpaper changes made by other apps stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (settingWallpaper) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				settingWallpaper = false;
			}
		}
	}

	/**
	 * Grid adapter with one square thumbnail per entry of the index-files array; it loads each
	 * thumbnail through ImageLoader and hands taps and long presses to the listener it was given.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		Resources resources;
		String[] photoFiles;
		int photoFilesRes = R.array.Gallery154787_photo_index_files;
		private final LayoutInflater inflater;
		private ItemClickListener clickListener = null;
		private int itemSize = 0;
		private ImageLoader imageLoader = null;

		public PhotoAdapter(Context context, int itemSize,
				ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);
			this.itemSize = itemSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * Sets the view's tag to the asset path before loading. If the loader returns a drawable
		 * at once, it is shown and the tag is cleared; otherwise the image is left to the
		 * ImageLoadCallback built with this view and path.
		 */
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
				final int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder != null) {
				if (photoViewHolder.thumbnail != null) {
					final String fileName = "Gallery154787/gallery_808184_685324_154787/"
							+ photoFiles[position];
					BitmapDrawable thumbImg;
					ImageLoadCallback loader = new ImageLoadCallback(
							photoViewHolder.thumbnail, fileName);
					photoViewHolder.thumbnail.setTag(fileName);
					thumbImg = imageLoader.load(fileName, loader);
					if (thumbImg != null) {
						photoViewHolder.thumbnail.setImageDrawable(thumbImg);
						photoViewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				final ViewGroup parent, final int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, itemSize, clickListener);
		}

		public static final class PhotoViewHolder extends
				RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			private ItemClickListener clickListener = null;
			ImageView thumbnail = null;

			/**
			 * Forces the thumbnail into an itemSize square. The context-menu listener is attached
			 * only when wallpaper or sharing is enabled, so with both off a long press shows no
			 * menu.
			 */
			public PhotoViewHolder(View itemView, int itemSize,
					ItemClickListener itemClickListener) {
				super(itemView);
				clickListener = itemClickListener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView
						.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail
							.setLayoutParams(new LinearLayout.LayoutParams(
									itemSize, itemSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// The position passed on can be -1 when the cell is no longer bound to an
					// adapter position.
					int position = getAdapterPosition();
					clickListener.onPhotoSelected(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu,
					View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// Each menu item's id is this cell's position and its group names the action,
				// which onContextItemSelected decodes; each item appears only when its feature
				// flag is on.
				int position = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					contextMenu.add(1, position, 0,
							R.string.photo_context_menu_wallpaper);

				}
				if (shareEnabled) {
					contextMenu.add(3, position, 0,
							R.string.photo_context_menu_share);
				}
			}
		}
	}

}
