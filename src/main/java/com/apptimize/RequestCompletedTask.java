package com.apptimize;

import java.util.List;

/** Runs, on the main thread, the callbacks waiting for a finished image request. */
class RequestCompletedTask implements Runnable {
    final ImageCache cache;
    final int requestId;

    RequestCompletedTask(ImageCache cache, int requestId) {
        this.cache = cache;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        final List<Runnable> callbacks = cache.callbacksByRequest.remove(requestId);
        if (callbacks == null) {
            return;
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
