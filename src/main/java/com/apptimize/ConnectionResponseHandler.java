/*
 * Records the connection of a successful request in a shared reference so the caller can read it
 * once the request is done. Skipped and not-modified answers change nothing, and a failure only
 * logs a fixed message under the client's tag.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionResponseHandler implements ResponseHandler<String> {
    final ApiClient client;
    final AtomicReference successConnection;
    ConnectionResponseHandler(ApiClient client, AtomicReference successConnection) {
        this.client = client;
        this.successConnection = successConnection;
    }
    @Override
    public void onSkipped() {
    }
    @Override
    public void onNotModified() {
    }
    @Override
    public void onSuccess(String s, HttpURLConnection connection) {
        // The reference is untyped, so readers get the HttpURLConnection back as an Object and
        // must cast it.
        this.successConnection.set(connection);
    }
    @Override
    public void onFailure() {
        Logger.infoAlways(ApiClient.TAG, logMessage);
    }
    private static final String logMessage;
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the message with a five-value key
        while (index < length) {
            int key;
            // The key repeats every five characters: positions 0 and 5 both use 113, and position
            // 1 uses 92.
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // This runs once, when the class loads, and the interned result is reused for every
        // failure log.
        logMessage = new String(chars).intern();
    }
}
