package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The channel between the processes of the app.
 */
public abstract class MessengerChannel {
    /** The messenger the other processes send to. */
    public abstract Messenger getMessenger();

    /** Handles an event that another process sent. */
    public abstract void handleRemoteEvent(Message message);

    /** Sends an event message to the other processes. */
    public abstract void broadcastToClients(Message message);

    /** Tells the other processes the state checksum of the named component. */
    public abstract void broadcastUpdate(String key, long timestamp);

    /** Sends an event of the named component to the other processes. */
    public abstract void publishEvent(String key, String eventName, long timestamp, Object[] args);
}
