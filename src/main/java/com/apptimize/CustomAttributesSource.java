package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and restores the attributes the app set (the custom scope) of an attribute store.
 */
class CustomAttributesSource extends ValueSource<JSONObject> {
    private final AttributeManager owner;

    CustomAttributesSource(AttributeManager owner) {
        this.owner = owner;
    }

    @Override
    public String getCacheKey() {
        return "customAttributes";
    }

    @Override
    public JSONObject fetchCurrent() throws JSONException {
        return owner.store.toJson(AttributeScope.CUSTOM);
    }

    @Override
    public void setResult(JSONObject result) {
        synchronized (owner) {
            owner.store.restore(AttributeScope.CUSTOM, result);
        }
    }
}
