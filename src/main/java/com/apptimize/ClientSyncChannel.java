package com.apptimize;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The channel of a client process: sends its events and state updates to the hub process and
 * replays those the hub passes on from the other processes.
 */
class ClientSyncChannel extends MessengerChannel {
    private static final String TAG = ClientSyncChannel.class.getSimpleName();

    /** Told when the hub grants this process the focus or refuses it. */
    interface Listener {
        void onEnabled();

        void onDisabled();
    }

    private final SyncRegistry registry;
    private final Messenger hub;
    private final Messenger local;
    private final int processId;
    Listener listener;
    volatile boolean disabled;

    ClientSyncChannel(SyncRegistry registry, Messenger hub, Looper looper) {
        this.registry = registry;
        this.hub = hub;
        this.local = new Messenger(new HubMessageHandler(looper, this));
        this.processId = android.os.Process.myPid();
        Message registration = Message.obtain();
        registration.what = 1;
        registration.setData(MessengerSyncChannel.registrationBundle(processId));
        sendToHub(registration);
    }

    @Override
    public Messenger getMessenger() {
        return local;
    }

    /** Sends a message to the hub, with this process's messenger to reply to. */
    void sendToHub(Message msg) {
        if (disabled) {
            return;
        }
        msg.replyTo = local;
        try {
            hub.send(msg);
        } catch (RemoteException e) {
            Logger.errorAlwaysWithThrowable(TAG, e.getClass().getName(), e);
        }
    }

    /** The hub's state update: reloads a component whose state differs. */
    void handleStateUpdate(Message msg) {
        Bundle data = msg.getData();
        EventBridge bridge = registry.getBridge(MessengerSyncChannel.updateKey(data));
        if (bridge != null && bridge.getOwner().computeChecksum() != MessengerSyncChannel.updateTimestamp(data)) {
            bridge.getOwner().start();
        }
    }

    /** The hub took this process's registration: asks for the focus. */
    void requestFocus() {
        Message request = Message.obtain();
        request.what = 3;
        request.arg1 = processId;
        sendToHub(request);
    }

    @Override
    public void handleRemoteEvent(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(ClientSyncChannel.class.getClassLoader());
        if (MessengerSyncChannel.eventSender(data) == processId) {
            return;
        }
        EventBridge bridge = registry.getBridge(MessengerSyncChannel.eventKey(data));
        if (bridge != null) {
            bridge.replay(MessengerSyncChannel.eventName(data), MessengerSyncChannel.eventArgs(data));
        }
    }

    @Override
    public void broadcastToClients(Message message) {
        Message copy = Message.obtain(message);
        copy.what = 2;
        sendToHub(copy);
    }

    @Override
    public void broadcastUpdate(String key, long timestamp) {
        Message message = Message.obtain();
        message.what = 6;
        message.setData(MessengerSyncChannel.updateBundle(key, timestamp));
        sendToHub(message);
    }

    @Override
    public void publishEvent(String key, String eventName, long timestamp, Object[] args) {
        Message message = Message.obtain();
        message.what = 2;
        message.setData(MessengerSyncChannel.eventBundle(key, eventName, timestamp, args, processId));
        sendToHub(message);
    }
}
