package com.apptimize;

import org.json.JSONException;

/**
 * Converts values of type {@code T} to and from their JSON form {@code J}.
 */
public interface JsonConverter<J, T> {

    J toJson(T value) throws JSONException;

    T fromJson(J json) throws JSONException, ApptimizeException;

    Class<J> getJsonClass();

    Class<? extends T> getValueClass();
}
