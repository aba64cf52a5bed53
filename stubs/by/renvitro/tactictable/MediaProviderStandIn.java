/*
 * Stand-in for the device's media provider, which Robolectric does not play: the media scanner
 * asks it to scan a file ("scan_file"); it keeps the path.
 */
package by.renvitro.tactictable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaProviderStandIn extends ContentProvider {
    public final List<String> scanned = new CopyOnWriteArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "scan_file" is acted on, and only by recording the path: no file is scanned, and
        // every method call returns an empty Bundle.
        if ("scan_file".equals(method)) {
            scanned.add(arg);
        }
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
