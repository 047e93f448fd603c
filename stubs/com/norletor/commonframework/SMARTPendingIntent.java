// Stand-in for the maker's framework class com.norletor.commonframework.SMARTPendingIntent, which
// no registry serves: it keeps what a broadcast to a user would be made of.
package com.norletor.commonframework;

import android.content.Intent;

public class SMARTPendingIntent {
    private final int mRequestCode;
    private final Intent mIntent;
    private final int mUser;

    private SMARTPendingIntent(int requestCode, Intent intent, int user) {
        mRequestCode = requestCode;
        mIntent = intent;
        mUser = user;
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent, int user) {
        return new SMARTPendingIntent(requestCode, intent, user);
    }

    /** The intent that this pending intent would broadcast. */
    public Intent getIntent() {
        return mIntent;
    }
}
