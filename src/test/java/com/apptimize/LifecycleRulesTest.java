/*
 * Drives Robolectric activities through start, pause, stop and restart, and records what two
 * trackers tell a listener. LifecycleTracker reports started, stopped and restarted, and its stop
 * comes only after a 600 ms quiet period. ActivityLifecycleTracker reports foreground and
 * background events and exposes isForeground. Delayed events are waited for by polling the
 * recorder's log, and sleeps of 900 ms show that nothing fires inside the debounce window.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The foreground rules of the two lifecycle trackers: the 600 ms debounce, start vs restart, late listeners. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleRulesTest {
    /**
     * Rebuilt in setUp for every test, so no tracker state carries over from one test to the next.
     */
    private Application app;
    private EvalContext ctx;
    private ConfigCache gate;

    /** Records listener calls: S started, R restarted, X stopped, A foreground, B background event. */
    static class Recorder implements LifecycleListener, ActivityListener {
        /**
         * StringBuffer's methods are synchronized, and the log is polled from the test thread
         * while the delayed stop and background calls are awaited.
         */
        final StringBuffer log = new StringBuffer();

        public void onStarted(Activity a) { log.append('S'); }
        public void onRestarted(Activity a) { log.append('R'); }
        public void onStopped() { log.append('X'); }
        public void onForeground(Activity a) { log.append('A'); }
        public void onEvent() { log.append('B'); }

        /** Waits up to 3 s for the log to read the expected text. */
        String await(String expected) throws InterruptedException {
            // At most 300 rounds of 10 ms, about 3 s; the log is returned either way, so a failed
            // assertEquals shows what actually arrived.
            for (int i = 0; i < 300 && !expected.equals(log.toString()); i++) {
                Thread.sleep(10);
            }
            return log.toString();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TaskRunner runner = new TaskRunner();
        ctx = new EvalContext(runner, new EvalOptions(), new SyncRegistry(runner));
        gate = new ConfigCache(app, ctx, false, false);
    }

    @Test
    public void stopComesOnly600msAfterTheLastPauseAndAQuickReturnIsNoRestart() throws Exception {
        Recorder r = new Recorder();
        // The listener is added before any activity exists, so its first entry is the start of
        // activity a.
        new LifecycleTracker(app, ctx, gate).addListener(r);
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("S", r.log.toString());

        // A pause followed by a resume inside the 600 ms window cancels the pending stop, so 900
        // ms later the log still reads "S".
        a.pause();
        a.resume();
        Thread.sleep(900);
        assertEquals("S", r.log.toString());

        long paused = System.currentTimeMillis();
        a.pause();
        assertEquals("SX", r.await("SX"));
        // 590 rather than 600 leaves a little room for clock granularity.
        assertTrue(System.currentTimeMillis() - paused >= 590);
    }

    @Test
    public void aListenerAddedLateIsToldTheCurrentPhase() throws Exception {
        LifecycleTracker tracker = new LifecycleTracker(app, ctx, gate);
        Recorder before = new Recorder();
        tracker.addListener(before);
        // No activity has started yet, so a new listener is told nothing.
        assertEquals("", before.log.toString());

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        Recorder started = new Recorder();
        // Added after the start, this listener is told "S" straight away.
        tracker.addListener(started);
        assertEquals("S", started.log.toString());

        a.pause().stop();
        assertEquals("SX", before.await("SX"));
        Recorder stopped = new Recorder();
        tracker.addListener(stopped);
        // Added after the stop, this listener is told only "X", not the start that came before it.
        assertEquals("X", stopped.log.toString());

        // Restarting after the stop gives "R" to earlier listeners and to any listener added
        // afterwards.
        a.restart().resume();
        Recorder restarted = new Recorder();
        tracker.addListener(restarted);
        assertEquals("R", restarted.log.toString());
        assertEquals("SXR", before.log.toString());
    }

    @Test
    public void activityTrackerIsInTheForegroundFromTheFirstStartUntil600msAfterTheLastStop() throws Exception {
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(app, ctx, gate);
        Recorder r = new Recorder();
        tracker.addListener(r);
        assertFalse(tracker.isForeground());

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // Activity b is still started, so stopping a adds nothing beyond the one foreground event.
        a.pause().stop();
        assertEquals("A", r.log.toString());

        b.pause().stop();
        assertTrue(tracker.isForeground());
        // Activity b comes back within 600 ms of its stop, so no background event follows, even
        // after 900 ms.
        b.restart();
        Thread.sleep(900);
        assertEquals("A", r.log.toString());

        b.stop();
        // Once the debounce expires with nothing started, the background event arrives and
        // isForeground turns false.
        assertEquals("AB", r.await("AB"));
        assertFalse(tracker.isForeground());
        b.restart();
        // The next restart is a fresh foreground event.
        assertEquals("ABA", r.log.toString());
        assertTrue(tracker.isForeground());
    }
}
