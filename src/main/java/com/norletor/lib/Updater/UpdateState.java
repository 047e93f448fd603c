/*
 * Enum of updater states with a lookup that maps a stored name back to its constant.
 */
package com.norletor.lib.Updater;

import android.util.Log;

public enum UpdateState {
    IDLE,
    CHECK_FOR_UPDATE,
    DOWNLOADING,
    READY_TO_INSTALL,
    INSTALLING;

    /**
     * Exact, case-sensitive name match; null returns defValue silently, while an unknown name logs
     * a warning first.
     */
    public static UpdateState fromString(final String stringType, UpdateState defValue) {
        if (stringType != null) {
            for (UpdateState type : UpdateState.values()) {
                if (type.toString().equals(stringType)) {
                    return type;
                }
            }
            Log.w("UpdateState", "unknown state: " + stringType);
        }

        return defValue;
    }
}
