package com.apptimize;

import java.util.Map;

final class EntryKeyFilter implements EntryFilter {

    /**
     * Accepts entries whose key has no unqualified form in the registry.
     *
     * @param entry the entry to check
     * @return {@code true} if no unqualified key exists for the entry's key
     */
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        final String unqualifiedKey = KeyRegistry.instance.getUnqualifiedKey(entry.getKey());
        return unqualifiedKey == null;
    }
}
