/*
 * Times DebouncedTask and PeriodicTask from a TaskRunner against the real clock. record appends
 * the wall-clock time of each run to a thread-safe list, and awaitRuns polls that list for about 3
 * s before asserting the exact count. Timing bounds allow 10 ms slack below each expected delay.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The timers behind the lifecycle debounce and the session's fetch period (DebouncedTask, PeriodicTask). */
public class TimerRulesTest {
    private final TaskRunner runner = new TaskRunner();
    private final List<Long> runs = new CopyOnWriteArrayList<Long>();
    private final Runnable record = new Runnable() {
        public void run() {
            runs.add(System.currentTimeMillis());
        }
    };

    private void awaitRuns(int count) throws InterruptedException {
        for (int i = 0; i < 300 && runs.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, runs.size());
    }

    @Test
    public void scheduleSoonerPushesBackAPendingRunAndScheduleAfterKeepsIt() throws Exception {
        DebouncedTask task = runner.createTask(record);
        task.scheduleSooner(400);
        Thread.sleep(200);
        long pushed = System.currentTimeMillis();
        // The second call, made 200 ms in, moves the single run to 400 ms from here, so it lands
        // at least 390 ms after pushed.
        task.scheduleSooner(400);
        awaitRuns(1);
        assertTrue(runs.get(0) - pushed >= 390);

        task.scheduleAfter(100);
        task.scheduleAfter(60000);
        awaitRuns(2);
        Thread.sleep(300);
        assertEquals(2, runs.size());
    }

    @Test
    public void periodicTaskWaitsOutThePeriodSinceTheLastRunAndANewPeriodAppliesAtOnce() throws Exception {
        long lastRun = System.currentTimeMillis();
        PeriodicTask task = runner.createPeriodicTask(record, lastRun);
        task.setPeriod(60000);
        task.start();
        Thread.sleep(300);
        assertEquals(0, runs.size());

        // The test expects the run at least 390 ms after lastRun, with the shorter period taking
        // effect without a restart.
        task.setPeriod(400);
        awaitRuns(1);
        assertTrue(runs.get(0) - lastRun >= 390);

        task.setPeriod(60000);
        // With the period back at 60 s, reset is expected to bring the second run; after stop,
        // reset and start, no third run comes within 300 ms.
        task.reset();
        awaitRuns(2);
        task.stop();
        task.reset();
        task.start();
        Thread.sleep(300);
        assertEquals(2, runs.size());
    }
}
