/*
 * Status values for an update check. fromString maps a name back to its constant by exact,
 * case-sensitive comparison; null returns the default silently, while an unmatched name logs a
 * warning first.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum CheckUpdateStatus {
    IDLE,
    RUNNING,
    SUCCESS,
    NO_INTERNET_CONNECTION,
    CANT_REACH_UPDATE_SERVICE,
    UNKNOWN_ERROR,

    ALREADY_USING_LATEST_VERSION,
    NO_ENTITY_ON_SERVER,
    DOWNGRADE_NOT_ALLOWED,//attempt of update with version lower than installed
    ;


    public static  CheckUpdateStatus fromString(String stringType, CheckUpdateStatus defValue)
    {
        if (stringType != null) {
            for (CheckUpdateStatus type : CheckUpdateStatus.values()) {
                if (type.toString().equals(stringType)) {
                    return type;
                }
            }
            Log.w("CheckUpdateStatus", "unknown status: " + stringType);
        }
        return defValue;
    }
}
