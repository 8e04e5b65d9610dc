package com.apptimize;

/** After images another process asked for are loaded: refreshes what the dashboard is shown. */
class RequestedImagesCallback implements Runnable {
    final ImageCache cache;

    RequestedImagesCallback(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        if (cache.listener != null) {
            cache.listener.flush();
        }
    }
}
