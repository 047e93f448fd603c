/*
 * Shared intent action names and extra keys for the update flow, plus two factories that wrap the
 * auto-update download and install trigger actions in broadcast pending intents for the owner
 * user.
 */
package com.norletor.lib.Updater;

import android.content.Intent;

import com.norletor.commonframework.SMARTPendingIntent;
import com.norletor.commonframework.SMARTUserHandle;

public abstract class UpdateIntent {

    /**
     * Actions are matched as exact strings and the prefixes differ between constants, so senders
     * and receivers should use these constants rather than retyped text.
     */
    public static final String ACTION_CHECK_AND_DOWNLOAD_UPDATE = "com.norletor.intent.wifi_update";
    public static final String ACTION_CHECK_FOR_1_DAY_UPDATE = "com.norletor.intent.CHECK_FOR_1_DAY_UPDATE";
    public static final String ACTION_SCHEDULE_REMOTE_UPDATE = "com.norletor.intent.SCHEDULE_REMOTE_UPDATE";
    public static final String ACTION_SHOW_CONFIRMATION_DIALOG = "norletor.intent.action.SHOW_DIALOG";
    public static final String ACTION_AOSP_UPDATE_COMPLETED = "com.norletor.intent.INSTALL_UPDATE_COMPLETED";
    public static final String ACTION_SETUP_COMPLETED = "norletor.intent.action.SETUP_COMPLETED";
    public static final String ACTION_CLEAN_DOWNLOADS = "norletor.intent.action.CLEAN_DOWNLOADS";
    public static final String ACTION_BEFORE_AOSP_UPDATE = "norletor.intent.action.BEFORE_AOSP_UPDATE";
    public static final String ACTION_AUTO_UPDATE_DOWNLOAD_TRIGGER = "com.norletor.kappsystemupdater.AUTO_UPDATE_DOWNLOAD_TRIGGER";
    public static final String ACTION_AUTO_UPDATE_INSTALL_TRIGGER = "com.norletor.kappsystemupdater.AUTO_UPDATE_INSTALL_TRIGGER";

    /**
     * Extra keys carried on the intents above; their naming styles are mixed, so each key must be
     * copied exactly.
     */
    public static final String EXTRA_INSTALL_DELAY = "update_delay";
    public static final String EXTRA_USB_UPDATE = "usbUpdate";
    public static final String EXTRA_WIPE_USER_DATA = "wipeUserData";

    /**
     * Each call builds a fresh Intent that carries only the action, with no extras, and passes 0
     * as the first argument.
     */
    public static SMARTPendingIntent createAutoUpdateDownloadPendingIntent()
    {
        return SMARTPendingIntent.getBroadcastAsUser(0, new Intent(ACTION_AUTO_UPDATE_DOWNLOAD_TRIGGER),
                SMARTUserHandle.OWNER);
    }

    public static SMARTPendingIntent createAutoUpdateInstallPendingIntent()
    {
        return SMARTPendingIntent.getBroadcastAsUser(0, new Intent(ACTION_AUTO_UPDATE_INSTALL_TRIGGER),
                SMARTUserHandle.OWNER);
    }

}
