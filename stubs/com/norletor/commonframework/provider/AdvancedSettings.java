// Stand-in for the maker's framework class com.norletor.commonframework.provider.AdvancedSettings,
// which no registry serves: its fields live in Settings.System.
package com.norletor.commonframework.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class AdvancedSettings {
    private static final String SELECTED_UPDATE_CHANNEL = "Channel";

    public static Uri buildFieldUri(String key) {
        return Settings.System.getUriFor(key);
    }

    public static int getSelectedUpdateChannel(Context context, int def) {
        return Settings.System.getInt(context.getContentResolver(), SELECTED_UPDATE_CHANNEL, def);
    }

    public static boolean setSelectedUpdateChannel(Context context, int channel) {
        return Settings.System.putInt(context.getContentResolver(), SELECTED_UPDATE_CHANNEL, channel);
    }
}
