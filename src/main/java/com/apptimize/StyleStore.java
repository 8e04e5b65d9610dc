package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The current style values, by name, and the version of the latest update asked for. */
public class StyleStore {
    private Integer version = 0;
    private Map<String, Object> styles = Collections.emptyMap();

    public synchronized Integer getVersion() {
        return version;
    }

    /** Starts a new update; an older update still on its way is then dropped. */
    synchronized Integer nextVersion() {
        version = version + 1;
        return version;
    }

    public synchronized void setStyles(Map<String, Object> styles) {
        this.styles = Collections.unmodifiableMap(new HashMap<>(styles));
    }
}
