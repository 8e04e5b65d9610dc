package com.apptimize;

import org.json.JSONException;

/**
 * A value that {@link Storage} saves under a key and restores at start.
 */
abstract class ValueSource<T> {
    private volatile boolean cleared;

    /** The key the value is stored under. */
    public abstract String getCacheKey();

    /** The current value to save; null removes the stored one. */
    public abstract T fetchCurrent() throws JSONException;

    /** Called with the restored value, or null when nothing was stored. */
    public abstract void setResult(T result);

    public boolean isCleared() {
        return cleared;
    }

    /** The key and kind of value, for error reports. */
    public String describe() {
        return getClass().getName() + "[" + getCacheKey() + "]";
    }
}
