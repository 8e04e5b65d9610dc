package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles, in the hub process, the messages the other processes send: 1 registers a client,
 * 2 is an event, 3 asks for the focus, 4 gives it back, 6 is a state update.
 */
class IncomingHandler extends Handler {
    private final MessengerSyncChannel channel;

    IncomingHandler(MessengerSyncChannel channel, Looper looper) {
        super(looper);
        this.channel = channel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                channel.registerClient(msg);
                break;
            case 2:
                channel.handleRemoteEvent(msg);
                channel.broadcastToClients(msg);
                break;
            case 3:
                channel.handleFocusRequest(msg);
                break;
            case 4:
                channel.handleFocusRelease(msg);
                break;
            case 6:
                channel.relayUpdate(msg);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
