/*
 * Contract for a view that handles Android Messages and is given two Messengers and its host
 * Activity.
 */
package com.norletor.smartscaleranalytics.interfaces;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;

public interface IView {

    void handleMessage(Message msg);

    void setMessengers(Messenger activityMessenger, Messenger prAddMessenger);

    void setAppActivity(Activity appActivity);
}
