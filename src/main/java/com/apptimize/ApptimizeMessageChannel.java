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
    public static int h;

    final String appKey;
    final String sdkVersion;
    final String userId;
    final DashboardConnection connection;
    EvalContext context;

    private final BoundedQueue<JSONObject> pending = new BoundedQueue<>(10);
    private boolean online = false;
    private boolean inBackground = true;
    private boolean stopped = false;
    private boolean suspended;
    CommandHandler commandHandler;

    public ApptimizeMessageChannel(String appKey, String sdkVersion, String userId, String host,
              ConnectionFactory connectionFactory, ExperimentManager manager, Store configStore, EvalContext sdkContext, boolean suspended) {
        int instCount = h;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.userId = userId;
        connection = new DashboardConnection(host, connectionFactory, new DashboardListener(this), sdkContext);
        this.manager = manager;
        this.store = configStore;
        this.context = sdkContext;
        this.suspended = suspended;

        manager.addRunListener(new DashboardRunListener(this));
        if (instCount != 0) {
            Logger.logCount++;
        }
    }

    public synchronized void connect() {
        if (stopped) return;
        if (suspended) return;
        if (inBackground) return;
        connection.connect();
    }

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

    synchronized void setInBackground(boolean val)
    {
        this.inBackground = val;
        if (val) {
            disconnect();
            if (h == 0) return;
        }
        this.connectIfAllowed();
    }

    public synchronized void setDisabled(boolean disabled) {
        if (suspended == disabled) return;
        suspended = disabled;
        if (suspended) {
            disconnect();
            if (h == 0) return;
        }
        connectIfAllowed();
    }

    public synchronized void stop()
    {
        this.stopped = true;
        this.disconnect();
    }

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

    public void handleCommand(JSONObject command, EvalContext sdkContext) {
        int instCount = h;

        String type = command.optString(p[36]);
        if (type == null) {
            Logger.error(TAG, p[29]);
            connection.reconnect();
            if (instCount == 0) return;
        }

        if (type.equals(p[27])) {
            manager.clearParticipants();
            if (commandHandler == null) return;
            commandHandler.refreshAll();
            if (instCount == 0) return;
        }

        if (type.equals(p[18])) {
            logMessage(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[17])) {
            unsupportedCommand(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[15])) {
            clearParticipants();
            if (instCount == 0) return;
        }

        if (type.equals(p[34])) {
            return;
        }

        if (type.equals(p[37])) {
            store.clear();
            if (instCount == 0) return;
        }

        if (type.equals(p[19])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[20]);
                if (instCount == 0) return;
            }
            commandHandler.describeScreen(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[21])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[13]);
                if (instCount == 0) return;
            }
            commandHandler.applyImage(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[31])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[33]);
                if (instCount == 0) return;
            }
            commandHandler.resetAll(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[24])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[23]);
                if (instCount == 0) return;
            }
            commandHandler.selectElement(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[28])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[32]);
                if (instCount == 0) return;
            }
            commandHandler.applyPreview(command);
            commandHandler.refreshAll();
            if (instCount == 0) return;
        }

        if (type.equals(p[5])) {
            setOnline(true);
            MethodHookManager.resume();
            sendQueued();
            if (instCount == 0) return;
        }

        if (type.equals(p[11])) {
            if (commandHandler == null) {
                Logger.debugAlways(TAG, p[22]);
                if (instCount == 0) return;
            }
            commandHandler.requestImages(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[14])) {
            try {
                Operation op = Operation.fromJson(command.getJSONObject(p[10]), sdkContext);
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
                Logger.errorWithThrowable(TAG, p[8], e);
                if (instCount == 0) return;
            }
        }

        if (type.equals(p[4])) {
            sendAttributeKeys();

            if (instCount == 0) return;
        }

        if (type.equals(p[7])) {
            if (command.optInt(p[6]) == 8) {
                stop();
                String requiredVersion = "";
                if (!p[9].equals(connection.getHost())) {
                    requiredVersion = p[26] + connection.getHost();
                }
                Logger.errorAlways(TAG, p[25] + requiredVersion + p[35]);

                if (instCount == 0) return;
            }
            Logger.warning(TAG, p[16] + command);
            connection.reconnect();
            if (instCount == 0) return;
        }

        Logger.warning(TAG, p[12] + command);
        connection.reconnect();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void sendNow(JSONObject message) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(p[49], p[48]);
            msg.put(p[47], message);
            connection.send(msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, p[46], e);
        }
    }

    public void send(JSONObject payload) {
        if (isOnline()) {
            sendNow(payload);
            if (h == 0) return;
        }
        pending.add(payload);
    }

    private void sendQueued() {
        int instCount = h;
        for (JSONObject msg : pending.drain()) {
            sendNow(msg);
            if (instCount != 0) break;
        }
    }

    public void logMessage(JSONObject command)
    {
        try {
            String msg = command.getString(p[1]);
            Logger.infoAlways(TAG, p[3] + msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, p[2], e);
        }
    }

    private void unsupportedCommand(JSONObject command) {
        throw new UnsupportedOperationException(p[0]);
    }

    private void clearParticipants()
    {
        manager.clearParticipants();
    }

    public void reportEvent(String feature, EventType variable, Map<String, Object> metrics)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[55], p[50]);
            msg.put(p[53], feature);
            msg.put(p[52], variable.getKey());
            msg.put(p[54], new JSONObject(metrics));

            sendNow(msg);
        } catch (JSONException e) {
            Logger.error(TAG, p[51]);
        }
    }

    public void reportEventName(String eventName)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[43], p[45]);
            msg.put(p[42], eventName);

            send(msg);
        } catch (JSONException e) {
            Logger.error(TAG, p[44]);
        }
    }

    public void reportParticipation(long lastExperimentServed)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[63], p[61]);
            msg.put(p[62], lastExperimentServed);

            send(msg);
            MethodTrace.trace(p[64]);
        } catch (JSONException e) {
            Logger.error(TAG, p[60]);
        }
    }

    public void reportMappings(List<Mapping> events, RequestContext context) {
        int instCount = h;

        try {
            JSONObject msg = new JSONObject();
            msg.put(p[66], p[68]);

            JSONArray eventsJSON = new JSONArray();
            for (Mapping eventContainer : events) {
                Long val = eventContainer.getId();
                if (val != null || instCount != 0) {
                    eventsJSON.put(new MappingJson(val, eventContainer, context));

                    if (instCount != 0) break;
                }
            }
            msg.put(p[67], eventsJSON);

            sendNow(msg);

        } catch (JSONException e) {
            Logger.error(TAG, p[65]);
        }
    }

    public void sendAttributeKeys() {
        int instCount = h;
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[41], p[40]);

            JSONArray keysJSON = new JSONArray();
            for (String key : manager.getAttributesByKey(new EntryKeyFilter()).keySet()) {
                keysJSON.put(key);
                if (instCount != 0) break;
            }
            msg.put(p[38], keysJSON);

            connection.send(msg);

        } catch (JSONException e) {
            Logger.error(TAG, p[39]);
        }
    }

    public void sendVariables() {
        int instCount = h;

        try {
            JSONObject msg = new JSONObject();
            msg.put(p[56], p[59]);

            JSONArray vars = new JSONArray();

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

            msg.put(p[57], vars);
            connection.send(msg);

        } catch (JSONException e) {
            Logger.error(TAG, p[58]);
        }
    }

    static void setOnline(ApptimizeMessageChannel channel, boolean online) {
        channel.setOnline(online);
    }

    private static final String[] p;

    // decodes the string table (xor with a five-character key)
    static {
        int count = 69;
        String[] decoded = new String[count];

        int index = 0;
        String input = "";
        while (index < count) {
            char[] chars = input.toCharArray();

            for (int pos = 0; pos < chars.length; pos++) {
                char key;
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

            decoded[index] = new String(chars).intern();
            ++index;
            input = "";
        }

        p = decoded;
    }
}
