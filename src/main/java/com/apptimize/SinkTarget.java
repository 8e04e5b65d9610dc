/*
 * Target that wraps a screen configuration and stores it in JSON under the key screen, so the
 * output of toJson reads back through fromJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Target} that brings visual changes: it holds a screen configuration.
 */
class SinkTarget implements Target {
    static final String KEY_SCREEN = "screen";

    private final ScreenConfig sink;

    SinkTarget(ScreenConfig sink) {
        this.sink = sink;
    }

    ScreenConfig getSink() {
        return sink;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_SCREEN, sink.toJson());
        return json;
    }

    /**
     * The screen object is required; without it getJSONObject throws JSONException.
     */
    static SinkTarget fromJson(JSONObject json) throws JSONException {
        return new SinkTarget(ScreenConfig.fromJson(json.getJSONObject(KEY_SCREEN)));
    }
}
