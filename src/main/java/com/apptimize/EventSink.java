/*
 * Receives events as JSON objects, plus stop and start notifications.
 */
package com.apptimize;

import org.json.JSONObject;

public interface EventSink {
    void onEvent(JSONObject event);

    void onStop();
    void onStart();
}
