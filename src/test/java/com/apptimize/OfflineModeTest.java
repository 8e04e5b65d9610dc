package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline mode asked for before setup holds every request back until it is switched off. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Test
    public void offlineModeSetBeforeSetupHoldsRequestsBackUntilSwitchedOff() {
        // counts the HTTP connections the SDK opens (this JVM runs this test class only)
        AtomicInteger opened = new AtomicInteger();
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                opened.incrementAndGet();
                return new HttpURLConnection(url) {
                    public void connect() {}
                    public void disconnect() {}
                    public boolean usingProxy() { return false; }
                };
            }
        });

        Apptimize.setOffline(true);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        assertTrue(Apptimize.connectivity.isOffline());
        Apptimize.session.hasMatchingExperiment(); // a metadata request
        assertEquals(0, opened.get());

        Apptimize.setOffline(false);
        Apptimize.session.hasMatchingExperiment();
        assertTrue(opened.get() > 0);
    }
}
