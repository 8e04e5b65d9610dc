package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature flags: each is on when its rule from the metadata holds in the current context.
 */
public class Settings {
    private Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public synchronized void apply(Map<String, ConditionRule> rules, RequestContext context) {
        Map<String, Boolean> evaluated = new HashMap<String, Boolean>();
        for (Map.Entry<String, ConditionRule> entry : rules.entrySet()) {
            evaluated.put(entry.getKey(), Boolean.TRUE.equals(entry.getValue().evaluate(context)));
        }
        flags = evaluated;
    }

    public synchronized Map<String, Boolean> getFlags() {
        return new HashMap<String, Boolean>(flags);
    }
}
