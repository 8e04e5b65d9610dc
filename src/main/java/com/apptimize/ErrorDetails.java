/*
 * Builds a map of details for a JSON error, filled once in the constructor with a description of
 * the stored entry and the exception message.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorDetails extends HashMap<String, Object> {
    final LazyHolder valueInfo;
    final JSONException exception;
    final Storage storage;
    private static final String[] errorKeys = {"", ""};

    ErrorDetails(Storage storage, LazyHolder valueInfo, JSONException exception) {
        this.storage = storage;
        this.valueInfo = valueInfo;
        this.exception = exception;

        put(errorKeys[1], LazyHolder.getStoredEntry(valueInfo).describe());
        // getMessage can return null, and HashMap accepts null as a value.
        put(errorKeys[0], exception.getMessage());
    }
}
