package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the variable states written by {@link RawState#toJson()}, as the kind they were.
 */
final class RawStateParser {

    private RawStateParser() {
    }

    static RawState parse(JSONObject json, EvalContext context) throws JSONException {
        String kind = json.optString(RawState.KEY_KIND, RawState.KIND_VALUE);
        String name = json.getString(RawState.KEY_NAME);
        boolean useDefault = json.optBoolean(RawState.KEY_DEFAULT, false);
        if (CodeBlockState.KIND_CODE_BLOCK.equals(kind)) {
            return new CodeBlockState(name, json.optString(CodeBlockState.KEY_METHOD, null), useDefault);
        }
        String type = json.optString(RawState.KEY_TYPE, null);
        if (DefaultState.KIND_DEFAULT.equals(kind)) {
            return new DefaultState(name, type);
        }
        Object value = asType(JsonUtils.toJava(json.opt(RawState.KEY_VALUE)), type);
        if (TypedState.KIND_TYPED.equals(kind)) {
            return new TypedState(name, type, json.optString(TypedState.KEY_NESTED_TYPE, null), useDefault, value);
        }
        return new RawState(name, type, useDefault, value);
    }

    /**
     * JSON numbers come back as whatever boxed type fits them; a variable's value must be the type the app
     * declared it with.
     */
    private static Object asType(Object value, String type) {
        if (value instanceof Number) {
            if (ApptimizeVar.TYPE_INTEGER.equals(type)) {
                return Integer.valueOf(((Number) value).intValue());
            }
            if (ApptimizeVar.TYPE_DOUBLE.equals(type)) {
                return Double.valueOf(((Number) value).doubleValue());
            }
        }
        return value;
    }
}
