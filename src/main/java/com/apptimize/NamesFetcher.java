package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Looks up names on the server in the background, one request per call.
 */
class NamesFetcher {
    static final String TAG = NamesFetcher.class.getSimpleName();

    final ApiClient client;
    private final Executor executor;

    NamesFetcher(ApiClient client, Executor executor) {
        this.client = client;
        this.executor = executor;
    }

    /** Looks up {@code url}; the callback gets the answer on the executor's thread. */
    void fetch(String url, NamesCallback callback) {
        executor.execute(new NamesFetchTask(new NamesLookup(this, url, callback)));
    }
}
