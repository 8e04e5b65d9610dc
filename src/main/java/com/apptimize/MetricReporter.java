/*
 * Reports the metric held by its MetricTask to the running Apptimize instance. It checks the
 * guard, then the instance, then the metric name, and stops at the first check that fails, logging
 * a warning when the instance or the name is missing; only when every check passes is trackMetric
 * called with the task's name and value.
 */
package com.apptimize;

class MetricReporter implements Runnable {
    final MetricTask owner;
    /**
     * Three log messages, indexed 0 to 2, filled by the static block.
     */
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        String[] values = new String[3];
        String[] target = values;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass fills one slot: the first pass, with step -1, falls to default and fills slot
        // 0; step 0 fills slot 1; step 1 fills slot 2 and publishes the array as MESSAGES.
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 68;
                                break;
                            case 1:
                                key = 19;
                                break;
                            case 2:
                                key = 31;
                                break;
                            case 3:
                                key = 60;
                                break;
                            default:
                                key = 50;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = values;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            MESSAGES = values;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = values;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    MetricReporter(MetricTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When the guard's log call returns true, the report is skipped with no warning.
        if (Apptimize.guard != null && Apptimize.guard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, MESSAGES[1])) {
            return;
        }
        // The instance is checked before the name, so when neither is set only the instance
        // warning is written.
        if (Apptimize.instance == null) {
            Logger.warningAlways(Apptimize.logTag, MESSAGES[2]);
            return;
        }
        if (owner.metricName == null) {
            Logger.warningAlways(Apptimize.logTag, MESSAGES[0]);
            return;
        }
        Apptimize.instance.trackMetric(owner.metricName, owner.value);
    }
}
