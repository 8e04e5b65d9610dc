package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The attributes, kept apart by the scope they were set in.
 */
class AttributeStore {
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<AttributeScope, Map<String, Object>>(AttributeScope.class);

    /**
     * Sets the given attributes in a scope; a null value removes the attribute.
     * @return true if the scope changed
     */
    boolean tryAdd(AttributeScope scope, Map<String, Object> attributes) {
        Map<String, Object> current = scopeMap(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            if (entry.getValue() == null) {
                if (current.containsKey(entry.getKey())) {
                    current.remove(entry.getKey());
                    changed = true;
                }
            } else if (!current.containsKey(entry.getKey()) || !Equality.objectsEqual(current.get(entry.getKey()), entry.getValue())) {
                current.put(entry.getKey(), entry.getValue());
                changed = true;
            }
        }
        return changed;
    }

    /** Removes every attribute of a scope. */
    void clear(AttributeScope scope) {
        scopes.remove(scope);
    }

    Map<String, Object> getByType(AttributeScope scope) {
        return new HashMap<String, Object>(scopeMap(scope));
    }

    Object getValue(AttributeScope scope, String key) {
        return scopeMap(scope).get(key);
    }

    /** The attributes of the scopes an app sets, merged (later scopes win). */
    Map<String, Object> getPublicAttributes() {
        return merge(true);
    }

    /** The attributes the SDK collects itself, merged. */
    Map<String, Object> getPrivateAttributes() {
        return merge(false);
    }

    /** Every scope's attributes, by scope name. */
    Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (Map.Entry<AttributeScope, Map<String, Object>> entry : scopes.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                all.put(entry.getKey().name(), new HashMap<String, Object>(entry.getValue()));
            }
        }
        return all;
    }

    /** The attributes of all scopes that the filter accepts. */
    Map<String, Object> getMatching(EntryFilter filter) {
        Map<String, Object> matching = new HashMap<String, Object>();
        for (AttributeScope scope : AttributeScope.values()) {
            for (Map.Entry<String, Object> entry : scopeMap(scope).entrySet()) {
                if (filter.accept(entry)) {
                    matching.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return matching;
    }

    JSONObject toJson(AttributeScope scope) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : scopeMap(scope).entrySet()) {
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json;
    }

    /** Replaces a scope's attributes with the stored ones. */
    void restore(AttributeScope scope, JSONObject json) {
        scopes.remove(scope);
        if (json != null) {
            scopeMap(scope).putAll(JsonUtils.toMap(json));
        }
    }

    private Map<String, Object> merge(boolean publicScopes) {
        Map<String, Object> merged = new HashMap<String, Object>();
        for (AttributeScope scope : AttributeScope.values()) {
            if (scope.isPublic() == publicScopes) {
                merged.putAll(scopeMap(scope));
            }
        }
        return merged;
    }

    private Map<String, Object> scopeMap(AttributeScope scope) {
        Map<String, Object> map = scopes.get(scope);
        if (map == null) {
            map = new HashMap<String, Object>();
            scopes.put(scope, map);
        }
        return map;
    }
}
