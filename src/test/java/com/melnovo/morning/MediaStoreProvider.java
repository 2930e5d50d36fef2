/*
 * Stands in the media authority for tests and answers each query with whatever cursor a test
 * stored in rows for that exact URI. Inserts return the given URI with a counter appended.
 * openFile maps a URI to a cache file named after its last segment, so an inserted item can be
 * written and read back.
 */
package com.melnovo.morning;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/** The device's MediaStore for tests: it takes inserted images and answers queries with given rows. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Keyed by the full URI. A query to a URI with no entry returns null, whatever the projection,
     * selection or sort order.
     */
    public final Map<Uri, MatrixCursor> rows = new HashMap<Uri, MatrixCursor>();
    /**
     * Counter for insert ids. Because it is pre-incremented, the first id handed out is 1.
     */
    private long nextId;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows.get(uri);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever it names.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, ++nextId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // For example, .../5 opens cache/media_5. The mode text, such as "rw", is converted into
        // open flags.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // delete reports 0 rows and update reports 1; neither changes the stored rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
