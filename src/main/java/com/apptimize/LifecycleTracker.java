/*
 * Tracks whether the app is in the foreground from Android activity callbacks and tells registered
 * listeners when it starts, restarts after a stop, or stops. A LifecycleState machine guarded by
 * the object lock moves from CREATED to STARTED on the first resumed activity, to STOPPING when a
 * stop is scheduled, and to STOPPED when enterBackground completes it; a resume during STOPPING
 * returns to STARTED without any listener call. The last delivered phase and activity are kept so
 * addListener can replay them to a late listener. Static accessors expose the private stop and
 * clear methods to other classes in the package.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleTracker implements LifecycleSource, Trackable2 {
    /**
     * Activities seen resumed, held in a weak-keyed set so that an activity which is
     * garbage-collected drops out.
     */
    Set<Activity> resumedActivities;
    private Set<Activity> stoppedActivities;

    private final ConfigCache dispatcher;

    /**
     * Copy-on-write list: each notification loop iterates over a snapshot, so listeners added
     * meanwhile do not disturb it.
     */
    private List<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();

    /**
     * Activity passed to the last start or restart notification, replayed by notifyListener; the
     * reference clears if that activity is collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Phase last sent to listeners; INITIAL means nothing has been sent yet, so a new listener
     * gets no replay.
     */
    private ActivityPhase visibility = ActivityPhase.INITIAL;

    private DebouncedTask delayTimer;

    /**
     * Every transition of this field happens inside synchronized code on this object.
     */
    private LifecycleState state;

    private final EvalContext stateSource;

    private static final String TAG;

    /**
     * Four strings filled by the static block below: entries 0 and 1 give the class and method
     * names that wasInvokedFromStack looks for, and entries 2 and 3 are warning texts.
     */
    private static final String[] STRINGS;

    static {
        // Fills entries 0 to 3 in order: step starts at -1, and each finished string is stored at
        // index before index and step advance; the last one also sets STRINGS and TAG. Within a
        // pass, every character is XORed with a key picked by its position modulo 5.
        String[] decoded = new String[4];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = pos;
                    while (true) {
                        char c = work[slot];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 66;
                                break;
                            case 1:
                                key = 117;
                                break;
                            case 2:
                                key = 75;
                                break;
                            case 3:
                                key = 15;
                                break;
                            default:
                                key = 53;
                                break;
                        }
                        work[slot] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            STRINGS = decoded;
                            TAG = LifecycleTracker.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * With a null app no activity callbacks are registered, and the state stays CREATED until
     * another caller drives it.
     */
    public LifecycleTracker(Application app, EvalContext source, ConfigCache dispatcher) {
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.stoppedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.dispatcher = dispatcher;
        this.stateSource = source;
        // The debounced task runs a TimerCallback for this tracker, and scheduleStop arms it.
        this.delayTimer = source.getTaskRunner().createTask(new TimerCallback(this));
        this.state = LifecycleState.CREATED;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new LifecycleTrackerCallbacks(this));
        }
        if (DebugFlags.debugBuild) {
            Logger.logCount++;
        }
    }

    /**
     * Replays the current phase to the new listener before adding it, so it does not miss a start
     * that already happened; the listener is stored wrapped in a ListenerEntry together with the
     * dispatcher.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        notifyListener(listener);
        listeners.add(new ListenerEntry(this.dispatcher, listener));
    }

    private void notifyListener(LifecycleListener listener) {
        Activity activity = this.currentActivity.get();
        if (activity == null) {
            return;
        }

        // Replays the current phase to a listener added late
        switch (this.visibility) {
            // With DebugFlags.debugBuild false, each phase sends exactly one callback: RESTARTED
            // gives onRestarted, STOPPED gives onStopped and STARTED gives onStarted, while
            // INITIAL gives none.
            case RESTARTED:
                listener.onRestarted(activity);
                if (!DebugFlags.debugBuild) {
                    return;
                }
            case STOPPED:
                listener.onStopped();
                if (!DebugFlags.debugBuild) {
                    return;
                }
            case STARTED:
                listener.onStarted(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a stop only if the state is still STOPPING; if a resume set it back to STARTED in
     * the meantime nothing happens, so a quick return to the app produces no stop notification.
     */
    final void enterBackground() {
        boolean add = false;
        synchronized (this) {
            if (this.state == LifecycleState.STOPPING) {
                this.state = LifecycleState.STOPPED;
                add = true;
                if (DebugFlags.debugBuild) {
                    add = false;
                }
            }
        }
        // Listeners are called outside the lock, and only when DebugFlags.debugBuild is false.
        if (add) {
            this.visibility = ActivityPhase.STOPPED;
            Iterator iterator = this.listeners.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                ((LifecycleListener) iterator.next()).onStopped();
            } while (!DebugFlags.debugBuild);
        }
    }

    /**
     * Moves the state to STOPPING and arms the timer; a second call while already stopping or
     * stopped only logs a warning. When activityIsStopping is true the task fires at once through
     * triggerNow; otherwise it is scheduled with a delay of 600.
     */
    private synchronized void scheduleStop(boolean activityIsStopping) {
        if (this.state == LifecycleState.STOPPING || this.state == LifecycleState.STOPPED) {
            Logger.warningAlways(TAG, STRINGS[3]);
            return;
        }
        this.state = LifecycleState.STOPPING;
        if (activityIsStopping) {
            this.delayTimer.triggerNow();
            if (DebugFlags.debugBuild) {
                this.delayTimer.scheduleSooner(600);
            }
        } else {
            this.delayTimer.scheduleSooner(600);
        }
    }

    /**
     * Decides under the lock whether listeners hear about a resume. With DebugFlags.debugBuild
     * false: CREATED goes to STARTED and sends onStarted; STOPPED goes to STARTED and sends
     * onRestarted; STOPPING goes to STARTED silently, cancelling the pending stop; STARTED only
     * logs a warning.
     */
    private void notifyActivityResumed(Activity activity) {
        boolean notify = false;
        boolean restarted = false;
        synchronized (this) {
            switch (this.state) {
                case STARTED:
                    Logger.warningLocal(TAG, STRINGS[2]);
                    if (!DebugFlags.debugBuild) {
                        break;
                    }
                case STOPPING:
                    this.state = LifecycleState.STARTED;
                    if (!DebugFlags.debugBuild) {
                        break;
                    }
                case STOPPED:
                    this.state = LifecycleState.STARTED;
                    notify = true;
                    restarted = true;
                    if (!DebugFlags.debugBuild) {
                        break;
                    }
                case CREATED:
                    this.state = LifecycleState.STARTED;
                    notify = true;
                    break;
                default:
                    break;
            }
        }
        if (!notify) {
            return;
        }
        // Recorded before notifying, so addListener replays the same phase and activity.
        this.visibility = restarted ? ActivityPhase.RESTARTED : ActivityPhase.STARTED;
        this.currentActivity = new WeakReference<Activity>(activity);
        Iterator iterator = this.listeners.iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }
            LifecycleListener listener = (LifecycleListener) iterator.next();
            // A restart sends onRestarted instead of onStarted; the continue jumps to the loop
            // test, which keeps the loop going.
            if (restarted) {
                listener.onRestarted(activity);
                if (!DebugFlags.debugBuild) {
                    continue;
                }
            }
            listener.onStarted(activity);
        } while (!DebugFlags.debugBuild);
    }

    /**
     * Walks the current thread's stack and reports whether any frame matches the class name in
     * STRINGS[0] and the method name in STRINGS[1]; with DebugFlags.debugBuild true, only the
     * first frame is checked.
     */
    final boolean wasInvokedFromStack() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        int i = 0;
        while (i < length) {
            StackTraceElement stackElement = stackTrace[i];
            boolean stackInvoked;
            if (stackElement.getClassName().equals(STRINGS[0]) && stackElement.getMethodName().equals(STRINGS[1])) {
                stackInvoked = true;
            } else {
                stackInvoked = false;
            }
            if (stackInvoked) {
                return true;
            }
            i++;
            if (DebugFlags.debugBuild) {
                break;
            }
        }
        return false;
    }

    final void onActivityResumed(Activity activity) {
        boolean wasBackgrounded;
        synchronized (this) {
            // Only the change from an empty set counts, so a second activity resuming while one is
            // already recorded triggers no notification.
            wasBackgrounded = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }
        if (wasBackgrounded) {
            notifyActivityResumed(activity);
        }
    }

    /**
     * Uses the same object lock as the state transitions.
     */
    final synchronized void markActivityStopped(Activity activity) {
        this.stoppedActivities.add(activity);
    }

    private synchronized void clearStoppedActivity(Activity activity) {
        this.stoppedActivities.remove(activity);
    }

    /**
     * Static accessors let other classes in the package call these private methods.
     */
    static void accessClearStoppedActivity(LifecycleTracker tracker, Activity activity) {
        tracker.clearStoppedActivity(activity);
    }

    static void accessScheduleStop(LifecycleTracker tracker, boolean activityIsStopping) {
        tracker.scheduleStop(activityIsStopping);
    }
}
