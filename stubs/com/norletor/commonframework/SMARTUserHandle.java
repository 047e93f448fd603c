// Stand-in for the maker's framework class com.norletor.commonframework.SMARTUserHandle, which no
// registry serves.
package com.norletor.commonframework;

import android.os.UserHandle;

public class SMARTUserHandle {
    public static final int OWNER = 0;

    /** The user id of the calling process. */
    public static int getUserHandle() {
        return UserHandle.myUserId();
    }
}
