/*
 * Sets up the SDK and feeds one experiment, so that a variable serves its variant's value. It then
 * delivers a message through a client ClientSyncChannel and checks that the SDK has shut down: the
 * instance is null, the manager is marked shut down, no events are stored after that, and the
 * facade returns only defaults. The tracker's serial executor is reached by reflection and
 * awaited, so the stored count is read only after all queued work has run.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The hub's close message disables the SDK: no more recording, only default values. */
@RunWith(RobolectricTestRunner.class)
public class DisableTest {

    @Test
    public void theCloseMessageStopsRecordingAndServingValues() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        ExperimentManager manager = Apptimize.instance.getExperimentManager();
        ApptimizeVar<String> var = ApptimizeVar.createString("welcome", "default");
        // The target is named by ApptimizeVarAccessor.describe and carries the variable's type, so
        // the variant's value is bound to this variable.
        JSONObject target = new JSONObject().put("name", ApptimizeVarAccessor.describe(var))
                .put("type", ApptimizeVarAccessor.getType(var)).put("value", "from variant");
        // This is the experiment's only variant and it has weight 1.0, so the value from variant
        // is served.
        JSONObject variant = new JSONObject().put("id", 11).put("weight", 1.0).put("targets", new JSONArray().put(target));
        JSONObject doc = new JSONObject().put("version", 1)
                .put("experiments", new JSONArray().put(new JSONObject().put("id", 1).put("label", "exp")
                        .put("variants", new JSONArray().put(variant))))
                .put("variants", new JSONArray().put(new JSONObject().put("variantId", 11)
                        .put("variantName", "v1").put("testId", 1).put("testName", "exp").put("phase", 1)));
        ServerAnswers.feedMetadata(doc);
        // Checks that the variant value is served before the SDK is disabled, so the later default
        // is due to the shutdown.
        assertEquals("from variant", Apptimize.getString("welcome", "default"));

        Tracker tracker = manager.eventRecorder;
        // The count of stored events before the shutdown, used as the baseline for the calls made
        // afterwards.
        int stored = ServerAnswers.storedEvents(tracker);

        // the close message, as a client process's channel receives it from the hub
        Messenger hub = new Messenger(new Handler(Looper.getMainLooper()));
        // Both the channel and the hub messenger work on the main looper, so the message sent next
        // is handled only when that looper is idled.
        ClientSyncChannel channel = new ClientSyncChannel(new SyncRegistry(new TaskRunner()), hub, Looper.getMainLooper());
        channel.getMessenger().send(Message.obtain(null, 5));
        ShadowLooper.idleMainLooper();

        assertNull(Apptimize.instance);
        assertTrue(manager.shutdown);
        // Neither the facade nor the manager may add events once shut down.
        Apptimize.track("after");
        manager.recordMetric("after");
        // the shutdown closes the event storage after the queued work: count once that is done
        java.lang.reflect.Field executor = WorkerQueue.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // awaitTermination returns true only when the executor has finished its work and stopped
        // within 30 s.
        assertTrue(((ExecutorService) executor.get(tracker.serialQueue)).awaitTermination(30, TimeUnit.SECONDS));
        assertEquals(stored, tracker.storedCount());
        assertEquals("default", Apptimize.getString("welcome", "default"));
        // The manager itself no longer serves the variant value, not just the facade.
        assertNull(manager.getExperimentValue(ApptimizeVarAccessor.describe(var)));
        assertNull(Apptimize.getSession());
        // the facade's other calls: defaults, empty results, the baseline
        assertEquals(4, Apptimize.getInteger("welcome", 4));
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertTrue(Apptimize.getExperimentData().isEmpty());
        ExperimentsTest.Recorder recorder = new ExperimentsTest.Recorder();
        // Even when a method name is given, a disabled SDK runs the baseline.
        Apptimize.runTest("exp", recorder, "variantA");
        assertEquals("baseline", recorder.ran);
    }
}
