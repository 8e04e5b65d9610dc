/*
 * Checks the static Apptimize entry point under Robolectric. Setup with an app key fills
 * Apptimize.instance, and the static calls then read and write through that instance; getSession
 * returns the very attribute object held by the instance's experiment manager. The other two tests
 * expect setup to throw IllegalArgumentException: once for a property key the SDK does not allow,
 * and once for a null app key.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void setupPublishesAWorkingInstance() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        ApptimizeInstance engine = Apptimize.instance;
        assertNotNull(engine);
        assertEquals("app-key", engine.getApiKey());
        // assertSame demands the identical object, not an equal copy.
        assertSame(engine.getExperimentManager().getUserAttributes(), Apptimize.getSession());
        assertEquals("fallback", Apptimize.getString("greeting", "fallback"));
        Apptimize.setCustomerUserId("user-1");
        assertEquals("user-1", Apptimize.getCustomerUserId());
        Apptimize.setUserAttribute("plan", "premium");
        assertEquals("premium", Apptimize.getUserAttribute("plan"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void propertyKeyTheSdkDoesNotAllowIsRefused() {
        Properties properties = new Properties();
        properties.setProperty("no-such-key", "1");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", new ApptimizeOptions(), properties);
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingAppKeyIsRefused() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), null);
    }
}
