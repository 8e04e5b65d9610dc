package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selects, from each record of the request context's history, the map stored under the given
 * key, with its values as strings: the version records a VERSION rule compares with.
 */
class ContextMatcher extends ValueMatcher {

    ContextMatcher(String key) {
        super(key);
    }

    @Override
    Object getValue(RequestContext requestContext) {
        List<Map<String, String>> versions = new ArrayList<>();
        for (Map<String, Object> record : requestContext.getRecords()) {
            Object entry = record.get(getSpec());
            if (entry instanceof Map) {
                versions.add(Version.toStringMap((Map<?, ?>) entry));
            }
        }
        return versions.isEmpty() ? null : versions;
    }

    @Override
    int jsonKeyIndex() {
        return 25;
    }
}
