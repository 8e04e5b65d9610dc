/*
 * Passes the id held by its owner to the running SDK instance, logging it instead when no instance
 * exists yet.
 */
package com.apptimize;

/**
 * Sets the user id on the main thread.
 */
class DeferredIdTask implements Runnable {
    final DeferredIdRunnable owner;

    DeferredIdTask(DeferredIdRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When a guard is set and its log call returns true, the id is not applied.
        if (Apptimize.guard != null
                && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, owner.id)) {
            return;
        }
        ApptimizeInstance engine = Apptimize.instance;
        // With no instance yet, the id is only logged and then dropped.
        if (engine == null) {
            Logger.warningAlways(Apptimize.logTag, owner.id);
            return;
        }
        engine.setCustomerUserId(owner.id);
    }
}
