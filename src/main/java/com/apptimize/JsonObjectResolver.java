package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads back a stored JSON object. */
final class JsonObjectResolver implements Resolver<JSONObject> {

    @Override
    public JSONObject resolve(final String value) throws JSONException {
        return new JSONObject(value);
    }
}
