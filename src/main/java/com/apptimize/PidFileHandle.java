/*
 * Abstract handle with an acquire step and a release step that may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

public abstract class PidFileHandle {

    public abstract void acquire();
    public abstract void release() throws IOException;

    static final String className;

    static {
        className = PidFileHandle.class.getSimpleName();
    }
}
