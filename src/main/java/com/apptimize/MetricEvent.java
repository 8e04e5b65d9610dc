package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metric event: when it happened and its value. Subclasses name their kind and add their own
 * fields to the JSON.
 */
public abstract class MetricEvent {
    static final String TYPE_KEY = "type";
    static final String TIMESTAMP_KEY = "timestamp";
    static final String VALUE_KEY = "value";

    private final long timeStamp;
    private final double metricValue;

    protected MetricEvent(long timeStamp, double metricValue) {
        this.timeStamp = timeStamp;
        this.metricValue = metricValue;
    }

    /** The kind of the event, as written to the JSON. */
    protected abstract String getEventType();

    /** Adds the subclass's own fields. */
    protected abstract void writeJson(JSONObject jsonObject) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, getEventType());
        json.put(TIMESTAMP_KEY, timeStamp);
        json.put(VALUE_KEY, metricValue);
        writeJson(json);
        return json;
    }
}
