/*
 * Holds one snapshot of updater progress in public final fields and converts it to and from
 * provider rows. A Builder is filled from ContentValues, from the current row of a Cursor, or
 * through setters. build() then replaces null states, progress, statuses and time with defaults,
 * while buildNoDefaults() keeps the nulls. writeContentValues puts only non-null fields, under the
 * same column names the builders read, so a sparse status updates just some columns. Firmware
 * versions travel as one string that FirmwareVersionsBuilder produces and parseFirmwareVersions
 * splits into an id-to-version map.
 */
package com.norletor.lib.Updater;

import static com.norletor.lib.Updater.UpdateSettings.COLUMN_CHECK_UPDATE_STATUS;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_CHECK_UPDATE_TIME;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_DOWNLOAD_STATUS;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_FIRMWARE_VERSIONS;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_PREVIOUS_STATE;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_PROGRESS;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_STATE;
import static com.norletor.lib.Updater.UpdateSettings.COLUMN_SYSTEM_VERSION;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpdateStatus {
    private static final String TAG = "UpdateStatus";
    /**
     * Both delimiters are shared by FirmwareVersionsBuilder and parseFirmwareVersions, so changing
     * them alters how already stored strings are parsed.
     */
    private static final String VERSIONS_DELIMITER = ", ";
    private static final char FIRMWARE_DELIMITER = ':';

    /**
     * Every field starts null, meaning not set; build() and buildNoDefaults() differ only in how
     * they treat those nulls.
     */
    public static final class Builder {
        private UpdateState mState;
        private UpdateState mPrevState;
        private Float mProgress;
        private String mSystemVersion;
        private String mFirmwareVersions;
        private CheckUpdateStatus mCheckUpdateStatus;
        private DownloadStatus mDownloadingStatus;
        private Long mCheckUpdateTime;

        public Builder() {
        }

        public Builder(UpdateState state) {
            mState = state;
        }

        /**
         * The ContentValues getters return null for missing keys, and fromString with a null
         * default returns null for unknown names, so any absent or unrecognised entry stays unset.
         */
        public Builder(final ContentValues values) {
            mState = UpdateState.fromString(values.getAsString(COLUMN_STATE), null);
            mPrevState = UpdateState.fromString(values.getAsString(COLUMN_PREVIOUS_STATE), null);
            mProgress = values.getAsFloat(COLUMN_PROGRESS);
            mSystemVersion = values.getAsString(COLUMN_SYSTEM_VERSION);
            mFirmwareVersions = values.getAsString(COLUMN_FIRMWARE_VERSIONS);
            mCheckUpdateStatus = CheckUpdateStatus.fromString(values.getAsString(COLUMN_CHECK_UPDATE_STATUS), null);
            mDownloadingStatus = DownloadStatus.fromString(values.getAsString(COLUMN_DOWNLOAD_STATUS), null);
            mCheckUpdateTime = values.getAsLong(COLUMN_CHECK_UPDATE_TIME);
        }

        /**
         * Reads the cursor's current row, so the caller must already have moved it onto a row.
         * Each value is taken only when its column exists and has the expected storage type; a
         * progress stored as INTEGER, for example, is ignored and left null. The check-update time
         * is accepted for any non-null type.
         */
        public Builder(final Cursor cursor) {
            final int stateInd = cursor.getColumnIndex(COLUMN_STATE);
            if (stateInd >= 0 && cursor.getType(stateInd) == Cursor.FIELD_TYPE_STRING) {
                mState = UpdateState.fromString(cursor.getString(stateInd), null);
            }

            final int prevStateInd = cursor.getColumnIndex(COLUMN_PREVIOUS_STATE);
            if (prevStateInd >= 0 && cursor.getType(prevStateInd) == Cursor.FIELD_TYPE_STRING) {
                mPrevState = UpdateState.fromString(cursor.getString(prevStateInd), null);
            }

            final int progressInd = cursor.getColumnIndex(COLUMN_PROGRESS);
            if (progressInd >= 0 && cursor.getType(progressInd) == Cursor.FIELD_TYPE_FLOAT) {
                mProgress = cursor.getFloat(progressInd);
            }

            final int systemVersionInd = cursor.getColumnIndex(COLUMN_SYSTEM_VERSION);
            if (systemVersionInd >= 0 && cursor.getType(systemVersionInd) == Cursor.FIELD_TYPE_STRING)  {
                mSystemVersion = cursor.getString(systemVersionInd);
            }

            final int firmwareVersionsInd = cursor.getColumnIndex(COLUMN_FIRMWARE_VERSIONS);
            if (firmwareVersionsInd >= 0 && cursor.getType(firmwareVersionsInd) == Cursor.FIELD_TYPE_STRING) {
                mFirmwareVersions = cursor.getString(firmwareVersionsInd);
            }

            final int checkUpdateStatusInd = cursor.getColumnIndex(COLUMN_CHECK_UPDATE_STATUS);
            if (checkUpdateStatusInd >= 0 && cursor.getType(checkUpdateStatusInd) == Cursor.FIELD_TYPE_STRING) {
                mCheckUpdateStatus = CheckUpdateStatus.fromString(cursor.getString(checkUpdateStatusInd), null);
            }

            final int downloadingStatusInd = cursor.getColumnIndex(COLUMN_DOWNLOAD_STATUS);
            if (downloadingStatusInd >= 0 && cursor.getType(downloadingStatusInd) == Cursor.FIELD_TYPE_STRING) {
                mDownloadingStatus = DownloadStatus.fromString(cursor.getString(downloadingStatusInd), null);
            }

            final int checkUpdateTimeInd = cursor.getColumnIndex(COLUMN_CHECK_UPDATE_TIME);
            if (checkUpdateTimeInd >= 0 && cursor.getType(checkUpdateTimeInd) != Cursor.FIELD_TYPE_NULL) {
                mCheckUpdateTime = cursor.getLong(checkUpdateTimeInd);
            }
        }

        public void setState(UpdateState state) {
            mState = state;
        }

        public void setPrevState(UpdateState state) {
            mPrevState = state;
        }

        /**
         * The progress and time setters take primitives, so once they are called those fields hold
         * a non-null boxed value.
         */
        public void setProgress(float progress) {
            mProgress = progress;
        }

        public void setSystemVersion(String systemVersion) {
            mSystemVersion = systemVersion;
        }

        public void setFirmwareVersions(String firmwareVersions) {
            mFirmwareVersions = firmwareVersions;
        }

        public void setCheckUpdateStatus(CheckUpdateStatus status) {
            mCheckUpdateStatus = status;
        }

        public void setDownloadingStatus(DownloadStatus status) {
            mDownloadingStatus = status;
        }

        public void setCheckUpdateTime(long time) {
            mCheckUpdateTime = time;
        }

        /**
         * Example: new Builder(UpdateState.DOWNLOADING).build() gives prevState IDLE, progress
         * 0.0, both statuses IDLE, time 0 and null version strings.
         */
        public UpdateStatus build() {
            return new UpdateStatus(this);
        }

        /**
         * Keeps every unset field null so that writeContentValues later skips it, which lets a
         * caller update only selected columns.
         */
        public UpdateStatus buildNoDefaults() {
            return new UpdateStatus(this, true);
        }
    }

    /**
     * Nullability depends on which build method created the instance; systemVersion and
     * firmwareVersions may be null either way.
     */
    public final UpdateState state;
    public final UpdateState prevState;
    public final Float progress;
    public final String systemVersion;
    public final String firmwareVersions;
    public final CheckUpdateStatus checkUpdateStatus;
    public final DownloadStatus downloadingStatus;
    public final Long checkUpdateTime;


    private UpdateStatus(Builder builder) {
        state = builder.mState != null ? builder.mState : UpdateState.IDLE;
        prevState = builder.mPrevState != null ? builder.mPrevState : UpdateState.IDLE;
        progress = builder.mProgress != null ? builder.mProgress : 0.0f;
        systemVersion = builder.mSystemVersion;
        firmwareVersions = builder.mFirmwareVersions;
        checkUpdateStatus = builder.mCheckUpdateStatus != null ? builder.mCheckUpdateStatus : CheckUpdateStatus.IDLE;
        downloadingStatus = builder.mDownloadingStatus != null ? builder.mDownloadingStatus : DownloadStatus.IDLE;
        checkUpdateTime = builder.mCheckUpdateTime != null ? builder.mCheckUpdateTime : 0L;
    }

    /**
     * The boolean only selects this overload; its value is never read.
     */
    private UpdateStatus(Builder builder, @SuppressWarnings("unused") boolean notReset) {
        state = builder.mState;
        prevState = builder.mPrevState;
        progress = builder.mProgress;
        systemVersion = builder.mSystemVersion;
        firmwareVersions = builder.mFirmwareVersions;
        checkUpdateStatus = builder.mCheckUpdateStatus;
        downloadingStatus = builder.mDownloadingStatus;
        checkUpdateTime = builder.mCheckUpdateTime;
    }

    /**
     * Splits on ", " and then at the first ':' of each piece, so versions may contain ':'.
     * Example: "3:1.2, 7:4.0:b" maps 3 to "1.2" and 7 to "4.0:b". Pieces without ':' are skipped,
     * and non-numeric ids are logged and skipped. A repeated id keeps its last version, an empty
     * string gives an empty map, and null firmwareVersions gives null.
     */
    public Map<Integer, String> parseFirmwareVersions() {
        if (firmwareVersions != null) {
            final Map<Integer, String> result = new HashMap<>();

            final String [] components = firmwareVersions.split(VERSIONS_DELIMITER);
            int fwIdIndex;
            for(final String fwVersion : components) {
                fwIdIndex = fwVersion.indexOf(FIRMWARE_DELIMITER);
                if (fwIdIndex >= 0) {
                    try {
                        result.put(Integer.parseInt(fwVersion.substring(0, fwIdIndex)), fwVersion.substring(fwIdIndex + 1));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Invalid component id: " + fwVersion, e);
                    }
                }
            }
            return result;
        }

        return null;
    }

    /**
     * @param values
     *  Content values with the following keys:
     *      state
     *      prev_state
     *      progress
     *      system_version
     *      firmware_versions
     *      check_update_status
     *      download_status
     *      check_update_time
     */
    public void writeContentValues(ContentValues values) {
        // UpdateState is stored by its toString, which UpdateState.fromString matches when a
        // Builder reads it back.
        if (state != null) {
            values.put(COLUMN_STATE, state.toString());
        }
        if (prevState != null) {
            values.put(COLUMN_PREVIOUS_STATE, prevState.toString());
        }
        // Progress is put as a Float; the Cursor builder later accepts it only if the provider
        // returns it with float storage type.
        if (progress != null) {
            values.put(COLUMN_PROGRESS, progress);
        }
        if (systemVersion != null) {
            values.put(COLUMN_SYSTEM_VERSION, systemVersion);
        }
        if (firmwareVersions != null) {
            values.put(COLUMN_FIRMWARE_VERSIONS, firmwareVersions);
        }
        if (checkUpdateStatus != null) {
            values.put(COLUMN_CHECK_UPDATE_STATUS, checkUpdateStatus.toString());
        }
        if (downloadingStatus != null) {
            values.put(COLUMN_DOWNLOAD_STATUS, downloadingStatus.toString());
        }
        if (checkUpdateTime != null) {
            values.put(COLUMN_CHECK_UPDATE_TIME, checkUpdateTime);
        }
    }

    /**
     * Represents firmware versions as a string.
     * String format:
     *      firmareId:version, firmareId:version
     */
    public static final class FirmwareVersionsBuilder {
        /**
         * Grows across addVersion calls; build does not clear it, so further calls on the same
         * instance append to the earlier entries.
         */
        private final StringBuilder mBuilder = new StringBuilder();

        /**
         * Adds the delimiter only between entries: addVersion(3, "1.2") then addVersion(7, "2.0")
         * yields "3:1.2, 7:2.0". The version is appended as given and must not contain ", " for
         * parseFirmwareVersions to read it back intact.
         */
        public void addVersion(final int fwId, final String version){
            if (mBuilder.length() > 0) {
                mBuilder.append(VERSIONS_DELIMITER);
            }
            mBuilder.append(fwId).append(FIRMWARE_DELIMITER).append(version);
        }

        /**
         * Returns an empty string when nothing was added, which parseFirmwareVersions turns into
         * an empty map.
         */
        public String build(){
            return mBuilder.length() > 0 ? mBuilder.toString() : "";
        }
    }
}
