/*
 * Declares main and background dispatch of a runnable tied to a Task.
 */
package com.apptimize;

public interface Dispatcher {
    public void dispatchMain(Task task, Runnable runnable);
    
    public void dispatchBackground(Task task, Runnable runnable);
}
