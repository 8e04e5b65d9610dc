/*
 * Builds the names request against the client's configured names URL and turns the response stream
 * into a set of names, reporting malformed JSON as an IOException.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts JSON to the names lookup; the answer is a JSON array of names.
 */
class NamesRequest extends ApiRequest<Set<String>> {

    NamesRequest(ApiClient client, String jsonData) {
        super(client, jsonData);
        this.name = "names";
        this.url = client.serverConfig.getNamesUrl();
    }

    @Override
    public Set<String> parseStream(InputStream stream) throws IOException {
        Set<String> names = new HashSet<String>();
        try {
            // The whole stream is read and decoded as UTF-8 before parsing; duplicate names
            // collapse into one entry of the set.
            JSONArray array = new JSONArray(new String(Crypto.readAll(stream), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Wrapping keeps parse errors inside the IOException that parseStream declares.
            throw new IOException(e);
        }
        return names;
    }
}
