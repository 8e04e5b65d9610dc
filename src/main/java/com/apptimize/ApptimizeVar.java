package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dynamic variable: a value declared in the app with a default, which experiments can change.
 * Every variable made is remembered, so that the dashboard can be told about it.
 */
public class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = "int";
    static final String TYPE_DOUBLE = "double";

    private static final Map<String, List<ApptimizeVar<?>>> allVariables = new HashMap<String, List<ApptimizeVar<?>>>();

    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        register(this);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<String>(name, TYPE_STRING, null, defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<Integer>(name, TYPE_INTEGER, null, defaultValue);
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return new ApptimizeVar<Double>(name, TYPE_DOUBLE, null, defaultValue);
    }

    // Keeps one variable per key and default value.
    private static synchronized void register(ApptimizeVar<?> var) {
        String key = ApptimizeVarAccessor.describe(var);
        List<ApptimizeVar<?>> vars = allVariables.get(key);
        if (vars == null) {
            vars = new ArrayList<ApptimizeVar<?>>();
            allVariables.put(key, vars);
        }
        for (ApptimizeVar<?> known : vars) {
            if (known.defaultValue == null ? var.defaultValue == null : known.defaultValue.equals(var.defaultValue)) {
                return;
            }
        }
        vars.add(var);
    }

    /** Every variable made so far, by full key. */
    static synchronized Map<String, List<ApptimizeVar<?>>> getAllVariables() {
        Map<String, List<ApptimizeVar<?>>> copy = new HashMap<String, List<ApptimizeVar<?>>>();
        for (Map.Entry<String, List<ApptimizeVar<?>>> entry : allVariables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar<?>>(entry.getValue()));
        }
        return copy;
    }
}
