/*
 * Implements MessengerChannel without any cross-process work: it hands out one lazily created
 * Messenger on a default Handler and ignores every incoming event, broadcast, update and publish.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class NoOpSyncChannel extends MessengerChannel {

    private Messenger messenger = null;

    @Override
    public Messenger getMessenger() {
        if (this.messenger == null) {
            // new Handler() binds to the calling thread's Looper, so the first getMessenger call
            // must come from a thread that has one.
            this.messenger = new Messenger(new Handler());
        }
        return this.messenger;
    }

    @Override
    public void handleRemoteEvent(Message message) {
    }

    @Override
    public void broadcastToClients(Message message) {
    }

    @Override
    public void broadcastUpdate(String key, long timestamp) {

    }

    @Override
    public void publishEvent(String key, String eventName, long timestamp, Object[] args) {
        // There are no other processes to tell.
    }
}
