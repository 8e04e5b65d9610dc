/*
 * Runs a full setup while recording the requests sent to the server, then stops the only activity.
 * The test checks that this backgrounding starts the upload at once and writes the attribute
 * values to disk. It then disables the SDK, sets it up again and expects the saved values back.
 * Queued work is flushed through the session's TaskRunner, which is reached by reflection, so each
 * phase finishes before the next is checked.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app going to the background: the pending upload runs at once, the attributes are saved for a new setup. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void goingToTheBackgroundUploadsAtOnceAndSavesTheAttributes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> requested = ServerAnswers.recordRequests();
        Apptimize.setup(app, "app-key");
        // The session keeps its EvalContext in a private field, so reflection is the only way the
        // test can reach the TaskRunner whose flush it needs.
        Field environment = SdkSession.class.getDeclaredField("environment");
        environment.setAccessible(true);
        TaskRunner runner = ((EvalContext) environment.get(Apptimize.session)).getTaskRunner();
        // setup() takes the activity to resumed, so the later pause and stop are a real move from
        // foreground to background.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();

        // The values cover a string, an integer, a double and a boolean, so the equality check
        // after the restart shows that each type survives the save.
        Map<String, Object> custom = new HashMap<String, Object>();
        custom.put("plan", "pro");
        custom.put("age", 30);
        custom.put("score", 2.5);
        custom.put("trial", true);
        Apptimize.setUserAttributes(AttributeScope.CUSTOM, custom);
        Apptimize.setUserAttribute(AttributeScope.PARTICIPATION, "phase-7", 1);
        String upload = "http://127.0.0.1:8099/upload";
        ServerAnswers.feedMetadata(new JSONObject().put("version", 1).put("uploadUrls", new JSONArray().put(upload)));
        // the metadata starts an upload; once that and what follows it have run, the record starts anew
        for (int i = 0; i < 300 && !requested.contains(upload); i++) {
            Thread.sleep(10);
        }
        // The extra wait and the flush let work set off by the first upload finish before the
        // record is cleared, so only requests caused by backgrounding are counted.
        Thread.sleep(300);
        runner.flush();
        requested.clear();

        a.pause().stop();
        File saved = new File(app.getDir("sdk_attributes", 0), "values.json");
        for (int i = 0; i < 500 && !requested.contains(upload); i++) {
            Thread.sleep(10);
        }
        assertTrue(requested.contains(upload)); // a scheduled upload would wait 10 s
        // Waits up to about 10 s for the values file in the sdk_attributes directory; the flush
        // afterwards completes any work still queued.
        for (int i = 0; i < 1000 && !saved.exists(); i++) {
            Thread.sleep(10);
        }
        runner.flush();

        // Disabling and setting up again makes the new instance load its attributes from what was
        // saved.
        Apptimize.disable();
        Apptimize.setup(app, "app-key");
        assertEquals(custom, Apptimize.getUserAttributes(AttributeScope.CUSTOM));
        // The expected value is the Integer 1, so the restored value must come back as an Integer
        // and not as another number type.
        assertEquals(1, Apptimize.getUserAttributes(AttributeScope.PARTICIPATION).get("phase-7"));
    }
}
