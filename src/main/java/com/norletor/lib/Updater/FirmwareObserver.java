/*
 * Content observer that routes change notifications: the firmware list URI triggers
 * onFirmwareListChanged, while for any other URI the last path segment is parsed as a firmware id
 * for onFirmwareVersionChanged. Subclasses override these empty hooks, since onChange itself is
 * final.
 */
package com.norletor.lib.Updater;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class FirmwareObserver extends ContentObserver {
    private static final String TAG = "FirmwareObserver";

    public FirmwareObserver(Handler handler) {
        super(handler);
    }


    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        if (UpdateSettings.FIRMWARE_LIST_URI.equals(uri)) {
            onFirmwareListChanged();
        } else {
            // A non-numeric segment is logged and dropped; a null segment is ignored without
            // logging.
            String firmwareStrId = uri.getLastPathSegment();
            if (firmwareStrId != null) {
                try {
                    onFirmwareVersionChanged(Integer.parseInt(firmwareStrId));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Failed parse firmware id: " + firmwareStrId);
                }
            }

        }
    }

    public void onFirmwareListChanged() {

    }

    public void onFirmwareVersionChanged(int firmwareId) {

    }
}
