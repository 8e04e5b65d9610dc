package com.apptimize;

class DeferredRunnable implements Runnable {
    final Runnable runnable;
    final EventQueue2 eventQueue2;

    DeferredRunnable(EventQueue2 eventQueue2, Runnable runnable) {
        this.eventQueue2 = eventQueue2;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        EventQueue2.queue.execute(new ExecutorTask(this));
    }
}
