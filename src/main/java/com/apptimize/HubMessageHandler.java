package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives, in a client process, the messages of the hub, and handles them under the main-thread
 * lock.
 */
class HubMessageHandler extends Handler {
    final ClientSyncChannel channel;

    HubMessageHandler(Looper looper, ClientSyncChannel channel) {
        super(looper);
        this.channel = channel;
    }

    @Override
    public void handleMessage(Message msg) {
        MainThreadRunner.runSynchronously(new HubMessageTask(this, msg));
    }

    static void superHandleMessage(HubMessageHandler owner, Message msg) {
        owner.handleUnknown(msg);
    }

    private void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
