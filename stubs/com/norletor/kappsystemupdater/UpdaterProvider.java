// Stand-in for the system updater's content provider (authority
// com.norletor.kappsystemupdater.updater_provider), another program on the device, which is not
// here. It keeps rows in memory per first path segment: update merges into that path's single row,
// insert adds a row (as the updater fills the firmware list and versions), query returns the rows,
// kept to the firmware ids in selectionArgs when there are any. Not in the app's manifest: tests and
// runs register it with Robolectric.setupContentProvider.
package com.norletor.kappsystemupdater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdaterProvider extends ContentProvider {
    private static final String COLUMN_FIRMWARE_ID = "firmware_id";
    private final Map<String, List<Map<String, Object>>> mRows = new HashMap<>();

    private List<Map<String, Object>> rows(Uri uri) {
        return mRows.computeIfAbsent(uri.getPathSegments().get(0), path -> new ArrayList<>());
    }

    private static Map<String, Object> toMap(ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            if (selectionArgs == null
                    || Arrays.asList(selectionArgs).contains(String.valueOf(row.get(COLUMN_FIRMWARE_ID)))) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    builder.add(row.get(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = rows(uri);
        if (rows.isEmpty()) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(0).putAll(toMap(values));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows(uri).add(toMap(values));
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
