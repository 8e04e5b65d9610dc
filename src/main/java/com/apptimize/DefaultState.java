package com.apptimize;

/**
 * The state of a variable that no test sets: the app's own default value is to be used.
 */
public class DefaultState extends RawState {
    static final String KIND_DEFAULT = "default";

    public DefaultState(String name, String type) {
        super(name, type, true, null);
    }

    @Override
    String getKind() {
        return KIND_DEFAULT;
    }
}
