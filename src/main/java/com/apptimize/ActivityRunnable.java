package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {
    final EventQueue2 owner;
    final ActivityCallback taskToRun;
    final Activity expectedActivity;

    ActivityRunnable(EventQueue2 queue, ActivityCallback task, Activity activity) {
        owner = queue;
        taskToRun = task;
        expectedActivity = activity;
    }

    @Override
    public void run() {
        taskToRun.onActivity(expectedActivity);
    }
}
