package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visual change of a screen configuration: the path of the element it applies to, the
 * property it sets and the value, with the experiment run it reports when shown.
 */
public class ElementState {
    public static boolean flag;

    static final String PATH = "path";
    static final String PROPERTY = "property";
    static final String VALUE = "value";
    static final String RUN = "run";
    static final String EVENT = "event";
    static final String ELEMENTS = "elements";

    private final List<Component> path;
    private final String property;
    private final Object value;
    private final String runKey;
    private final String event;

    public ElementState(JSONObject json) {
        List<Component> parsed;
        try {
            parsed = Component.fromJsonArray(json.optJSONArray(PATH));
        } catch (JSONException e) {
            parsed = Collections.emptyList();
        }
        this.path = Collections.unmodifiableList(parsed);
        this.property = json.has(PROPERTY) ? json.optString(PROPERTY) : null;
        this.value = json.opt(VALUE);
        this.runKey = json.has(RUN) ? json.optString(RUN) : null;
        this.event = json.has(EVENT) ? json.optString(EVENT) : null;
    }

    /** Reads one element, as the subclass its JSON describes. */
    public static ElementState fromJson(JSONObject json) {
        if (BooleanFlagRecord.isPresent(json)) {
            return new BooleanFlagRecord(json);
        }
        if (ValueElement.isPresent(json)) {
            return new ValueElement(json);
        }
        return new ElementState(json);
    }

    public List<Component> getPath() {
        return path;
    }

    public String getFlagName() {
        return property;
    }

    public Object getFlagValue() {
        return value;
    }

    public String getRunKey() {
        return runKey;
    }

    public String getEvent() {
        return event;
    }

    /** The element as it is applied; elements don't change once read, so this is the element itself. */
    public ElementState getSnapshot() {
        return this;
    }

    public void writeJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(PATH, Component.toJsonArray(path));
        if (property != null) {
            jsonObject.put(PROPERTY, property);
        }
        if (value != null) {
            jsonObject.put(VALUE, value);
        }
        if (runKey != null) {
            jsonObject.put(RUN, runKey);
        }
        if (event != null) {
            jsonObject.put(EVENT, event);
        }
    }

    /** Adds this element to the element array of {@code root}, creating the array if needed. */
    public void appendToArray(JSONObject root) throws JSONException {
        JSONArray elements = root.optJSONArray(ELEMENTS);
        if (elements == null) {
            elements = new JSONArray();
            root.put(ELEMENTS, elements);
        }
        JSONObject json = new JSONObject();
        writeJson(json);
        elements.put(json);
    }

    @Override
    public String toString() {
        return path + "." + property + "=" + value;
    }
}
