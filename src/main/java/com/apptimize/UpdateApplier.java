package com.apptimize;

import java.util.Set;

/**
 * Applies the current metadata again (for example after the attributes changed) once the dispatchers let it
 * through, then runs what waits for it.
 */
final class UpdateApplier implements Runnable {
    final SnapshotManager manager;
    final Task task;
    final EventBatch batch;
    final ExperimentConfig config;
    final Set<Long> forcedIds;
    final RequestContext context;
    final Runnable then;

    UpdateApplier(SnapshotManager manager, Task task, EventBatch batch, ExperimentConfig config, Set<Long> forcedIds, RequestContext context, Runnable then) {
        this.manager = manager;
        this.task = task;
        this.batch = batch;
        this.config = config;
        this.forcedIds = forcedIds;
        this.context = context;
        this.then = then;
    }

    @Override
    public void run() {
        manager.applyUpdate(task, batch, config, forcedIds, context);
        then.run();
    }
}
