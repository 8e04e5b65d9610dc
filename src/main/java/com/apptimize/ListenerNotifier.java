/*
 * Tells each observer of the parent's manager that events were published, passing the manager's
 * pending state and the parent's batch.
 */
package com.apptimize;

class ListenerNotifier implements Runnable {
    final EventPublishTask parent;

    ListenerNotifier(EventPublishTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        boolean shouldBreak = BaseEvent.flag;
        for (Observer o : parent.manager.observers) {
            o.onEventsPublished(parent.manager.isPending(), parent.batch);
            if (shouldBreak) {
                return;
            }
        }
    }
}
