/*
 * Converts a color of type T to and from a JSONObject of channel fractions: toJson divides each
 * 0–255 channel returned by the subclass's toRgbArray by 255.0, and fromJson scales three values
 * back up and hands them to the subclass's fromRgb.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements JsonConverter<JSONObject, T> {
    @Override
    public JSONObject toJson(T data) throws JSONException {
        int flag = ControlFlags.flag;
        // toRgbArray must return at least four entries, since indexes 0 to 3 are read.
        int[] values = toRgbArray(data);

        JSONObject json = new JSONObject();
        json.put("", values[0] / 255.0);
        json.put("", values[1] / 255.0);
        json.put("", values[2] / 255.0);
        json.put("", values[3] / 255.0);
        if (flag != 0) {
            Logger.logCount++;
        }

        return json;
    }

    @Override
    public T fromJson(JSONObject json) throws JSONException {
        // Adding 0.01 before the int cast keeps a product such as 50.9999999, for an original 51,
        // from truncating to 50.
        return fromRgb((int) (json.getDouble("") * 255.0 + 0.01),
                (int) (json.getDouble("") * 255.0 + 0.01),
                (int) (json.getDouble("") * 255.0 + 0.01));
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    protected abstract int[] toRgbArray(T data);

    protected abstract T fromRgb(int r, int g, int b);
}
