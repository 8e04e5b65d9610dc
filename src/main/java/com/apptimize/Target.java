package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One thing an experiment or a variant sets: a variable's state ({@link RawState}) or a screen
 * configuration ({@link SinkTarget}).
 */
public interface Target {
    JSONObject toJson() throws JSONException;
}
