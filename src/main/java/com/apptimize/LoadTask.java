/*
 * Fetches one named resource through the dispatcher owner's fetcher and stores it in the owner's
 * loaded map under that name before calling onLoaded, so the callback can already find it there. A
 * thrown exception or a null result goes to onFailed instead, and nothing is stored.
 */
package com.apptimize;

/**
 * Loads one resource on the loader's executor, keeps it, and tells the callback.
 */
final class LoadTask implements Runnable {
    final ExperimentDispatcher dispatcher;
    final String name;
    final LoadCallback callback;

    LoadTask(ExperimentDispatcher dispatcher, String name, LoadCallback callback) {
        this.dispatcher = dispatcher;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object resource;
        try {
            resource = dispatcher.owner.fetcher.fetch(name);
        } catch (Exception e) {
            callback.onFailed(name, e);
            return;
        }
        // A null fetch result counts as a failure and is reported with a ResourceException for the
        // name.
        if (resource == null) {
            callback.onFailed(name, new ResourceException(name));
            return;
        }
        dispatcher.owner.loaded.put(name, resource);
        callback.onLoaded(name);
    }
}
