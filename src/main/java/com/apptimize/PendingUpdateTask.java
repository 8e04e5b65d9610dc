package com.apptimize;

import java.util.Set;

/**
 * Applies newer metadata once the dispatchers let it through: unless an even newer version came in meanwhile,
 * the new configuration becomes the current one and the metadata is evaluated into a new snapshot.
 */
final class PendingUpdateTask implements Runnable {
    final SnapshotManager manager;
    final int version;
    final ExperimentConfig config;
    final Operation operation;
    final EventBatch batch;
    final Set<Long> forcedIds;
    final RequestContext context;

    PendingUpdateTask(SnapshotManager manager, int version, ExperimentConfig config, Operation operation, EventBatch batch, Set<Long> forcedIds, RequestContext context) {
        this.manager = manager;
        this.version = version;
        this.config = config;
        this.operation = operation;
        this.batch = batch;
        this.forcedIds = forcedIds;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (manager) {
            ExperimentConfig current = manager.getCurrentState();
            if (current != null && current.getTask().getVersion() > version) {
                return;
            }
            manager.current.set(config);
            manager.applyUpdate(operation, batch, config, forcedIds, context);
        }
    }
}
