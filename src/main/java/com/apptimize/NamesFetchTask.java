/*
 * Runnable that sends one lookup's URL through its fetcher's client, with a handler for the reply.
 */
package com.apptimize;

class NamesFetchTask implements Runnable {
    final NamesLookup request;

    NamesFetchTask(NamesLookup request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.owner.client.fetchNames(this.request.url, new NamesResponseHandler(this));
    }
}
