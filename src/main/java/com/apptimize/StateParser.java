/*
 * Rebuilds a StoredConfig from its JSON form. Each of the four key arrays becomes a new list, and
 * the hash is kept only when present and not JSON null. Each interval falls back to the default's
 * value when it is absent or not a number.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a {@link StoredConfig} back from the JSON of {@link StoredConfig#toJson()}. Missing
 * parts take their default values.
 */
final class StateParser {

    private StateParser() {
    }

    static StoredConfig parse(JSONObject json) {
        StoredConfig defaults = StoredConfig.DEFAULT;
        // isNull is true for a missing key and for an explicit JSON null, so either case gives a
        // null hash.
        String hash = json.isNull(StoredConfig.KEY_API_KEY_HASH) ? null : json.optString(StoredConfig.KEY_API_KEY_HASH);
        return new StoredConfig(
                readList(json.optJSONArray(StoredConfig.KEY_CACHED_API_KEYS)),
                readList(json.optJSONArray(StoredConfig.KEY_API_KEYS)),
                readList(json.optJSONArray(StoredConfig.KEY_INITIAL_API_KEYS)),
                readList(json.optJSONArray(StoredConfig.KEY_SESSION_API_KEYS)),
                hash,
                json.optLong(StoredConfig.KEY_ACTIVE_INTERVAL, defaults.getActiveInterval()),
                json.optLong(StoredConfig.KEY_INACTIVE_INTERVAL, defaults.getInactiveInterval()));
    }

    private static List<String> readList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        // A missing array gives an empty list, never null, because the StoredConfig constructor
        // copies every list it is given.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i, null);
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }
}
