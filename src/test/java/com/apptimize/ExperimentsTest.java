/*
 * Sets up the SDK once for the class and feeds metadata with five experiments through
 * ServerAnswers. It then checks the facade's variables, code-block tests, test info, participation
 * and both listener kinds. The tests share the SDK's state, so each experiment is used by one test
 * only: the participation and first-run results depend on nothing having touched them earlier.
 * feed builds each experiment with experiment, which adds value or block targets to one variant.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The experiment jobs, from the facade's setup, on metadata handed to the SDK's own response handling:
 * variables, code-block tests, test info, participation and the two listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {

    /**
     * Static because JUnit makes a new instance for each test; setup and the first feed happen
     * only once, and later tests reuse that state.
     */
    private static boolean started;

    @Before
    public void startOnce() throws Exception {
        if (!started) {
            Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
            CountDownLatch processed = new CountDownLatch(1);
            // The latch is released by the processed listener, so the tests start only after
            // version 3 has been fully processed, or fail after 5 s.
            Apptimize.addOnExperimentsProcessedListener(processed::countDown);
            feed(3);
            assertTrue(processed.await(5, TimeUnit.SECONDS));
            started = true;
        }
    }

    private static JSONObject value(String type, String name, Object value) throws Exception {
        // A value target: the key built by VarKeyFormatter from type and name with a null middle
        // part, plus the type and the value.
        return new JSONObject().put("name", VarKeyFormatter.format(type, null, name)).put("type", type).put("value", value);
    }

    private static JSONObject block(String test, String method) throws Exception {
        // A code-block target links a test name, formatted with an empty type, to the name of a
        // method on the ApptimizeTest.
        return new JSONObject().put("kind", "codeBlock").put("name", VarKeyFormatter.format("", null, test)).put("method", method);
    }

    /** One experiment (test) with one variant that every user is placed in. */
    private static void experiment(JSONObject doc, long id, String label, String variantName, JSONObject... targets) throws Exception {
        // The variant id is id*10+1; for example, experiment 30 gets variant 301, which
        // getExperimentData and getEnrolledVariantId report.
        JSONObject variant = new JSONObject().put("id", id * 10 + 1).put("weight", 1.0).put("targets", new JSONArray(Arrays.asList(targets)));
        // accumulate stores the first value on its own and makes an array from the second, so
        // getJSONArray on these keys needs at least two experiments.
        doc.accumulate("experiments", new JSONObject().put("id", id).put("label", label).put("variants", new JSONArray().put(variant)));
        doc.accumulate("variants", new JSONObject().put("variantId", id * 10 + 1).put("variantName", variantName).put("testId", id).put("testName", label));
    }

    private static void feed(int version) throws Exception {
        JSONObject doc = new JSONObject().put("version", version);
        experiment(doc, 10, "e1", "A", value("string", "greeting", "Hello"), value("int", "count", 7),
                value("double", "ratio", 2.5), value("string", "mismatch", "x").put("name", VarKeyFormatter.format("int", null, "mismatch")),
                block("t1", "variantA"));
        experiment(doc, 20, "e2", "B", block("t2", "fails"), block("t3", "checked"));
        // e1 also gets a default target for "plain" without a value, so reading it still returns
        // the caller's default.
        doc.getJSONArray("experiments").getJSONObject(0).put("targets", new JSONArray().put(
                new JSONObject().put("kind", "default").put("name", VarKeyFormatter.format("string", null, "plain")).put("type", "string")));
        experiment(doc, 30, "e3", "C", value("string", "p3", "on"));
        // Index 2 is e3's variant, the third added; its startTime, revision and phase come back as
        // the start date, the cycle and the current phase.
        doc.getJSONArray("variants").getJSONObject(2).put("startTime", 1000L).put("revision", 2).put("phase", 3);
        experiment(doc, 40, "e4", "D", value("int", "r4", 1));
        experiment(doc, 50, "e5", "E", block("t5", "variantE"));
        ServerAnswers.feedMetadata(doc);
    }

    /**
     * The block targets name these methods; baseline is the fallback, fails throws, and checked
     * declares a checked exception.
     */
    public static class Recorder extends ApptimizeTest {
        String ran;

        public void baseline() {
            ran = "baseline";
        }

        public void variantA() {
            ran = "variantA";
        }

        public void variantE() {
            ran = "variantE";
        }

        public void fails() {
            throw new IllegalStateException("boom");
        }

        public void checked() throws Exception {
            ran = "checked";
        }
    }

    /**
     * Returns the name of the method that ran, or null if none did.
     */
    private static String run(String test) {
        Recorder recorder = new Recorder();
        Apptimize.runTest(test, recorder);
        return recorder.ran;
    }

    @Test
    public void variablesTakeTheExperimentValueElseTheDefault() {
        assertEquals("Hello", Apptimize.getString("greeting", "dflt"));
        assertEquals(7, Apptimize.getInteger("count", 3));
        assertEquals(2.5, Apptimize.getDouble("ratio", 1.5), 0);
        assertEquals(3, Apptimize.getInteger("absent", 3));
        assertEquals(1.5, Apptimize.getDouble("absent", 1.5), 0);
        assertEquals("dflt", Apptimize.getString("absent", "dflt"));
        // "plain" has a target but no value, so the caller's default is returned.
        assertEquals("dflt", Apptimize.getString("plain", "dflt"));
    }

    @Test
    public void aVariableOfAnotherTypeIsReportedAndFallsBack() {
        // The int read finds a string value, so it returns the default 5 and logs a warning naming
        // both types.
        assertEquals(5, Apptimize.getInteger("mismatch", 5));
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            warned |= item.type == Log.WARN && item.msg.contains("mismatch (int)") && item.msg.contains("string");
        }
        assertTrue(warned);
    }

    @Test
    public void codeBlockRunsTheVariantMethodElseBaselineAndReturnsItsException() {
        assertEquals("variantA", run("t1"));
        Recorder given = new Recorder();
        // A method name given to the call replaces the variant's method; a name that does not
        // exist falls back to the baseline.
        Apptimize.runTest("t1", given, "variantE"); // a given method in place of the variant's
        assertEquals("variantE", given.ran);
        Apptimize.runTest("t1", given, "noSuchMethod");
        assertEquals("baseline", given.ran);
        // An unknown test runs the baseline; t3 names checked, which declares throws Exception,
        // and the baseline runs there too.
        assertEquals("baseline", run("noSuchTest"));
        assertEquals("baseline", run("t3"));
        try {
            // The exception thrown by the variant method reaches the caller unchanged.
            run("t2");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
    }

    @Test
    public void testInfoAndParticipationFollowUse() {
        // One key per experiment: the variant ids 101 to 501.
        assertEquals(new HashSet<>(Arrays.asList(101L, 201L, 301L, 401L, 501L)), Apptimize.getExperimentData().keySet());
        ApptimizeTestInfo e3 = Apptimize.getTestInfo().get("e3");
        assertEquals("C", e3.getEnrolledVariantName());
        assertEquals(30, e3.getTestId());
        assertEquals(Long.valueOf(301), e3.getEnrolledVariantId());
        assertEquals(1000L, e3.getTestStartedDate().getTime());
        assertEquals(2, e3.getCycle());
        assertEquals(3, e3.getCurrentPhase());
        // Before any use, the participation phase is 0, there is no enrolled date, and
        // userHasParticipated is false.
        assertEquals(Integer.valueOf(0), e3.getParticipationPhase());
        assertNull(e3.getTestEnrolledDate());
        assertFalse(e3.userHasParticipated());
        assertFalse(Apptimize.getTestInfo().get("e5").userHasParticipated());
        assertNull(Apptimize.getTestInfo().get("e5").getTestStartedDate());
        // Reading p3 and running t5 count as use, which marks participation for e3 and e5 and
        // gives e3 an enrolled date.
        Apptimize.getString("p3", "off");
        assertEquals("variantE", run("t5"));
        assertTrue(Apptimize.getTestInfo().get("e3").userHasParticipated());
        assertTrue(Apptimize.getTestInfo().get("e5").userHasParticipated());
        assertNotNull(Apptimize.getTestInfo().get("e3").getTestEnrolledDate());
    }

    @Test
    public void runListenerIsToldOfEachUseUntilReplaced() throws Exception {
        List<String> first = new CopyOnWriteArrayList<>();
        CountDownLatch firstCalled = new CountDownLatch(1);
        // The listener receives the test label, the variant name and whether this is the first
        // use; it may be called off this thread, which is why the latch is used.
        Apptimize.setOnExperimentRunListener((test, variant, firstRun) -> {
            first.add(test + "/" + variant + "/" + firstRun);
            firstCalled.countDown();
        });
        Apptimize.getInteger("r4", 0);
        assertTrue(firstCalled.await(5, TimeUnit.SECONDS));
        List<String> second = new CopyOnWriteArrayList<>();
        CountDownLatch secondCalled = new CountDownLatch(1);
        Apptimize.setOnExperimentRunListener((test, variant, firstRun) -> {
            second.add(test + "/" + variant + "/" + firstRun);
            secondCalled.countDown();
        });
        Apptimize.getInteger("r4", 0);
        assertTrue(secondCalled.await(5, TimeUnit.SECONDS));
        // The first read of r4 reaches only the first listener, with true; the second read, after
        // the replacement, reaches only the new one, with false.
        assertEquals(Arrays.asList("e4/D/true"), first);
        assertEquals(Arrays.asList("e4/D/false"), second);
    }

    @Test
    public void processedListenersAreCalledAfterNewMetadataUnlessRemoved() throws Exception {
        AtomicInteger removedCalls = new AtomicInteger();
        Apptimize.OnExperimentsProcessedListener removed = removedCalls::incrementAndGet;
        CountDownLatch called = new CountDownLatch(1);
        Apptimize.addOnExperimentsProcessedListener(removed);
        Apptimize.addOnExperimentsProcessedListener(called::countDown);
        Apptimize.removeOnExperimentsProcessedListener(removed);
        // processedListeners is kept on the facade, so a removed listener is also absent for any
        // later setup.
        assertFalse(Apptimize.processedListeners.contains(removed)); // nor handed to a later setup
        // New metadata (version 4) calls every listener still registered, while the removed one
        // stays at 0 calls.
        feed(4);
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertEquals(0, removedCalls.get());
    }
}
