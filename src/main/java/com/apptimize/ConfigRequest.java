package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to a named server method; the answer is read as text.
 */
class ConfigRequest extends ApiRequest<String> {

    ConfigRequest(ApiClient client, String method, String jsonData) {
        super(client, jsonData);
        this.name = method;
        this.url = client.serverConfig.getMethodUrl(method);
    }

    @Override
    public String parseStream(InputStream stream) throws IOException {
        return new String(Crypto.readAll(stream), StandardCharsets.UTF_8);
    }
}
