/*
 * Static helpers that read and write updater settings, mostly through content provider queries and
 * updates, plus one system setting and one system property. Most getters query a URI formed from
 * the provider base and a key. They read the first row, or every row for firmware lists and
 * versions, and close the cursor in a finally block. They fall back to a default when the cursor
 * is null or empty or lacks the column. Most setters put a value under its key into ContentValues
 * and call update on the same URI. Channel reads chain: the selected channel falls back to the
 * system channel, which falls back to STABLE.
 */
package com.norletor.lib.Updater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SysProperties;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UpdateSettings {
    private static final String TAG = "UpdateSettings";

    /**
     * Only static members are declared, so no instance is needed; the constructor is protected,
     * not private, which leaves subclassing open.
     */
    protected UpdateSettings() {
    }

// --------------------------- CONSTANTS ---------------------------
    public static final String UPDATER_PROVIDER_AUTHORITY = "com.norletor.kappsystemupdater.updater_provider";

    /**
     * Most keys become the last path segment of a matching URI below. The auto-update enabled,
     * delay and system channel keys are also the ContentValues keys their setters write, so
     * renaming one changes both the endpoint and the written key.
     */
    public static final String AUTO_UPDATE_ENABLED_KEY = "AutoUpdateEnabled";
    public static final String AUTO_UPDATE_DELAY_KEY = "AutoUpdateDelay";
    public static final String SYSTEM_CHANNEL_KEY = "SystemUpdateChannel";
    public static final String PART_NUMBER_HW_REV_KEY = "PartNumberHwKey";
    public static final String SELECTED_CHANNEL_KEY = "Channel";
    public static final String UPDATER_STATE_KEY = "UpdaterState";
    public static final String UPDATER_STATUS_KEY = "UpdaterStatus";
    public static final String DAY_ONE_STATUS_KEY = "DayOneUpdateStatus";
    public static final String FIRMWARE_LIST_KEY = "FirmwareList";
    public static final String FIRMWARE_VERSIONS_KEY = "FirmwareVersions";

    /**
     * Column names read from provider cursors; the last eight also name the UpdateStatus fields,
     * used by its Cursor and ContentValues builders and by writeContentValues.
     */
    public static final String COLUMN_FIRMWARE_ID = "firmware_id";
    public static final String COLUMN_FIRMWARE_VERSION = "firmware_version";
    public static final String COLUMN_REQUIRED = "required";
    public static final String COLUMN_FIRMWARE_VERSIONS = "firmware_versions";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PREVIOUS_STATE = "prev_state";
    public static final String COLUMN_PROGRESS = "progress";
    public static final String COLUMN_SYSTEM_VERSION = "system_version";
    public static final String COLUMN_CHECK_UPDATE_STATUS = "check_update_status";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_CHECK_UPDATE_TIME = "check_update_time";

    /**
     * Base for the URIs that follow, each of which appends its key as one path segment.
     */
    public static final Uri UPDATER_PROVIDER_URI = Uri.parse("content://" + UPDATER_PROVIDER_AUTHORITY);
    /**
     * Not derived from UPDATER_PROVIDER_URI, unlike the other URIs; it comes from
     * AdvancedSettings.buildFieldUri.
     */
    public static final Uri SELECTED_CHANNEL_URI = AdvancedSettings.buildFieldUri(SELECTED_CHANNEL_KEY);
    public static final Uri AUTO_UPDATE_ENABLED_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_ENABLED_KEY);
    public static final Uri AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, AUTO_UPDATE_DELAY_KEY);
    public static final Uri SYSTEM_CHANNEL_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, SYSTEM_CHANNEL_KEY);
    public static final Uri PART_NUMBER_HW_REV_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, PART_NUMBER_HW_REV_KEY);
    public static final Uri UPDATER_STATE_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATE_KEY);
    public static final Uri UPDATER_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, UPDATER_STATUS_KEY);
    public static final Uri DAY_ONE_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, DAY_ONE_STATUS_KEY);
    public static final Uri FIRMWARE_LIST_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_LIST_KEY);
    public static final Uri FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, FIRMWARE_VERSIONS_KEY);

    /**
     * Reads the stored channel number, passing UNKNOWN's number as the default, and converts it
     * with Channel.fromInteger. An UNKNOWN result falls through to getSystemChannel, which itself
     * never yields UNKNOWN, so UNKNOWN is never returned here.
     */
    public static Channel getSelectedChannel(Context context) {
        Channel selectedChannel = Channel.fromInteger(AdvancedSettings.getSelectedUpdateChannel(context, Channel.UNKNOWN.getIntegerValue()));
        if (selectedChannel == Channel.UNKNOWN) {
            Log.d(TAG, "Selected channel is UNKNOWN. Use system channel");
            selectedChannel = getSystemChannel(context);
        }

        Log.d(TAG, "selectedChannel " + selectedChannel);
        return selectedChannel;
    }

    /**
     * Refuses UNKNOWN so the stored value never holds the number that getSelectedChannel treats as
     * unset; otherwise returns whatever AdvancedSettings reports for the write.
     */
    public static boolean setSelectedChannel(Context context, final Channel channel) {
        if (channel == Channel.UNKNOWN) {
            Log.w(TAG, "Can't set selected channel to UNKNOWN");
            return false;
        }

        return AdvancedSettings.setSelectedUpdateChannel(context, channel.getIntegerValue());
    }

    /**
     * Reads the integer in column 0 of the first row; a null cursor, an empty result and a value
     * that maps to UNKNOWN all end as STABLE.
     */
    public static Channel getSystemChannel(Context context) {
        Channel systemChannel = Channel.UNKNOWN;
        Cursor c = context.getContentResolver().query(SYSTEM_CHANNEL_URI, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    systemChannel = Channel.fromInteger(c.getInt(0));
                }
            } finally {
                c.close();
            }
        }
        if (systemChannel == Channel.UNKNOWN) {
            systemChannel = Channel.STABLE;
            Log.d(TAG, "System channel is UNKNOWN. Using STABLE");
        }
        Log.d(TAG, "systemChannel " + systemChannel);
        return systemChannel;
    }

    /**
     * Rejects only UNKNOWN, with false. Otherwise it writes the channel's integer under
     * SYSTEM_CHANNEL_KEY and returns true once update returns, without looking at the updated row
     * count.
     */
    public static boolean setSystemChannel(Context context, final Channel channel) {
        if (channel == Channel.UNKNOWN) {
            Log.w(TAG, "Can't set system channnel to UNKNOWN");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(SYSTEM_CHANNEL_KEY, channel.getIntegerValue());
        context.getContentResolver().update(SYSTEM_CHANNEL_URI, values, null, null);

        Log.d(TAG, "setSystemChannel " + channel);
        return true;
    }

    /**
     * Returns the integer in column 0 of the first row, or 0 when the cursor is null or empty, so
     * a stored 0 and a missing value look the same to callers.
     */
    public static int getPartNumberAndHwRev(Context context) {
        Cursor c = context.getContentResolver().query(PART_NUMBER_HW_REV_URI, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    /**
     * defaultValue comes back unchanged when the cursor is null or empty, or when query throws
     * IllegalArgumentException, which is logged rather than propagated.
     */
    public static int getAutoUpdateDelay(final Context context, final int defaultValue) {
        int delay = defaultValue;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(AUTO_UPDATE_DELAY_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                delay = cursor.getInt(0);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read auto update delay: ", e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return delay;
    }

    /**
     * Returns true when update completes without IllegalArgumentException; the number of rows
     * updated is not checked, so true does not prove a row changed.
     */
    public static boolean setAutoUpdateDelay(final Context context, int delay) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues(1);
            values.put(AUTO_UPDATE_DELAY_KEY, delay);
            context.getContentResolver().update(AUTO_UPDATE_DELAY_URI, values, null, null);
            result = true;
        } catch (IllegalArgumentException e){
            Log.e(TAG, "Failed set enable auto update: ", e);
        }

        return result;
    }

    /**
     * Defaults to true when nothing can be read. A stored value goes through Boolean.parseBoolean,
     * so only "true" in any letter case gives true: "TRUE" gives true, while "1" or a null string
     * gives false.
     */
    public static boolean isEnableAutoUpdate(final Context context) {
        boolean isEnabled = true;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(AUTO_UPDATE_ENABLED_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()){
                isEnabled = Boolean.parseBoolean(cursor.getString(0));
            }
        } catch (IllegalArgumentException e){
            Log.e(TAG, "Failed read enable auto update: ", e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return isEnabled;
    }

    /**
     * Same pattern as setAutoUpdateDelay: the boolean is put under AUTO_UPDATE_ENABLED_KEY, and
     * true only means update did not throw IllegalArgumentException.
     */
    public static boolean setEnableAutoUpdate(final Context context, final boolean enabled) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues(1);
            values.put(AUTO_UPDATE_ENABLED_KEY, enabled);
            context.getContentResolver().update(AUTO_UPDATE_ENABLED_URI, values, null, null);
            result = true;
        } catch (IllegalArgumentException e){
            Log.e(TAG, "Failed set enable auto update: ", e);
        }

        return result;
    }

    /**
     * UpdateState.fromString maps a null or unrecognised string in column 0 to defaultState, so
     * missing and unreadable values both return defaultState.
     */
    public static UpdateState getUpdaterState(Context context, UpdateState defaultState){
        Cursor c = context.getContentResolver().query(UPDATER_STATE_URI, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return UpdateState.fromString(c.getString(0), defaultState);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return defaultState;
    }

    /**
     * Reads the named columns of the first row through the Cursor builder, whose build() fills any
     * missing field with a default. With no row, an empty builder yields the all-default status:
     * IDLE states, progress 0, IDLE statuses, time 0 and null version strings.
     */
    public static UpdateStatus getUpdaterStatus(final Context context) {
        Cursor cursor = context.getContentResolver().query(UPDATER_STATUS_URI, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new UpdateStatus.Builder(cursor).build();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new UpdateStatus.Builder().build();
    }

    /**
     * Only non-null fields of status are written. A status from buildNoDefaults updates just the
     * fields that were set, while one from build() also writes its defaults. Returns true only
     * when the provider reports at least one updated row.
     */
    public static boolean setUpdaterStatus(final Context context, UpdateStatus status) {
        boolean result = false;

        ContentValues values = new ContentValues();
        status.writeContentValues(values);
        if (context.getContentResolver().update(UPDATER_STATUS_URI, values, null, null) != 0) {
            result = true;
        }

        return result;
    }

    /**
     * Uses an exact, case-sensitive match against "true" in the required column, unlike the
     * parseBoolean used in isEnableAutoUpdate; a missing row or column gives false.
     */
    public static boolean isDayOneUpdateRequired(final Context context) {
        boolean isUpdateRequired = false;

        Cursor cursor = context.getContentResolver().query(DAY_ONE_STATUS_URI, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int requiredInd = cursor.getColumnIndex(COLUMN_REQUIRED);
                if (requiredInd != -1) {
                    isUpdateRequired = "true".equals(cursor.getString(requiredInd));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isUpdateRequired;
    }

    /**
     * Collects firmware_id from every row into a mutable list in cursor order, keeping duplicates.
     * The column index is the same for each row, so an absent column skips every row, and a null
     * or empty cursor gives an empty list.
     */
    public static Collection<Integer> getFirmwareList(final Context context) {
        Collection<Integer> resultFirmwareList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(FIRMWARE_LIST_URI, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final int firmwareIdInd = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
                    if (firmwareIdInd != -1) {
                        resultFirmwareList.add(cursor.getInt(firmwareIdInd));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return resultFirmwareList;
    }

    /**
     * Keeps, in order, the ids whose FirmwareIds.getClassType equals firmwareClassType. The list
     * is allocated on the first match; with no match, Collections.emptyList() is returned, which
     * is immutable, whereas any match yields a mutable ArrayList.
     */
    public static Collection<Integer> getFirmwareList(final Context context, final int firmwareClassType) {
        Collection<Integer> resultFirmwareList = null;

        final Collection<Integer> allFirmwareList = getFirmwareList(context);
        for(final int fwId : allFirmwareList) {
            if (FirmwareIds.getClassType(fwId) == firmwareClassType) {
                if (resultFirmwareList == null) {
                    resultFirmwareList = new ArrayList<>();
                }
                resultFirmwareList.add(fwId);
            }
        }

        if (resultFirmwareList != null) {
            return resultFirmwareList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The id goes to the provider as the only selection argument with a null selection string, so
     * the provider decides the match. Returns the version column of the first returned row, or
     * null when there is no row or no such column.
     */
    public static String getFirmwareVersion(final Context context, int firmwareId) {
        Cursor cursor = context.getContentResolver().query(FIRMWARE_VERSIONS_URI, null, null, new String[]{String.valueOf(firmwareId)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int firmwareVersionInd = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);
                if (firmwareVersionInd != -1) {
                    return cursor.getString(firmwareVersionInd);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * A null or empty selectFirmwareIds leaves selectionArgs null. Otherwise each id becomes one
     * string argument in iteration order, e.g. [4, 9] gives {"4", "9"}.
     */
    public static Map<Integer, String> getFirmwareVersions(final Context context, final Collection<Integer> selectFirmwareIds) {
        final Map<Integer, String> firmwareVersions = new HashMap<>();

        String [] selectionArgs = null;
        if (selectFirmwareIds != null && !selectFirmwareIds.isEmpty()) {
            selectionArgs = new String[selectFirmwareIds.size()];
            int i = 0;
            for(final Integer selectId : selectFirmwareIds) {
                selectionArgs[i++] = String.valueOf(selectId);
            }
        }

        Cursor cursor = context.getContentResolver().query(FIRMWARE_VERSIONS_URI, null, null, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int componentIdInd = cursor.getColumnIndex(COLUMN_FIRMWARE_ID);
                    int componentVersionInd = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSION);

                    // Rows lacking either column are skipped; when two rows share an id, the later
                    // row's version replaces the earlier one in the map.
                    if (componentIdInd != -1 && componentVersionInd != -1) {
                        firmwareVersions.put(cursor.getInt(componentIdInd), cursor.getString(componentVersionInd));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firmwareVersions;
    }

    public static boolean isEnableAutoFirmwareRecovery(Context context) {
        // Reads the persisted property through SysProperties, passing true as the default
        // argument.
        return SysProperties.getBoolean("persist.auto.fw.recovery", true);
    }

    public static boolean setEnableAutoFirmwareRecovery(Context context, final boolean enabled) {
        // Writes the same property key that isEnableAutoFirmwareRecovery reads and returns the
        // result SysProperties reports.
        return SysProperties.setBoolean("persist.auto.fw.recovery", enabled);
    }

    // Flag to prevent users from doing updates and throwing up the Welcome app
    // 0 = default (updates enabled), 1 = updates disabled
    public static boolean isUpdateDisabled(final Context context) {
        // A missing setting reads as 0 through the default argument; only exactly 1 counts as
        // disabled, so a value such as 2 leaves updates enabled.
        int currentValue = android.provider.Settings.System.getInt(context.getContentResolver(), "disable.update.and.welcome", 0);
        return (1 == currentValue);
    }
}
