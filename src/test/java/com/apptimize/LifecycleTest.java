/*
 * Checks the LifecycleTracker that Apptimize.setup itself registers, instead of one built by hand.
 * The tracker is found through reflection on the Application's callback list, and the Recorder
 * from LifecycleRulesTest is attached to it. When one activity hands over to another, no stop is
 * reported. After the last activity stops, the stop arrives at least 590 ms later, and a restart
 * follows it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** After setup, the LifecycleTracker the setup registered follows two activities: start, switch, stop, restart. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** The activity callbacks of the given type that the setup registered on the Application. */
    static <T> T registered(Application app, Class<T> type) throws Exception {
        // Reads the Application's private list of lifecycle callbacks through reflection and
        // returns the first entry of the requested type.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Object callbacks : (List<?>) field.get(app)) {
            if (type.isInstance(callbacks)) {
                return type.cast(callbacks);
            }
        }
        // Fails the test when setup registered no callbacks of that type.
        throw new AssertionError(type.getSimpleName() + " not registered");
    }

    @Test
    public void theTrackerFollowsTwoActivitiesThroughStartSwitchStopAndRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        LifecycleRulesTest.Recorder r = new LifecycleRulesTest.Recorder();
        registered(app, LifecycleTrackerCallbacks.class).tracker.addListener(r);

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("S", r.log.toString());
        // Activity a is paused, b starts, and only then is a stopped, so one activity is always
        // started and no stop is reported, even after 900 ms.
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        a.stop();
        Thread.sleep(900);
        assertEquals("S", r.log.toString());

        long paused = System.currentTimeMillis();
        b.pause().stop();
        assertEquals("SX", r.await("SX"));
        assertTrue(System.currentTimeMillis() - paused >= 590);
        b.restart().resume();
        assertEquals("SXR", r.log.toString());
    }
}
