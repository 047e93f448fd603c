/*
 * Status values for a download. fromString parses them with an exact, case-sensitive name match;
 * unknown names are logged and, like null, yield the caller's default.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum DownloadStatus {
    IDLE,
    RUNNING,
    WAIT_FOR_CONNECTION,
    NO_INTERNET_CONNECTION,
    CANT_REACH_UPDATE_SERVICE,
    FILE_ERROR,
    INSUFFICIENT_SPACE,
    UNKNOWN_ERROR;

    public static DownloadStatus fromString(String stringType, DownloadStatus defValue)
    {
        if (stringType != null) {
            for (DownloadStatus type : DownloadStatus.values()) {
                if (type.toString().equals(stringType)) {
                    return type;
                }
            }
            Log.w("DownloadStatus", "unknown status: " + stringType);
        }
        return defValue;
    }
}
