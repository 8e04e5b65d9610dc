/*
 * Converts between org.json values and plain maps and lists, and compares values by content.
 * toJsonObject, toJsonArray and toJsonValue call each other, so nested maps and lists become
 * nested JSON. valuesEqual first normalises both sides with JsonUtils.toJava, then recurses
 * through maps and lists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON values into plain maps and lists (and back), so they can cross the bridge between processes, and
 * compares values by content.
 */
public final class ValueComparer {

    private ValueComparer() {
    }

    public static Map<Object, Object> toMap(JSONObject json) {
        return new HashMap<Object, Object>(JsonUtils.toMap(json));
    }

    public static List<Object> toList(JSONArray json) {
        return JsonUtils.toList(json);
    }

    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys become strings through String.valueOf, so a null key turns into "null", and two
            // keys with the same string form leave a single entry.
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    public static JSONArray toJsonArray(List<?> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(toJsonValue(value));
        }
        return json;
    }

    /**
     * Compares two values by content: JSON objects and maps, JSON arrays and lists, and numbers of different
     * boxed types compare as equal when they hold the same data.
     */
    public static boolean valuesEqual(Object first, Object second) throws JSONException {
        Object a = JsonUtils.toJava(first);
        Object b = JsonUtils.toJava(second);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of any boxed type compare by their double value, so Integer 1 equals Double
            // 1.0.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            if (mapA.size() != mapB.size()) {
                return false;
            }
            for (Map.Entry<?, ?> entry : mapA.entrySet()) {
                // Keys are looked up with mapB's own equality, so only the values are compared by
                // content. The sizes already match, so finding every key of mapA also covers mapB.
                if (!mapB.containsKey(entry.getKey()) || !valuesEqual(entry.getValue(), mapB.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> listA = (List<?>) a;
            List<?> listB = (List<?>) b;
            if (listA.size() != listB.size()) {
                return false;
            }
            for (int i = 0; i < listA.size(); i++) {
                if (!valuesEqual(listA.get(i), listB.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Wrapping both values in arrays lets deepEquals compare nested arrays by content, so two
        // int[] {1, 2} are equal, and other objects with equals.
        return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            // JSONObject.NULL keeps the entry, whereas a plain null given to JSONObject.put would
            // remove the key.
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return toJsonArray((List<?>) value);
        }
        return JSONObject.wrap(value);
    }
}
