// Stand-in for the maker's framework class com.norletor.commonframework.metrics.EventManager, the
// client of the device's analytics service, which is not rebuilt here: each event it would send is
// written to the log under the tag "EventManager".
package com.norletor.commonframework.metrics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that, while enabled, logs each event under "EventManager" as "event: "
 * (or "test event: " after setTesting), its name and JSON; super properties only fill an in-memory
 * map.
 */
public class EventManager {
    private static final String TAG = "EventManager";
    private static EventManager sInstance;

    private final Map<String, String> mAppProperties = new HashMap<>();
    private boolean mEnabled = true;
    private boolean mTesting = false;

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTesting() {
        mTesting = true;
    }

    public void flush() {
        Log.i(TAG, "flush: nothing queued");
    }

    public void trackEvent(Context context, Bundle params) {
        if (mEnabled) {
            Log.i(TAG, (mTesting ? "test event: " : "event: ") + params.getString("event_name")
                    + " " + params.getString("json_to_string"));
        }
    }

    public void registerSuperProperty(Context context, Bundle params) {
        try {
            JSONObject object = new JSONObject(params.getString("json_to_string"));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mAppProperties.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to register super property", e);
        }
    }

    public void unregisterSuperProperty(Context context, String key) {
        mAppProperties.remove(key);
    }

    public Map<String, String> getAppProperties() {
        return mAppProperties;
    }
}
