package com.apptimize;

class UrlFetchTask implements Runnable {
    final FetchRequest request;

    UrlFetchTask(FetchRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.owner.fetcher.fetchNames(this.request.url, new FetchResponseHandler(this));
    }
}
