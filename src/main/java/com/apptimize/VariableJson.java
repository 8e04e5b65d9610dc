/*
 * Fills the JSON description of one dynamic variable in the constructor: its name, type, nested
 * type and default value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the dashboard is told about one dynamic variable declared in the app.
 */
class VariableJson extends JSONObject {
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NESTED_TYPE = "nestedType";
    private static final String KEY_DEFAULT_VALUE = "defaultValue";

    VariableJson(ApptimizeVar<?> var, String type, Object defaultValue) throws JSONException {
        put(KEY_NAME, ApptimizeVarAccessor.getName(var));
        put(KEY_TYPE, type);
        // When the nested type is null, or JSONObject.wrap can't convert the default value, put
        // leaves that key out.
        put(KEY_NESTED_TYPE, ApptimizeVarAccessor.getNestedType(var));
        put(KEY_DEFAULT_VALUE, JSONObject.wrap(defaultValue));
    }
}
