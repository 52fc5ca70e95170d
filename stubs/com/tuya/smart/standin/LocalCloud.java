// Stand-in for the Tuya Home SDK (com.tuya.smart.*): the cloud's state, kept on this machine. Not part of the vendor SDK.
package com.tuya.smart.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.mqtt.ITuyaMqttInterceptListener;
import com.tuya.smart.android.mqtt.MqttMessageBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the Tuya cloud would keep, kept here: accounts, the signed-in session, homes, their devices (schema and dps)
 * and scenes, and push tokens. It lives in memory and is written to {@code filesDir/tuya_standin_state.ser} after
 * each change, so a later start of the app sees it. Verification codes, pairing tokens and listeners live in memory
 * only. Every answer goes to its callback on the main looper, after the state has changed.
 * <p>
 * Devices can only come from {@link #addDevice} (pairing finds none): it is how a test or a developer puts a device
 * into a home.
 */
public final class LocalCloud {
    static final String TAG = "TuyaStandIn";
    private static final String FILE = "tuya_standin_state.ser";
    private static LocalCloud current = new LocalCloud(null, null);
    private static String appKey;
    private static String appSecret;

    private final File file;
    final Context context;
    private State state = new State();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, DeviceHandle> handles = new HashMap<>();
    final Map<Long, List<ITuyaHomeStatusListener>> homeListeners = new HashMap<>();
    final List<ITuyaMqttInterceptListener> mqttListeners = new ArrayList<>();
    INeedLoginListener needLoginListener;

    /** The persisted part. */
    static final class State implements Serializable {
        long nextId = 1000;
        final Map<String, Account> accounts = new LinkedHashMap<>();
        String session;
        final Map<Long, Home> homes = new LinkedHashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, String> pushTokens = new LinkedHashMap<>();
    }

    static final class Account implements Serializable {
        String uid;
        String email;
        String countryCode;
        String salt;
        String hash;
    }

    static final class Home implements Serializable {
        long id;
        String name;
        String ownerUid;
        double lon;
        double lat;
        String geoName;
        ArrayList<String> rooms = new ArrayList<>();
        final ArrayList<String> devIds = new ArrayList<>();
        final ArrayList<NormalScene> scenes = new ArrayList<>();
    }

    static final class Device implements Serializable {
        String devId;
        long homeId;
        String name;
        String productId;
        String category;
        String protocol;
        String parentDevId;
        boolean online = true;
        final LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
        final ArrayList<SchemaBean> schema = new ArrayList<>();

        SchemaBean schemaOf(String id) {
            for (SchemaBean s : schema) if (s.id.equals(id)) return s;
            return null;
        }
    }

    private LocalCloud(File file, Context context) {
        this.file = file;
        this.context = context;
        if (file != null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                state = (State) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                Log.w(TAG, "could not read " + file + ", starting empty", e);
            }
        }
    }

    /** Called by TuyaHomeSdk.init, which keeps the keys as given: a new application (a new start) reads the state from its filesDir. */
    public static synchronized void start(Context app, String key, String secret) {
        appKey = key;
        appSecret = secret;
        File f = new File(app.getFilesDir(), FILE);
        if (current.file == null || !current.file.equals(f)) {
            INeedLoginListener keep = current.needLoginListener;
            current = new LocalCloud(f, app.getApplicationContext());
            current.needLoginListener = keep;
        }
    }

    public static synchronized String appKey() {
        return appKey;
    }

    public static synchronized String appSecret() {
        return appSecret;
    }

    public static synchronized void setNeedLoginListener(INeedLoginListener listener) {
        current.needLoginListener = listener;
    }

    static synchronized LocalCloud get() {
        return current;
    }

    // ---- the state API for tests and developers ----

    /**
     * Puts a device into a home, as pairing would, and tells the home's status listeners (onDeviceAdded).
     *
     * @param protocol    "wifi", "zigbee", "433", "sigmesh", "blemesh" or "infrared" (see DeviceBean)
     * @param parentDevId the gateway of a sub-device, or null
     * @param schema      its data points (SchemaBean: id (a number), code, name, type, mode, property, schemaType)
     * @param dps         their first values, dp id to Boolean, Integer or String
     * @return the new device's id
     */
    public static String addDevice(long homeId, String name, String productId, String category, String protocol,
                                   String parentDevId, List<SchemaBean> schema, Map<String, Object> dps) {
        LocalCloud c = get();
        Device d = new Device();
        synchronized (c) {
            Home h = c.state.homes.get(homeId);
            if (h == null) throw new IllegalArgumentException("no home " + homeId);
            d.devId = newId("vdev");
            d.homeId = homeId;
            d.name = name;
            d.productId = productId;
            d.category = category;
            d.protocol = protocol;
            d.parentDevId = parentDevId;
            for (SchemaBean s : schema) {
                if (s.id == null || !s.id.matches("\\d+")) throw new IllegalArgumentException("dp id must be a number: " + s.id);
                d.schema.add(copySchema(s));
            }
            for (Map.Entry<String, Object> e : dps.entrySet()) {
                SchemaBean s = d.schemaOf(e.getKey());
                if (s == null) throw new IllegalArgumentException("dp " + e.getKey() + " is not in the schema");
                d.dps.put(e.getKey(), coerce(s, e.getValue()));
            }
            c.state.devices.put(d.devId, d);
            h.devIds.add(d.devId);
            c.save();
            for (ITuyaHomeStatusListener l : c.homeListenersOf(homeId)) c.post(() -> l.onDeviceAdded(d.devId));
        }
        return d.devId;
    }

    // ---- used by the services ----

    State state() {
        return state;
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    synchronized void save() {
        if (file == null) return;
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(state);
        } catch (IOException e) {
            Log.e(TAG, "could not write " + tmp, e);
            return;
        }
        if (!tmp.renameTo(file)) Log.e(TAG, "could not replace " + file);
    }

    /** The signed-in account, or null. */
    synchronized Account session() {
        return state.session == null ? null : state.accounts.get(state.session);
    }

    /** Tells the need-login listener, for a call that needs a session when there is none. */
    void needLogin() {
        INeedLoginListener l = needLoginListener;
        if (l != null && context != null) post(() -> l.onNeedLogin(context));
    }

    /** The home if it exists and belongs to the signed-in account. */
    synchronized Home ownHome(long homeId) {
        Account a = session();
        Home h = state.homes.get(homeId);
        return a != null && h != null && a.uid.equals(h.ownerUid) ? h : null;
    }

    /** The device if it exists in a home of the signed-in account. */
    synchronized Device ownDevice(String devId) {
        Device d = devId == null ? null : state.devices.get(devId);
        return d != null && ownHome(d.homeId) != null ? d : null;
    }

    synchronized List<ITuyaHomeStatusListener> homeListenersOf(long homeId) {
        List<ITuyaHomeStatusListener> l = homeListeners.get(homeId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    User user(Account a) {
        return new User(a.uid, a.email, a.countryCode);
    }

    synchronized HomeBean homeBean(Home h) {
        List<DeviceBean> list = new ArrayList<>();
        for (String id : h.devIds) list.add(deviceBean(state.devices.get(id)));
        return new HomeBean(h.id, h.name, list);
    }

    DeviceBean deviceBean(Device d) {
        JSONArray schema = new JSONArray();
        for (SchemaBean s : d.schema) {
            try {
                schema.put(new JSONObject().put("id", s.id).put("code", s.code).put("name", s.name).put("type", s.type)
                        .put("mode", s.mode).put("property", s.property).put("schemaType", s.schemaType));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new DeviceBean(d.devId, d.name, null, d.productId, d.category, d.protocol, d.parentDevId, d.online,
                d.dps, null, null, schema.toString());
    }

    static SchemaBean copySchema(SchemaBean s) {
        SchemaBean c = new SchemaBean();
        c.id = s.id;
        c.code = s.code;
        c.name = s.name;
        c.type = s.type;
        c.mode = s.mode;
        c.property = s.property;
        c.schemaType = s.schemaType;
        return c;
    }

    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T o) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(b)) {
                out.writeObject(o);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not copyable: " + o, e);
        }
    }

    /**
     * Sets dps on a device as the cloud would for a command: every dp must be in its schema and writable, and each
     * value must fit its type; then all are set, saved, and the device's listener and the MQTT channel hear of it.
     *
     * @param answer posted (if not null) once the dps are set, before the listeners hear of them
     * @return null, or why nothing was set
     */
    String issueDps(String devId, Map<String, Object> wanted, Runnable answer) {
        Map<String, Object> set = new LinkedHashMap<>();
        synchronized (this) {
            Device d = ownDevice(devId);
            if (d == null) return "no device " + devId;
            if (!d.online) return "device " + devId + " is offline";
            if (wanted.isEmpty()) return "no dps given";
            for (Map.Entry<String, Object> e : wanted.entrySet()) {
                SchemaBean s = d.schemaOf(e.getKey());
                if (s == null) return "dp " + e.getKey() + " is not in the schema of " + devId;
                if ("ro".equals(s.mode)) return "dp " + e.getKey() + " is read-only";
                Object v;
                try {
                    v = coerce(s, e.getValue());
                } catch (IllegalArgumentException ex) {
                    return ex.getMessage();
                }
                set.put(e.getKey(), v);
            }
            d.dps.putAll(set);
            save();
        }
        if (answer != null) post(answer);
        String dpStr = new JSONObject(set).toString();
        DeviceHandle h;
        List<ITuyaMqttInterceptListener> mqtt;
        synchronized (this) {
            h = handles.get(devId);
            mqtt = new ArrayList<>(mqttListeners);
        }
        IDevListener l = h == null ? null : h.listener;
        if (l != null) post(() -> l.onDpUpdate(devId, dpStr));
        String msg;
        try {
            msg = new JSONObject().put("devId", devId).put("dps", new JSONObject(set)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ITuyaMqttInterceptListener m : mqtt) {
            post(() -> {
                MqttMessageBean bean = new MqttMessageBean(msg);
                if (m.onMessageIntercept(bean)) m.onMessageReceived(bean);
            });
        }
        return null;
    }

    /** A value as its dp type keeps it: Boolean for bool, Integer within min..max for value, a listed String for enum. */
    static Object coerce(SchemaBean s, Object v) {
        String t = s.schemaType == null ? "" : s.schemaType;
        String bad = "value " + v + " does not fit dp " + s.id + " (" + t + ")";
        switch (t) {
            case "bool":
                if (v instanceof Boolean) return v;
                if ("true".equals(v) || "false".equals(v)) return Boolean.valueOf((String) v);
                throw new IllegalArgumentException(bad);
            case "value": {
                int i;
                if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
                    i = ((Number) v).intValue();
                } else if (v instanceof String) {
                    try {
                        i = Integer.parseInt(((String) v).trim());
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(bad);
                    }
                } else {
                    throw new IllegalArgumentException(bad);
                }
                try {
                    JSONObject p = new JSONObject(s.property);
                    if (i < p.getInt("min") || i > p.getInt("max")) throw new IllegalArgumentException(bad);
                } catch (JSONException | NullPointerException e) {
                    throw new IllegalArgumentException("dp " + s.id + " has no value range");
                }
                return i;
            }
            case "enum": {
                String str = String.valueOf(v);
                try {
                    JSONArray r = new JSONObject(s.property).getJSONArray("range");
                    for (int k = 0; k < r.length(); k++) if (str.equals(r.getString(k))) return str;
                } catch (JSONException | NullPointerException e) {
                    throw new IllegalArgumentException("dp " + s.id + " has no enum range");
                }
                throw new IllegalArgumentException(bad);
            }
            default:
                if (v instanceof String) return v;
                throw new IllegalArgumentException(bad);
        }
    }

    /** dp id to value from a JSON object text. */
    static Map<String, Object> parseDps(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Map<String, Object> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, o.get(k));
        }
        return m;
    }

    static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    synchronized long nextId() {
        return state.nextId++;
    }
}
