package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the full key of a dynamic variable or code block from its type, nested type and name,
 * and turns such a key back into readable text for the logs.
 */
final class VarKeyFormatter {

    private VarKeyFormatter() {
    }

    /** The full key: a JSON array of the type, the nested type (or null) and the name. */
    static String format(String type, String nestedType, String name) {
        JSONArray key = new JSONArray();
        key.put(type);
        key.put(nestedType == null ? JSONObject.NULL : nestedType);
        key.put(name);
        return key.toString();
    }

    /** The key as "name (type)" or "name (type nestedType)"; any other text as it is. */
    static String format(String key) {
        JSONArray parts = parse(key);
        if (parts == null) {
            return key;
        }
        String type = parts.optString(0);
        if (!parts.isNull(1)) {
            type = type + " " + parts.optString(1);
        }
        return parts.optString(2) + " (" + type + ")";
    }

    /** The name part of a full key, or null when the text is not a full key. */
    static String getName(String key) {
        JSONArray parts = parse(key);
        return parts == null ? null : parts.optString(2);
    }

    private static JSONArray parse(String key) {
        if (key == null || !key.startsWith("[")) {
            return null;
        }
        try {
            JSONArray parts = new JSONArray(key);
            return parts.length() == 3 ? parts : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
