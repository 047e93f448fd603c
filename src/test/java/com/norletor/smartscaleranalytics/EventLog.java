package com.norletor.smartscaleranalytics;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** Reads back the events that reached EventManager, from its log under the tag "EventManager". */
public final class EventLog {

    /** The properties of the last event of that name, or null when none was sent. */
    public static JSONObject last(String name) throws JSONException {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventManager")) {
            if (item.msg.contains("event: " + name + " {")) {
                found = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
            }
        }
        return found;
    }
}
