package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored download settings: which app keys the configuration is fetched for, and how
 * often. Immutable; {@link StateParser} reads it back from {@link #toJson()}.
 */
public final class StoredConfig {
    /** Poll interval while the app is in the foreground, until the server sends one. */
    static final long DEFAULT_ACTIVE_INTERVAL = 15L * 60L * 1000L;
    /** Poll interval while the app is in the background, until the server sends one. */
    static final long DEFAULT_INACTIVE_INTERVAL = 60L * 60L * 1000L;

    public static final StoredConfig DEFAULT = new StoredConfig(
            Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(),
            null, DEFAULT_ACTIVE_INTERVAL, DEFAULT_INACTIVE_INTERVAL);

    static final String KEY_CACHED_API_KEYS = "cachedApiKeys";
    static final String KEY_API_KEYS = "apiKeys";
    static final String KEY_INITIAL_API_KEYS = "initialApiKeys";
    static final String KEY_SESSION_API_KEYS = "sessionApiKeys";
    static final String KEY_API_KEY_HASH = "apiKeyHash";
    static final String KEY_ACTIVE_INTERVAL = "activeInterval";
    static final String KEY_INACTIVE_INTERVAL = "inactiveInterval";

    private final List<String> cachedApiKeys;
    private final List<String> apiKeys;
    private final List<String> initialApiKeys;
    private final List<String> sessionApiKeys;
    private final String apiKeyHash;
    private final long activeInterval;
    private final long inactiveInterval;

    /**
     * @param cachedApiKeys  keys to use when only cached configurations may be used
     * @param apiKeys        keys to use once the session is ready
     * @param initialApiKeys keys to use for the first download
     * @param sessionApiKeys keys to use for later downloads of a running session
     * @param apiKeyHash     hash identifying this set of keys, or null
     */
    public StoredConfig(List<String> cachedApiKeys, List<String> apiKeys, List<String> initialApiKeys,
                        List<String> sessionApiKeys, String apiKeyHash,
                        long activeInterval, long inactiveInterval) {
        this.cachedApiKeys = Collections.unmodifiableList(new ArrayList<String>(cachedApiKeys));
        this.apiKeys = Collections.unmodifiableList(new ArrayList<String>(apiKeys));
        this.initialApiKeys = Collections.unmodifiableList(new ArrayList<String>(initialApiKeys));
        this.sessionApiKeys = Collections.unmodifiableList(new ArrayList<String>(sessionApiKeys));
        this.apiKeyHash = apiKeyHash;
        this.activeInterval = activeInterval;
        this.inactiveInterval = inactiveInterval;
    }

    /**
     * Settings that fetch the configuration of one app key, until the stored settings name
     * other keys.
     */
    public static StoredConfig forAppKey(String appKey) {
        List<String> keys = Collections.singletonList(appKey);
        String hash = Crypto.digestSorted(new ArrayList<String>(keys), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>());
        return new StoredConfig(keys, keys, keys, keys, hash, DEFAULT_ACTIVE_INTERVAL, DEFAULT_INACTIVE_INTERVAL);
    }

    public List<String> getCachedApiKeys() {
        return cachedApiKeys;
    }

    public List<String> getApiKeys() {
        return apiKeys;
    }

    public List<String> getInitialApiKeys() {
        return initialApiKeys;
    }

    public List<String> getSessionApiKeys() {
        return sessionApiKeys;
    }

    public String getApiKeyHash() {
        return apiKeyHash;
    }

    public long getActiveInterval() {
        return activeInterval;
    }

    public long getInactiveInterval() {
        return inactiveInterval;
    }

    /** True if these are the built-in defaults, which name no app key. */
    public boolean isDefault() {
        return equals(DEFAULT);
    }

    public JSONObject toJson() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(KEY_CACHED_API_KEYS, new JSONArray(cachedApiKeys));
        values.put(KEY_API_KEYS, new JSONArray(apiKeys));
        values.put(KEY_INITIAL_API_KEYS, new JSONArray(initialApiKeys));
        values.put(KEY_SESSION_API_KEYS, new JSONArray(sessionApiKeys));
        if (apiKeyHash != null) {
            values.put(KEY_API_KEY_HASH, apiKeyHash);
        }
        values.put(KEY_ACTIVE_INTERVAL, activeInterval);
        values.put(KEY_INACTIVE_INTERVAL, inactiveInterval);
        return new JSONObject(values);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredConfig)) {
            return false;
        }
        StoredConfig that = (StoredConfig) o;
        return activeInterval == that.activeInterval
                && inactiveInterval == that.inactiveInterval
                && cachedApiKeys.equals(that.cachedApiKeys)
                && apiKeys.equals(that.apiKeys)
                && initialApiKeys.equals(that.initialApiKeys)
                && sessionApiKeys.equals(that.sessionApiKeys)
                && Objects.equals(apiKeyHash, that.apiKeyHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cachedApiKeys, apiKeys, initialApiKeys, sessionApiKeys, apiKeyHash,
                activeInterval, inactiveInterval);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
