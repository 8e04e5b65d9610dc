package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** Reads back a stored JSON array. */
final class JsonArrayResolver implements Resolver<JSONArray> {

    @Override
    public JSONArray resolve(final String value) throws JSONException {
        return new JSONArray(value);
    }
}
