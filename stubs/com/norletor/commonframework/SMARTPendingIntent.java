// Stand-in for the maker's framework class com.norletor.commonframework.SMARTPendingIntent, which
// no registry serves: it keeps the intent that a broadcast to a user would send.
package com.norletor.commonframework;

import android.content.Intent;

public class SMARTPendingIntent {
    private final Intent mIntent;

    private SMARTPendingIntent(Intent intent) {
        mIntent = intent;
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent, int user) {
        return new SMARTPendingIntent(intent);
    }

    /** The intent that this pending intent would broadcast. */
    public Intent getIntent() {
        return mIntent;
    }
}
