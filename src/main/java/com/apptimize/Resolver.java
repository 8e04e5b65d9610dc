package com.apptimize;

/**
 * Interface to resolve a typed value for a key.
 * @param <T> the type of the value
 */
public interface Resolver<T> {
    T resolve(String key) throws org.json.JSONException;
}
