package com.apptimize;

/**
 * The scopes an attribute can be set in. Attributes of the public scopes are the ones an app sets;
 * the others are collected by the SDK itself and are used as properties when targeting.
 */
public enum AttributeScope {
    CUSTOM(true),
    INITIAL(true),
    SESSION(true),
    PARTICIPATION(false),
    DEVICE(false),
    APPLICATION(false),
    LOCATION(false),
    PLATFORM(false);

    private final boolean isPublic;

    AttributeScope(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
