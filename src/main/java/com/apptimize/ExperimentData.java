/*
 * Holds an immutable snapshot of experiment settings, variant states, fallback variants,
 * timestamps, ids, names and screen rules. The constructor copies each collection and wraps the
 * copy read-only, so later changes to the caller's collections do not show here. The getters
 * return those same read-only views, and any attempt to modify them throws
 * UnsupportedOperationException.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentData {
    private static final String[] strings = {"", ""};
    
    public static final String TAG = ExperimentData.class.getSimpleName();

    private final ExperimentConfig settings;
    private final Map<String, RawState> variants;
    private final Map<String, RawState> fallbackVariants;
    private final Map<String, Long> timestamps;
    private final Set<Long> ids;
    private final Set<String> names;
    private final List<ScreenConfig> rules;

    public ExperimentData(ExperimentConfig settings, Map<String, RawState> variants, Map<String, RawState> fallbackVariants, Map<String, Long> timestamps, Set<Long> ids, Set<String> names, List<ScreenConfig> rules) {
        this.settings = settings;
        // Each copy throws NullPointerException for a null argument. The HashSet copies drop
        // duplicate ids and names, while the rule list keeps both order and duplicates.
        this.variants = Collections.unmodifiableMap(new HashMap<String, RawState>(variants));
        this.fallbackVariants = Collections.unmodifiableMap(new HashMap<String, RawState>(fallbackVariants));
        this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.rules = Collections.unmodifiableList(new ArrayList<ScreenConfig>(rules));
        // Traces the copied rule list, not the caller's list.
        MethodTrace.trace(strings[0], this.rules);

        // settings is checked only here, after all the copies, so a null settings object is
        // rejected last.
        if (settings == null || variants == null || fallbackVariants == null || timestamps == null || ids == null || names == null) {
            throw new NullPointerException();
        }
    }

    public List<ScreenConfig> getRules() {
        // Each call to getRules is traced.
        MethodTrace.trace(strings[1]);
        return rules;
    }

    public ExperimentConfig getSettings() {
        return settings;
    }

    public Map<String, RawState> getVariants() {
        return variants;
    }

    public Map<String, RawState> getFallbackVariants() {
        return fallbackVariants;
    }

    public Set<String> getNames() {
        return names;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public Set<Long> getIds() {
        return ids;
    }
}
