package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Asks the server whether the token of a {@link TokenCheckTask} is valid: the check passed
 * if the server answered the request with success.
 */
final class CheckCallback implements Runnable {
    final TokenCheckTask task;
    final String method;

    CheckCallback(TokenCheckTask task, String method) {
        this.task = task;
        this.method = method;
    }

    @Override
    public void run() {
        HttpURLConnection connection = task.apiClient.requestConnection(method, JSONObject.quote(task.token));
        task.checkPassed.set(connection != null);
    }
}
