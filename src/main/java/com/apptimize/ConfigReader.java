package com.apptimize;

import java.util.Map;

/**
 * A read session of a {@link ConfigDatabase}: the values as they were when it began.
 */
public class ConfigReader implements Snapshot {
    private Map<String, String> values;
    private boolean completed;

    ConfigReader(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public String get(String key) {
        if (values == null || completed) {
            throw new IllegalStateException("read session is over");
        }
        return values.get(key);
    }

    @Override
    public void complete() {
        completed = true;
    }

    @Override
    public void close() {
        values = null;
    }
}
