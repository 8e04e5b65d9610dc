/*
 * Contract for an event recorder: builders are dispatched with a FlushMode, held events flushed,
 * and uploaded JSON batches reported back with their connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

interface EventRecorder {
    void setSessionId(String sessionId);

    boolean isEnabled();

    void reset();

    void start();

    void flush();

    void dispatchEvent(EventBuilder<?, ?> request, FlushMode response);

    void onUploaded(List<JSONObject> events, HttpURLConnection connection);
}
