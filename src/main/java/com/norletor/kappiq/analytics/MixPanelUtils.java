/*
 * Small analytics helpers: a whole-day difference between two dates and one log line per tracked
 * event.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class MixPanelUtils {

    private static final String TAG = "MixpanelWrapper";

    public static int daysBetween(Date first, Date second) {
        if (first == null || second == null) {
            return 0;
        }
        // Truncates toward zero and goes negative when second precedes first: 36 hours apart gives
        // 1, reversed gives -1, and a null date gives 0.
        return (int) TimeUnit.MILLISECONDS.toDays(second.getTime() - first.getTime());
    }

    public static void logTrackedEvent(String eventName, JSONObject properties) {
        String eventMessage = "\nWith Properties: " + properties.toString();
        Log.i(TAG, "Track MixPanel event: " + eventName + (properties.length() == 0 ? "" : eventMessage));
    }
}
