package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

interface UploadCallback {
    void setEndpoint(String endpoint);

    boolean isEnabled();

    void reset();

    void start();

    void flush();

    void dispatchRequest(EventBuilder<?, ?> request, FlushMode response);

    void writeEvents(List<JSONObject> events, HttpURLConnection connection);
}
