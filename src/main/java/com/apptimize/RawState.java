package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one dynamic variable (or code block) in the current snapshot: its full key, its type, and either a
 * value or the word to use the default value written in the app's code.
 */
public class RawState implements Target {

    static final String KEY_KIND = "kind";
    static final String KEY_NAME = "name";
    static final String KEY_TYPE = "type";
    static final String KEY_DEFAULT = "useDefault";
    static final String KEY_VALUE = "value";

    static final String KIND_VALUE = "value";

    private final String name;
    private final String type;
    private final boolean useDefault;
    private final Object value;

    public RawState(String name, String type, boolean useDefault, Object value) {
        this.name = name;
        this.type = type;
        this.useDefault = useDefault;
        this.value = value;
    }

    /**
     * @return the full key of the variable, as made by {@link VarKeyFormatter}
     */
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * @return true when the app's own default value is to be used instead of {@link #getValue()}
     */
    public boolean isDefault() {
        return useDefault;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the tag {@link RawStateParser} reads back to make the right kind
     */
    String getKind() {
        return KIND_VALUE;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_KIND, getKind());
        json.put(KEY_NAME, name);
        json.put(KEY_TYPE, type);
        json.put(KEY_DEFAULT, useDefault);
        if (value != null) {
            json.put(KEY_VALUE, JSONObject.wrap(value));
        }
        return json;
    }

    @Override
    public String toString() {
        return name + "=" + (useDefault ? "(default)" : String.valueOf(value));
    }
}
