package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeMessageChannel {
    static final String d = ApptimizeMessageChannel.class.getSimpleName();
    private final ExperimentManager a;
    private final Store k;
    public static int h;

    final String f;
    final String i;
    final String o;
    final DashboardConnection m;
    EvalContext l;

    private final BoundedQueue<JSONObject> b = new BoundedQueue<>(10);
    private boolean e = false;
    private boolean c = true;
    private boolean j = false;
    private boolean n;
    CommandHandler g;

    public ApptimizeMessageChannel(String appKey, String sdkVersion, String userId, String host,
              ConnectionFactory connectionFactory, ExperimentManager manager, Store configStore, EvalContext sdkContext, boolean suspended) {
        int instCount = h;
        this.f = appKey;
        this.i = sdkVersion;
        this.o = userId;
        m = new DashboardConnection(host, connectionFactory, new DashboardListener(this), sdkContext);
        a = manager;
        this.k = configStore;
        this.l = sdkContext;
        this.n = suspended;

        a.addRunListener(new DashboardRunListener(this));
        if (instCount != 0) {
            Logger.logCount++;
        }
    }

    public synchronized void c() {
        if (j) return;
        if (n) return;
        if (c) return;
        m.connect();
    }

    private synchronized void c(boolean online) {
        this.e = online;
    }

    private synchronized boolean e() {
        return e;
    }

    public void a(ResultCallback callback)
    {
        callback.addListener(new DashboardLifecycleListener(this));
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.g = commandHandler;
    }

    synchronized void b(boolean val)
    {
        this.c = val;
        if (val) {
            d();
            if (h == 0) return;
        }
        this.g();
    }

    public synchronized void setDisabled(boolean disabled) {
        if (n == disabled) return;
        n = disabled;
        if (n) {
            d();
            if (h == 0) return;
        }
        g();
    }

    public synchronized void stop()
    {
        this.j = true;
        this.d();
    }

    private void d()
    {
        m.disconnect();
    }

    private synchronized void g() {
        if (j) return;
        if (n) return;
        if (c) return;
        m.connect();
    }

    public void a(JSONObject command, EvalContext sdkContext) {
        int instCount = h;

        String type = command.optString(p[36]);
        if (type == null) {
            Logger.error(d, p[29]);
            m.reconnect();
            if (instCount == 0) return;
        }

        if (type.equals(p[27])) {
            a.clearParticipants();
            if (g == null) return;
            g.refreshAll();
            if (instCount == 0) return;
        }

        if (type.equals(p[18])) {
            a(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[17])) {
            d(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[15])) {
            a();
            if (instCount == 0) return;
        }

        if (type.equals(p[34])) {
            return;
        }

        if (type.equals(p[37])) {
            k.clear();
            if (instCount == 0) return;
        }

        if (type.equals(p[19])) {
            if (g == null) {
                Logger.debugAlways(d, p[20]);
                if (instCount == 0) return;
            }
            g.describeScreen(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[21])) {
            if (g == null) {
                Logger.debugAlways(d, p[13]);
                if (instCount == 0) return;
            }
            g.applyImage(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[31])) {
            if (g == null) {
                Logger.debugAlways(d, p[33]);
                if (instCount == 0) return;
            }
            g.resetAll(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[24])) {
            if (g == null) {
                Logger.debugAlways(d, p[23]);
                if (instCount == 0) return;
            }
            g.selectElement(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[28])) {
            if (g == null) {
                Logger.debugAlways(d, p[32]);
                if (instCount == 0) return;
            }
            g.applyPreview(command);
            g.refreshAll();
            if (instCount == 0) return;
        }

        if (type.equals(p[5])) {
            c(true);
            MethodHookManager.resume();
            h();
            if (instCount == 0) return;
        }

        if (type.equals(p[11])) {
            if (g == null) {
                Logger.debugAlways(d, p[22]);
                if (instCount == 0) return;
            }
            g.requestImages(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[14])) {
            try {
                Operation op = Operation.fromJson(command.getJSONObject(p[10]), sdkContext);
                a.trackEventObject(op);

                a(op.getMappings(), new RequestContext(
                        a.getUserAttributes(),
                        a.getPublicAttributes(),
                        a.getPrivateAttributes(),
                        a.getFeatureFlags(),
                        a.getStateHistory(),
                        a.getExperimentKeys(),
                        StoreSettings.DEFAULT,
                        -1));
                return;

            } catch (JSONException e) {
                Logger.errorWithThrowable(d, p[8], e);
                if (instCount == 0) return;
            }
        }

        if (type.equals(p[4])) {
            f();

            if (instCount == 0) return;
        }

        if (type.equals(p[7])) {
            if (command.optInt(p[6]) == 8) {
                stop();
                String requiredVersion = "";
                if (!p[9].equals(m.getHost())) {
                    requiredVersion = p[26] + m.getHost();
                }
                Logger.errorAlways(d, p[25] + requiredVersion + p[35]);

                if (instCount == 0) return;
            }
            Logger.warning(d, p[16] + command);
            m.reconnect();
            if (instCount == 0) return;
        }

        Logger.warning(d, p[12] + command);
        m.reconnect();
    }

    public boolean j() {
        return m.isConnected();
    }

    public void b(JSONObject message) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(p[49], p[48]);
            msg.put(p[47], message);
            m.send(msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(d, p[46], e);
        }
    }

    public void send(JSONObject payload) {
        if (e()) {
            b(payload);
            if (h == 0) return;
        }
        b.add(payload);
    }

    private void h() {
        int instCount = h;
        for (JSONObject msg : b.drain()) {
            b(msg);
            if (instCount != 0) break;
        }
    }

    public void a(JSONObject command)
    {
        try {
            String msg = command.getString(p[1]);
            Logger.infoAlways(d, p[3] + msg);
        } catch (JSONException e) {
            Logger.warningWithThrowable(d, p[2], e);
        }
    }

    private void d(JSONObject command) {
        throw new UnsupportedOperationException(p[0]);
    }

    private void a()
    {
        a.clearParticipants();
    }

    public void a(String feature, EventType variable, Map<String, Object> metrics)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[55], p[50]);
            msg.put(p[53], feature);
            msg.put(p[52], variable.getKey());
            msg.put(p[54], new JSONObject(metrics));

            b(msg);
        } catch (JSONException e) {
            Logger.error(d, p[51]);
        }
    }

    public void a(String eventName)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[43], p[45]);
            msg.put(p[42], eventName);

            send(msg);
        } catch (JSONException e) {
            Logger.error(d, p[44]);
        }
    }

    public void a(long lastExperimentServed)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[63], p[61]);
            msg.put(p[62], lastExperimentServed);

            send(msg);
            MethodTrace.trace(p[64]);
        } catch (JSONException e) {
            Logger.error(d, p[60]);
        }
    }

    public void a(List<Mapping> events, RequestContext context) {
        int instCount = h;

        try {
            JSONObject msg = new JSONObject();
            msg.put(p[66], p[68]);

            JSONArray eventsJSON = new JSONArray();
            for (Mapping eventContainer : events) {
                Long val = eventContainer.getId();
                if (val != null || instCount != 0) {
                    final Mapping ec = eventContainer;
                    eventsJSON.put(new MappingJson(val, ec, context));

                    if (instCount != 0) break;
                }
            }
            msg.put(p[67], eventsJSON);

            b(msg);

        } catch (JSONException e) {
            Logger.error(d, p[65]);
        }
    }

    public void f() {
        int instCount = h;
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[41], p[40]);

            JSONArray keysJSON = new JSONArray();
            for (String key : a.getAttributesByKey(new EntryKeyFilter()).keySet()) {
                keysJSON.put(key);
                if (instCount != 0) break;
            }
            msg.put(p[38], keysJSON);

            m.send(msg);

        } catch (JSONException e) {
            Logger.error(d, p[39]);
        }
    }

    public void i() {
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
            m.send(msg);

        } catch (JSONException e) {
            Logger.error(d, p[58]);
        }
    }

    static void access$800(ApptimizeMessageChannel channel, boolean online) {
        channel.c(online);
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
