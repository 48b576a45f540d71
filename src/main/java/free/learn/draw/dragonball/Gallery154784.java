/*
 * Shows a grid of image thumbnails named in a string resource array and lets the user open a
 * detail screen, set an image as wallpaper, or share it. A tap goes through the ItemClickListener
 * callback to onPhotoSelected. A long-press builds a context menu whose choice reaches
 * onContextItemSelected, where wallpaper requests first pass a storage permission check before
 * setAsWallpaper runs. To set the wallpaper, setAsWallpaper copies the asset into the public
 * Pictures folder, resolves a media store URI for the copy and offers it through an
 * ACTION_ATTACH_DATA chooser, or writes the asset straight to WallpaperManager. The
 * wallpaperPending flag is shared with a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy.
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

public class Gallery154784 extends AndromoActivity implements ItemClickListener {
	// activity configuration parameters
	private static boolean shareEnabled = true;
	/**
	 * Static, so the value is read once when the class loads and is shared by the activity and by
	 * its nested view holders, which use it to decide whether to attach a context menu.
	 */
	private static boolean wallpaperEnabled = !DeviceFlags.isWallpaperDisabled();
	private static AndromoActivity.NavigationChecker parentChecker = new AndromoActivity.NavigationChecker();

	/**
	 * -1 means not yet resolved; onCreate fills it only in that case.
	 */
	int pageId = -1;

	private int lastIndex = -1;

	// wallpaper setting pending
	private boolean wallpaperPending = false;

	/**
	 * A single instance is kept so that onDestroy can unregister the same object that onCreate
	 * registered.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Both values are derived in onCreate from the display size; columnWidth becomes the square
	 * thumbnail edge passed to the adapter.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;

	/**
	 * 1 selects a GridLayoutManager plus spacing decoration; 0 or any other value selects a
	 * single-column LinearLayoutManager.
	 */
	private int layoutMode = 1;

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the toast to
	 * changes this activity started. The flag is set only on the direct setStream paths, so the
	 * chooser path never shows this toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/*
	 * copy file image from assets to pictures directory in mobile storage
	 */
	private Uri copyImageToPictures(int position, boolean wallpaper) {
		// An empty result means the array entry was blank, and then the method returns null
		// without creating anything.
		String imagePath = getPhotoPath(position);
		File targetFile = null;
		if (imagePath != "") {
			Uri imageUri = Uri.parse(imagePath);
			if (imageUri != null) {
				String fileName = imageUri.getLastPathSegment();
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				// For wallpaper the base name becomes "wallpaper" and the original suffix is kept;
				// for example "goku.png" is saved as "wallpaper.png", or "wallpaper1.png" if that
				// name is taken.
				if (wallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileSuffix = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileSuffix = ".jpg";
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
					} else {
						fileName = "image";
						fileSuffix = ".jpg";
					}
				}

				File fileDir = null;
				// FROYO and later use the platform's public Pictures directory; earlier versions
				// build the same kind of path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "how to draw dragon");
				} else {
					fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "how to draw dragon");
				}

				// mkdirs creates any missing parent folders; its result is not checked, so a
				// failure appears later as an IOException during the copy.
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				String sDirectory = fileDir.getAbsolutePath();
				String myFilePath = null;
				if (sDirectory != null) {
					myFilePath = uniqueFileUri(sDirectory, fileName, fileSuffix);
				}
				Uri myUri = null;
				if (myFilePath != null) {
					myUri = Uri.parse(myFilePath);
					if (myUri != null) {
						// Parsing the file URI and taking its path gives back the plain absolute
						// path that the copy writes to.
						targetFile = new File(myUri.getPath());
					}
				}

				// copy file
				if (targetFile != null) {
					try {
						// openFd needs the asset path relative to the assets root, which is the
						// form getPhotoPath returns.
						copyAssetToFile(getResources().getAssets().openFd(imagePath), targetFile);
						//inform new image file to media library
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, myUri));
						return myUri;
					} catch (IOException e) {
						e.printStackTrace();
						// drop the partial copy and tell the user
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Reached when targetFile could not be built or the copy failed; the URI is still
				// returned in the second case.
				return myUri;
			}
		}
		return null;
	}

	/*
	 * get unique file name for file
	 */
	private static String uniqueFileUri(String sDirectory, String fileName, String fileSuffix) {
		// Tries the plain name first, then appends 1, 2, 3 and so on before the suffix until a
		// free name is found; for example with "image.jpg" and "image1.jpg" present it returns
		// ".../image2.jpg".
		File file = new File(sDirectory, fileName + fileSuffix);
		int i = 0;
		while (file.exists()) {
			i++;
			file = new File(sDirectory, fileName + i + fileSuffix);
		}
		// The URI is built from the directory string and the final file name, not from File.toURI,
		// so the directory is not escaped.
		return "file://" + sDirectory + File.separator + file.getName();
	}

	/*
	 * copy file from assets folder to mobile memory
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDes, File targetFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Copies in 8192-byte chunks; read returns -1 only at end of stream, and len may be
			// shorter than the buffer on the last read.
			byte[] buf = new byte[0x2000];
			input = new BufferedInputStream(assetFileDes.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(targetFile));

			int len = 0;
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Input is closed before output; if closing input throws, output is not closed in this
			// block.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				// A close failure is rethrown so that callers treat the target as incomplete.
				throw ex;
			}
		}
	}

	/**
	 * The position indexes R.array.Gallery154784_photo_files, while the adapter lists
	 * R.array.Gallery154784_photo_index_files by the same position, so both arrays need the same
	 * order and length; a position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		int itemsArrayId = R.array.Gallery154784_photo_files;
		String[] photoFiles = getResources().getStringArray(itemsArrayId);
		String imagePath = "";
		// A blank entry yields "", which callers check before touching assets.
		if (!"".equals(photoFiles[position])) {
			imagePath = "Gallery154784/gallery_808184_685324_154784/" + photoFiles[position];
		}
		return imagePath;
	}

	private void setAsWallpaper(int position) {
		// wallpaper not allowed - do nothing
		if (!wallpaperEnabled) {
			return;
		}

		// older devices set the wallpaper stream directly
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersChooser()) {
			String imagePath = getPhotoPath(position);
			if (imagePath != "") {
				try {
					// Set before setStream because the change broadcast can arrive as a result of
					// that call, and the receiver checks the flag; it is reset if the write fails.
					wallpaperPending = true;
					// try-with-resources closes the asset stream whether or not setStream throws.
					try (InputStream input = getResources().getAssets().open(imagePath)) {
						WallpaperManager.getInstance(this).setStream(input);
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		// cases that would use new-style ACTION_ATTACH data
		if (wallpaperEnabled) {
			Cursor cursor = null;
			String imagePath = getPhotoPath(position);
			if (imagePath != "") {
				// transform from assets to mobile:
				Uri mediaContentUri = copyImageToPictures(position, wallpaperEnabled);
				final File myFile = new File(mediaContentUri.getPath());
				String myFilePath = myFile.getAbsolutePath();
				// get this file uri:
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ", new String[] { myFilePath }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					// A content URI such as ".../images/media/42" is built from the row id; this
					// form is what is passed to the receiving app.
					mediaContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else {
					// not yet in the media store, add it
					if (myFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, myFilePath);
						// If the scan has not indexed the file yet, a row is inserted with only
						// its path, and insert returns the new content URI.
						mediaContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						mediaContentUri = null;
					}
				}
				// The cursor is closed on both branches before the intent is started.
				if (cursor != null) {
					cursor.close();
				}

				if (mediaContentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

					intent.setDataAndType(mediaContentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Grants the chosen app temporary access to the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					String chooserTitle = getString(R.string.set_as_chooser_title);
					Intent chooserInt = Intent.createChooser(intent, chooserTitle);
					// NEW_TASK lets the chooser and the wallpaper app run in their own task.
					chooserInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						// begin activity
						startActivity(chooserInt);
					} catch (ActivityNotFoundException ex) {
						// no activity to handle it - fall back
						if (WallpaperHelper.hasFallback()) {
							// The helper decides whether to show its own fallback; otherwise the
							// asset is written straight to WallpaperManager, as on older devices.
							WallpaperHelper.showFallback(this);
						} else {
							// set the wallpaper stream directly
							try {
								if (imagePath != "") {
									try {
										wallpaperPending = true;
										try (InputStream input = getResources().getAssets().open(imagePath)) {
											WallpaperManager.getInstance(this).setStream(input);
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}

								}
							} catch (NullPointerException nex) {

							}

						}
					}
				}
			}
		}
	}

	/**
	 * Handler for a click on a photo
	 */

	@Override
	public final void onPhotoSelected(int position) {
		Context context = this;
		try {
			// activity for show detail page of photo
			Class<?> c = Class.forName("free.learn.draw.dragonball.Gallery154784_Content");

			// detail page activity
			Intent intent = new Intent(context, c);
			// CLEAR_TOP reuses an existing detail activity in the task and closes any activities
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// set photo position
			intent.putExtra("index_position", position);
			Navigator.start(this, intent);

		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery154784_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// "material" is passed unchanged to the navigation checker, which decides whether the
		// parent screen can be reached.
		return parentChecker.isReachable(this, "material");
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
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// register wallpaper set receiver
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime, not only while it is visible.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		if (pageId == -1) {
			pageId = AppConfig.getPageId(this);
		}
		// initialize toolbar
		setToolbarTitle(R.string.Gallery154784_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Each thumbnail is at most a third of the shorter screen side; for a 1080x1920
			// display this gives min(360, 640) = 360.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / columnWidth;
			// Rounds the column count up when the width does not divide evenly; for 1000 wide,
			// 1000/333 = 3 but 3 < 3.003, so there are 4 columns.
			if (columnCount < ((double) display.getWidth() / (double) columnWidth)) {
				columnCount++;
			}
			// Recomputes the width so the columns fill the screen exactly; in the 1000-wide
			// example each one becomes 250.
			columnWidth = display.getWidth() / columnCount;
			// Fixed size tells RecyclerView that item changes will not alter its own dimensions.
			recyclerView.setHasFixedSize(true);
			// create a new layout manager
			switch (layoutMode) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		final LinearLayout adMarvelLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The same loader call is repeated in onDelayedAdLoad.
		AdBannerLoader.load(this, adMarvelLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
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
	public boolean onContextItemSelected(MenuItem item) {

		// The context menu stores the adapter position as the item id, so -1 means no valid
		// position and the item goes to the base class.
		int photoIndex = item.getItemId();
		if (photoIndex == -1) {
			return super.onContextItemSelected(item);
		}

		// Group ids match the ones PhotoViewHolder uses: 1 is wallpaper and 3 is share; group 2 is
		// accepted without any action.
		switch (item.getGroupId()) {
		case 2:
			return true;
		case 1:
			// set as wallpaper
			if (wallpaperEnabled) {
				// The position is stored in fields because, when permission has to be requested,
				// it is only used later in onRequestPermissionsResult.
				permissionRequestCode = WALLPAPER_SET_PERMISSION_REQUEST;
				pendingPosition = photoIndex;

				if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// When the system says a rationale is due, a dialog explains the request
					// first, and only the OK button goes on to request permission.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						final String message = getString(R.string.file_save_permission_request);
						android.content.DialogInterface.OnClickListener buttonListener = new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery154784.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
								}
							}
						};

						AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create();
						alertDialog.show();

						return true;
					} else {
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WALLPAPER_SET_PERMISSION_REQUEST);
						return true;
					}

				} else {
					// With permission already granted, the wallpaper is set immediately.
					setAsWallpaper(pendingPosition);
				}
			}
			return true;
		case 3:
			// share
			if (shareEnabled) {
				Intent shareIntent = null;
				if (shareEnabled) {
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					//get jpg file name:
					String imagePath = getPhotoPath(photoIndex);
					if (imagePath != "") {
						// The share stream is a content URI under the app's FileAssetProvider
						// authority followed by the asset path, so no file copy is made for
						// sharing.
						String contentUri = "content://free.learn.draw.dragonball.provider.FileAssetProvider/" + imagePath;
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri));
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
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Request code 2 ties permission results to the wallpaper action; other codes go to the base
	 * class.
	 */
	private static final int WALLPAPER_SET_PERMISSION_REQUEST = 2;
	int permissionRequestCode;
	private int pendingPosition;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case WALLPAPER_SET_PERMISSION_REQUEST:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted, continue execute actions
				setAsWallpaper(pendingPosition);

			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final LinearLayout adMarvelLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, adMarvelLayout);
	}

	/**
	 * Binds one square thumbnail per entry in R.array.Gallery154784_photo_index_files, loading
	 * images by asset path through ImageLoader.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;

		private int thumbSize;
		private ItemClickListener clickListener;
		private ImageLoader imageLoader = null;

		/**
		 * The thumbnail array, separate from the full-size array that getPhotoPath reads.
		 */
		int itemsArrayId = R.array.Gallery154784_photo_index_files;

		String[] photoFiles;

		Resources resources;

		// Provide a suitable constructor (depends on the kind of dataset)
		public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(itemsArrayId);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener clickListener) {
				super(itemView);

				this.clickListener = clickListener;
				// Define click listener for the ViewHolder's View.
				itemView.setOnClickListener(this);

				// The context menu is attached only when at least one menu action is enabled.
				if (wallpaperEnabled || shareEnabled) {
					// Define context menu listener for the ViewHolder's View.
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail whose side is the column width computed in
					// onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (this.clickListener != null) {
					// The current adapter position is read at click time, so the index stays
					// correct after items move.
					int imageIndex = getAdapterPosition();
					this.clickListener.onPhotoSelected(imageIndex);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int imageIndex = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// The adapter position is used as the item id; onContextItemSelected reads it
					// back with getItemId.
					menu.add(1, imageIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, imageIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new view.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbSize, clickListener);
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Get element from your dataset at this position and replace the
			// contents of the view
			// with that element
			PhotoViewHolder pholder = (PhotoViewHolder) holder;
			if (pholder != null && (pholder.thumbnail != null)) {
				// Loads thumbnails from the same asset folder that getPhotoPath uses for full
				// images.
				final String filename = "Gallery154784/gallery_808184_685324_154784/" + photoFiles[position];
				final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(pholder.thumbnail, filename );
				// The tag holds the requested file name while loading may still be pending; it is
				// cleared when a cached drawable comes back at once, so a recycled view keeps no
				// stale file name.
				pholder.thumbnail.setTag(filename );

				final BitmapDrawable cachedImage = imageLoader.load(filename, imageLoadCallback);
				if (cachedImage != null) {
					pholder.thumbnail.setImageDrawable(cachedImage);
					pholder.thumbnail.setTag(null);
				}
			}
		}
	}
}
