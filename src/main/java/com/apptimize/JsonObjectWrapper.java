package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copy of the JSON an object was read from, kept so that fields this version does not know
 * are written back unchanged.
 */
public final class JsonObjectWrapper {
    private final JSONObject original;

    private JsonObjectWrapper(JSONObject original) {
        this.original = original;
    }

    public static JsonObjectWrapper wrap(JSONObject json) {
        try {
            return new JsonObjectWrapper(new JSONObject(json.toString()));
        } catch (JSONException e) {
            // the text of a JSONObject always parses back
            throw new IllegalStateException(e);
        }
    }

    /** Puts each field of the original that {@code target} lacks into {@code target}. */
    void copyMissingTo(JSONObject target) throws JSONException {
        Iterator<String> keys = original.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!target.has(key)) {
                target.put(key, original.get(key));
            }
        }
    }
}
