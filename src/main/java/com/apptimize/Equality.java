/*
 * Compares values with null safety, numbers by double value and maps entry by entry.
 */
package com.apptimize;

import java.util.Map;

/**
 * Null-safe equality helpers. Numbers compare by value, so that 1, 1L and 1.0 read back from
 * JSON are equal.
 */
public final class Equality {

    private Equality() {
    }

    public static boolean objectsEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            // Both sides become doubles, e.g. 1, 1L and 1.0 all give 1.0 and compare equal;
            // Double.compare also makes NaN equal to NaN.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        // Maps recurse, so nested numbers compare by value too.
        if (a instanceof Map && b instanceof Map) {
            return mapsEqual((Map<?, ?>) a, (Map<?, ?>) b);
        }
        // Other values, lists included, fall back to their own equals.
        return a.equals(b);
    }

    public static boolean mapsEqual(Map<?, ?> a, Map<?, ?> b) {
        if (a == b) {
            return true;
        }
        // Unequal sizes end the check before any entry is visited.
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : a.entrySet()) {
            // Needed because get returns null both for a missing key and for a null value.
            if (!b.containsKey(entry.getKey())) {
                return false;
            }
            if (!objectsEqual(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
