package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Receives the outcome of one request made through {@link ApiClient}.
 * Exactly one of the methods is called per request.
 */
public interface ResponseHandler<T> {
    /** The server answered 200; {@code result} is the parsed body. */
    void onSuccess(T result, HttpURLConnection connection);

    /** The server answered 304: the cached copy is still current. */
    void onNotModified();

    /** The request failed (bad status, bad URL or an I/O error). */
    void onFailure();

    /** The request was not sent because the client is offline. */
    void onSkipped();
}
