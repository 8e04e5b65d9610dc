package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a variable whose value is a container (list or dictionary) of a nested type.
 */
public class TypedState extends RawState {

    static final String KEY_NESTED_TYPE = "nestedType";
    static final String KIND_TYPED = "typed";

    private final String nestedType;

    public TypedState(String name, String type, String nestedType, boolean useDefault, Object value) {
        super(name, type, useDefault, value);
        this.nestedType = nestedType;
    }

    /**
     * @return the type of the values inside the container
     */
    public String getNestedType() {
        return nestedType;
    }

    @Override
    String getKind() {
        return KIND_TYPED;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(KEY_NESTED_TYPE, nestedType);
        return json;
    }
}
