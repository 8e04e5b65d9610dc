package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the dashboard is told about one experiment of a preview: its id, its label and how each
 * of its conditions turns out for this device.
 */
class MappingJson extends JSONObject {
    private static final String KEY_ID = "id";
    private static final String KEY_LABEL = "label";
    private static final String KEY_CONDITIONS = "conditions";

    MappingJson(Long id, Mapping mapping, RequestContext context) throws JSONException {
        put(KEY_ID, id);
        put(KEY_LABEL, mapping.getLabel());
        if (mapping.getConditions() != null) {
            put(KEY_CONDITIONS, ConditionRule.toJsonArrayFor(mapping.getConditions(), context));
        }
    }
}
