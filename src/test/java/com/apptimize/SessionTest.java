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
        ExperimentManager manager = Apptimize.instance.d();
        ((SessionValues) Apptimize.getSession()).put("screen", "home");
        assertNull(manager.getCurrentSessionId());

        ServerAnswers.feedMetadata(new JSONObject().put("version", 1));
        for (int i = 0; i < 100 && Apptimize.instance.a(AttributeScope.SESSION).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("home", Apptimize.instance.a(AttributeScope.SESSION).get("screen"));
        assertEquals("home", manager.buildExperimentSnapshot().getAttributes().get("screen"));

        manager.sendSessionStart();
        Long first = manager.getCurrentSessionId();
        manager.sendSessionStart();
        assertTrue(manager.getCurrentSessionId() > first);
    }
}
