package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives, in a client process, the messages of the hub, and handles them under the main-thread
 * lock.
 */
class v4 extends Handler {
    final MessageHandler handler;

    v4(Looper looper, MessageHandler handler) {
        super(looper);
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        MainThreadRunner.runSynchronously(new MessageHandlerTask2(this, msg));
    }

    static void superHandleMessage(v4 owner, Message msg) {
        owner.handleUnknown(msg);
    }

    private void handleUnknown(Message msg) {
        super.handleMessage(msg);
    }
}
