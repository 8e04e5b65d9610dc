package com.apptimize;

class ListenerNotifier implements Runnable {
    final ResultsChangeTask parent;

    ListenerNotifier(ResultsChangeTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        boolean shouldBreak = BaseEvent.fallThrough;
        for (Observer o : parent.manager.observers) {
            o.onResultsUpdated(parent.manager.currentResults(), parent.newResultsV3);
            if (shouldBreak) {
                return;
            }
        }
    }
}
