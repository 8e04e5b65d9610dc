/*
 * Walks a linked chain of preprocessors one node at a time. The head node's Dispatcher gets a
 * background task that carries the rest of the chain and the same completion callback. A null
 * chain runs the completion callback directly.
 */
package com.apptimize;

final class PreprocessorTask implements Runnable {
    final LinkedNode preprocessors;
    final Runnable completionCallback;
    final Task metaData;

    PreprocessorTask(LinkedNode preprocessors, Runnable completionCallback, Task metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }
    @Override
    public void run() {
        if (preprocessors == null) {
            this.completionCallback.run();
            // Returns right after the callback unless BaseEvent.flag is set.
            if (!BaseEvent.flag) {
                return;
            }
        }
        Dispatcher dispatcher = ((Dispatcher) preprocessors.getValue());
        // Only the remaining nodes (getNext) are passed on, so each dispatch consumes one node of
        // the chain.
        dispatcher.dispatchBackground(metaData, SnapshotManager.newNotifyTask(metaData, preprocessors.getNext(), completionCallback));
    }
}
