/*
 * Replaces the media store provider with a list of file paths. insert appends the _data value and
 * returns a URI whose id is its list index. query looks up selectionArgs[0] and returns at most
 * one _ID row. Tests install it before the code under test runs, then read or seed paths directly
 * to see which rows exist.
 */
package free.learn.draw.dragonball;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The media store as apps targeting SDK 28 see it: rows are found and added by their file path
 * (_data). Robolectric's own fake refuses _data, as only newer targets do.
 */
final class LegacyMediaStore extends ContentProvider {

    /**
     * The list index is the row id. Duplicates are kept, and lookups find only the first.
     */
    final List<String> paths = new ArrayList<>();

    /**
     * Registering under MediaStore.AUTHORITY through Robolectric's resolver shadow routes the
     * app's media store calls to this object.
     */
    static LegacyMediaStore install() {
        LegacyMediaStore store = new LegacyMediaStore();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        // Only the first selection argument is used, as the path; the selection text, projection
        // and sort are ignored. A missing path gives an empty cursor, and 0 is a valid id.
        int id = paths.indexOf(selectionArgs[0]);
        if (id >= 0) {
            cursor.addRow(new Object[] {id});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the index just appended: for example, the third insert returns the URI with 2
        // appended.
        return ContentUris.withAppendedId(uri, paths.size() - 1);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
