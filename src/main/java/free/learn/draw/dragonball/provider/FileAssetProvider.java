/*
 * Maps a content URI to an asset by dropping the leading slash of its path. It opens that asset
 * with AssetManager.openFd, which needs the asset stored uncompressed in the package, and derives
 * the MIME type from the file extension. Queries return null and every write throws.
 */
package free.learn.draw.dragonball.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the app's asset pictures to other apps for reading: content://AUTHORITY/ASSET_PATH opens the
 * asset at ASSET_PATH. Nothing can be listed or written.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to set up. Assets are read on each request.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return getContext().getAssets().openFd(assetPath(uri));
        } catch (IOException e) {
            // The overridden signature allows only FileNotFoundException, so any IOException is
            // rethrown as one, with the URI in the message.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // For example, "a/b.jpg" gives the extension "jpg" and then "image/jpeg". An unknown or
        // missing extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(assetPath(uri)));
    }

    private static String assetPath(Uri uri) {
        return uri.getPath().substring(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null cursor tells callers there is nothing to list.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
