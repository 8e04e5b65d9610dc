package com.apptimize;

import android.os.Message;

class MessageHandlerTask2 implements Runnable {
    final Message msg;
    final v4 owner;
    MessageHandlerTask2(v4 owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        int flag = StatsRegistry.flag;
        switch(msg.what) {
            case 1:
                owner.handler.handleRequest(msg);
                if (flag == 0) {
                    break;
                }
            case 2:
                MessageProcessor.forwardMessage(owner.handler, msg);
                if (flag == 0) {
                    break;
                }
            case 4:
                owner.handler.reset();
                if (flag == 0) {
                    break;
                }
            case 3:
                if (owner.handler.listener == null) {
                    break;
                }
                if (msg.arg1 != 0) {
                    owner.handler.listener.onEnabled();
                    if (flag == 0) {
                        break;
                    }
                }
                owner.handler.listener.onDisabled();
                if (flag == 0) {
                    break;
                }
            case 5:
                owner.handler.disabled = true;
                Apptimize.disable();
                if (flag == 0) {
                    break;
                }
            default:
                v4.superHandleMessage(owner, msg);
                break;
        }
    }
}
