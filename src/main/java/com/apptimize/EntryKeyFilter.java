package com.apptimize;

import java.util.Map;

final class EntryKeyFilter implements EntryFilter {

    /**
     * Accepts entries whose key is not a full variable key (it has no plain name).
     *
     * @param entry the entry to check
     * @return {@code true} if the entry's key has no plain variable name
     */
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        final String unqualifiedKey = VarKeyFormatter.getName(entry.getKey());
        return unqualifiedKey == null;
    }
}
