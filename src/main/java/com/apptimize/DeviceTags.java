/*
 * Holds an unmodifiable, copied map from tag names to value sets, and builds one from the device's
 * build fields.
 */
package com.apptimize;

import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Device tags used for targeting: each tag name maps to the set of values the device has.
 */
public class DeviceTags {
    private final Map<String, Set<String>> tags;

    public DeviceTags(Map<String, Set<String>> tags) {
        // Each value set is copied into a new set, so later changes to the caller's map or sets
        // don't show through.
        Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
        for (Map.Entry<String, Set<String>> entry : tags.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableSet(new HashSet<String>(entry.getValue())));
        }
        this.tags = Collections.unmodifiableMap(copy);
    }

    /** Tags describing this device's build. */
    public static DeviceTags fromBuild() {
        Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
        // Every build tag has exactly one value, wrapped as a singleton set.
        tags.put("manufacturer", Collections.singleton(Build.MANUFACTURER));
        tags.put("brand", Collections.singleton(Build.BRAND));
        tags.put("model", Collections.singleton(Build.MODEL));
        tags.put("os_version", Collections.singleton(Build.VERSION.RELEASE));
        // The SDK level is stored as its decimal text, so all tag values are strings, e.g. 28
        // becomes "28".
        tags.put("sdk_int", Collections.singleton(String.valueOf(Build.VERSION.SDK_INT)));
        return new DeviceTags(tags);
    }

    /**
     * The returned map and its sets are unmodifiable.
     */
    public Map<String, Set<String>> getTags() {
        return tags;
    }
}
