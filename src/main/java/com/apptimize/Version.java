package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of named version numbers (component name to a dotted number such as "2.10.1").
 * Two versions compare component by component, in the order of the component names;
 * within a component the dotted parts compare as numbers, a missing part counting as 0.
 */
final class Version {

    private final Map<String, String> components;

    Version(Map<String, String> components) {
        this.components = components;
    }

    /**
     * @return a negative number, zero or a positive number as the other version is lower than,
     * equal to or higher than this one (so {@code min.compareTo(v) >= 0} means v is at least min)
     */
    int compareTo(Version other, CompareOptions options) {
        Set<String> names = new TreeSet<>(components.keySet());
        names.addAll(other.components.keySet());
        for (String name : names) {
            String mine = components.get(name);
            String theirs = other.components.get(name);
            if (mine == null || theirs == null) {
                if (options.ignoreMissingComponents || mine == theirs) {
                    continue;
                }
                return mine == null ? 1 : -1;
            }
            int result = compareNumbers(theirs, mine);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int compareNumbers(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            String aPart = i < aParts.length ? aParts[i].trim() : "0";
            String bPart = i < bParts.length ? bParts[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(aPart), Long.parseLong(bPart));
            } catch (NumberFormatException e) {
                result = aPart.compareToIgnoreCase(bPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Copies a map read from JSON or a record into a component map, with the values as strings;
     * {@code null} keys and values are left out.
     */
    static Map<String, String> toStringMap(Map<?, ?> map) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                result.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return result;
    }
}
