/*
 * Shows bundled image assets as square thumbnails in a grid (or a list, by layoutMode), opens a
 * detail activity when one is tapped, and offers set-as-wallpaper and share from a long-press
 * context menu. For wallpaper, onContextItemSelected stores the position and checks the storage
 * permission, asking for it with request code 2 if needed; onRequestPermissionsResult then resumes
 * with applyWallpaper. applyWallpaper copies the asset into the public Pictures folder, finds or
 * creates its MediaStore row and hands that to a chooser, or else writes the asset straight to
 * WallpaperManager. The awaitingWallpaperResult flag is shared with a receiver registered in
 * onCreate and unregistered in onDestroy, which confirms a wallpaper change.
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
import android.provider.MediaStore.Images;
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

public class Gallery154785 extends AndromoActivity implements ItemClickListener {
	private static boolean shareEnabled = true;
	/**
	 * Computed once when the class loads; the holder and menu code read it to decide whether the
	 * wallpaper entry exists at all.
	 */
	private static boolean wallpaperEnabled = ! DeviceFlags.isWallpaperDisabled();
	private static NavigationChecker parentChecker = new NavigationChecker();

	PhotoAdapter adapter;
	int pageId = -1;
	private int selectedIndex = -1;
	/**
	 * Set just before a wallpaper is written so that only changes started here produce the success
	 * toast.
	 */
	private boolean awaitingWallpaperResult = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	protected RecyclerView recyclerView;
	private int thumbnailSize = 0;
	protected RecyclerView.LayoutManager layoutManager;
	private int columnCount = 0;
	private int layoutMode = 1; // 0 = list, 1 = grid
	// the code to indicate why we have to wait for user permission
	int pendingRequestCode;
	// the position selected for wallpaper / share
	private int selectedPosition;

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag filters out wallpaper changes made by other apps, and clearing it gives one
			// toast per request.
			if (awaitingWallpaperResult) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}

	/**
	 * Copy file from assets to Pictures directory
	 *
	 * @param index     - image index
	 * @param forWallpaper - if true the copy is named "wallpaper", else it keeps the source file name
	 * @return the url of copied file
	 */
	private Uri copyAssetToPictures(int index, boolean forWallpaper) {
		Uri dstUri = null;

		// copy image from assets to gallery (if necessary)
		String path = getPhotoAssetPath(index);
		if (path != "") {
			Uri srcUri = Uri.parse(path);
			if (srcUri != null) {
				String srcFileName = srcUri.getLastPathSegment();
				String fileExtension = srcFileName.substring(srcFileName.lastIndexOf("."));
				String fileName = "image";

				// With forWallpaper the copy is always named "wallpaper" plus the source
				// extension; otherwise it keeps the source name, and since fileExtension was
				// already taken from that name it is appended again by buildUniqueFileUrl.
				if (forWallpaper) {
					fileName = "wallpaper";

					// make sure that file name is valid
					if ((srcFileName != null) && (!"".equals(srcFileName))) {
						fileExtension = srcFileName.substring(srcFileName.lastIndexOf("."));
					} else {
						fileExtension = ".jpg";
					}
				} else {
					// make sure that file name is valid
					if ((srcFileName != null) && (!"".equals(srcFileName))) {
						fileName = srcFileName;
					} else {
						fileExtension = ".jpg";
					}
				}

				File pictureFolder;
				// From Froyo on, the platform's public Pictures directory is used; older versions
				// build the same layout by hand under external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "how to draw dragon");
				} else {
					pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon");
				}

				// if directory doesn't exists, create it
				if (!pictureFolder.exists()) {
					pictureFolder.mkdirs();
				}

				String folderName = pictureFolder.getAbsolutePath();
				String completeFileName = null;
				if (folderName != null) {
					// find a unique name for the new file
					completeFileName = buildUniqueFileUrl(folderName, fileName, fileExtension);
				}

				if (completeFileName != null) {
					dstUri = Uri.parse(completeFileName);
				}

				File dstFile = null;
				if (dstUri != null) {
					dstFile = new File(dstUri.getPath());
				}

				if (dstFile != null) {
					try {
						AssetManager manager = getResources().getAssets();
						// openFd works only on assets stored uncompressed. On a failure the
						// partial copy is deleted and the user told; the Uri is still returned.
						AssetFileDescriptor afd = manager.openFd(path);
						copyAssetToFile(afd, dstFile);

						// let the media scanner pick up the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
					} catch (IOException e) {
						e.printStackTrace();
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return dstUri;
	}

	/**
	 * Make sure the new file name is unique and won't overwrite existing files in the gallery.
	 *
	 * @param path    - directory path
	 * @param srcName - source file name
	 * @param suffix  - file suffix
	 */
	private static String buildUniqueFileUrl(String path, String srcName, String suffix) {
		int index = 0;
		String completeFileName = srcName + suffix;
		File dstFile = new File(path, completeFileName);

		while (dstFile.exists()) {
			index++;
			completeFileName = srcName + index + suffix;
			dstFile = new File(path, completeFileName);
		}
		// The result is a URL string rather than a path; copyAssetToPictures parses it back with
		// Uri.parse and getPath.
		return "file://" + path + File.separator + completeFileName;
	}

	/**
	 * Copy from asset file to location.
	 *
	 * @param afd - assets file descriptor
	 * @param dst - file object
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		int bufSize;

		try {
			// Copies in 8 KB chunks until read reports end of stream with -1; the last chunk may
			// be shorter, hence writing only count bytes.
			bufSize = 8 * 1024;
			byte[] buffer = new byte[bufSize];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			while (true) {
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}

				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Read or write failures are logged and rethrown so copyAssetToPictures can delete the
			// partial file.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					// Closing the buffered output also flushes its last bytes to the file, so the
					// copy is complete only after this close.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns the asset path of photo by index
	 * @param index - image index
	 * @return the asset path, or an empty string if there is no file name for the index
	 */
	private String getPhotoAssetPath(int index) {
		String path = "";
		// The array is read from resources on every call; index must be within its bounds, as no
		// range check is made here.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery154785_photo_files);

		// An empty array entry means no asset for that position, and callers get the empty string
		// instead of a path.
		if (!"".equals(photoFiles[index])) {
			path = "Gallery154785" + "/" + "gallery_808184_685324_154785" + "/" + photoFiles[index];
		}
		return path;
	}

	/**
	 * Apply wallpaper
	 * @param index - image index
	 */
	private void applyWallpaper(int index){
		if (!wallpaperEnabled) {
			return;
		}

		// lower api without fallback: set the wallpaper stream directly
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
			String path = getPhotoAssetPath(index);
			if (path != "") {
				try {
					// Set before writing so the wallpaper-changed broadcast that follows is
					// reported; the catch block clears it again if writing fails.
					awaitingWallpaperResult = true;
					AssetManager assets = getResources().getAssets();
					try (InputStream in = assets.open(path)) {
						WallpaperManager.getInstance(this).setStream(in);
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					// reset waiting after unsuccessful
					awaitingWallpaperResult = false;

					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		if (wallpaperEnabled) {
			String path = getPhotoAssetPath(index);
			if (path != "") {
				String fileName;
				Uri uri;

				// wallpaperEnabled is always true at this point, so the copy is named "wallpaper"
				// with a unique numeric suffix when needed.
				uri = copyAssetToPictures(index, wallpaperEnabled);
				File dstFile = new File(uri.getPath());
				fileName = dstFile.getAbsolutePath();

				// check if this image already exists in gallery
				Uri resultUri = null;
				// Looks up an existing MediaStore row whose DATA column equals the copy's absolute
				// path, so a file already known to the gallery is reused instead of inserted
				// twice.
				Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.ImageColumns._ID}, Images.ImageColumns.DATA + "=? ", new String[] {fileName}, null);
				if (cursor != null && cursor.moveToFirst()) {
		            int id = cursor.getInt(cursor.getColumnIndex(Images.ImageColumns._ID));
		            resultUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		        } else {
					File resultFile;
					resultFile = new File(fileName);
					// A row is only inserted when the copy really exists on disk; if the copy
					// failed, resultUri stays null and nothing is launched.
					if (resultFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(Images.Media.DATA, fileName);
		            	resultUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		        	}
		        }
				if (cursor != null) {
					cursor.close();
				}

				if (resultUri != null) {
					// invoke intent for setting wallpaper
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(resultUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK is added to the chooser intent so the picked app starts in its own
					// task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no app can handle the chooser, a registered fallback screen wins;
						// otherwise the asset is written directly as in the old-API branch above.
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
							return;
						}

						try {
							if (path != "") {
								try {
									awaitingWallpaperResult = true;
									AssetManager assets = getResources().getAssets();
									try (InputStream in = assets.open(path)) {
										WallpaperManager.getInstance(this).setStream(in);
									}
									getActivityTitleForAnalytics();
								} catch (IOException f) {
									// reset waiting after unsuccessful
									awaitingWallpaperResult = false;

									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException f) {
							return;
						}

					}
				}
			}
		}
	}

	/**
	 * Opens the content activity for the selected photo.
	 *
	 * @param position                   The position of the selected photo
	 */
	@Override
	public final void onPhotoSelected(int position) {
		Class<?> contentClazz;
		try {
			// The detail activity is looked up by name at run time; the position is passed as
			// "index_position" and CLEAR_TOP reuses an instance already on the back stack.
			contentClazz = Class.forName("free.learn.draw.dragonball.Gallery154785_Content");
			Intent intent = new Intent(this, contentClazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			Navigator.start(Gallery154785.this, intent);
		} catch (ClassNotFoundException e) {
		}

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery154785_activity_title);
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu and the group id
		// picks the action: 1 wallpaper, 3 share. An id of -1 is the position reported when the
		// holder was not bound, so it goes to super.
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1: // wallpaper
				if (wallpaperEnabled) {

					// Both values are kept on the activity because the permission answer arrives
					// later in onRequestPermissionsResult, which matches this code 2 and reads
					// selectedPosition.
					this.pendingRequestCode = 2;
					selectedPosition = index;

					// request file permissions in order to set wallpaper
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the user has denied before, an explanation dialog comes first; only
						// its OK button issues the permission request, and Cancel drops the
						// wallpaper action.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener onRetryAccept = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which) {
										case DialogInterface.BUTTON_POSITIVE:
											// try request permissions
											ActivityCompat.requestPermissions(Gallery154785.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													Gallery154785.this.pendingRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
							};
							new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onRetryAccept)
									.setNegativeButton(android.R.string.cancel, onRetryAccept).create().show();
						} else {
							// try request permissions
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						// With the permission already granted the wallpaper is applied at once,
						// with no round trip through the permission callback.
						applyWallpaper(selectedPosition);
					}

				}
				break;
			case 2:
				break;
			case 3: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");

						String path = getPhotoAssetPath(index);
						if (path != "") {
							intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://free.learn.draw.dragonball.provider.FileAssetProvider/" + path));
							shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Returning true marks the wallpaper, share and group 2 items as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register an intent receiver for finding out if a wallpaper change succeeded
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime; onDestroy unregisters the same instance.
		this.registerReceiver(wallpaperReceiver, filter);

		// pageId is only fetched from AppConfig while it still has its -1 default.
		if (pageId == -1) {
			pageId = AppConfig.getPageId(this);
		}

		setToolbarTitle(R.string.Gallery154785_activity_title);

		/*Setup RecyclerView*/
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			//noinspection deprecation
			Display display = wm.getDefaultDisplay();

			// The thumbnail starts at a third of the shorter screen side, then the column count is
			// rounded up and the size recomputed to fill the width exactly. Example: 1920x1080
			// gives min(640, 360) = 360; 1920/360 = 5, and 5 < 5.33 so 6 columns; thumbnails
			// become 1920/6 = 320.
			thumbnailSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);

			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) columnCount ++;

			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// Set a linear or grid layout manager
			switch (layoutMode){
				case 0 :
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);

			// Create and set up an adapter
			adapter = new PhotoAdapter(this, thumbnailSize, this);

			// Spacing between cells is added only in grid mode.
			if (layoutMode==1){
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0f);
				recyclerView.addItemDecoration(itemDecoration);
			}

			// Set the adapter to the RecyclerView
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnCode = super.onCreateOptionsMenu(menu);

		return returnCode;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// update the content ad
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		// Unregistering matches the registration in onCreate; without it the receiver would
		// outlive the activity.
		super.onDestroy();

		// unregister the intent receiver
		this.unregisterReceiver(wallpaperReceiver);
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty result array, as for an interrupted request, is treated the same as a
				// denial and nothing happens.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		// call super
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

	public final static class PhotoAdapter extends RecyclerView.Adapter {

		String[] photoFiles;
		Resources resources;
		private ImageLoader imageLoader = null;
		/**
		 * Thumbnails come from the index files array, while wallpaper and share read
		 * Gallery154785_photo_files; both are indexed by the same adapter position.
		 */
		int photoFilesRes = R.array.Gallery154785_photo_index_files;

		private final LayoutInflater inflater;
		private int thumbnailSize;
		private ItemClickListener clickListener;

		// Constructor of the class
		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		// Returns the number of images
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		// Replaces the content of a view (invoked by the layout manager)
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

		    // Get an element from your dataset at this position
		    // Replace the contents of the view with that element

			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder!=null && photoViewHolder.thumbnail != null) {
				// The url is built the same way as getPhotoAssetPath builds asset paths, so the
				// loader reads straight from the asset folder.
				String url = "Gallery154785" + "/" + "gallery_808184_685324_154785" + "/" + photoFiles[index];
				ImageLoadCallback cb = new ImageLoadCallback(photoViewHolder.thumbnail, url);

				// tag the view with the requested url
				photoViewHolder.thumbnail.setTag(url);

				// Request image load
				BitmapDrawable loadedImageDrawable = imageLoader.load(url, cb);
				if (loadedImageDrawable != null) {
					// set the result immediately
					photoViewHolder.thumbnail.setImageDrawable(loadedImageDrawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		// Returns ViewHolder with an inflated view (invoked by the layout manager)
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			// Each row is inflated fresh from the parent's context and sized to the square
			// thumbnailSize given to the adapter.
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, thumbnailSize, clickListener);
		}

		public final static class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			// stores and recycles views as they are scrolled off screen
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				// The context menu listener is only attached when at least one of its two actions
				// is enabled, so long presses do nothing otherwise.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square layout params make every thumbnail thumbSize by thumbSize pixels,
					// matching the column width computed in onCreate.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// The current adapter position is read at click time rather than stored, so it
					// stays right after items move.
					int position = getAdapterPosition();
					clickListener.onPhotoSelected(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
				int index = 0;
				index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// The group ids 1 and 3 and the position used as item id are what
					// onContextItemSelected decodes.
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
