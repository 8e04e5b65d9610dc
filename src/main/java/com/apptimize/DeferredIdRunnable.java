/*
 * When run, hands a DeferredIdTask built on this id holder to MainThreadRunner.runSynchronously.
 */
package com.apptimize;

final class DeferredIdRunnable implements java.lang.Runnable {
    final String id;
    DeferredIdRunnable(String name) {
        this.id = name;
    }

    public void run() {
        MainThreadRunner.runSynchronously(new DeferredIdTask(this));
    }
}
