package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Handles the answer to one configuration request of a {@link SdkSession}. {@code answered}
 * is set when the server answered, so the session does not try the next key.
 */
final class ConfigResponseHandler implements ResponseHandler<JSONObject> {
    final SdkSession session;
    final AtomicBoolean answered;
    final String apiKeyHash;

    ConfigResponseHandler(SdkSession session, AtomicBoolean answered, String apiKeyHash) {
        this.session = session;
        this.answered = answered;
        this.apiKeyHash = apiKeyHash;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        answered.set(true);
        if (result != null) {
            session.handleResponse(result, connection, apiKeyHash);
        }
        session.markReady();
    }

    @Override
    public void onNotModified() {
        answered.set(true);
        session.markReady();
    }

    @Override
    public void onFailure() {
        answered.set(false);
    }

    @Override
    public void onSkipped() {
        answered.set(false);
    }
}
