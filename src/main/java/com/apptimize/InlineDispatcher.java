/*
 * Runs each dispatched runnable immediately on the calling thread; it ignores the task and treats
 * background and main dispatch the same way.
 */
package com.apptimize;

public class InlineDispatcher implements Dispatcher {

    @Override
    public void dispatchBackground(final Task task, final Runnable runnable) {
        runnable.run();
    }

    @Override
    public void dispatchMain(final Task task, final Runnable runnable) {
        runnable.run();
    }
}
