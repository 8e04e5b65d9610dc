package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dashboard channel, set up with a dashboard host: when an activity comes to the foreground
 * it connects over WebSocket (WebSocketConnectionFactory) to the stand-in DashboardServer on
 * 127.0.0.1, introduces itself, and carries out the commands it is sent on the tracked screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardChannelTest {

    @Test
    public void theChannelConnectsIntroducesItselfAndRefreshesTheScreensOnACommand() throws Exception {
        DashboardServer server = new DashboardServer();
        server.start();
        while (server.getPort() <= 0) { // 0 before the socket is opened, -1 before it is bound
            Thread.sleep(10);
        }
        try {
            Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                    new ApptimizeOptions().setDashboardHost(server.getUri()));
            ViewTrackingTest.Screen activity = Robolectric.buildActivity(ViewTrackingTest.Screen.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            String hello = null;
            for (int i = 0; i < 300 && hello == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                hello = server.received.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(hello);
            JSONObject json = new JSONObject(hello);
            assertEquals("app-key", json.getString("appKey"));
            assertEquals(AppUtils.getSdkVersion(), json.getString("sdkVersion"));

            ViewTracker tracker = ((MessageListener) Apptimize.instance.getChannel().commandHandler).tracker;
            ViewTrackingTest.feed(1, ViewTrackingTest.change(tracker.viewBinder.getHolder(activity.title), "text", "Changed"));
            assertEquals("Changed", activity.title.getText().toString());

            // the app sets its own text (no hooks tell the SDK); a dashboard command refreshes the screens
            activity.title.setText("Set by the app");
            server.sendCommand(new JSONObject().put("type", "refresh").toString());
            for (int i = 0; i < 40 && !"Changed".contentEquals(activity.title.getText()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Changed", activity.title.getText().toString());
        } finally {
            server.stop(1000);
        }
    }
}
