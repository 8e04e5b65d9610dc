package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Fetches the configuration of an app key. The tag of the copy held already goes with it, so
 * the server can answer "not modified".
 */
class JsonRequest extends ApiRequest<JSONObject> {

    JsonRequest(ApiClient client, String appKey, String tag) {
        super(client, null);
        this.name = "config";
        this.url = client.serverConfig.getConfigUrl(appKey);
        this.tag = tag;
    }

    @Override
    public JSONObject parseStream(InputStream stream) throws IOException {
        return ApiClient.accessParseJson(client, stream);
    }
}
