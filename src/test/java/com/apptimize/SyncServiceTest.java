package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A process that is not the main one reaches the main process's hub through the SDK's Service
 * (Robolectric's binding stands in for the system's) and is disabled once the hub is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Test
    public void anotherProcessBindsToTheHubAndIsDisabledWhenTheMainProcessStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the hub, as setup builds it in the main process
        EvalContext env = new EvalContextProvider().getResult();
        SyncService.hub = new MessengerSyncChannel(env.getSyncRegistry(), app, env.getErrorReporter());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                new SyncService().onBind(null));

        // the main process's SDK stops: its hub closes
        Apptimize.setup(app, "app-key");
        Apptimize.disable();

        // setup in another process binds to the Service; its client registers, is answered and told to stop
        Apptimize.setup(app, "app-key");
        assertNotNull(Apptimize.instance);
        for (int i = 0; i < 300 && Apptimize.instance != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(Apptimize.instance);
    }
}
