/*
 * Runs a MessengerSyncChannel hub and ClientSyncChannel clients inside one Robolectric process,
 * setting a different fake pid with ShadowProcess before building each side. Each client's
 * listener appends E or D and its pid to a shared log. await idles the main looper until the log
 * or a flag reaches the expected state. The tests expect one client enabled at a time, and a
 * closed hub to disable both its clients and those that come later.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The inter-process channel, both sides in one process (distinct pids): the hub's acknowledgement,
 * its focus token and its close, as a client's ClientSyncChannel sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncChannelTest {
    private final TaskRunner runner = new TaskRunner();
    /**
     * StringBuffer synchronizes its methods, so listener appends and the test's reads cannot
     * interleave.
     */
    private final StringBuffer log = new StringBuffer();

    private MessengerSyncChannel hub() {
        ShadowProcess.setPid(100);
        return new MessengerSyncChannel(new SyncRegistry(runner), RuntimeEnvironment.getApplication(), runner);
    }

    /** A client process with the given pid; its listener logs E/D and the pid. */
    private ClientSyncChannel client(MessengerSyncChannel hub, final int pid) {
        ShadowProcess.setPid(pid);
        ClientSyncChannel client = new ClientSyncChannel(new SyncRegistry(runner), hub.getMessenger(), Looper.getMainLooper());
        client.listener = new ClientSyncChannel.Listener() {
            public void onEnabled() { log.append("E" + pid + ";"); }
            public void onDisabled() { log.append("D" + pid + ";"); }
        };
        return client;
    }

    private String await(String expected) throws InterruptedException {
        await(() -> expected.equals(log.toString()));
        return log.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of idling plus a 10 ms sleep, about 3 s; on timeout it returns
        // quietly and the caller's assertion reports the mismatch.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aRegisteredClientGetsTheFocusTokenUntilItGivesItBack() throws Exception {
        MessengerSyncChannel hub = hub();
        client(hub, 101);
        assertEquals("E101;", await("E101;"));
        ClientSyncChannel second = client(hub, 102);
        // While 101 holds the focus, the second client is answered with onDisabled.
        assertEquals("E101;D102;", await("E101;D102;"));

        Message release = Message.obtain();
        release.what = 4;
        release.arg1 = 101;
        // The message with what 4 and arg1 101 goes straight to the hub's messenger; the log
        // expects 102 enabled only after both it and requestFocus.
        hub.getMessenger().send(release);
        second.requestFocus();
        assertEquals("E101;D102;E102;", await("E101;D102;E102;"));
    }

    @Test
    public void closingTellsRegisteredClientsAndThoseThatRegisterLater() throws Exception {
        MessengerSyncChannel hub = hub();
        ClientSyncChannel first = client(hub, 101);
        assertEquals("E101;", await("E101;"));
        hub.close();
        await(() -> first.disabled);
        assertTrue(first.disabled);

        ClientSyncChannel late = client(hub, 102);
        await(() -> late.disabled);
        assertTrue(late.disabled);
    }
}
