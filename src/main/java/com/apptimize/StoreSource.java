package com.apptimize;

/**
 * The step of the snapshot pipeline that belongs to the {@link Store}: a new configuration goes on
 * while no one changes the store.
 */
class StoreSource implements Dispatcher {
    private final Store store;

    StoreSource(Store store) {
        this.store = store;
    }

    @Override
    public void dispatchMain(Task task, Runnable runnable) {
        synchronized (store) {
            runnable.run();
        }
    }

    @Override
    public void dispatchBackground(Task task, Runnable runnable) {
        synchronized (store) {
            runnable.run();
        }
    }
}
