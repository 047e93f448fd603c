// Stand-in for the device's smart settings provider (authority com.android.providers.smartsettings),
// another program on the device, which is not here. It keeps the support id in memory: a query on
// supprot_id returns the key and the id, and an update on it resets the id to a new random one.
// Not in the app's manifest: tests and runs register it with Robolectric.setupContentProvider.
package com.android.providers.smartsettings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.UUID;

public class SmartSettingsProvider extends ContentProvider {
    private static final String SUPPORT_ID = "supprot_id";
    private String mSupportId = newSupportId();

    private static String newSupportId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!SUPPORT_ID.equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        cursor.addRow(new Object[] {SUPPORT_ID, mSupportId});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!SUPPORT_ID.equals(uri.getLastPathSegment())) {
            return 0;
        }
        mSupportId = newSupportId();
        return 1;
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
}
