package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and restores the participation markers (the participation scope) of an attribute store, so that
 * a phase of a test is recorded once, across restarts.
 */
class ParticipationAttributesSource extends ValueSource<JSONObject> {
    private final AttributeManager owner;

    ParticipationAttributesSource(AttributeManager owner) {
        this.owner = owner;
    }

    @Override
    public String getCacheKey() {
        return "participationAttributes";
    }

    @Override
    public JSONObject fetchCurrent() throws JSONException {
        return owner.store.toJson(AttributeScope.PARTICIPATION);
    }

    @Override
    public void setResult(JSONObject result) {
        synchronized (owner) {
            owner.store.restore(AttributeScope.PARTICIPATION, result);
        }
    }
}
