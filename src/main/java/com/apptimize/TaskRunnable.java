package com.apptimize;

class TaskRunnable implements Runnable {
    /**
     * The config associated with this task
     */
    final ExperimentConfig config;

    TaskRunnable(ExperimentConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.initialize();
        config.configure();
        config.prepare();
        config.register();
        config.install();
        config.attach();
        config.enable();
        config.apply();
        config.refresh();
        config.start();
    }
}
