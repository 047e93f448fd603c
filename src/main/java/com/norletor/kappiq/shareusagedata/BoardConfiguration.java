package com.norletor.kappiq.shareusagedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Reads and resets the hashed build number (support id) kept by the smart settings provider.
 */
public class BoardConfiguration {

    private static final String TAG = "BoardConfiguration";
    private static final String AUTHORITY = "com.android.providers.smartsettings";
    /**
     * The key is spelled "supprot_id" here and must match the provider's path and the first column
     * it returns, so keep the spelling as it is.
     */
    private static final String SUPPORT_ID = "supprot_id";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    private static final Uri SUPPORT_ID_URI = Uri.withAppendedPath(BASE_URI, SUPPORT_ID);


    /**
     * Returns obfuscated serial number of the board
     *
     * @param context to get ContentResolver.
     * @return the obfuscated value, or "Unknown" if it can't be read.
     */
    public static String getHashedBuildNumber(Context context) {

        // Returned unchanged when the cursor is null, has no rows, or its first column is not the
        // key.
        String obfuscated = "Unknown";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SUPPORT_ID_URI,
                    null,
                    null,
                    null,
                    null);

            // Only the first row is read. Column 0 must equal the key, and column 1 holds the
            // value.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (SUPPORT_ID.equals(cursor.getString(0)))
                    obfuscated = cursor.getString(1);
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught. Other exceptions from the query reach the
            // caller, but the cursor is still closed.
            Log.e(TAG, "Couldn't query uri: " + SUPPORT_ID_URI);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return obfuscated;
    }

    /**
     * Resets the obfuscated serial number.
     */
    public static boolean resetHashedBuildNumber(Context context) {
        boolean respond = true;
        try {
            // The empty ContentValues carries no data. The provider treats the update itself as
            // the reset. The row count that update returns is ignored.
            context.getContentResolver().update(
                    SUPPORT_ID_URI,
                    new ContentValues(),
                    null,
                    null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Couldn't update uri: " + SUPPORT_ID_URI);
            // This is the only path that returns false.
            respond = false;
        }
        return respond;
    }
}
