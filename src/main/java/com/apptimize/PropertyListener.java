/*
 * For each visited event, adds the event's key as a property on the given ConfigBuilder while the
 * CombinedFilter set through setLogToggle is enabled. That filter must be set before the first
 * event, and the walk always continues.
 */
package com.apptimize;

class PropertyListener extends SnapshotVisitor {

    private final ConfigBuilder builder;

    private CombinedFilter enabled;

    public PropertyListener(final ConfigBuilder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public boolean onEvent(final Event event) {
        if (enabled.isEnabled()) {
            builder.putProperty(event.getKey());
        }
        return true;
    }

    static CombinedFilter setLogToggle(final PropertyListener listener, final CombinedFilter enabled) {
        listener.enabled = enabled;
        return enabled;
    }
}
