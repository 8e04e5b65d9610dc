package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * What the platform the SDK runs on adds to the experiments: its device tags, its own step of the snapshot
 * pipeline, and a way for the platform to ask for the current request context.
 */
public class PlatformBridge {
    private final DeviceInfo2 options;
    private final Dispatcher source;
    private RequestContextProvider delegate;

    public PlatformBridge(DeviceInfo2 options, Dispatcher source) {
        this.options = options;
        this.source = source;
    }

    public synchronized void setDelegate(RequestContextProvider delegate) {
        this.delegate = delegate;
    }

    /** The current request context, or null before the experiment manager is set up. */
    public RequestContext getRequestContext() {
        RequestContextProvider provider;
        synchronized (this) {
            provider = delegate;
        }
        return provider == null ? null : provider.provide();
    }

    public Dispatcher getSource() {
        return source;
    }

    public DeviceInfo2 getOptions() {
        return options;
    }

    public Map<String, Set<String>> getExperimentKeys() {
        return options.getTags();
    }
}
