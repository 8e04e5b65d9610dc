package com.apptimize;

class UrlFetchTask implements Runnable {
    final FetchRequest request;

    UrlFetchTask(FetchRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.parent.owner.fetcher.fetch(this.request.url, new FetchCallback(this));
    }
}
