package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to an address; the answer is read as text.
 */
class PostRequest extends ApiRequest<String> {

    PostRequest(ApiClient client, String url, String jsonData) {
        super(client, jsonData);
        this.name = url;
        this.url = url;
    }

    @Override
    public String parseStream(InputStream stream) throws IOException {
        return new String(Crypto.readAll(stream), StandardCharsets.UTF_8);
    }
}
