package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ki {
    static final String d = ki.class.getSimpleName();
    private final f7 a;
    private final pg k;
    public static int h;

    final String f;
    final String i;
    final String o;
    final n6 m;
    nq l;

    private final o2<JSONObject> b = new o2<>(10);
    private boolean e = false;
    private boolean c = true;
    private boolean j = false;
    private boolean n;
    po g;

    public ki(String appKey, String sdkVersion, String userId, String host,
              u9 connectionFactory, f7 manager, pg configStore, nq sdkContext, boolean suspended) {
        int instCount = h;
        this.f = appKey;
        this.i = sdkVersion;
        this.o = userId;
        m = new n6(host, connectionFactory, new fo(this, null), sdkContext);
        a = manager;
        this.k = configStore;
        this.l = sdkContext;
        this.n = suspended;

        a.a(new s1(this, null));
        if (instCount != 0) {
            f6.a++;
        }
    }

    public synchronized void c() {
        if (j) return;
        if (n) return;
        if (c) return;
        m.a();
    }

    private synchronized void c(boolean online) {
        this.e = online;
    }

    private synchronized boolean e() {
        return e;
    }

    public void a(tz callback)
    {
        callback.a(new oc(this, null));
    }

    public void a(po commandHandler) {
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

    public synchronized void a(boolean disabled) {
        if (n == disabled) return;
        n = disabled;
        if (n) {
            d();
            if (h == 0) return;
        }
        g();
    }

    public synchronized void b()
    {
        this.j = true;
        this.d();
    }

    private void d()
    {
        m.d();
    }

    private synchronized void g() {
        if (j) return;
        if (n) return;
        if (c) return;
        m.a();
    }

    public void a(JSONObject command, nq sdkContext) {
        int instCount = h;

        String type = command.optString(p[36]);
        if (type == null) {
            f6.p(d, p[29]);
            m.i();
            if (instCount == 0) return;
        }

        if (type.equals(p[27])) {
            a.k();
            if (g == null) return;
            g.a();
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
            k.n();
            if (instCount == 0) return;
        }

        if (type.equals(p[19])) {
            if (g == null) {
                f6.n(d, p[20]);
                if (instCount == 0) return;
            }
            g.a(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[21])) {
            if (g == null) {
                f6.n(d, p[13]);
                if (instCount == 0) return;
            }
            g.d(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[31])) {
            if (g == null) {
                f6.n(d, p[33]);
                if (instCount == 0) return;
            }
            g.b(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[24])) {
            if (g == null) {
                f6.n(d, p[23]);
                if (instCount == 0) return;
            }
            g.f(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[28])) {
            if (g == null) {
                f6.n(d, p[32]);
                if (instCount == 0) return;
            }
            g.e(command);
            g.a();
            if (instCount == 0) return;
        }

        if (type.equals(p[5])) {
            c(true);
            mr.a();
            h();
            if (instCount == 0) return;
        }

        if (type.equals(p[11])) {
            if (g == null) {
                f6.n(d, p[22]);
                if (instCount == 0) return;
            }
            g.c(command);
            if (instCount == 0) return;
        }

        if (type.equals(p[14])) {
            try {
                h_ op = h_.b(command.getJSONObject(p[10]), sdkContext);
                a.a(op);

                a(op.k(), new nc(
                        a.f(),
                        a.l(),
                        a.q(),
                        a.h(),
                        a.c(),
                        a.e(),
                        m_.g,
                        -1));
                return;

            } catch (f9 e) {
                f6.e(d, p[30], e);
                return;
            } catch (JSONException e) {
                f6.e(d, p[8], e);
                if (instCount == 0) return;
            }
        }

        if (type.equals(p[4])) {
            f();

            if (instCount == 0) return;
        }

        if (type.equals(p[7])) {
            if (command.optInt(p[6]) == 8) {
                b();
                String requiredVersion = "";
                if (!p[9].equals(m.e())) {
                    requiredVersion = p[26] + m.e();
                }
                f6.l(d, p[25] + requiredVersion + p[35]);

                if (instCount == 0) return;
            }
            f6.j(d, p[16] + command);
            m.i();
            if (instCount == 0) return;
        }

        f6.j(d, p[12] + command);
        m.i();
    }

    public boolean j() {
        return m.j();
    }

    public void b(JSONObject message) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(p[49], p[48]);
            msg.put(p[47], message);
            m.a(msg);
        } catch (JSONException e) {
            f6.f(d, p[46], e);
        }
    }

    public void c(JSONObject payload) {
        if (e()) {
            b(payload);
            if (h == 0) return;
        }
        b.a(payload);
    }

    private void h() {
        int instCount = h;
        for (JSONObject msg : b.a()) {
            b(msg);
            if (instCount != 0) break;
        }
    }

    public void a(JSONObject command)
    {
        try {
            String msg = command.getString(p[1]);
            f6.m(d, p[3] + msg);
        } catch (JSONException e) {
            f6.f(d, p[2], e);
        }
    }

    private void d(JSONObject command) {
        throw new UnsupportedOperationException(p[0]);
    }

    private void a()
    {
        a.k();
    }

    public void a(String feature, o5 variable, Map<String, Object> metrics)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[55], p[50]);
            msg.put(p[53], feature);
            msg.put(p[52], variable.getKey());
            msg.put(p[54], new JSONObject(metrics));

            b(msg);
        } catch (JSONException e) {
            f6.p(d, p[51]);
        }
    }

    public void a(String eventName)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[43], p[45]);
            msg.put(p[42], eventName);

            c(msg);
        } catch (JSONException e) {
            f6.p(d, p[44]);
        }
    }

    public void a(long lastExperimentServed)
    {
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[63], p[61]);
            msg.put(p[62], lastExperimentServed);

            c(msg);
            k8.a(p[64]);
        } catch (JSONException e) {
            f6.p(d, p[60]);
        }
    }

    public void a(List<b5> events, nc context) {
        int instCount = h;

        try {
            JSONObject msg = new JSONObject();
            msg.put(p[66], p[68]);

            JSONArray eventsJSON = new JSONArray();
            for (b5 eventContainer : events) {
                Long val = eventContainer.c();
                if (val != null || instCount != 0) {
                    final b5 ec = eventContainer;
                    eventsJSON.put(new tr(this, val, ec, context));

                    if (instCount != 0) break;
                }
            }
            msg.put(p[67], eventsJSON);

            b(msg);

        } catch (JSONException e) {
            f6.p(d, p[65]);
        }
    }

    public void f() {
        int instCount = h;
        try {
            JSONObject msg = new JSONObject();
            msg.put(p[41], p[40]);

            JSONArray keysJSON = new JSONArray();
            for (String key : a.a(bo.a()).keySet()) {
                keysJSON.put(key);
                if (instCount != 0) break;
            }
            msg.put(p[38], keysJSON);

            m.a(msg);

        } catch (JSONException e) {
            f6.p(d, p[39]);
        }
    }

    public void i() {
        int instCount = h;

        try {
            JSONObject msg = new JSONObject();
            msg.put(p[56], p[59]);

            JSONArray vars = new JSONArray();

            Iterator iterator = oa.a().values().iterator();
            while (iterator.hasNext()) {
                for (final ApptimizeVar var : (List<ApptimizeVar>) iterator.next()) {
                    final String key = ps.c(var);
                    final Object val = ps.b(var);
                    vars.put(new ii(this, var, key, val));

                    if (instCount != 0) break;
                }
                if (instCount != 0) break;
            }

            msg.put(p[57], vars);
            m.a(msg);

        } catch (JSONException e) {
            f6.p(d, p[58]);
        }
    }

    static void access$800(ki channel, boolean online) {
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
