package com.apptimize;

class ObserverNotifier implements Runnable {
    final ExperimentListenerHolder owner;

    ObserverNotifier(ExperimentListenerHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean flag = BaseEvent.flag;
        for (ExperimentListener experimentListener : owner.manager.experimentListeners) {
            experimentListener.notifyChanged();
            if (flag) {
                return;
            }
        }
    }
}
