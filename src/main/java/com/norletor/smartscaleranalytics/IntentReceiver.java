/*
 * Forwards every broadcast with a non-empty action to SmartScalerAnalyticsService by wrapping the
 * original intent in the "intent" extra and starting the service; a null or empty action is only
 * logged.
 */
package com.norletor.smartscaleranalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class IntentReceiver extends BroadcastReceiver {
    private static final String TAG = "smartanalytics.IntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive," + intent.getAction());
        if (!TextUtils.isEmpty(intent.getAction())) {
            Intent sendIntent = new Intent(context, SmartScalerAnalyticsService.class);
            sendIntent.putExtra("intent", intent);
            context.startService(sendIntent);
        }
    }
}
