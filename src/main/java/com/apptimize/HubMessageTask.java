/*
 * Handles one hub message under the main-thread lock for HubMessageHandler by dispatching on
 * msg.what: 1 updates state, 2 forwards the message, 4 requests focus, 3 toggles the listener, 5
 * disables the SDK, and other codes go to the base Handler.
 */
package com.apptimize;

import android.os.Message;

class HubMessageTask implements Runnable {
    final Message msg;
    final HubMessageHandler owner;
    HubMessageTask(HubMessageHandler owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Read once, so every case sees the same value; while it is 0, each case stops after its
        // own step.
        int flag = SyncRegistry.flag;
        switch(msg.what) {
            case 1:
                owner.channel.handleStateUpdate(msg);
                if (flag == 0) {
                    break;
                }
            case 2:
                MessageProcessor.forwardMessage(owner.channel, msg);
                if (flag == 0) {
                    break;
                }
            case 4:
                owner.channel.requestFocus();
                if (flag == 0) {
                    break;
                }
            case 3:
                if (owner.channel.listener == null) {
                    break;
                }
                // A nonzero arg1 calls onEnabled and zero calls onDisabled; with no listener,
                // neither is called.
                if (msg.arg1 != 0) {
                    owner.channel.listener.onEnabled();
                    if (flag == 0) {
                        break;
                    }
                }
                owner.channel.listener.onDisabled();
                if (flag == 0) {
                    break;
                }
            case 5:
                owner.channel.disabled = true;
                Apptimize.disable();
                if (flag == 0) {
                    break;
                }
            default:
                // Goes through the owner to reach the base Handler's handling, since super is not
                // reachable from this class.
                HubMessageHandler.superHandleMessage(owner, msg);
                break;
        }
    }
}
