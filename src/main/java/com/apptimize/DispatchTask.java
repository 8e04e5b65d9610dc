package com.apptimize;

/**
 * One step of handing a task through the chain of dispatchers on the main path: the first dispatcher gets the
 * task with the rest of the chain as what to run next; at the end of the chain the final runnable runs.
 */
final class DispatchTask implements Runnable {
    final LinkedNode<Dispatcher> dispatchers;
    final Runnable completionCallback;
    final Task task;

    DispatchTask(LinkedNode<Dispatcher> dispatchers, Runnable completionCallback, Task task) {
        this.dispatchers = dispatchers;
        this.completionCallback = completionCallback;
        this.task = task;
    }

    @Override
    public void run() {
        if (dispatchers == null) {
            completionCallback.run();
            return;
        }
        Dispatcher dispatcher = dispatchers.getValue();
        dispatcher.dispatchMain(task, SnapshotManager.newDispatchTask(task, dispatchers.getNext(), completionCallback));
    }
}
