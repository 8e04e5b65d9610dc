package com.apptimize;

class PropertyListener extends BaseListener {

    private final ConfigBuilder builder;

    private LogToggle enabled;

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

    static LogToggle setLogToggle(final PropertyListener listener, final LogToggle enabled) {
        listener.enabled = enabled;
        return enabled;
    }
}
