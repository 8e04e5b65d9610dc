package com.apptimize;

import org.json.JSONObject;

/**
 * Sees each configuration the server sends before the SDK applies it, and may take it over.
 */
public interface ResponseListener {
    void onResponse(JSONObject response);

    /** True if the last response was handled here, so the SDK does not apply it. */
    boolean isHandled();
}
