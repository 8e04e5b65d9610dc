package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {
    final EventQueue2 owner;
    final ActivityTask taskToRun;
    final Activity expectedActivity;

    ActivityRunnable(EventQueue2 arg, ActivityTask arg2, Activity act) {
        owner = arg;
        taskToRun = arg2;
        expectedActivity = act;
    }

    @Override
    public void run() {
        taskToRun.run(expectedActivity);
    }
}
