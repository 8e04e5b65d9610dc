/*
 * Runnable that hands one Android Message to the channel's sendToHub on whatever thread runs it.
 */
package com.apptimize;

import android.os.Message;

class SendToHubTask implements Runnable {
    final ClientSyncChannel channel;
    final Message msg;

    SendToHubTask(ClientSyncChannel channel, Message msg) {
        this.channel = channel;
        this.msg = msg;
    }


    @Override
    public void run() {
        channel.sendToHub(msg);
    }
}
