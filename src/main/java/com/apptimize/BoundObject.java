package com.apptimize;

/**
 * An object shown with views of its own over an activity (a dialog, a popup), as a key of the
 * tracker: two instances for the same object are equal.
 */
public class BoundObject {
    private final Object object;

    public BoundObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoundObject && ((BoundObject) o).object == object;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object);
    }
}
