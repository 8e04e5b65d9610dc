package com.apptimize;

import org.json.JSONObject;

public class JsonSerializerAdapter<E extends JsonBackedObject> implements JsonConverter<JSONObject, E> {

    private JsonConverter<JSONObject, E> delegate;

    public static <E extends JsonBackedObject> JsonSerializerAdapter wrap(JsonConverter<JSONObject,E> delegate) {
        return new JsonSerializerAdapter<E>(delegate);
    }
    
    private JsonSerializerAdapter(JsonConverter<JSONObject,E> delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public JSONObject serialize(E o) {
        JSONObject result = delegate.serialize(o);
        o.loadFromJson(result);
        return result;
    }

    @Override
    public E deserialize(JSONObject o) {
        E result = delegate.deserialize(o);
        result.setDelegate(JsonObjectWrapper.wrap(o));
        return result;
    }

    @Override
    public Class<JSONObject> serializedType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> valueType() {
        return delegate.valueType();
    }
}
