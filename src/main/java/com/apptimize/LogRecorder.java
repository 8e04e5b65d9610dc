package com.apptimize;

import java.util.LinkedList;

/**
 * Keeps the most recent log lines that may leave the device, for a later report.
 */
class LogRecorder {
    private static final int CAPACITY = 200;
    private static final LinkedList<String> lines = new LinkedList<String>();

    static synchronized void record(String level, String tag, String message, Throwable throwable) {
        String line = level + " " + tag + " " + message;
        if (throwable != null) {
            line = line + "\n" + Logger.stackTraceString(throwable);
        }
        lines.addLast(line);
        if (lines.size() > CAPACITY) {
            lines.removeFirst();
        }
    }
}
