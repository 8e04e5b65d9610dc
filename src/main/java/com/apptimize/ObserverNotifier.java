/*
 * Calls notifyChanged on each ExperimentChangeListener in the owning RefreshTask's manager, in the
 * list's iteration order.
 */
package com.apptimize;

class ObserverNotifier implements Runnable {
    final RefreshTask owner;

    ObserverNotifier(RefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean flag = BaseEvent.flag;
        for (ExperimentChangeListener experimentListener : owner.manager.experimentListeners) {
            experimentListener.notifyChanged();
            // When BaseEvent.flag is set, only the first listener is notified.
            if (flag) {
                return;
            }
        }
    }
}
