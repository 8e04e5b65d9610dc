/*
 * Sets session values after setup, hands the SDK a minimal metadata document, and waits until the
 * values show up as session-scope attributes and in the experiment snapshot. It then checks that
 * each session start replaces the session id with a larger one.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Session values become session-scope attributes once the experiments are processed; session ids. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void sessionValuesReachTargetingAndEachSessionGetsANewId() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        ExperimentManager manager = Apptimize.instance.getExperimentManager();
        Apptimize.setSessionValue("screen", "home");
        Apptimize.setSessionValue("visits", 2);
        Apptimize.setSessionValue("draft", "x");
        // Setting "draft" to null removes it, which leaves two values.
        Apptimize.setSessionValue("draft", null); // a null value removes it
        assertEquals(2, Apptimize.getSession().getAll().size());
        // No session has started yet, so there is no session id.
        assertNull(manager.getCurrentSessionId());

        ServerAnswers.feedMetadata(new JSONObject().put("version", 1));
        // Polls for up to 100 rounds of 50 ms, idling the main looper each round, until processing
        // the metadata has turned the session values into attributes.
        for (int i = 0; i < 100 && Apptimize.getUserAttributes(AttributeScope.SESSION).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("home", Apptimize.getUserAttributes(AttributeScope.SESSION).get("screen"));
        assertEquals("home", manager.buildExperimentSnapshot().getAttributes().get("screen"));
        // The snapshot holds the number 2 as it was set.
        assertEquals(2, manager.buildExperimentSnapshot().getAttributes().get("visits"));

        manager.sendSessionStart();
        Long first = manager.getCurrentSessionId();
        manager.sendSessionStart();
        // A second session start gives an id greater than the first one.
        assertTrue(manager.getCurrentSessionId() > first);
    }
}
