/*
 * A single-method contract for components that can be told to stop.
 */
package com.apptimize;

public interface Stoppable {
    public void stop();
}
