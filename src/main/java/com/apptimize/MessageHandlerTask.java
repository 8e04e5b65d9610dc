package com.apptimize;

import android.os.Message;

class MessageHandlerTask implements Runnable {
    final MessageHandler handler;
    final Message msg;

    MessageHandlerTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }


    @Override
    public void run() {
        handler.handleMessage(msg);
    }
}
