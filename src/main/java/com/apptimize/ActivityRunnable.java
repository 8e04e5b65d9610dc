/*
 * Adapts an ActivityCallback to a Runnable: running it calls the callback's onActivity with the
 * Activity captured at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {
    final ViewTaskQueue owner;
    final ActivityCallback taskToRun;
    final Activity expectedActivity;

    ActivityRunnable(ViewTaskQueue queue, ActivityCallback task, Activity activity) {
        owner = queue;
        taskToRun = task;
        expectedActivity = activity;
    }

    @Override
    public void run() {
        taskToRun.onActivity(expectedActivity);
    }
}
