/*
 * Runs the hub side of a Messenger channel that keeps event state in step across the app's
 * processes. Clients register with their pid and a reply Messenger; the hub acknowledges with what
 * 4, sends what 5 if it is already closed, and otherwise replays the latest cached event per key
 * as what 2. Events passed to broadcastToClients, including those from publishEvent, go to every
 * live client and are cached. Updates go out as what 1 to all clients except this process and a
 * key's sole subscriber, and then that key's subscribers are reset. Focus requests get a what 3
 * reply.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessengerSyncChannel extends MessengerChannel {
    private final SyncRegistry registry;
    private LooperHolder messageLooper;
    private final Context context;
    private final int processId;
    private final ErrorReporter statsSink;

    /**
     * Pids of registered clients, kept in step with clientMessengers; pruneDeadClients removes a
     * pid from both together.
     */
    private Set<Integer> connectedPids = new HashSet<Integer>();
    /**
     * Reply Messenger for each registered pid; a pid that registers again replaces its entry.
     */
    private Map<Integer, Messenger> clientMessengers = new HashMap<Integer, Messenger>();
    /**
     * Latest event Bundle for each event key, replayed to every client that registers later.
     */
    private Map<String, Bundle> pendingEvents = new HashMap<String, Bundle>();
    private Messenger localMessenger = null;
    private boolean closed = false;
    /**
     * Pids that have sent an event for each key since the last update broadcast for that key;
     * handleRemoteEvent adds to these sets and broadcastUpdate clears them.
     */
    private Map<String, Set<Integer>> subscribersByKey = new HashMap<String, Set<Integer>>();
    /**
     * Id taken from request.arg1 of the client holding focus, or 0 when no client holds it.
     */
    private int activeClientId = 0;

    static final String TAG;

    /**
     * Fourteen Bundle keys and message texts filled by the static block below; the static helpers
     * at the end of the class use the same entries, so the hub and the clients agree on keys.
     */
    private static final String[] STRINGS;

    static {
        // Fills entries 0 to 13 in order: step starts at -1, each finished string is stored at
        // index before index and step advance, and the last one also sets STRINGS and TAG. Every
        // character is XORed with a key chosen by its position modulo 5.
        String[] decoded = new String[14];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = pos;
                    while (true) {
                        char c = work[slot];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 114;
                                break;
                            case 1:
                                key = 18;
                                break;
                            case 2:
                                key = 45;
                                break;
                            case 3:
                                key = 118;
                                break;
                            default:
                                key = 51;
                                break;
                        }
                        work[slot] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            target[index] = value;
                            STRINGS = decoded;
                            TAG = MessengerSyncChannel.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public MessengerSyncChannel(SyncRegistry registry, Context context, ErrorReporter sink) {
        this.registry = registry;
        this.context = context;
        this.statsSink = sink;
        // This process's pid marks events it sent itself and is skipped when updates are
        // broadcast.
        this.processId = android.os.Process.myPid();
    }

    /**
     * Creates the looper and the handler-backed Messenger on the first call and returns the same
     * instance afterwards, so all clients talk to one handler.
     */
    @Override
    public Messenger getMessenger() {
        if (this.localMessenger == null) {
            this.messageLooper = LooperHolder.create();
            this.localMessenger = new Messenger(new IncomingHandler(this, this.messageLooper.getLooper()));
        }
        return this.localMessenger;
    }

    /**
     * Creates and stores an empty set on the first lookup, so callers never receive null; even a
     * read such as isSubscribed leaves an entry for the key.
     */
    private Set<Integer> getSubscribers(String key) {
        if (!this.subscribersByKey.containsKey(key)) {
            this.subscribersByKey.put(key, new HashSet<Integer>());
        }
        return this.subscribersByKey.get(key);
    }

    // Retries up to three times while the transaction is too large for the receiving process
    private void sendSafely(Messenger messenger, Message message) {
        // Example: a first send that throws TransactionTooLargeException sleeps 30 ms and retries,
        // and if the second send succeeds the loop ends after two attempts. count rises on every
        // attempt, so at most three sends happen.
        int flag = SyncRegistry.flag;
        boolean tryAgain = true;
        int count = 0;

        while (tryAgain && count < 3) {
            tryAgain = false;
            try {
                messenger.send(message);
            } catch (RemoteException t) {
                // TransactionTooLargeException exists only from API level 15, so below that level,
                // or for any other RemoteException, the error is logged and no retry follows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !TransactionTooLargeRef.transactionTooLargeClass.isAssignableFrom(t.getClass())) {
                    Logger.errorAlwaysWithThrowable(TAG, STRINGS[12], t);
                } else {
                    tryAgain = true;
                    try {
                        // If the sleep is interrupted, tryAgain stays set and the retry still
                        // happens.
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                        if (flag != 0) {
                            Logger.errorAlwaysWithThrowable(TAG, STRINGS[12], t);
                        }
                    }
                }
            }
            count++;
            if (flag != 0) {
                break;
            }
        }
    }


    /**
     * Registers the sender under the pid read from its Bundle, which registrationBundle writes,
     * and answers through message.replyTo, so that field must be set.
     */
    public void registerClient(Message message) {
        int id = message.getData().getInt(STRINGS[13]);
        this.connectedPids.add(id);
        this.clientMessengers.put(id, message.replyTo);

        // The acknowledgement goes out first, so the client receives it before any close or
        // replayed event.
        Message reply = Message.obtain();
        reply.what = 4;
        sendSafely(message.replyTo, reply);

        // A closed hub tells the new client to close and, with SyncRegistry.flag at 0, skips
        // replaying cached events.
        if (this.closed) {
            Message closeMessage = Message.obtain();
            closeMessage.what = 5;
            sendSafely(message.replyTo, closeMessage);

            if (SyncRegistry.flag == 0) {
                return;
            }
        }

        // Replays each cached event, so a client that joins late starts from the latest state for
        // each event key.
        for (Map.Entry<String, Bundle> event : this.pendingEvents.entrySet()) {

            Message eventMessage = Message.obtain();
            eventMessage.what = 2;
            eventMessage.setData(event.getValue());
            sendSafely(message.replyTo, eventMessage);
            if (SyncRegistry.flag != 0) {
                break;
            }
        }
    }

    /**
     * Applies a client's event to this process: the sender is recorded as a subscriber of the key,
     * and an event from another process is replayed through the key's EventBridge. The bridge's
     * owner is flushed in every case.
     */
    @Override
    public void handleRemoteEvent(Message message) {
        Bundle data = message.getData();
        String key = data.getString(STRINGS[8]);
        String eventName = data.getString(STRINGS[7]);
        long timestamp = data.getLong(STRINGS[6]);
        Object[] args = (Object[]) data.getSerializable(STRINGS[4]);
        EventBridge bridge = this.registry.getBridge(key);

        int sender = data.getInt(STRINGS[9]);
        this.getSubscribers(key).add(sender);
        if (sender != this.processId) {

            long localTimestamp = bridge.replay(eventName, args);
            // A mismatch is reported only while the sender is the key's sole subscriber; adding
            // this process's pid raises the set's size to 2, so later events for the key stay
            // quiet until broadcastUpdate clears the set. Example: with an empty set, an event
            // from pid 200 with timestamp 10 replays locally to 12, the set becomes {200}, and
            // since 10 ≠ 12 the warning and the TIMESTAMP_MISMATCH report are sent once.
            if (this.getSubscribers(key).size() == 1 && timestamp != localTimestamp) {
                this.getSubscribers(key).add(this.processId);
                String logMessage = String.format(STRINGS[5],
                        eventName, key, Arrays.toString(args), timestamp, localTimestamp);
                Logger.warning(TAG, logMessage);
                this.statsSink.report(ErrorCode.TIMESTAMP_MISMATCH, new ReplayMismatchDetails(this, key, eventName, args, timestamp, localTimestamp));
            }
        }
        bridge.getOwner().flush();
    }

    @Override
    public void broadcastToClients(Message message) {
        // Works on a copy of the message with what set to 2, leaving the caller's message
        // unchanged.
        Message broadcast = Message.obtain(message);
        broadcast.what = 2;
        // Dead processes are dropped first, so no send goes to a pid that is no longer running.
        this.pruneDeadClients();
        for (Map.Entry<Integer, Messenger> client : this.clientMessengers.entrySet()) {
            this.sendSafely(client.getValue(), broadcast);
            if (SyncRegistry.flag != 0) {
                break;
            }
        }

        Bundle data = message.getData();
        String eventName = data.getString(STRINGS[10]);
        // The cache key combines the value under STRINGS[11] with the event name, so a newer event
        // with the same combination replaces the older one and registerClient replays only the
        // latest.
        String eventKey = data.getString(STRINGS[11]) + "" + eventName;
        this.pendingEvents.put(eventKey, data);
    }

    /**
     * Grants focus when nobody holds it (id 0) or when the requester already holds it; the reply's
     * arg1 is 1 when granted and 0 when refused. Example: with holder 0, a request from 7 grants
     * focus to 7, and a later request from 9 is refused until 7 releases it.
     */
    final void handleFocusRequest(Message request) {
        Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 0;
        if (this.activeClientId == request.arg1 || this.activeClientId == 0) {
            this.activeClientId = request.arg1;
            reply.arg1 = 1;
        }
        this.sendSafely(request.replyTo, reply);
    }

    /**
     * Only the current holder's release clears focus; releases from other ids are ignored.
     */
    final void handleFocusRelease(Message request) {
        if (this.activeClientId == request.arg1) {
            this.activeClientId = 0;
        }
    }

    /**
     * Acts only on the first call. Current clients get what 5 now, and clients that register
     * afterwards get it from registerClient.
     */
    final void close() {
        if (!this.closed) {
            this.closed = true;
            Message closeMessage = Message.obtain();
            closeMessage.what = 5;
            for (Map.Entry<Integer, Messenger> client : this.clientMessengers.entrySet()) {
                this.sendSafely(client.getValue(), closeMessage);
                if (SyncRegistry.flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Keeps only the clients whose pid appears among ActivityManager's running app processes,
     * removing entries through the iterator so the set can change while it is walked. When the
     * process list is null, a warning is logged and no client is removed.
     */
    private void pruneDeadClients() {
        ActivityManager manager = (ActivityManager) this.context.getSystemService(STRINGS[2]);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses == null) {
            Logger.warning(TAG, STRINGS[3]);
            return;
        }

        Set<Integer> pids = new HashSet<Integer>();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            pids.add(info.pid);
            if (SyncRegistry.flag != 0) {
                break;
            }
        }

        Iterator<Integer> iter = this.connectedPids.iterator();
        while (iter.hasNext()) {
            Integer pid = iter.next();
            if (!pids.contains(pid)) {
                iter.remove();
                this.clientMessengers.remove(pid);
            }
            if (SyncRegistry.flag != 0) {
                break;
            }
        }
    }

    /**
     * True only when the key's subscriber set holds exactly this one pid, meaning that process
     * alone sent events for the key since the last update.
     */
    private boolean isSubscribed(int processId, String key) {
        return this.getSubscribers(key).size() == 1
                && this.getSubscribers(key).contains(processId);
    }

    /**
     * Sends a what 1 update holding the key and timestamp, in the layout of updateBundle, to live
     * clients other than this process and the key's sole subscriber; with SyncRegistry.flag
     * nonzero, neither exclusion applies.
     */
    @Override
    public void broadcastUpdate(String key, long timestamp) {
        this.pruneDeadClients();
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[0], key);
        bundle.putLong(STRINGS[1], timestamp);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(bundle);

        for (Map.Entry<Integer, Messenger> client : this.clientMessengers.entrySet()) {
            if ((client.getKey().equals(this.processId) && SyncRegistry.flag == 0)
                    || (this.isSubscribed(client.getKey(), key) && SyncRegistry.flag == 0)) {
                continue;
            }
            this.sendSafely(client.getValue(), message);
            if (SyncRegistry.flag != 0) {
                break;
            }
        }

        // Clearing the key's subscribers starts a new round, so the next event for the key can
        // again trigger a mismatch check.
        this.getSubscribers(key).clear();
    }

    /**
     * Tags the event with this process's pid and routes it through broadcastToClients, which also
     * caches it for clients that register later.
     */
    @Override
    public void publishEvent(String key, String eventName, long timestamp, Object[] args) {
        Message message = Message.obtain();
        message.what = 2;
        message.setData(eventBundle(key, eventName, timestamp, args, this.processId));
        broadcastToClients(message);
    }

    /** Passes a client's state update on to the other clients. */
    final void relayUpdate(Message message) {
        // Reads the key and timestamp with the same helpers that define the update layout.
        broadcastUpdate(updateKey(message.getData()), updateTimestamp(message.getData()));
    }

    // The message formats, shared with the clients' channel (ClientSyncChannel).

    static Bundle eventBundle(String key, String eventName, long timestamp, Object[] args, int sender) {
        // Writes the five event fields under the keys that handleRemoteEvent reads back: key,
        // name, timestamp, serialized arguments and sender pid.
        Bundle data = new Bundle();
        data.putString(STRINGS[8], key);
        data.putString(STRINGS[7], eventName);
        data.putLong(STRINGS[6], timestamp);
        data.putSerializable(STRINGS[4], args);
        data.putInt(STRINGS[9], sender);
        return data;
    }

    static String eventKey(Bundle data) {
        return data.getString(STRINGS[8]);
    }

    static String eventName(Bundle data) {
        return data.getString(STRINGS[7]);
    }

    static Object[] eventArgs(Bundle data) {
        return (Object[]) data.getSerializable(STRINGS[4]);
    }

    static int eventSender(Bundle data) {
        return data.getInt(STRINGS[9]);
    }

    /**
     * Layout of a what 1 update, read back by updateKey and updateTimestamp.
     */
    static Bundle updateBundle(String key, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[0], key);
        bundle.putLong(STRINGS[1], timestamp);
        return bundle;
    }

    static String updateKey(Bundle bundle) {
        return bundle.getString(STRINGS[0]);
    }

    static long updateTimestamp(Bundle bundle) {
        return bundle.getLong(STRINGS[1]);
    }

    /**
     * Layout of a registration request, read by registerClient under the same key.
     */
    static Bundle registrationBundle(int processId) {
        Bundle data = new Bundle();
        data.putInt(STRINGS[13], processId);
        return data;
    }
}
