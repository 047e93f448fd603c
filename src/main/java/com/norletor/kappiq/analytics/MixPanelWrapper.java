/*
 * Static front end that turns app-level tracking calls into Bundles for the shared EventManager.
 * initializeCommonData must run first, because every track, super-property, enable and flush call
 * dereferences the eventManager it sets. Each track overload resolves the event name, either a
 * literal or a string resource id, and builds a JSONObject of properties. It passes that object
 * through generateEventData, which logs it, adds the non-empty app properties and a UTC Event Time
 * timestamp, and packs name and JSON text into a Bundle. Timed events pair a start call, which
 * stores a start time in timeEvents, with a stop call that adds a Duration property and tracks the
 * event.
 */
package com.norletor.kappiq.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.norletor.commonframework.metrics.EventManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixPanelWrapper {

    private static final String TAG = "MixpanelWrapper";

    /**
     * Selects the Duration reported when a stop arrives without a matching start: -1 on userdebug
     * builds, 0 on all others.
     */
    private static final boolean DEBUG = "userdebug".equals(Build.TYPE);
    private static EventManager eventManager;

    /**
     * Start times in elapsedRealtime milliseconds, keyed by resolved event name; holds at most one
     * pending start per name, removed when its stop is reported.
     */
    private static Map<String, Long> timeEvents = new ArrayMap<>();

    public static void initializeCommonData(Context applicationContext) {
        // Only the application context is handed to EventManager.getInstance, not the activity or
        // service context the caller passed in.
        applicationContext = applicationContext.getApplicationContext();
        eventManager = EventManager.getInstance(applicationContext);
    }

    public static void setEnabled(boolean enabled) {
        eventManager.setEnabled(enabled);
    }

    public static void setTesting() {
        eventManager.setTesting();
    }

    public static void flush(Context context) {
        eventManager.flush();
    }

    /**
     * Sends a Mixpanel event for tracking without properties.
     *
     * @param context  the application context.
     * @param eventKey describes the event name for mixpanel tracking.
     */

    public static void track(Context context, String eventKey) {
        // A null context is logged and the event dropped before any data is built; every other
        // track and trackTimeEvent overload does the same.
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        JSONObject properties = new JSONObject();
        eventManager.trackEvent(context, generateEventData(eventKey, properties));
    }

    public static void track(Context context, int eventId) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        String eventKey = context.getString(eventId);
        JSONObject properties = new JSONObject();
        eventManager.trackEvent(context, generateEventData(eventKey, properties));
    }

    /**
     * Sends a Mixpanel event for tracking with the provided event properties.
     *
     * @param context           the application context.
     * @param eventId           string identifier for the event.
     * @param pairsEventKeyData key pairs of event params and values
     */
    @SafeVarargs
    public static void track(Context context, int eventId,
            Pair<Integer/*eventKeyId*/, Object>... pairsEventKeyData) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        // parse input arguments to json format
        JSONObject properties = new JSONObject();
        // Each key is a string resource id resolved through the context; a failing put is logged
        // and skipped, so the remaining pairs are still added.
        for (Pair<Integer, Object> pair : pairsEventKeyData) {
            try {
                properties.put(context.getString(pair.first), pair.second);
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        // call normal track method
        track(context, eventId, properties);
    }

    public static void track(Context context, int eventId, JSONObject properties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        String eventKey = context.getString(eventId);
        // The caller's JSONObject is not copied: generateEventData adds the app properties and
        // timestamp into it, so a reused object carries them into its next use.
        eventManager.trackEvent(context, generateEventData(eventKey, properties));
    }

    public static void track(Context context, String eventKey, JSONObject properties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        eventManager.trackEvent(context, generateEventData(eventKey, properties));
    }

    /**
     * Sends a Mixpanel event for tracking with the provided event properties.
     *
     * @param context  the application context.
     * @param eventKey describes the event name for mixpanel tracking.
     * @param properties describes the event properties for mixpanel tracking.
     */
    public static void track(Context context, String eventKey, Map<String,String> properties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        JSONObject props = new JSONObject();
        // Entries go into a fresh JSONObject, leaving the caller's map unchanged; each entry has
        // its own try, so one failing put does not stop the rest.
        for (Map.Entry<String, String> pair : properties.entrySet()) {
            try {
                props.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        eventManager.trackEvent(context, generateEventData(eventKey, props));
    }

    public static void registerSuperProperty(Context context, JSONObject object) {
        // Super properties bypass generateEventData: only the JSON text is wrapped, with no event
        // name, app properties or timestamp.
        eventManager.registerSuperProperty(context, generateSuperPropertyData(object));
    }

    public static void unregisterSuperProperty(Context context, String param) {
        eventManager.unregisterSuperProperty(context, param);
    }


    /**
     * Sends a Mixpanel event for tracking timed event with the provided event properties.
     *
     * @param context    the application context.
     * @param eventKey   string identifier for the event.
     * @param properties Map with event properties
     * @param isTimerStarted      boolean is event started
     */
    public static void trackTimeEvent(Context context, String eventKey,
            Map<String, String> properties,
            boolean isTimerStarted) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        // true records the start time and sends nothing; false sends the event with its Duration.
        // A second start before a stop replaces the first start time.
        if (isTimerStarted) {
            saveTimeEvent(eventKey);
        } else {
            JSONObject props = new JSONObject();
            // Duration is put before the caller's properties, so a caller entry named Duration
            // replaces it; because the try wraps the whole loop, a failing put drops the entries
            // after it.
            putDuration(eventKey, props);
            try {
                for (Map.Entry<String, String> pair : properties.entrySet()) {
                    props.put(pair.getKey(), pair.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
            track(context, eventKey, props);
        }
    }

    public static void trackTimeEvent(Context context, int eventId,
            boolean isTimerStarted) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        // The timer is keyed by the resolved string, so a start by resource id and a stop by the
        // same literal string still match.
        String eventKey = context.getString(eventId);
        if (isTimerStarted) {
            saveTimeEvent(eventKey);
        } else {
            JSONObject props = new JSONObject();
            putDuration(eventKey, props);
            track(context, eventKey, props);
        }
    }

    public static void trackTimeEvent(Context context, String eventKey, boolean isTimerStarted) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        if (isTimerStarted) {
            saveTimeEvent(eventKey);
        } else {
            JSONObject props = new JSONObject();
            putDuration(eventKey, props);
            track(context, eventKey, props);
        }
    }

    private static void saveTimeEvent(String key) {
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes
        // between start and stop do not skew the duration.
        timeEvents.put(key, SystemClock.elapsedRealtime());
    }

    private static long getEventDuration(String key) {
        long duration = DEBUG ? -1 : 0;
        if (timeEvents.containsKey(key)) {
            // remove consumes the start, so a repeated stop falls back to the default. Example:
            // start at 10,000 ms and stop at 72,500 ms give 62,500 ms, truncated to 62 seconds.
            long elapsedDuration = SystemClock.elapsedRealtime() - timeEvents.remove(key);
            duration = TimeUnit.MILLISECONDS.toSeconds(elapsedDuration);
        }
        return duration;
    }

    private static void putDuration(String key, JSONObject props) {
        try {
            props.put("Duration", getEventDuration(key));
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property: ", e);
        }
    }

    private static void putAppProperties(JSONObject properties) {

        Log.d(TAG, "putAppProperties");

        // A null map is logged and leaves the properties untouched; the event is still sent with
        // the caller's properties and the timestamp.
        Map<String, String> applicationProperties = eventManager.getAppProperties();

        if (applicationProperties == null) {
            Log.e(TAG, "Failed to put app properties -> applicationProperties is null");
            return;
        }


        for (Map.Entry<String, String> appProperty : applicationProperties.entrySet()) {
            String key = appProperty.getKey();

            try {
                // Blank application properties are skipped
                if (!appProperty.getValue().isEmpty()) {
                    // Put after the caller's entries, so an app property with the same key
                    // overwrites the caller's value.
                    properties.put(appProperty.getKey(), appProperty.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }

    }

    private static boolean appendCurrentTimestamp(JSONObject properties) {
        try {

            // Milliseconds since the Unix epoch, independent of time zone; it overwrites any
            // caller value under the same key.
            properties.put("UTC Event Time", System.currentTimeMillis());

            return true;

        } catch (JSONException e) {
            Log.e(TAG, "Failed append property timestamp: ", e);
            return false;
        }
    }

    private static Bundle generateEventData(String eventKey, JSONObject properties) {

        // Logging comes first, so the log line shows only the caller's properties, not the app
        // properties and timestamp added next.
        MixPanelUtils.logTrackedEvent(eventKey, properties);

        putAppProperties(properties);
        appendCurrentTimestamp(properties);

        Bundle params = new Bundle();
        params.putString("event_name", eventKey);
        // The properties travel as JSON text under json_to_string next to event_name;
        // generateSuperPropertyData uses the same key for its JSON.
        params.putString("json_to_string", properties.toString());
        return params;
    }

    private static Bundle generateSuperPropertyData(JSONObject object) {
        Log.i(TAG, "Register super property: " + object);
        final Bundle params = new Bundle();
        params.putString("json_to_string", object.toString());
        return params;
    }
}
