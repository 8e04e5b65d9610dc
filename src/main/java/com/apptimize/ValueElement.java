package com.apptimize;

import org.json.JSONObject;

/**
 * An element whose value is a typed JSON value (an image, a color...) that a converter
 * registered under {@link #getKey()} turns into the object set on the view.
 */
public class ValueElement extends ElementState {
    static final String TYPE = "type";

    private final String key;

    public ValueElement(JSONObject json) {
        super(json);
        this.key = json.optString(TYPE);
    }

    static boolean isPresent(JSONObject json) {
        return json != null && json.has(TYPE);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return getFlagValue();
    }

    @Override
    public void writeJson(JSONObject jsonObject) throws org.json.JSONException {
        super.writeJson(jsonObject);
        jsonObject.put(TYPE, key);
    }
}
