package com.apptimize;

/** One names lookup: what is looked up and who gets the answer. */
final class FetchRequest {
    final FetchLog owner;
    final String url;
    final NamesCallback callback;

    FetchRequest(FetchLog owner, String url, NamesCallback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }
}
