package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {
    final EventQueue2 owner;
    final ActivityCallback taskToRun;
    final Activity expectedActivity;

    ActivityRunnable(EventQueue2 arg, ActivityCallback arg2, Activity act) {
        owner = arg;
        taskToRun = arg2;
        expectedActivity = act;
    }

    @Override
    public void run() {
        taskToRun.onActivity(expectedActivity);
    }
}
