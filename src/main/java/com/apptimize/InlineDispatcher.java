package com.apptimize;

public class InlineDispatcher implements Dispatcher {

    @Override
    public void dispatchBackground(final Task name, final Runnable runnable) {
        runnable.run();
    }

    @Override
    public void dispatchMain(final Task name, final Runnable runnable) {
        runnable.run();
    }
}
