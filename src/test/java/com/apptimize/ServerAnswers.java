package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** What the tests hand to the SDK in place of a server: its answers, through the SDK's own response handling. */
final class ServerAnswers {

    private ServerAnswers() {
    }

    /** A connection to this machine that never connects; the SDK only reads its (absent) headers. */
    static HttpURLConnection unconnected() throws IOException {
        return new HttpURLConnection(new URL("http://127.0.0.1/")) {
            public void connect() {}
            public void disconnect() {}
            public boolean usingProxy() { return false; }
        };
    }

    /** From now on (once per JVM), records the address of each http request made; none connects. */
    static List<String> recordRequests() {
        List<String> addresses = new CopyOnWriteArrayList<String>();
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                addresses.add(url.toString());
                return unconnected();
            }
        });
        return addresses;
    }

    /** Hands a metadata document to the running SDK as its config response handler would. */
    static void feedMetadata(JSONObject doc) throws IOException {
        new ConfigResponseHandler(Apptimize.session, new AtomicBoolean(), null).onSuccess(doc, unconnected());
    }

    /** Waits for the tracker's queued work, then tells how many events it has stored. */
    static int storedEvents(Tracker tracker) throws InterruptedException {
        drain(tracker);
        return tracker.getPendingEvents().size();
    }

    /** Waits until the tracker's serial queue has run what was queued before. */
    static void drain(Tracker tracker) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        tracker.serialQueue.enqueue(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }
}
