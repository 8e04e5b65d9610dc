/*
 * Wraps a JSONObject converter so that converted objects stay linked to their JSON. fromJson lets
 * the delegate build the object, then gives it a JsonObjectWrapper around the source JSON as its
 * delegate. toJson lets the delegate build the JSON, then calls loadFromJson on the object with
 * that result. The JSON class is fixed to JSONObject, and the value class comes from the delegate.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializerAdapter<E extends JsonBackedObject> implements JsonConverter<JSONObject, E> {

    private JsonConverter<JSONObject, E> delegate;

    /**
     * The constructor is private, so this factory is the only way to create an adapter.
     */
    public static <E extends JsonBackedObject> JsonSerializerAdapter wrap(JsonConverter<JSONObject,E> delegate) {
        return new JsonSerializerAdapter<E>(delegate);
    }
    
    private JsonSerializerAdapter(JsonConverter<JSONObject,E> delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public JSONObject toJson(E o) throws JSONException {
        JSONObject result = delegate.toJson(o);
        o.loadFromJson(result);
        return result;
    }

    @Override
    public E fromJson(JSONObject o) throws JSONException, ApptimizeException {
        E result = delegate.fromJson(o);
        // The wrapper is attached after the delegate returns, so the delegate itself sees the
        // object without it.
        result.setDelegate(JsonObjectWrapper.wrap(o));
        return result;
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getValueClass() {
        return delegate.getValueClass();
    }
}
