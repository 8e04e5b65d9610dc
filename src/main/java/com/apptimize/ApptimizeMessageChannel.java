/*
 * Connects the SDK to a dashboard over a DashboardConnection. It decides when that connection may
 * open, turns incoming JSON commands into calls on the ExperimentManager, Store and an optional
 * CommandHandler, and sends reports back. The connection opens only while the channel is not
 * stopped, not suspended and not in the background. Messages given to send are held until an
 * incoming command marks the channel online, and are then flushed. sendNow and the attribute and
 * variable senders write straight to the connection, and every key and type name comes from the
 * strings table built in the static initializer.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeMessageChannel {
    static final String TAG = ApptimizeMessageChannel.class.getSimpleName();
    private final ExperimentManager manager;
    private final Store store;
    /**
     * Static, so it is shared by every instance. When it is 0, each command branch returns after
     * its own work; when it is nonzero, branches fall through to later checks and the send loops
     * stop after one element.
     */
    public static int flag;

    final String appKey;
    final String sdkVersion;
    final String userId;
    final DashboardConnection connection;
    EvalContext context;

    /**
     * Holds payloads that send receives while offline, with a capacity of 10; sendQueued drains it
     * when the online command arrives.
     */
    private final BoundedQueue<JSONObject> pending = new BoundedQueue<>(10);
    private boolean online = false;
    /**
     * Starts true, so nothing connects until setInBackground(false) is called.
     */
    private boolean inBackground = true;
    /**
     * Set only by stop and never cleared in this class, so once stopped, neither connect nor
     * connectIfAllowed opens the connection again.
     */
    private boolean stopped = false;
    private boolean suspended;
    CommandHandler commandHandler;

    public ApptimizeMessageChannel(String appKey, String sdkVersion, String userId, String host,
              ConnectionFactory connectionFactory, ExperimentManager manager, Store configStore, EvalContext sdkContext, boolean suspended) {
        // The shared flag is read once up front; a nonzero value only bumps Logger.logCount at the
        // end.
        int instCount = flag;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.userId = userId;
        // The listener is handed this channel so the connection's events can reach back into it.
        connection = new DashboardConnection(host, connectionFactory, new DashboardListener(this), sdkContext);
        this.manager = manager;
        this.store = configStore;
        this.context = sdkContext;
        this.suspended = suspended;

        // Registering here ties the channel to the manager's run events for the channel's whole
        // lifetime.
        manager.addRunListener(new DashboardRunListener(this));
        if (instCount != 0) {
            Logger.logCount++;
        }
    }

    public synchronized void connect() {
        if (stopped) return;
        if (suspended) return;
        // All three gates must be clear: for example, a foreground, unsuspended but stopped
        // channel returns at the first check.
        if (inBackground) return;
        connection.connect();
    }

    /**
     * Synchronized so that the write made when the online command arrives and the read in send
     * agree on one value.
     */
    private synchronized void setOnline(boolean online) {
        this.online = online;
    }

    private synchronized boolean isOnline() {
        return online;
    }

    public void watchLifecycle(LifecycleSource callback)
    {
        callback.addListener(new DashboardLifecycleListener(this));
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * Going to the background drops the connection at once; returning to the foreground reconnects
     * only if stop and suspension still allow it.
     */
    synchronized void setInBackground(boolean val)
    {
        this.inBackground = val;
        if (val) {
            disconnect();
            if (flag == 0) return;
        }
        this.connectIfAllowed();
    }

    public synchronized void setDisabled(boolean disabled) {
        // Repeating the current value does nothing, so duplicate calls neither disconnect nor
        // reconnect.
        if (suspended == disabled) return;
        suspended = disabled;
        if (suspended) {
            disconnect();
            if (flag == 0) return;
        }
        connectIfAllowed();
    }

    public synchronized void stop()
    {
        this.stopped = true;
        this.disconnect();
    }

    /**
     * Left unsynchronized because its callers setInBackground, setDisabled and stop already hold
     * the lock.
     */
    private void disconnect()
    {
        connection.disconnect();
    }

    private synchronized void connectIfAllowed() {
        if (stopped) return;
        if (suspended) return;
        if (inBackground) return;
        connection.connect();
    }

    /**
     * Dispatches on the command's type string by comparing it against table entries in turn. A
     * type that matches nothing reaches the final warning and reconnect. Branches that need the
     * CommandHandler log and return when none is set.
     */
    public void handleCommand(JSONObject command, EvalContext sdkContext) {
        int instCount = flag;

        String type = command.optString(strings[36]);
        if (type == null) {
            Logger.error(TAG, strings[29]);
            connection.reconnect();
            if (instCount == 0) return;
        }

        if (type.equals(strings[27])) {
            manager.clearParticipants();
            // The participant clear above still happens even when no handler is set; only the
            // refresh is skipped.
            if (commandHandler == null) return;
            commandHandler.refreshAll();
            if (instCount == 0) return;
        }

        if (type.equals(strings[18])) {
            logMessage(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[17])) {
            // unsupportedCommand always throws, so this exception leaves handleCommand to its
            // caller.
            unsupportedCommand(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[15])) {
            clearParticipants();
            if (instCount == 0) return;
        }

        // This type is acknowledged with no action and no reconnect.
        if (type.equals(strings[34])) {
            return;
        }

        if (type.equals(strings[37])) {
            store.clear();
            if (instCount == 0) return;
        }

        if (type.equals(strings[19])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[20]);
                if (instCount == 0) return;
            }
            commandHandler.describeScreen(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[21])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[13]);
                if (instCount == 0) return;
            }
            commandHandler.applyImage(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[31])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[33]);
                if (instCount == 0) return;
            }
            commandHandler.resetAll(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[24])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[23]);
                if (instCount == 0) return;
            }
            commandHandler.selectElement(command);
            if (instCount == 0) return;
        }

        if (type.equals(strings[28])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[32]);
                if (instCount == 0) return;
            }
            // The preview is applied first and refreshAll then runs, so the view shows it.
            commandHandler.applyPreview(command);
            commandHandler.refreshAll();
            if (instCount == 0) return;
        }

        // Marking the channel online before sendQueued means payloads that arrive during the flush
        // go straight out instead of back into the queue.
        if (type.equals(strings[5])) {
            setOnline(true);
            MethodHookManager.resume();
            sendQueued();
            if (instCount == 0) return;
        }

        if (type.equals(strings[11])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, strings[22]);
                if (instCount == 0) return;
            }
            commandHandler.requestImages(command);
            if (instCount == 0) return;
        }

        // The nested object is parsed into an Operation and tracked. Its mappings are then
        // reported against a snapshot of the manager's current attributes, flags, history and
        // experiment keys, with StoreSettings.DEFAULT and -1.
        if (type.equals(strings[14])) {
            try {
                Operation op = Operation.fromJson(command.getJSONObject(strings[10]), sdkContext);
                manager.trackEventObject(op);

                reportMappings(op.getMappings(), new RequestContext(
                        manager.getUserAttributes(),
                        manager.getPublicAttributes(),
                        manager.getPrivateAttributes(),
                        manager.getFeatureFlags(),
                        manager.getStateHistory(),
                        manager.getExperimentKeys(),
                        StoreSettings.DEFAULT,
                        -1));
                return;

            } catch (JSONException e) {
                // A malformed payload is only logged; nothing is tracked or reported.
                Logger.errorWithThrowable(TAG, strings[8], e);
                if (instCount == 0) return;
            }
        }

        if (type.equals(strings[4])) {
            sendAttributeKeys();

            if (instCount == 0) return;
        }

        if (type.equals(strings[7])) {
            // optInt yields 0 when the key is absent, so only an explicit code of 8 stops the
            // channel; any other code warns and reconnects.
            if (command.optInt(strings[6]) == 8) {
                stop();
                String requiredVersion = "";
                // The host is added to the logged text only when it differs from the table entry.
                if (!strings[9].equals(connection.getHost())) {
                    requiredVersion = strings[26] + connection.getHost();
                }
                Logger.errorAlways(TAG, strings[25] + requiredVersion + strings[35]);

                if (instCount == 0) return;
            }
            Logger.warning(TAG, strings[16] + command);
            connection.reconnect();
            if (instCount == 0) return;
        }

        Logger.warning(TAG, strings[12] + command);
        connection.reconnect();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void sendNow(JSONObject message) {
        // Wraps the payload in an envelope holding a fixed type entry and the payload under its
        // own key. It is sent whatever the online state is.
        JSONObject msg = new JSONObject();
        try {
            msg.put(strings[49], strings[48]);
            msg.put(strings[47], message);
            connection.send(msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, strings[46], e);
        }
    }

    public void send(JSONObject payload) {
        if (isOnline()) {
            sendNow(payload);
            // When offline, or when flag is nonzero, the payload goes into the bounded queue.
            if (flag == 0) return;
        }
        pending.add(payload);
    }

    private void sendQueued() {
        int instCount = flag;
        // drain empties the queue, so each queued payload is sent at most once from here.
        for (JSONObject msg : pending.drain()) {
            sendNow(msg);
            if (instCount != 0) break;
        }
    }

    public void logMessage(JSONObject command)
    {
        try {
            String msg = command.getString(strings[1]);
            Logger.infoAlways(TAG, strings[3] + msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, strings[2], e);
        }
    }

    private void unsupportedCommand(JSONObject command) {
        // Ignores the command and always throws.
        throw new UnsupportedOperationException(strings[0]);
    }

    private void clearParticipants()
    {
        manager.clearParticipants();
    }

    /**
     * Uses sendNow, so the event is never queued: it is lost to the dashboard if the connection
     * cannot carry it.
     */
    public void reportEvent(String feature, EventType variable, Map<String, Object> metrics)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[55], strings[50]);
            msg.put(strings[53], feature);
            msg.put(strings[52], variable.getKey());
            msg.put(strings[54], new JSONObject(metrics));

            sendNow(msg);
        } catch (JSONException e) {
            Logger.error(TAG, strings[51]);
        }
    }

    public void reportEventName(String eventName)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[43], strings[45]);
            msg.put(strings[42], eventName);

            // Goes through send, so event names reported before the online command wait in the
            // queue.
            send(msg);
        } catch (JSONException e) {
            Logger.error(TAG, strings[44]);
        }
    }

    public void reportParticipation(long lastExperimentServed)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[63], strings[61]);
            msg.put(strings[62], lastExperimentServed);

            // Queued like event names while offline; the trace call runs right after, whether the
            // message was sent or queued.
            send(msg);
            MethodTrace.trace(strings[64]);
        } catch (JSONException e) {
            Logger.error(TAG, strings[60]);
        }
    }

    /**
     * Builds one array of MappingJson entries and sends it at once through sendNow.
     */
    public void reportMappings(List<Mapping> events, RequestContext context) {
        int instCount = flag;

        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[66], strings[68]);

            JSONArray eventsJSON = new JSONArray();
            for (Mapping eventContainer : events) {
                Long val = eventContainer.getId();
                // With flag at 0, mappings whose id is null are skipped; for example, ids 4, null
                // and 9 yield two entries.
                if (val != null || instCount != 0) {
                    eventsJSON.put(new MappingJson(val, eventContainer, context));

                    if (instCount != 0) break;
                }
            }
            msg.put(strings[67], eventsJSON);

            sendNow(msg);

        } catch (JSONException e) {
            Logger.error(TAG, strings[65]);
        }
    }

    public void sendAttributeKeys() {
        int instCount = flag;
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[41], strings[40]);

            JSONArray keysJSON = new JSONArray();
            for (String key : manager.getAttributesByKey(new EntryKeyFilter()).keySet()) {
                keysJSON.put(key);
                if (instCount != 0) break;
            }
            msg.put(strings[38], keysJSON);

            // Written straight to the connection, without the envelope that sendNow adds.
            connection.send(msg);

        } catch (JSONException e) {
            Logger.error(TAG, strings[39]);
        }
    }

    /**
     * Lists every registered ApptimizeVar with its type and default value, read through
     * ApptimizeVarAccessor.
     */
    public void sendVariables() {
        int instCount = flag;

        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[56], strings[59]);

            JSONArray vars = new JSONArray();

            // Each value in the map is a list of variables, hence the cast in the inner loop.
            Iterator iterator = ApptimizeVar.getAllVariables().values().iterator();
            while (iterator.hasNext()) {
                for (final ApptimizeVar var : (List<ApptimizeVar>) iterator.next()) {
                    final String key = ApptimizeVarAccessor.getType(var);
                    final Object val = ApptimizeVarAccessor.getDefaultValue(var);
                    vars.put(new VariableJson(var, key, val));

                    if (instCount != 0) break;
                }
                if (instCount != 0) break;
            }

            msg.put(strings[57], vars);
            // Sent unwrapped, like sendAttributeKeys.
            connection.send(msg);

        } catch (JSONException e) {
            Logger.error(TAG, strings[58]);
        }
    }

    /**
     * Static, package-level route to the private setOnline, so package code holding only a
     * reference can toggle the online state.
     */
    static void setOnline(ApptimizeMessageChannel channel, boolean online) {
        channel.setOnline(online);
    }

    private static final String[] strings;

    // decodes the string table (xor with a five-character key)
    static {
        // Sized for every index that handleCommand and the senders read, from 0 through 68.
        int count = 69;
        String[] decoded = new String[count];

        int index = 0;
        String input = "";
        while (index < count) {
            char[] chars = input.toCharArray();

            for (int pos = 0; pos < chars.length; pos++) {
                char key;
                // The key cycles with pos % 5, so positions 0, 5, 10 and so on share one key
                // character. XOR with the same key restores the input, so one routine both encodes
                // and decodes.
                switch (pos % 5) {
                    case 0:
                        key = ']';
                        break;
                    case 1:
                        key = '\u001c';
                        break;
                    case 2:
                        key = '0';
                        break;
                    case 3:
                        key = '\u0019';
                        break;
                    default:
                        key = '\u0016';
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ key);
            }

            // Interned so that equal table entries share one String instance; the comparisons
            // still use equals.
            decoded[index] = new String(chars).intern();
            ++index;
            input = "";
        }

        strings = decoded;
    }
}
