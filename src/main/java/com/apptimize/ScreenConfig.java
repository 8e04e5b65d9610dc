/*
 * Holds a read-only list of element changes and converts it to and from JSON, one configuration or
 * an array at a time. It also flattens several configurations into one list of changes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visual changes one variant makes to the app's screens: a list of element changes.
 * Its JSON is an object whose element array is written by {@link ElementState#appendToArray}.
 */
public class ScreenConfig {

    private final List<ElementState> elements;

    /**
     * Copies the given list and wraps the copy as unmodifiable, so later changes to the caller's
     * list do not reach this configuration.
     */
    public ScreenConfig(List<ElementState> elements) {
        this.elements = Collections.unmodifiableList(new ArrayList<ElementState>(elements));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The empty array must be in place first, because each element appends itself into the
        // object instead of returning its JSON.
        json.put(ElementState.ELEMENTS, new JSONArray());
        for (ElementState element : elements) {
            element.appendToArray(json);
        }
        return json;
    }

    public static ScreenConfig fromJson(JSONObject json) throws JSONException {
        List<ElementState> elements = new ArrayList<ElementState>();
        // A missing or non-array elements entry gives an empty configuration instead of an error.
        JSONArray array = json.optJSONArray(ElementState.ELEMENTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                elements.add(ElementState.fromJson(array.getJSONObject(i)));
            }
        }
        return new ScreenConfig(elements);
    }

    public static List<ScreenConfig> fromJsonArray(JSONArray array) throws JSONException {
        List<ScreenConfig> configs = new ArrayList<ScreenConfig>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not an object makes getJSONObject throw JSONException, and the
            // whole array fails.
            configs.add(fromJson(array.getJSONObject(i)));
        }
        return configs;
    }

    public static JSONArray toJsonArray(List<ScreenConfig> configs) throws JSONException {
        JSONArray array = new JSONArray();
        for (ScreenConfig config : configs) {
            array.put(config.toJson());
        }
        return array;
    }

    /**
     * @return the element changes of all the given configurations, in order
     */
    public static List<ElementState> collectElements(List<ScreenConfig> configs) {
        // Keeps configuration order, then element order: configurations [a, b] and [c] give [a, b,
        // c], and an empty input gives an empty list.
        List<ElementState> all = new ArrayList<ElementState>();
        for (ScreenConfig config : configs) {
            all.addAll(config.elements);
        }
        return all;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
