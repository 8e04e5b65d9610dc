package com.apptimize;

import java.util.HashMap;

/**
 * A map that starts with one entry.
 */
class SingleEntryMap extends HashMap<String, Object> {
    SingleEntryMap(String key, Object value) {
        put(key, value);
    }
}
