package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session values of the running SDK ({@link Apptimize#getSession()}): what the app puts here
 * becomes the session-scope attributes that targeting reads once the experiments are next processed.
 */
final class SessionValues implements Session {
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public Map<String, Object> getAll() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean isSet(String key) {
        return values.get(key) != null;
    }

    @Override
    public boolean hasValue(String key) {
        return values.containsKey(key);
    }
}
