/*
 * Tracks one metric from a TrackEventTask on the shared Apptimize instance. Three checks run
 * first, in order, and any of them can stop the run: the guard's log call, a missing instance and
 * a missing metric name.
 */
package com.apptimize;

class TrackEventRunnable implements Runnable {

    final TrackEventTask task;

    TrackEventRunnable(TrackEventTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // When a guard is set and its log call returns true, the run ends here, before the
        // instance and name checks.
        if (Apptimize.guard != null
                && Apptimize.guard.log(
                        ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, strings[0])) {
            return;
        }
        if (Apptimize.instance == null) {
            Logger.warningAlways(Apptimize.logTag, strings[2]);
            return;
        }
        if (task.metricName == null) {
            Logger.warningAlways(Apptimize.logTag, strings[1]);
            return;
        }

        Apptimize.instance.trackMetric(task.metricName);
    }

    /**
     * Holds the messages for the checks and is filled once when the class loads. Index 0 goes to
     * the guard, 1 to the missing name and 2 to the missing instance.
     */
    private final static String[] strings = new String[3];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
    }

    // XOR-decodes one entry of the string table
    private static String decode(String obfuscationString) {
        char[] charArray = obfuscationString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char p = charArray[i];
            switch (i % 5) {
                case 0:
                    p ^= '\n';
                    break;
                case 1:
                    p ^= 's';
                    break;
                case 2:
                    p ^= '}';
                    break;
                case 3:
                    p ^= 'o';
                    break;
                default:
                    p ^= 'V';
                    break;
            }
            charArray[i] = p;
        }
        return new String(charArray).intern();
    }

}
