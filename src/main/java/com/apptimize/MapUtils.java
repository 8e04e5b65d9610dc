package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers for maps and argument lists.
 */
final class MapUtils {

    private MapUtils() {
    }

    /**
     * Copies the map with every value cast to the given type.
     *
     * @throws ClassCastException if a value is not of that type
     */
    static <T> Map<String, T> castValues(Map<String, Object> map, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    /**
     * @return how many of the given values are not {@code null}
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
