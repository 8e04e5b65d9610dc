/*
 * Turns Activity start and stop events into a foreground state for registered listeners. The state
 * has three values: ACTIVE, STOPPING and STOPPED. The registered callbacks object receives the
 * events, and onActivityStarted and onActivityStopped keep a weak set of started activities. When
 * the set becomes non-empty the state moves to ACTIVE, and when the last activity stops it moves
 * to STOPPING and arms a debounced timer. notifyForegroundListeners later completes a pending
 * STOPPING into STOPPED. State changes happen under this object's monitor, while listener
 * callbacks run after it is released.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This object listens to Activity lifecycle events and informs listeners when the app should
 * be considered in the foreground.
 */
public class ActivityLifecycleTracker implements ForegroundMonitor {

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    private static final String[] STRINGS;

    static {
        final String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * A copy-on-write list lets the notify loops iterate without holding the lock while
     * addListener appends from another thread.
     */
    private List<ActivityListenerWrapper> listeners;

    /**
     * The set of started activities.
     */
    private Set<Activity> startedActivities;
    private LifecycleState state;
    private DebouncedTask backgroundTimer;
    private final ConfigCache env;

    public ActivityLifecycleTracker(final Application lifecycleSource, final EvalContext env, ConfigCache cache) {
        this.listeners = new CopyOnWriteArrayList<ActivityListenerWrapper>();
        // Weak keys mean the set never keeps an activity from being garbage collected, and a
        // collected activity drops out of the set by itself.
        this.startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        // The debounced task is given this tracker; it is created once here and re-armed on every
        // transition into STOPPING.
        this.backgroundTimer = env.getTaskRunner().createTask(new BackgroundTimerTask(this));
        this.state = LifecycleState.STOPPED;
        // The env field holds the ConfigCache argument, not the EvalContext parameter of the same
        // name, which is only used to build the timer.
        this.env = cache;

        // With a null source no callbacks are registered, so the state changes only if
        // onActivityStarted and onActivityStopped are called directly.
        if (lifecycleSource != null) {
            lifecycleSource.registerActivityLifecycleCallbacks(new ActivityCallbacks(this));
        }
    }

    // Decodes a string stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void addListener(ActivityListener listener) {
       // Each listener is stored inside a wrapper built with the config cache, and the notify
       // loops call the wrapper.
       listeners.add(new ActivityListenerWrapper(env, listener));
    }

    @Override
    public synchronized boolean isForeground() {
        // STOPPING still counts as foreground, so this stays true during the grace period between
        // the last stop and the timer completing the transition.
        return state != LifecycleState.STOPPED;
    }

    final void notifyForegroundListeners() {
        boolean flag = RuntimeFlags.flag;
        boolean notifyListeners = false;
        synchronized (this) {
            // Only a pending STOPPING is completed. If an activity started in the meantime, the
            // state is already ACTIVE and nothing happens, which cancels the background transition
            // in effect.
            if (state == LifecycleState.STOPPING) {
                notifyListeners = true;
                state = LifecycleState.STOPPED;
                if (flag) {
                    notifyListeners = false;
                }
            }
        }
        // Listeners run outside the synchronized block, so their code can call isForeground or
        // other synchronized methods without deadlocking.
        if (notifyListeners) {
            for (ActivityListener candidate : listeners) {
                candidate.onEvent();
                if (flag) {
                    break;
                }
            }
        }
    }

    private synchronized void scheduleBackground() {
        //this is called when the last activity stops, and we should schedule the timer to transition to the background
        if ((state == LifecycleState.STOPPING) || (state == LifecycleState.STOPPED)) {
            // A repeated background request while already STOPPING or STOPPED only logs a warning
            // and does not re-arm the timer.
            Logger.warningAlways(TAG, STRINGS[1]);
        } else {
            // Example: after the last activity stops in the ACTIVE state, the state becomes
            // STOPPING and the timer is armed with a delay of 600.
            state = LifecycleState.STOPPING;
            this.backgroundTimer.scheduleSooner(600L);
        }
    }

    private void notifyActivityStarted(Activity activity) {
        boolean flag = RuntimeFlags.flag;
        boolean runActivityStarted = false;
        synchronized (this) {
            //if state is "active" then log a warning; if state is "stopping" or "stopped" then set state to active,
            // notifying listeners only when coming from "stopped"
            switch (state) {
                // ACTIVE here means a start arrived while already active, which onActivityStarted
                // should not cause because it only calls this when the set was empty, so it is
                // only logged.
                case ACTIVE:
                    Logger.warningAlways(TAG, STRINGS[0]);
                    if (!flag) {
                        break;
                    }
                // A start during the grace period returns to ACTIVE silently, so a quick switch
                // between activities never reports a foreground event.
                case STOPPING:
                    state = LifecycleState.ACTIVE;
                    if (!flag) {
                        break;
                    }
                // Only a start from STOPPED, meaning after the timer completed, counts as a real
                // return to the foreground and triggers onForeground.
                case STOPPED:
                    state = LifecycleState.ACTIVE;
                    runActivityStarted = true;
                    break;
            }
        }

        if (runActivityStarted) {
            for (ActivityListener candidate : listeners) {
                candidate.onForeground(activity);
                if (flag) {
                    break;
                }
            }
        }
    }

    final void onActivityStarted(Activity activity) {
        boolean noPreExistingActive;
        synchronized (this) {
            // The empty check and the add share one lock, so only one of two concurrent first
            // starts sees an empty set. For example, A starts and notifies, then B starts and does
            // not.
            noPreExistingActive = startedActivities.isEmpty();
            startedActivities.add(activity);
        }
        if (noPreExistingActive) {
            notifyActivityStarted(activity);
        }
    }

    final void onActivityStopped(Activity activity) {
        boolean allActivitiesStopped = false;
        synchronized (this) {
            // A stop for an activity that was never recorded, such as one started before tracking
            // began, is ignored so it cannot empty the set early.
            if (!startedActivities.contains(activity)) {
                //ignore activities being stopped which haven't been started
                return;
            }

            startedActivities.remove(activity);
            allActivitiesStopped = startedActivities.isEmpty();
        }

        // scheduleBackground takes the lock again on its own, and its state check absorbs a start
        // that raced in between.
        if (allActivitiesStopped) {
            scheduleBackground();
        }
    }
}
