/*
 * After Apptimize.setup, reads the session scheduler's private period through reflection as an
 * activity starts, stops and restarts. The period is the inactive interval before any activity
 * exists and the active interval while one is started. After the stop, the test polls because the
 * switch back to inactive comes only after a delay, while a restart switches to active at once.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** After setup, the session fetches at the active interval while an activity is started, else at the inactive one. */
@RunWith(RobolectricTestRunner.class)
public class SessionPeriodTest {

    /**
     * getDeclaredField looks only at fields declared on the object's own runtime class, not on its
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static long period() throws Exception {
        return (Long) field(field(Apptimize.session, "scheduler"), "period");
    }

    @Test
    public void theFetchPeriodFollowsTheForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        assertEquals(StoredConfig.DEFAULT_INACTIVE_INTERVAL, period());

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(StoredConfig.DEFAULT_ACTIVE_INTERVAL, period());

        a.pause().stop();
        // At most 300 rounds of 10 ms, since the switch to inactive waits out the stop debounce.
        for (int i = 0; i < 300 && period() != StoredConfig.DEFAULT_INACTIVE_INTERVAL; i++) {
            Thread.sleep(10);
        }
        assertEquals(StoredConfig.DEFAULT_INACTIVE_INTERVAL, period());
        a.restart();
        // A restart sets the active interval without waiting.
        assertEquals(StoredConfig.DEFAULT_ACTIVE_INTERVAL, period());
    }
}
