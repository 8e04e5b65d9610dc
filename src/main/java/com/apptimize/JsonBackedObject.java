package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object read from JSON that keeps the JSON it came from, so that writing it back keeps
 * the fields it does not know (see {@link JsonSerializerAdapter}).
 */
public abstract class JsonBackedObject {
    private JsonObjectWrapper delegate;

    public void setDelegate(JsonObjectWrapper delegate) {
        this.delegate = delegate;
    }

    /** Adds the kept fields that {@code json}, this object's new JSON, lacks. */
    public void loadFromJson(JSONObject json) throws JSONException {
        if (delegate != null) {
            delegate.copyMissingTo(json);
        }
    }
}
