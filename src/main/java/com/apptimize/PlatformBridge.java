package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * What the platform the SDK runs on adds to the experiments: its device tags and its own step of the snapshot
 * pipeline.
 */
public class PlatformBridge {
    private final DeviceTags options;
    private final Dispatcher source;
    private RequestContextProvider delegate;

    public PlatformBridge(DeviceTags options, Dispatcher source) {
        this.options = options;
        this.source = source;
    }

    public synchronized void setDelegate(RequestContextProvider delegate) {
        this.delegate = delegate;
    }

    public Dispatcher getSource() {
        return source;
    }

    public DeviceTags getOptions() {
        return options;
    }

    public Map<String, Set<String>> getExperimentKeys() {
        return options.getTags();
    }
}
