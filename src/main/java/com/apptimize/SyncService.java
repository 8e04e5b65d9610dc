package com.apptimize;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The SDK's Service, in the app's main process: binding to it hands the app's other processes the
 * messenger of the hub.
 */
public class SyncService extends Service {
    // the hub of the main process; null in the others
    static volatile MessengerSyncChannel hub;

    @Override
    public IBinder onBind(Intent intent) {
        return hub == null ? null : hub.getMessenger().getBinder();
    }

    /** Binds a process that is not the main one to the hub, and sets its client as the registry's channel. */
    static void connect(Context context, final SyncRegistry registry) {
        context.bindService(new Intent(context, SyncService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder != null) {
                    registry.setChannel(new ClientSyncChannel(registry, new Messenger(binder), LooperHolder.create().getLooper()));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
