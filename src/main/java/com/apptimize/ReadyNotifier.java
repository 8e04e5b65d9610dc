package com.apptimize;

/**
 * Runs once the stored snapshot has been loaded and the dispatchers let it through.
 */
final class ReadyNotifier implements Runnable {
    final SnapshotManager manager;
    final Runnable then;

    ReadyNotifier(SnapshotManager manager, Runnable then) {
        this.manager = manager;
        this.then = then;
    }

    @Override
    public void run() {
        Logger.debug(SnapshotManager.TAG, "stored snapshot ready, variants " + manager.getKeys());
        then.run();
    }
}
