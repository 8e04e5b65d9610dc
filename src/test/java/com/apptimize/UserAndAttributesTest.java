package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user id and the attributes by scope after setup: read back, stored, fed to targeting. */
@RunWith(RobolectricTestRunner.class)
public class UserAndAttributesTest {

    @Test
    public void userIdAndAttributesAreKeptAndFedToTargeting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        ExperimentManager manager = Apptimize.instance.getExperimentManager();
        Tracker tracker = manager.eventRecorder;

        Apptimize.setUserAttribute("age", 30);
        Apptimize.setUserAttribute(AttributeScope.DEVICE, "model", "x1");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("plan", "pro");
        values.put("age", 31);
        Apptimize.setUserAttributes(AttributeScope.CUSTOM, values);
        assertEquals(values, Apptimize.getUserAttributes(AttributeScope.CUSTOM));
        RequestContext targeting = manager.buildExperimentSnapshot();
        assertEquals(values, targeting.getAttributes());
        assertEquals("x1", targeting.getProperties().get("model"));
        Apptimize.setUserAttribute(AttributeScope.CUSTOM, "plan", null); // a null value removes the attribute
        assertEquals(31, Apptimize.getUserAttribute("age"));
        assertEquals(1, Apptimize.getUserAttributes(AttributeScope.CUSTOM).size());
        Apptimize.clearUserAttributes(AttributeScope.DEVICE);
        assertTrue(Apptimize.getUserAttributes(AttributeScope.DEVICE).isEmpty());

        // a new user id: one property event, stored for the next start, the user's attributes cleared
        int before = ServerAnswers.storedEvents(tracker);
        Apptimize.setCustomerUserId("user-1");
        Apptimize.setCustomerUserId("user-1"); // the same id again changes nothing
        assertEquals("user-1", Apptimize.getCustomerUserId());
        assertEquals(before + 1, ServerAnswers.storedEvents(tracker));
        assertEquals("user-1", AppUtils.loadStoredValue(app));
        assertTrue(Apptimize.getUserAttributes(AttributeScope.CUSTOM).isEmpty());

        // a new setup: every event is built with the stored id again
        Apptimize.disable();
        Apptimize.setup(app, "app-key");
        EventBuilder<?, ?> event = MapRecord.create();
        Tracker.prepareEvent(Apptimize.instance.getExperimentManager().eventRecorder, event);
        assertEquals("user-1", event.properties().get(Tracker.USER_ID_KEY));
    }
}
