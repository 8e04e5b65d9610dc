package com.apptimize;

import java.util.Map;

/**
 * Chooses which entries of a key/value store are kept.
 */
interface EntryFilter {

    /**
     * @param entry the entry to check
     * @return {@code true} to keep the entry
     */
    boolean accept(Map.Entry<String, Object> entry);
}
