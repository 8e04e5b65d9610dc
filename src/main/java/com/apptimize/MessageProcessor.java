package com.apptimize;

import android.os.Message;

/**
 * Replays, in a client process, an event the hub passed on.
 */
class MessageProcessor {
    static void forwardMessage(ClientSyncChannel channel, Message msg) {
        channel.handleRemoteEvent(msg);
    }
}
