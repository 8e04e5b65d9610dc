package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request made by {@link ApiClient}: where it goes, an optional body (sent with POST),
 * an optional tag of the copy held already, and how to read the answer.
 */
abstract class ApiRequest<T> {
    final ApiClient client;
    /** A short name for log messages. */
    String name;
    String url;
    /** Tag of the copy the client already has, sent so the server can answer "not modified". */
    String tag;
    /** The body to send, or null for none. */
    final InputStream body;

    ApiRequest(ApiClient client, String body) {
        this.client = client;
        this.body = body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the answer of a successful request. */
    public abstract T parseStream(InputStream stream) throws IOException;
}
