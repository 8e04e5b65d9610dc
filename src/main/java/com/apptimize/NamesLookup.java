package com.apptimize;

/** One names lookup: what is looked up and who gets the answer. */
final class NamesLookup {
    final NamesFetcher owner;
    final String url;
    final NamesCallback callback;

    NamesLookup(NamesFetcher owner, String url, NamesCallback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }
}
