package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class RunKeyCollector extends SnapshotVisitor {

    private ConfigFilter debugFlags;

    private VariantIdFilter traceFlags;

    private final Set<String> keys = new HashSet<>();

    public RunKeyCollector() {
        super();
    }

    @Override
    public boolean onRunEvent(final RunEvent event) {
        if (this.traceFlags.isForcing()) {
            if (!this.traceFlags.isForced()) {
                return true;
            }
            this.keys.add(event.getKey());
            if (!BaseEvent.flag) {
                return true;
            }
        }
        if (!this.debugFlags.isFailed()) {
            this.keys.add(event.getKey());
        }
        return true;
    }

    static VariantIdFilter setTraceFlags(final RunKeyCollector collector, final VariantIdFilter traceFlags) {
        collector.traceFlags = traceFlags;
        return traceFlags;
    }

    static ConfigFilter setDebugFlags(final RunKeyCollector collector, final ConfigFilter debugFlags) {
        collector.debugFlags = debugFlags;
        return debugFlags;
    }

    static Set<String> getKeys(final RunKeyCollector collector) {
        return collector.keys;
    }
}
