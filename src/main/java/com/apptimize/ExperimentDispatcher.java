/*
 * Runs a task's runnable only once the resources an experiment task needs are loaded. dispatchMain
 * and dispatchBackground both go through dispatchWithPolicy and differ only in whether the
 * runnable still runs when the needed set cannot be worked out. For an experiment task, the needed
 * names come from ResourceLoader and owner.configSource; they are registered with the owner, and
 * each one not yet in owner.loaded is loaded on owner.executor with callbacks that share one
 * counter. Any other task runs at once.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class ExperimentDispatcher implements Dispatcher {
    final ResourceLoader owner;
    /**
     * Log message used when the needed resources cannot be worked out.
     */
    private static final String tag;

    // Decodes the log message.
    static {
        char[] chars = "".toCharArray();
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
                            key = 39;
                            break;
                        case 1:
                            key = 23;
                            break;
                        case 2:
                            key = 63;
                            break;
                        case 3:
                            key = 117;
                            break;
                        default:
                            key = 66;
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
                tag = decoded;
                break;
            }
            mode = 0;
        }
    }

    ExperimentDispatcher(ResourceLoader owner) {
        this.owner = owner;
    }

    private RequestContext findResource(final Task task) {
        // The task argument is not used; the request context comes from owner.configSource on
        // every call.
        return owner.configSource.provide();
    }

    private void submitLoad(final String name, final LoadCallback observer) {
        owner.executor.submit(new LoadTask(this, name, observer));
    }

    private void dispatchWithPolicy(final Task task, final Runnable runnable, final DispatchMode policy
    ) {
        boolean shouldBreak = BaseEvent.flag;
        if (task instanceof ExperimentTask) {
            Set<String> all;
            try {
                all = ResourceLoader.requiredResources((ExperimentTask) task, findResource(task));
            } catch (ResourceException ex) {
                Logger.warningAlwaysWithThrowable(ResourceLoader.logTag, tag, ex);
                if (policy == DispatchMode.RUN_ON_ERROR) {
                    runnable.run();
                }
                return;
            }
            ResourceLoader.registerResources(owner, all);
            // A copy, so removing loaded names leaves the set that was just registered unchanged.
            Set<String> missing = new HashSet<String>(all);
            missing.removeAll(owner.loaded.keySet());
            if (missing.isEmpty()) {
                runnable.run();
            } else {
                // All callbacks share one counter that starts at the number of missing names, such
                // as 3 when three resources are missing, along with the runnable and the policy.
                AtomicInteger counter = new AtomicInteger(missing.size());
                for (String name : missing) {
                    submitLoad(name, new PendingLoadCallback(this, counter, runnable, policy));
                    if (shouldBreak) {
                        return;
                    }
                }
            }
        } else {
            runnable.run();
        }
    }

    @Override
    public void dispatchMain(final Task task, final Runnable runnable
    ) {
        dispatchWithPolicy(task, runnable, DispatchMode.RUN_ON_ERROR);
    }

    @Override
    public void dispatchBackground(final Task task, final Runnable runnable
    ) {
        dispatchWithPolicy(task, runnable, DispatchMode.SKIP_ON_ERROR);
    }
}
