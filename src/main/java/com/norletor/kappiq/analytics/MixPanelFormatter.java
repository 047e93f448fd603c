/*
 * Turns dates, module types and update channels into the fixed strings sent as analytics property
 * values. Each method is stateless and independent, and unknown or unlisted enum values become an
 * empty string, the unlisted ones also logging a warning.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import com.norletor.commonframework.ModuleType;
import com.norletor.lib.Updater.Channel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MixPanelFormatter {

    private static final String TAG = "SYS:Mixpanel";

    public static String formatDateTime(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; for example the epoch instant formats as 1970-01-01 Time 00:00:00.000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'Time' HH:mm:ss.SSS", Locale.US);

        // Dates are always formatted in UTC
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static String formatModuleType(ModuleType moduleType) {
        switch (moduleType) {
            case Education:
                return "EDU";
            case Enterprise:
                return "ENT";
            case Legacy:
                return "LEGACY";
            case Unknown:
                return "";
            default:
                // Reached for any constant not listed above; like Unknown it yields an empty
                // string, so callers never get null.
                Log.w(TAG, "formatModuleType: unhandled moduleType " + moduleType);
                return "";
        }
    }

    public static String formatUpdateChannel(Channel channel) {
        switch (channel) {
            case ALPHA:
                return "Developer";
            case BETA:
                return "Beta";
            case STABLE:
                return "Stable";
            case UNKNOWN:
                return "";
            default:
                Log.w(TAG, "formatUpdateChannel: unhandled channel " + channel);
                return "";
        }
    }
}
