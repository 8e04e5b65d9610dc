package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Where {@link ApiClient} sends its requests: every URL is built from one base URL, which the
 * setup takes from the options or properties.
 */
public class ServerConfig {
    private final String baseUrl;

    public ServerConfig(String baseUrl) {
        if (baseUrl == null) {
            throw new IllegalArgumentException("no server URL set");
        }
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** The configuration of the app with the given key. */
    public String getConfigUrl(String appKey) {
        return baseUrl + "/config/" + encode(appKey);
    }

    /** The names lookup. */
    public String getNamesUrl() {
        return baseUrl + "/names";
    }

    /** A named server method. */
    public String getMethodUrl(String method) {
        return baseUrl + "/" + encode(method);
    }

    private static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
