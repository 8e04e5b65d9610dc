/*
 * Sends HTTP requests to the configured server and passes each outcome to a ResponseHandler. Each
 * public request method builds an ApiRequest (a full-address post, a names fetch, a config fetch
 * or a named JSON post), and all of them go through performRequest. That method skips the request
 * when offline, opens the connection, applies the common headers, writes any body, and maps the
 * status code to onNotModified, onFailure or onSuccess with the parsed stream. Every entry point
 * is synchronized on the client, so requests from one instance run one at a time.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private static final String[] strings = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
    };
    
    static final String TAG = ApiClient.class.getSimpleName();

    public static int requestCount;
    private final Connectivity connectivity;
    private final EvalContext context;
    final ServerConfig serverConfig;
    private final DeviceInfo deviceInfo;
    final String appKey;

    final Random random;

    public ApiClient(ServerConfig serverConfig, Random random, DeviceInfo deviceInfo, String appKey, EvalContext context, Connectivity connectivity) {
        this.serverConfig = serverConfig;
        this.random = random;
        this.deviceInfo = deviceInfo;
        this.appKey = appKey;
        this.context = context;
        this.connectivity = connectivity;
    }

    /**
     * Every request opens its connection through this method, so overriding it changes how all
     * requests connect.
     */
    public HttpURLConnection openConnection(URL u) throws IOException
    {
        return (HttpURLConnection) u.openConnection();
    }

    /**
     * Reads the stream to its end and decodes it with the charset name held in the string table.
     * It returns null instead of throwing when the text is not valid JSON, while read errors still
     * propagate as IOException.
     */
    private JSONObject parseJson(InputStream stream) throws IOException {
        try {
            return new JSONObject(new String(Crypto.readAll(stream), strings[14]));
        } catch (JSONException e) {
            Logger.debugWithThrowable(TAG, strings[13], e);
            return null;
        }
    }

    /**
     * Static bridge that gives other classes in the package access to the private parseJson of a
     * given client.
     */
    static JSONObject accessParseJson(ApiClient client, InputStream stream) throws IOException {
        return client.parseJson(stream);
    }

    /**
     * Resolves the method name to a full address through serverConfig, then posts to it exactly as
     * postTo does.
     */
    public synchronized HttpURLConnection requestConnection(String method, String jsonData) {
        return postTo(serverConfig.getMethodUrl(method), jsonData);
    }

    /** Posts the JSON to an address given in full, e.g. an upload address of the metadata. */
    public synchronized HttpURLConnection postTo(String url, String jsonData) {
        // The response handler fills this on the calling thread; result.get() returns null if the
        // handler never stored a connection.
        AtomicReference<HttpURLConnection> result = new AtomicReference<HttpURLConnection>();
        PostRequest request = new PostRequest(this, url, jsonData);
        ConnectionResponseHandler responseHandler = new ConnectionResponseHandler(this, result);
        performRequest(request, responseHandler);
        return result.get();
    }

    public synchronized void fetchNames(String jsonData, ResponseHandler<Set<String>> responseHandler) {
        NamesRequest nameRequest = new NamesRequest(this, jsonData);
        performRequest(nameRequest, responseHandler);
    }

    public synchronized void fetchConfig(String appKey, String tag, ResponseHandler<JSONObject> responseHandler) {
        JsonRequest request = new JsonRequest(this, appKey, tag);
        performRequest(request, responseHandler);
    }

    public synchronized void postJson(String endpoint, String jsonData, ResponseHandler<JSONObject> responseHandler) {
        NamedRequest request = new NamedRequest(this, endpoint, jsonData);
        performRequest(request, responseHandler);
    }

    private synchronized <T> void performRequest(ApiRequest<T> request, ResponseHandler<T> responseHandler) {
        // When offline, no connection is opened and the handler receives only onSkipped.
        if (connectivity.isOffline()) {
            responseHandler.onSkipped();
            return;
        }

        Logger.debug(TAG, strings[0] + request.name + strings[5] + request.url);

        // Declared outside the try so the finally block can disconnect it on every path; it stays
        // null when the URL is malformed.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(request.url);
            connection = openConnection(url);
            applyHeaders(connection, request.tag);
            // A request method is set before the body check; requests with a body override it
            // below, enable output and add one more request property.
            connection.setRequestMethod(strings[3]);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod(strings[8]);
                connection.setRequestProperty(strings[4], strings[6]);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                byte[] jsonBytes = Crypto.readAll(request.body);

                // An empty body is reported to the error reporter but is still written and sent.
                if (jsonBytes.length == 0) {
                    context.getErrorReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
                }
                wr.write(jsonBytes);
                wr.flush();
                wr.close();
            }

            // getResponseCode sends the request if it has not been sent yet, so network failures
            // surface here as IOException.
            int responseCode = connection.getResponseCode();

            // Only 304 and 200 are handled separately: 304 calls onNotModified, any other non-200
            // code (even 201) calls onFailure, and 200 parses the body and passes it to onSuccess
            // together with the live connection.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.debugAlways(TAG, strings[11] + request.name);
                responseHandler.onNotModified();
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.warningAlways(TAG, strings[7] + request.name + strings[12] + responseCode);
                responseHandler.onFailure();
            } else {
                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                responseHandler.onSuccess(request.parseStream(inputStream), connection);
            }
        } catch (MalformedURLException e) {
            Logger.warningWithThrowable(TAG, strings[9] + request.name + strings[1], e);
            responseHandler.onFailure();
        } catch (IOException e) {
            Logger.warningWithThrowable(TAG, strings[10] + request.name + strings[2], e);
            responseHandler.onFailure();
        } finally {
            // Runs on every path, after the handler callback has already returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the headers shared by every request: a user agent built from the device name and SDK
     * version, the app key, two fixed property pairs, and the tag only when it is non-null.
     */
    private void applyHeaders(HttpURLConnection connection, String tag) {
        String userAgent = strings[18] + deviceInfo.name + strings[16] + AppUtils.getSdkVersion();
        connection.setRequestProperty(strings[17], userAgent);
        connection.setRequestProperty(strings[23], appKey);
        connection.setRequestProperty(strings[22], strings[21]);
        connection.setRequestProperty(strings[19], strings[15]);
        if (tag != null) {
            connection.setRequestProperty(strings[20], tag);
        }
    }
}
