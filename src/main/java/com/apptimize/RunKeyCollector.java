package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class RunKeyCollector extends BaseListener {

    private DebugFlags debugFlags;

    private TraceFlags traceFlags;

    private final Set<String> keys = new HashSet<>();

    public RunKeyCollector() {
        super();
    }

    @Override
    public boolean onRunEvent(final RunEvent event) {
        if (this.traceFlags.isRecording()) {
            if (!this.traceFlags.isTracing()) {
                return true;
            }
            this.keys.add(event.getKey());
            if (!BaseEvent.flag) {
                return true;
            }
        }
        if (!this.debugFlags.isActive()) {
            this.keys.add(event.getKey());
        }
        return true;
    }

    static TraceFlags setTraceFlags(final RunKeyCollector collector, final TraceFlags traceFlags) {
        collector.traceFlags = traceFlags;
        return traceFlags;
    }

    static DebugFlags setDebugFlags(final RunKeyCollector collector, final DebugFlags debugFlags) {
        collector.debugFlags = debugFlags;
        return debugFlags;
    }

    static Set<String> getKeys(final RunKeyCollector collector) {
        return collector.keys;
    }
}
