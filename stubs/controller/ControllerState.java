// Stands in for the controller (the house's device): what it keeps and how it answers.
// Every answer is computed from this state and the request; nothing is canned.
package controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The controller's data and its answers to the app's requests.
 * <p>
 * Requests come over HTTP ({@link #handleHttp}) as
 * {@code {"config"|"general":{"module-name","function","payload"}}} (plus the shapes some callers use:
 * a "config" without "module-name" or without "payload", or a top-level "control") and over MQTT on
 * {@code aura/api} ({@link #handleMqtt}). State changes are published through the {@link Publisher}
 * on {@code aura/state}, {@code aura/response}, {@code aura/info}, {@code aura/notification} and
 * {@code aura/callback}.
 * <p>
 * Documents served by {@code db/get_doc|sync_doc|sync_global_doc} (answer {@code {"success":true,<doc_name>:doc}}):
 * <ul>
 * <li>{@code appliances}: {@code {_rev, version, macid, devicename, location, controller_id,
 * controllers:{<cid>:{id, protocol, model, manufacturer, devicetype, name, properties, slave-addresses}},
 * endpoints:{<aid>:{id, name, floor, roomname, manufacturer, model, type, owner, permissions, master,
 * capabilities[, functions|url|properties]}}}}</li>
 * <li>{@code appliances_state}: {@code {_rev, endpoints:{<aid>:{power, level, rgbw, white_tuning, ...}}}}</li>
 * <li>{@code scenes}: {@code {timestamp, scenes:{current:{}}, sense:{current:{}}, schedules:{current:{}}}}</li>
 * </ul>
 */
public class ControllerState {

    /** Hands a message to the MQTT broker. */
    public interface Publisher {
        void publish(String topic, String json);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int MAX_LOG = 2000;

    // the device itself
    private final String macid;
    private String deviceName;
    private String location;
    private String advertisedIp;
    private final String subId;
    private final String apiKey;

    private int rev = 1;
    private int stateRev = 1;
    private long scenesTimestamp;

    private final Map<String, JsonObject> controllers = new LinkedHashMap<>();
    private final Map<String, JsonObject> endpoints = new LinkedHashMap<>();
    private final Map<String, JsonObject> applianceState = new LinkedHashMap<>();
    /** add-appliance answered, save-appliance not yet: aid -> {endpoint skeleton, controller to create}. */
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    private final Map<String, JsonObject> senses = new LinkedHashMap<>();
    private final Map<String, JsonObject> schedules = new LinkedHashMap<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    /** The SIP server's extensions (CreateUserActivity): extension -> {id, extension, password}. */
    private final Map<String, JsonObject> sipExtensions = new LinkedHashMap<>();
    private final List<String> signedIn = new ArrayList<>();
    private final List<JsonObject> routes = new ArrayList<>();
    private final List<JsonObject> received = new ArrayList<>();
    private boolean cloudSynced;
    private int systemUpdates;

    // Tuya account the controller can sign in to, and the devices in it
    private String tuyaUser;
    private String tuyaPassword;
    private String tuyaUid;
    private final Map<String, JsonObject> tuyaDevices = new LinkedHashMap<>();

    // Z-Wave inclusion
    private final Deque<JsonObject> zwaveQueue = new ArrayDeque<>();
    private ScheduledFuture<?> inclusion;
    private long zwaveDelayMs = 1500;

    private int nextAid = 1;
    private int nextCid = 2;
    private int nextRule = 1;

    private Publisher publisher;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "controller-stand-in-timer");
        t.setDaemon(true);
        return t;
    });

    private static final class Pending {
        final JsonObject endpoint;
        final JsonObject controller; // null when the controller already exists
        final int channel;
        /** What the controller keeps about this appliance under properties.<aid> (KNX group addresses, ...). */
        final JsonObject settings;

        Pending(JsonObject endpoint, JsonObject controller, int channel, JsonObject settings) {
            this.endpoint = endpoint;
            this.controller = controller;
            this.channel = channel;
            this.settings = settings;
        }
    }

    public ControllerState(String macid, String deviceName, String location, String advertisedIp) {
        this.macid = macid;
        this.deviceName = deviceName;
        this.location = location;
        this.advertisedIp = advertisedIp;
        this.subId = "sub-" + macid.replace(":", "");
        this.apiKey = "key-" + macid.replace(":", "");
        this.scenesTimestamp = System.currentTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------ settings

    public synchronized void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public synchronized void addUser(String name, String password) {
        users.put(name, password);
    }

    public synchronized void setTuyaAccount(String user, String password) {
        this.tuyaUser = user;
        this.tuyaPassword = password;
    }

    /** A device in the Tuya account; db/get-devices brings it in as an appliance. */
    public synchronized void addTuyaDevice(String devId, String name, String type, int floor, String room) {
        JsonObject d = new JsonObject();
        d.addProperty("tuya_id", devId);
        d.addProperty("name", name);
        d.addProperty("type", type);
        d.addProperty("floor", floor);
        d.addProperty("roomname", room);
        tuyaDevices.put(devId, d);
    }

    /** The next Z-Wave node that an inclusion (zwave/add-appliance) finds. */
    public synchronized void queueZwaveNode(String model, int endpointCount) {
        JsonObject n = new JsonObject();
        n.addProperty("model", model);
        n.addProperty("endpoints", endpointCount);
        zwaveQueue.add(n);
    }

    public synchronized void setZwaveDelayMs(long ms) {
        this.zwaveDelayMs = ms;
    }

    public synchronized void setAdvertisedIp(String ip) {
        this.advertisedIp = ip;
    }

    void shutdown() {
        timer.shutdownNow();
    }

    // ------------------------------------------------------------------ reading the state (tests)

    public synchronized String macid() { return macid; }
    public synchronized String deviceName() { return deviceName; }
    public synchronized String location() { return location; }
    public synchronized boolean cloudSynced() { return cloudSynced; }
    public synchronized int systemUpdates() { return systemUpdates; }
    public synchronized String tuyaUid() { return tuyaUid; }
    public synchronized List<String> signedInUsers() { return new ArrayList<>(signedIn); }
    public synchronized Map<String, String> users() { return new LinkedHashMap<>(users); }
    public synchronized Map<String, JsonObject> sipExtensions() { return copy(sipExtensions); }
    public synchronized Map<String, JsonObject> controllers() { return copy(controllers); }
    public synchronized Map<String, JsonObject> endpoints() { return copy(endpoints); }
    public synchronized Map<String, JsonObject> scenes() { return copy(scenes); }
    public synchronized Map<String, JsonObject> senses() { return copy(senses); }
    public synchronized Map<String, JsonObject> schedules() { return copy(schedules); }
    public synchronized List<JsonObject> routes() { return new ArrayList<>(routes); }

    /** The state of one appliance (power, level, ...), or null. */
    public synchronized JsonObject applianceState(String aid) {
        JsonObject s = applianceState.get(aid);
        return s == null ? null : s.deepCopy();
    }

    /** Floors that hold at least one appliance. */
    public synchronized List<Integer> floors() {
        TreeSet<Integer> f = new TreeSet<>();
        for (JsonObject e : endpoints.values()) f.add(e.get("floor").getAsInt());
        return new ArrayList<>(f);
    }

    /** Room names on a floor. */
    public synchronized List<String> rooms(int floor) {
        TreeSet<String> r = new TreeSet<>();
        for (JsonObject e : endpoints.values()) {
            if (e.get("floor").getAsInt() == floor) r.add(e.get("roomname").getAsString());
        }
        return new ArrayList<>(r);
    }

    /** Every request received, oldest first: {"via":"http"|"mqtt", "path"|"topic", "body"}. */
    public synchronized List<JsonObject> received() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : received) l.add(o.deepCopy());
        return l;
    }

    /** The document that db/get_doc answers for doc_name, or null for an unknown name. */
    public synchronized JsonObject document(String docName) {
        switch (docName) {
            case "appliances": return appliancesDoc();
            case "appliances_state": return stateDoc();
            case "scenes": return scenesDoc();
            default: return null;
        }
    }

    private static Map<String, JsonObject> copy(Map<String, JsonObject> m) {
        Map<String, JsonObject> c = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : m.entrySet()) c.put(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    // ------------------------------------------------------------------ events the device raises

    /**
     * A sensor reports: publishes {aid:{type,message,floor,name,value,roomname}} on aura/callback, the
     * shape MqttLocalService reads. Returns false for an unknown appliance.
     */
    public synchronized boolean sensorEvent(String aid, int value, String message) {
        JsonObject e = endpoints.get(aid);
        if (e == null) return false;
        JsonObject s = applianceState.computeIfAbsent(aid, k -> new JsonObject());
        s.addProperty("value", String.valueOf(value));
        stateRev++;
        JsonObject ev = new JsonObject();
        ev.addProperty("type", e.get("type").getAsString());
        ev.addProperty("message", message);
        ev.addProperty("floor", e.get("floor").getAsInt());
        ev.addProperty("name", e.get("name").getAsString());
        ev.addProperty("value", value);
        ev.addProperty("roomname", e.get("roomname").getAsString());
        JsonObject msg = new JsonObject();
        msg.add(aid, ev);
        publish("aura/callback", msg);
        runSenses(aid, e, value, message);
        return true;
    }

    /**
     * Runs the reactions of each active sense whose action this event meets. SenseSummaryActivity
     * keys a sensor action by the appliance's mac id (or its id), with the event as "function" and
     * the event value as "value", or a "range" {min,max} for a measuring sensor.
     */
    private void runSenses(String aid, JsonObject sensor, int value, String message) {
        JsonObject events = sensor.has("properties") ? obj(sensor.getAsJsonObject("properties"), "events") : null;
        JsonObject changed = new JsonObject();
        for (JsonObject sense : senses.values()) {
            JsonElement active = sense.get("active");
            if (active != null && active.isJsonPrimitive() && !Boolean.parseBoolean(active.getAsString())) continue;
            boolean met = false;
            for (JsonElement a : arr(sense, "actions")) {
                if (!a.isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> act : a.getAsJsonObject().entrySet()) {
                    if (!(act.getKey().equals(aid) || act.getKey().equals(macid)) || !act.getValue().isJsonObject()) continue;
                    JsonObject cond = act.getValue().getAsJsonObject();
                    String fn = str(cond, "function", "");
                    if (!fn.isEmpty() && events != null && !events.has(fn)) continue;
                    JsonObject range = obj(cond, "range");
                    if (range != null) {
                        // A range with no min or no max is open on that side. For example,
                        // {"min":20} matches a value of 20 and anything above it.
                        met |= value >= intOf(range.get("min"), Integer.MIN_VALUE) && value <= intOf(range.get("max"), Integer.MAX_VALUE);
                    } else {
                        met |= str(cond, "value", "").equalsIgnoreCase(message) || str(cond, "value", "").equals(String.valueOf(value));
                    }
                }
            }
            if (!met) continue;
            JsonObject reactions = obj(sense, "reactions");
            for (JsonElement r : arr(reactions, "control-commands")) {
                if (!r.isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> cmd : r.getAsJsonObject().entrySet()) {
                    if (!cmd.getValue().isJsonObject()) continue;
                    JsonObject c = cmd.getValue().getAsJsonObject();
                    if (apply(cmd.getKey(), str(c, "function", ""), str(c, "value", "")) == null) {
                        changed.add(cmd.getKey(), applianceState.get(cmd.getKey()).deepCopy());
                    }
                }
            }
        }
        if (changed.size() > 0) {
            JsonObject st = new JsonObject();
            st.add("state", changed);
            publishLater("aura/state", st);
        }
    }

    // ------------------------------------------------------------------ MQTT

    /** A message the app published on aura/api: {"uuid","control":{id:{function,value}}}. */
    public synchronized void handleMqtt(String topic, String body) {
        log("mqtt", "topic", topic, body);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        // the cloud-shadow shape {"state":{"desired":{"control":...}}} is accepted as well
        if (!msg.has("control") && msg.has("state") && msg.get("state").isJsonObject()) {
            JsonObject st = msg.getAsJsonObject("state");
            if (st.has("desired") && st.get("desired").isJsonObject()) msg = st.getAsJsonObject("desired");
        }
        if (!msg.has("control") || !msg.get("control").isJsonObject()) return;
        String uuid = msg.has("uuid") && !msg.get("uuid").isJsonNull() ? msg.get("uuid").getAsString() : "";
        runControl(msg.getAsJsonObject("control"), uuid);
    }

    /**
     * Applies a control object. Scenes that are activated are answered on aura/response with
     * {"uuid","success_count","total_count"}; changed appliances are published on aura/state as
     * {"state":{aid:{...}}}. Returns the HTTP answer.
     */
    private JsonObject runControl(JsonObject control, String uuid) {
        JsonObject changed = new JsonObject();
        List<JsonObject> counts = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (Map.Entry<String, JsonElement> c : control.entrySet()) {
            String id = c.getKey();
            if (!c.getValue().isJsonObject()) {
                errors.add(id + ": not an object");
                continue;
            }
            JsonObject cmd = c.getValue().getAsJsonObject();
            String function = str(cmd, "function", "");
            String value = str(cmd, "value", "");
            if (scenes.containsKey(id)) {
                if (!"activate".equals(function)) {
                    errors.add(id + ": a scene only takes activate");
                    continue;
                }
                JsonArray cmds = arr(scenes.get(id), "control-commands");
                int total = 0, ok = 0;
                for (JsonElement el : cmds) {
                    if (!el.isJsonObject()) continue;
                    for (Map.Entry<String, JsonElement> sc : el.getAsJsonObject().entrySet()) {
                        if (!sc.getValue().isJsonObject()) continue;
                        total++;
                        JsonObject scmd = sc.getValue().getAsJsonObject();
                        String err = apply(sc.getKey(), str(scmd, "function", ""), str(scmd, "value", ""));
                        if (err == null) {
                            ok++;
                            changed.add(sc.getKey(), applianceState.get(sc.getKey()).deepCopy());
                        }
                    }
                }
                JsonObject resp = new JsonObject();
                resp.addProperty("uuid", uuid);
                resp.addProperty("success_count", String.valueOf(ok));
                resp.addProperty("total_count", String.valueOf(total));
                counts.add(resp);
                continue;
            }
            String err = apply(id, function, value);
            if (err == null) {
                changed.add(id, applianceState.get(id).deepCopy());
            } else {
                errors.add(id + ": " + err);
            }
        }
        if (changed.size() > 0) {
            JsonObject st = new JsonObject();
            st.add("state", changed);
            publishLater("aura/state", st);
        }
        for (JsonObject resp : counts) publishLater("aura/response", resp);
        JsonObject answer = errors.isEmpty() ? ok("control done") : fail(404, String.join("; ", errors));
        answer.add("state", changed);
        return answer;
    }

    /** Changes one appliance; returns null, or why it could not. */
    private String apply(String aid, String function, String value) {
        JsonObject e = endpoints.get(aid);
        if (e == null) return "unknown appliance";
        if (function.isEmpty()) return "no function";
        // A command changes only applianceState and stateRev, which readers see in the
        // appliances_state document and in aura/state. No physical device is driven.
        JsonObject s = applianceState.computeIfAbsent(aid, k -> new JsonObject());
        switch (function) {
            case "power": {
                String v = value.trim().toLowerCase(Locale.ROOT);
                boolean on = v.equals("1") || v.equals("on") || v.equals("true");
                boolean off = v.equals("0") || v.equals("off") || v.equals("false");
                if (!on && !off) return "power takes 1 or 0";
                s.addProperty("power", on ? "1" : "0");
                // a dimmer switched on at level 0 comes on full
                if (on && s.has("level") && "0".equals(s.get("level").getAsString())) s.addProperty("level", "100");
                break;
            }
            case "level": {
                int level;
                try {
                    level = (int) Math.round(Double.parseDouble(value.trim()));
                } catch (NumberFormatException ex) {
                    return "level takes a number";
                }
                if (level < 0 || level > 100) return "level is 0-100";
                s.addProperty("level", String.valueOf(level));
                // Level 0 sets power to 0 and any level above it sets power to 1. For example,
                // level 40 sets power "1". This happens only where the state already holds power.
                if (s.has("power")) s.addProperty("power", level > 0 ? "1" : "0");
                break;
            }
            case "rgbw":
            case "white_tuning":
                s.addProperty(function, value);
                if (s.has("power")) s.addProperty("power", "1");
                break;
            case "curtain": {
                String v = value.trim().toLowerCase(Locale.ROOT);
                if (!v.equals("open") && !v.equals("close") && !v.equals("stop") && !v.equals("pause")) {
                    return "curtain takes open, close, stop or pause";
                }
                s.addProperty("curtain", v);
                break;
            }
            case "door-lock":
            case "preset":
                s.addProperty(function, value);
                break;
            default: {
                // an IR / third-party command: it must be one the appliance knows when it lists them
                if (e.has("functions") && e.get("functions").isJsonArray()) {
                    boolean known = false;
                    for (JsonElement f : e.getAsJsonArray("functions")) {
                        if (f.getAsString().equalsIgnoreCase(function)) known = true;
                    }
                    if (!known) return "unknown function " + function;
                }
                // No infrared or network command is sent. The state records only the last command
                // and its value, and copies POWER ON/OFF, TEMP n and FAN ON/OFF into power,
                // temperature and fan. For example, TEMP 24 sets temperature to "24".
                s.addProperty("last_command", function);
                s.addProperty("last_value", value);
                String up = function.toUpperCase(Locale.ROOT);
                if (up.equals("POWER ON")) s.addProperty("power", "1");
                if (up.equals("POWER OFF")) s.addProperty("power", "0");
                if (up.startsWith("TEMP ")) s.addProperty("temperature", up.substring(5).trim());
                if (up.equals("FAN ON") || up.equals("FAN OFF")) s.addProperty("fan", up.endsWith("ON") ? "1" : "0");
            }
        }
        stateRev++;
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    /** A POST to /api/0000/auc (any path under /api/ is taken the same way). */
    public synchronized JsonObject handleHttp(String path, String body) {
        log("http", "path", path, body);
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(400, "body is not a JSON object");
        }
        if (req.has("control") && req.get("control").isJsonObject()) {
            return runControl(req.getAsJsonObject("control"), str(req, "uuid", ""));
        }
        // IRMoreActivity and AcRecordFragment learn a button as {"advanced-commands":{"target","record":{...}}}
        JsonObject advanced = obj(req, "advanced-commands");
        if (advanced != null) {
            JsonObject record = obj(advanced, "record");
            return record == null ? fail(400, "no record in advanced-commands") : irRecord(record);
        }
        JsonObject env = obj(req, "config");
        if (env == null) env = obj(req, "general");
        if (env == null) env = req;
        String module = str(env, "module-name", null);
        String function = str(env, "function", null);
        JsonObject payload = obj(env, "payload");
        if (function != null) {
            return handleFunction(module, function, payload == null ? new JsonObject() : payload);
        }
        JsonObject ops = payload != null ? payload : env;
        for (Map.Entry<String, JsonElement> op : ops.entrySet()) {
            if (op.getKey().equals("module-name")) continue;
            JsonObject arg = op.getValue().isJsonObject() ? op.getValue().getAsJsonObject() : new JsonObject();
            return handleOp(module, op.getKey(), arg);
        }
        return fail(400, "no operation in the request");
    }

    private JsonObject handleFunction(String module, String function, JsonObject payload) {
        switch (function) {
            case "ping":
                return ok("pong");
            case "get_doc":
            case "sync_doc":
            case "sync_global_doc": {
                String name = str(payload, "doc_name", "");
                JsonObject doc = document(name);
                if (doc == null) return fail(404, "no document " + name);
                JsonObject r = ok(function + " " + name);
                r.add(name, doc);
                return r;
            }
            case "get_details":
                return clusterDetails();
            default:
                if (payload.has("control") && payload.get("control").isJsonObject()) {
                    return runControl(payload.getAsJsonObject("control"), "");
                }
                return fail(404, "unknown function " + (module == null ? "" : module + "/") + function);
        }
    }

    private JsonObject handleOp(String module, String op, JsonObject arg) {
        String m = module == null ? "" : module;
        switch (op) {
            case "signin":
                return m.equals("tuya") ? tuyaSignin(arg) : userSignin(arg);
            case "sync":
                return userSync();
            case "signin_fromapp":
                return tuyaSigninFromApp(arg);
            case "get-devices":
                return tuyaGetDevices();
            case "set_location":
                return setLocation(arg);
            case "system-update":
                return systemUpdate();
            case "add-controller":
                return addController(m, arg);
            case "edit-controller":
                return editController(arg);
            case "delete-controller":
                return deleteController(str(arg, "controller-id", str(arg, "controller_id", "")));
            case "add-appliance":
                return addAppliance(m, arg);
            case "save-appliance":
                return saveAppliance(arg);
            case "delete-appliance":
                return deleteAppliance(arg);
            case "cancel":
                return zwaveCancel();
            case "remove-node":
                return zwaveRemoveNode(arg);
            case "set-param-node":
                return zwaveSetParam(arg);
            case "network-update":
                return zwaveNetworkUpdate();
            case "assign-route":
                return zwaveAssignRoute(arg);
            case "record":
                return irRecord(arg);
            case "control":
                return runControl(arg, "");
            case "add-scene":
                return addRule(scenes, "sid", arg);
            case "add-sense":
                return addRule(senses, "sense", arg);
            case "add-schedule":
                return addRule(schedules, "shd", arg);
            case "delete-scene":
                return deleteRule(scenes, arg);
            case "delete-sense":
                return deleteRule(senses, arg);
            case "delete-schedule":
                return deleteRule(schedules, arg);
            case "set-active-status":
                if (m.equals("sense")) return setActive(senses, arg);
                if (m.equals("schedule")) return setActive(schedules, arg);
                return fail(400, "set-active-status needs module sense or schedule");
            default:
                return fail(404, "unknown operation " + (m.isEmpty() ? "" : m + "/") + op);
        }
    }

    // ------------------------------------------------------------------ cluster, users, location, system

    private JsonObject clusterDetails() {
        JsonObject node = new JsonObject();
        node.addProperty("ip", advertisedIp);
        node.addProperty("is_ipv4", true);
        node.addProperty("wlanMac", macid);
        node.addProperty("ethMac", macid);
        node.addProperty("location", location);
        node.addProperty("subId", subId);
        node.addProperty("api_key", apiKey);
        node.addProperty("app_rev", String.valueOf(rev));
        node.addProperty("scenes_timestamp", String.valueOf(scenesTimestamp));
        JsonObject head = new JsonObject();
        head.addProperty("ip", advertisedIp);
        head.addProperty("wlanMac", macid);
        JsonObject nodes = new JsonObject();
        nodes.add(macid, node);
        JsonObject info = new JsonObject();
        info.add("head", head);
        info.add("nodes", nodes);
        JsonObject r = ok("cluster details");
        r.add("clusterinfo", info);
        return r;
    }

    private JsonObject userSignin(JsonObject arg) {
        String name = str(arg, "username", "");
        String password = str(arg, "password", "");
        String known = users.get(name);
        // The password is compared exactly as given with the one from addUser. Sign-in returns no
        // token and grants nothing; it only adds the name to signedInUsers, once.
        if (known == null || !known.equals(password)) return fail(401, "wrong username or password");
        if (!signedIn.contains(name)) signedIn.add(name);
        JsonObject r = ok("signed in");
        r.addProperty("username", name);
        return r;
    }

    private JsonObject userSync() {
        // Nothing is sent to any cloud. The flag only lets a test see through cloudSynced() that a
        // sync was asked for.
        cloudSynced = true;
        return ok("cloud sync done");
    }

    private JsonObject setLocation(JsonObject arg) {
        String loc = str(arg, "location", "").trim();
        if (loc.isEmpty()) return fail(400, "location is empty");
        location = loc;
        rev++;
        return ok("location set");
    }

    private JsonObject systemUpdate() {
        // No update is looked for or installed. The call is counted for systemUpdates(), and a
        // system_uptodate event follows on aura/notification 2000 ms later.
        systemUpdates++;
        JsonObject ev = new JsonObject();
        JsonObject name = new JsonObject();
        name.addProperty("name", "system_uptodate");
        ev.add("system_event", name);
        // the update runs for a while after this answer (as on a controller); the app subscribes to
        // aura/notification only once the answer has arrived, which takes it up to about a second
        publishAfter("aura/notification", ev, 2000);
        return ok("system update checked");
    }

    // ------------------------------------------------------------------ controllers and appliances

    private JsonObject newController(String protocol, JsonObject arg) {
        String id = String.valueOf(nextCid++);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("protocol", protocol);
        c.addProperty("model", str(arg, "model", protocol));
        c.addProperty("manufacturer", str(arg, "manufacturer", ""));
        c.addProperty("devicetype", str(arg, "devicetype", "controller"));
        c.addProperty("name", str(arg, "name", str(arg, "devicetype", protocol)));
        JsonObject props = new JsonObject();
        for (Map.Entry<String, JsonElement> e : arg.entrySet()) {
            switch (e.getKey()) {
                case "model": case "manufacturer": case "devicetype": case "protocol": case "name":
                case "timeout": case "controller-id": case "repeater-id":
                    break;
                default:
                    props.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (protocol.equals("third_party")) {
            // IPControlFragment lists a third-party controller by the property "__cmap_var" names
            props.addProperty("name", c.get("name").getAsString());
            props.addProperty("__cmap_var", "name");
        }
        c.add("properties", props);
        c.add("slave-addresses", new JsonObject());
        return c;
    }

    private JsonObject addController(String module, JsonObject arg) {
        String protocol = str(arg, "protocol", module);
        if (protocol.isEmpty()) return fail(400, "no protocol");
        JsonObject c = newController(protocol, arg);
        controllers.put(c.get("id").getAsString(), c);
        rev++;
        JsonObject r = ok("controller added");
        r.addProperty("controller-id", c.get("id").getAsString());
        return r;
    }

    private JsonObject editController(JsonObject arg) {
        String id = str(arg, "controller_id", str(arg, "controller-id", ""));
        JsonObject c = controllers.get(id);
        if (c == null) return fail(404, "no controller " + id);
        JsonObject edit = obj(arg, "edit");
        if (edit == null) edit = new JsonObject();
        JsonObject props = c.getAsJsonObject("properties");
        for (Map.Entry<String, JsonElement> e : edit.entrySet()) {
            if (e.getKey().equals("properties") && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                    props.add(p.getKey(), p.getValue().deepCopy());
                    if (endpoints.containsKey(p.getKey()) && p.getValue().isJsonObject()) {
                        JsonObject ga = obj(p.getValue().getAsJsonObject(), "group_addresses");
                        if (ga != null) {
                            endpoints.get(p.getKey()).add("capabilities", capabilitiesFromGroups(ga));
                            initState(p.getKey());
                        }
                    }
                }
            } else if (e.getKey().equals("name")) {
                c.add("name", e.getValue().deepCopy());
            } else {
                props.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        rev++;
        return ok("controller edited");
    }

    private JsonObject deleteController(String id) {
        if (!controllers.containsKey(id)) return fail(404, "no controller " + id);
        removeController(id);
        rev++;
        return ok("controller deleted");
    }

    private void removeController(String id) {
        controllers.remove(id);
        List<String> gone = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : endpoints.entrySet()) {
            if (id.equals(e.getValue().get("master").getAsString())) gone.add(e.getKey());
        }
        for (String aid : gone) {
            endpoints.remove(aid);
            applianceState.remove(aid);
        }
        pending.values().removeIf(p -> id.equals(p.endpoint.get("master").getAsString()));
    }

    private String newAid() {
        return "aid-" + macid + "-" + (nextAid++);
    }

    /** The controller that appliances of a built-in interface (ir, rtsp, sip) hang on. */
    private JsonObject builtIn(String protocol) {
        for (JsonObject c : controllers.values()) {
            if (protocol.equals(c.get("protocol").getAsString()) && "built-in".equals(c.get("devicetype").getAsString())) {
                return c;
            }
        }
        JsonObject arg = new JsonObject();
        arg.addProperty("model", deviceName);
        arg.addProperty("devicetype", "built-in");
        arg.addProperty("name", protocol);
        JsonObject c = newController(protocol, arg);
        controllers.put(c.get("id").getAsString(), c);
        return c;
    }

    private JsonObject addAppliance(String module, JsonObject arg) {
        String protocol = str(arg, "protocol", module);
        if (protocol.isEmpty()) return fail(400, "no protocol");
        String devicetype = str(arg, "devicetype", "");
        // a gateway / repeater / interface given by address: a controller, no appliance yet
        if (devicetype.equalsIgnoreCase("controller") || devicetype.equalsIgnoreCase("ir-repeater")
                || devicetype.equalsIgnoreCase("knx-ip-interface")) {
            return addController(protocol, arg);
        }
        if (protocol.equals("zwave")) return zwaveInclude(arg);
        if (protocol.equals("sip") && devicetype.equalsIgnoreCase("NOT_VDB")) return addExtension(arg);

        String masterId = str(arg, "controller-id", str(arg, "repeater-id", null));
        // IRRepeaterFragment links an appliance to the IR repeater: its repeater-id names the appliance
        if (protocol.equals("irx") && masterId != null && endpoints.containsKey(masterId)) return linkToRepeater(masterId, arg);
        JsonObject master;
        JsonObject newMaster = null;
        if (masterId != null) {
            master = controllers.get(masterId);
            if (master == null) return fail(404, "no controller " + masterId);
        } else if (protocol.equals("smartnode")) {
            newMaster = newController(protocol, arg); // the node itself, kept once its appliance is saved
            master = newMaster;
        } else {
            master = builtIn(protocol);
        }
        String aid = newAid();
        JsonObject ep = new JsonObject();
        ep.addProperty("id", aid);
        ep.addProperty("master", master.get("id").getAsString());
        ep.addProperty("protocol", protocol);
        ep.addProperty("type", devicetype);
        ep.addProperty("manufacturer", str(arg, "manufacturer", ""));
        ep.addProperty("model", str(arg, "model", ""));
        JsonObject groups = obj(arg, "group_addresses");
        if (arg.has("capabilities") && arg.get("capabilities").isJsonArray()) {
            ep.add("capabilities", arg.get("capabilities").deepCopy());
        } else if (groups != null && groups.size() > 0) {
            ep.add("capabilities", capabilitiesFromGroups(groups));
        }
        if (protocol.equals("ir") || protocol.equals("irx") || protocol.equals("third_party")) {
            ep.add("functions", irFunctions(devicetype));
        }
        if (protocol.equals("sip")) {
            // a door station: HomeFragment and IncomingCallActivity read properties.extension and .url
            JsonObject props = new JsonObject();
            props.addProperty("extension", str(arg, "extension", ""));
            props.addProperty("url", str(arg, "url", ""));
            ep.add("properties", props);
        } else if (arg.has("url")) {
            ep.addProperty("url", str(arg, "url", ""));
        }
        // the rest of the request stays with the controller, under properties.<aid>
        JsonObject settings = new JsonObject();
        for (Map.Entry<String, JsonElement> a : arg.entrySet()) {
            switch (a.getKey()) {
                case "model": case "manufacturer": case "devicetype": case "protocol": case "timeout":
                case "controller-id": case "repeater-id": case "url": case "capabilities":
                    break;
                default:
                    settings.add(a.getKey(), a.getValue().deepCopy());
            }
        }
        // Without a channel in the request, the appliance takes the next slot of its master. With
        // 2 slave addresses already kept, that is channel 3. Pending appliances are not counted,
        // so two adds left unsaved both get 3.
        int channel = arg.has("channel") ? intOf(arg.get("channel"), 1) : master.getAsJsonObject("slave-addresses").size() + 1;
        pending.put(aid, new Pending(ep, newMaster, channel, settings));

        JsonObject described = new JsonObject();
        described.addProperty("channel", channel);
        described.addProperty("devicetype", devicetype);
        if (ep.has("capabilities")) described.add("capabilities", ep.get("capabilities").deepCopy());
        if (ep.has("functions")) described.add("functions", ep.get("functions").deepCopy());
        JsonObject eps = new JsonObject();
        eps.add(aid, described);
        JsonObject add = new JsonObject();
        add.add("endpoints", eps);
        add.addProperty("slave-id", aid);
        add.addProperty("controller-id", master.get("id").getAsString());
        JsonObject r = ok("appliance added, save it to keep it");
        r.add("add-appliance", add);
        if (protocol.equals("third_party")) {
            // IPControlFragment, its only caller, sends no save-appliance afterwards: kept at once
            JsonObject save = new JsonObject();
            save.add("endpoints", new JsonObject());
            save.getAsJsonObject("endpoints").add(aid, new JsonObject());
            saveAppliance(save);
        }
        return r;
    }

    /** The appliance linked to the (first) IR repeater: kept under the repeater's properties.<aid> with its repeat and offset. */
    private JsonObject linkToRepeater(String aid, JsonObject arg) {
        for (JsonObject c : controllers.values()) {
            if ("irx".equals(c.get("protocol").getAsString()) && "ir-repeater".equals(c.get("devicetype").getAsString())) {
                JsonObject link = new JsonObject();
                link.add("repeat", arg.get("repeat"));
                link.add("offset", arg.get("offset"));
                c.getAsJsonObject("properties").add(aid, link);
                rev++;
                return ok("appliance linked to the repeater");
            }
        }
        return fail(404, "no ir repeater");
    }

    /** A phone's extension on the controller's SIP server (CreateUserActivity sends no save-appliance): kept at once. */
    private JsonObject addExtension(JsonObject arg) {
        String extension = str(arg, "extension", "").trim();
        if (extension.isEmpty()) return fail(400, "no extension");
        if (sipExtensions.containsKey(extension)) return fail(409, "extension " + extension + " exists");
        JsonObject e = new JsonObject();
        e.addProperty("id", newAid());
        e.addProperty("extension", extension);
        e.addProperty("password", str(arg, "password", ""));
        sipExtensions.put(extension, e);
        JsonObject add = new JsonObject();
        add.addProperty("slave-id", e.get("id").getAsString());
        JsonObject r = ok("extension " + extension + " created");
        r.add("add-appliance", add);
        return r;
    }

    private JsonObject saveAppliance(JsonObject arg) {
        JsonObject eps = obj(arg, "endpoints");
        if (eps == null || eps.size() == 0) return fail(400, "no endpoints to save");
        for (String aid : eps.keySet()) {
            if (!pending.containsKey(aid) && !endpoints.containsKey(aid)) return fail(404, "unknown appliance " + aid);
            if (!eps.get(aid).isJsonObject()) return fail(400, aid + " is not an object");
        }
        for (Map.Entry<String, JsonElement> e : eps.entrySet()) {
            String aid = e.getKey();
            JsonObject fields = e.getValue().getAsJsonObject();
            JsonObject ep;
            Pending p = pending.remove(aid);
            if (p != null) {
                ep = p.endpoint;
                ep.remove("protocol");
                if (p.controller != null && !controllers.containsKey(p.controller.get("id").getAsString())) {
                    controllers.put(p.controller.get("id").getAsString(), p.controller);
                }
                JsonObject master = controllers.get(ep.get("master").getAsString());
                if (master != null) {
                    master.getAsJsonObject("slave-addresses").addProperty(aid, p.channel);
                    if (p.settings.size() > 0) master.getAsJsonObject("properties").add(aid, p.settings);
                }
            } else {
                ep = endpoints.get(aid);
            }
            for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                if (f.getKey().equals("id") || f.getKey().equals("master")) continue;
                ep.add(f.getKey(), f.getValue().deepCopy());
            }
            ep.addProperty("floor", intOf(ep.get("floor"), 0));
            ep.addProperty("permissions", intOf(ep.get("permissions"), 0));
            for (String k : new String[]{"name", "roomname", "manufacturer", "model", "type", "owner"}) {
                if (!ep.has(k) || ep.get(k).isJsonNull()) ep.addProperty(k, "");
            }
            if (!ep.has("capabilities")) ep.add("capabilities", capabilitiesFromType(ep.get("type").getAsString()));
            JsonObject events = sensorEvents(ep.get("type").getAsString());
            if (events != null && !ep.has("properties") && !ep.has("functions") && !ep.has("url")) {
                JsonObject props = new JsonObject();
                props.add("events", events);
                ep.add("properties", props);
            }
            endpoints.put(aid, ep);
            initState(aid);
        }
        rev++;
        stateRev++;
        return ok("appliance saved");
    }

    private JsonObject deleteAppliance(JsonObject arg) {
        List<String> aids = new ArrayList<>();
        List<String> cids = new ArrayList<>();
        if (arg.has("appliance-id")) aids.add(str(arg, "appliance-id", ""));
        if (arg.has("controllers") && arg.get("controllers").isJsonArray()) {
            for (JsonElement c : arg.getAsJsonArray("controllers")) cids.add(c.getAsString());
        }
        if (arg.has("endpoints") && arg.get("endpoints").isJsonArray()) {
            for (JsonElement a : arg.getAsJsonArray("endpoints")) aids.add(a.getAsString());
        }
        if (aids.isEmpty() && cids.isEmpty()) return fail(400, "nothing to delete");
        for (String a : aids) if (!endpoints.containsKey(a) && !pending.containsKey(a)) return fail(404, "unknown appliance " + a);
        for (String c : cids) if (!controllers.containsKey(c)) return fail(404, "no controller " + c);
        for (String a : aids) {
            pending.remove(a);
            JsonObject ep = endpoints.remove(a);
            applianceState.remove(a);
            if (ep != null) {
                JsonObject master = controllers.get(ep.get("master").getAsString());
                if (master != null) {
                    master.getAsJsonObject("slave-addresses").remove(a);
                    master.getAsJsonObject("properties").remove(a);
                }
            }
        }
        for (String c : cids) removeController(c);
        rev++;
        stateRev++;
        return ok("deleted");
    }

    private void initState(String aid) {
        JsonObject ep = endpoints.get(aid);
        JsonObject s = applianceState.computeIfAbsent(aid, k -> new JsonObject());
        for (JsonElement c : arr(ep, "capabilities")) {
            String cap = c.getAsString();
            if (s.has(cap)) continue;
            switch (cap) {
                case "power": s.addProperty("power", "0"); break;
                case "level": s.addProperty("level", "0"); break;
                // both are sent as a list text, e.g. "[255, 0, 0, 0]" (ArrayList.toString)
                case "white_tuning": s.addProperty("white_tuning", "[0, 0, 0, 0]"); break;
                case "rgbw": s.addProperty("rgbw", "[0, 0, 0, 0]"); break;
                case "curtain": s.addProperty("curtain", "stop"); break;
                case "door-lock": s.addProperty("door-lock", "lock"); break;
                default: break;
            }
        }
    }

    private static JsonArray capabilitiesFromGroups(JsonObject groups) {
        JsonArray caps = new JsonArray();
        for (String k : groups.keySet()) {
            String cap;
            switch (k) {
                case "power": case "power_state": cap = "power"; break;
                case "level": case "level_state": cap = "level"; break;
                case "white_tuning": case "white_tuning_state": cap = "white_tuning"; break;
                case "move": case "stop": cap = "curtain"; break;
                default: cap = k;
            }
            if (!caps.contains(new JsonPrimitive(cap))) caps.add(cap);
        }
        return caps;
    }

    private static JsonArray capabilitiesFromType(String type) {
        JsonArray caps = new JsonArray();
        switch (type.toLowerCase(Locale.ROOT)) {
            case "light": case "fan": caps.add("power"); caps.add("level"); break;
            case "rgb": case "rgbw": caps.add("power"); caps.add("level"); caps.add("rgbw"); caps.add("white_tuning"); break;
            case "curtain": caps.add("curtain"); break;
            case "tv": case "ac": caps.add("send"); break;
            case "door lock": case "vdb": caps.add("door-lock"); break;
            case "nonc": case "switch_scene": caps.add("power"); break;
            case "preset": caps.add("preset"); break;
            default: break; // sensors, cameras
        }
        return caps;
    }

    /** The events a sensor reports ({event: [values]}, read by SenseDevicesTypeActivity), or null. */
    private static JsonObject sensorEvents(String type) {
        String[] ev;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "motion sensor": ev = new String[]{"motion", "detected", "clear"}; break;
            case "door/window sensor": ev = new String[]{"door", "open", "close"}; break;
            case "smoke sensor": ev = new String[]{"smoke", "detected", "clear"}; break;
            case "temperature sensor": ev = new String[]{"temperature", "high", "low"}; break;
            case "lux sensor": ev = new String[]{"lux", "bright", "dark"}; break;
            default: return null;
        }
        JsonArray values = new JsonArray();
        for (int i = 1; i < ev.length; i++) values.add(ev[i]);
        JsonObject events = new JsonObject();
        events.add(ev[0], values);
        return events;
    }

    /** The commands an IR appliance of this type learns when added (more come with irx/record). */
    private static JsonArray irFunctions(String devicetype) {
        JsonArray f = new JsonArray();
        String t = devicetype.toLowerCase(Locale.ROOT);
        // the keys that the app's remotes send (AcBottomFragment, IrDeviceBottomFragment)
        if (t.contains("ac")) {
            for (String s : new String[]{"POWER ON", "POWER OFF", "SWING", "FAN ON", "FAN OFF"}) f.add(s);
            for (int temp = 16; temp <= 30; temp++) f.add("TEMP " + temp);
        } else {
            for (String s : new String[]{"POWER ON", "POWER OFF", "MUTE", "VOLUME UP", "VOLUME DOWN", "CHANNEL UP",
                    "CHANNEL DOWN", "OK", "BACK", "PLAY", "FORWARD", "BACKWARD", "CONTROL UP", "CONTROL DOWN",
                    "CONTROL LEFT", "CONTROL RIGHT"}) f.add(s);
        }
        return f;
    }

    private JsonObject irRecord(JsonObject arg) {
        String aid = str(arg, "appliance-id", "");
        String value = str(arg, "value", "").trim();
        JsonObject ep = endpoints.get(aid);
        if (ep == null) return fail(404, "unknown appliance " + aid);
        if (value.isEmpty()) return fail(400, "no command to record");
        JsonArray functions = ep.has("functions") && ep.get("functions").isJsonArray() ? ep.getAsJsonArray("functions") : new JsonArray();
        // Nothing is learned from a remote. The command name is only added to the appliance's
        // functions, once, so a later control with that name passes the known-function check in
        // apply.
        if (!functions.contains(new JsonPrimitive(value))) functions.add(value);
        ep.add("functions", functions);
        rev++;
        return ok("recorded " + value);
    }

    // ------------------------------------------------------------------ Z-Wave

    private JsonObject zwaveInclude(JsonObject arg) {
        if (inclusion != null && !inclusion.isDone()) return fail(409, "an inclusion is already running");
        JsonObject node = zwaveQueue.poll();
        if (node == null) {
            node = new JsonObject();
            node.addProperty("model", str(arg, "model", "zwave"));
            node.addProperty("endpoints", 1);
        }
        final JsonObject found = node;
        final String manufacturer = str(arg, "manufacturer", "");
        try {
            // A real Z-Wave inclusion waits for a node to announce itself by radio, but no radio
            // is used here. After zwaveDelayMs, the next node from queueZwaveNode, or else a
            // made-up node of the requested model with one endpoint, is reported on aura/info and
            // aura/response.
            inclusion = timer.schedule(() -> finishInclusion(found, manufacturer), zwaveDelayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            return fail(503, "stopping");
        }
        JsonObject r = ok("inclusion started");
        r.addProperty("status", 1);
        return r;
    }

    /**
     * This runs on the timer thread, so it takes the same lock as the request handlers. The node's
     * endpoints stay pending, missing from the appliances document, until a save-appliance names
     * them. A node with 2 endpoints gets channels 1 and 2.
     */
    private synchronized void finishInclusion(JsonObject node, String manufacturer) {
        JsonObject arg = new JsonObject();
        arg.addProperty("model", node.get("model").getAsString());
        arg.addProperty("manufacturer", manufacturer);
        arg.addProperty("devicetype", "zwave-node");
        JsonObject c = newController("zwave", arg); // its id is the node id
        String nodeId = c.get("id").getAsString();
        c.addProperty("name", "Node " + nodeId);
        c.getAsJsonObject("properties").addProperty("nodeid", nodeId);
        JsonObject info = new JsonObject();
        info.addProperty("info", "Node " + nodeId + " found");
        publish("aura/info", info);

        JsonObject eps = new JsonObject();
        int count = node.get("endpoints").getAsInt();
        for (int i = 1; i <= count; i++) {
            String aid = newAid();
            JsonObject ep = new JsonObject();
            ep.addProperty("id", aid);
            ep.addProperty("master", nodeId);
            ep.addProperty("protocol", "zwave");
            ep.addProperty("manufacturer", manufacturer);
            ep.addProperty("model", node.get("model").getAsString());
            pending.put(aid, new Pending(ep, c, i, new JsonObject()));
            JsonObject d = new JsonObject();
            d.addProperty("channel", i);
            eps.add(aid, d);
        }
        JsonObject add = new JsonObject();
        add.addProperty("nodeid", nodeId);
        add.add("endpoints", eps);
        JsonObject r = ok("node included");
        r.add("add-appliance", add);
        publish("aura/response", r);
    }

    private JsonObject zwaveCancel() {
        boolean running = inclusion != null && !inclusion.isDone();
        if (running) inclusion.cancel(false);
        return ok(running ? "inclusion cancelled" : "no inclusion was running");
    }

    private JsonObject zwaveNode(String nodeId) {
        JsonObject c = controllers.get(nodeId);
        return c != null && "zwave".equals(c.get("protocol").getAsString()) ? c : null;
    }

    private JsonObject zwaveRemoveNode(JsonObject arg) {
        String nodeId = str(arg, "nodeid", "0");
        if (nodeId.equals("0")) {
            // general exclusion: the node that would answer is not one this controller knows
            return ok("exclusion done, no known node removed");
        }
        if (zwaveNode(nodeId) == null) return fail(404, "no node " + nodeId);
        removeController(nodeId);
        rev++;
        stateRev++;
        return ok("node " + nodeId + " removed");
    }

    private JsonObject zwaveSetParam(JsonObject arg) {
        String nodeId = str(arg, "nodeid", "");
        JsonObject c = zwaveNode(nodeId);
        if (c == null) return fail(404, "no node " + nodeId);
        JsonObject props = c.getAsJsonObject("properties");
        JsonObject params = obj(props, "params");
        if (params == null) {
            params = new JsonObject();
            props.add("params", params);
        }
        JsonObject p = new JsonObject();
        p.add("value", arg.has("value") ? arg.get("value").deepCopy() : new JsonPrimitive(0));
        p.add("num_bytes", arg.has("num_bytes") ? arg.get("num_bytes").deepCopy() : new JsonPrimitive(1));
        // The parameter is only stored under properties.params.<param_num> as {value, num_bytes},
        // which default to 0 and 1. No node receives it.
        params.add(str(arg, "param_num", "0"), p);
        rev++;
        return ok("parameter set");
    }

    private JsonObject zwaveNetworkUpdate() {
        int n = 0;
        // No network is rebuilt. The answer only counts the controllers whose protocol is zwave,
        // and included nodes are among them.
        for (JsonObject c : controllers.values()) if ("zwave".equals(c.get("protocol").getAsString())) n++;
        JsonObject r = ok("network updated, " + n + " nodes");
        r.addProperty("nodes", n);
        return r;
    }

    private JsonObject zwaveAssignRoute(JsonObject arg) {
        String dst = str(arg, "dst_node", "");
        String src = str(arg, "src_node", "");
        // node 1 is this controller's own radio
        if (!dst.equals("1") && zwaveNode(dst) == null) return fail(404, "no node " + dst);
        if (!src.equals("1") && zwaveNode(src) == null) return fail(404, "no node " + src);
        JsonObject r = new JsonObject();
        r.addProperty("src_node", src);
        r.addProperty("dst_node", dst);
        // The route is only recorded for routes(). No node is told about it, and node 1 passes the
        // check without being a kept controller.
        routes.add(r);
        return ok("route assigned");
    }

    // ------------------------------------------------------------------ Tuya (the controller's own link to the Tuya cloud)

    private static JsonObject tuyaFail(int code, String msg) {
        JsonObject r = fail(code, msg);
        r.addProperty("status_msg", String.valueOf(code)); // the code as text, in place of a reason
        return r;
    }

    private JsonObject tuyaSignin(JsonObject arg) {
        String u = str(arg, "username", "");
        String p = str(arg, "password", "");
        // No Tuya server is contacted. Only the one account set by setTuyaAccount is accepted, and
        // its uid is made up as tuya- followed by the user name.
        if (tuyaUser == null || !tuyaUser.equals(u) || !tuyaPassword.equals(p)) return tuyaFail(401, "wrong Tuya username or password");
        tuyaUid = "tuya-" + u;
        return ok("signed in to Tuya");
    }

    private JsonObject tuyaSigninFromApp(JsonObject arg) {
        String uid = str(arg, "uid", "").trim();
        if (uid.isEmpty()) return tuyaFail(400, "no uid");
        // Any non-empty uid is accepted and is checked nowhere else.
        tuyaUid = uid;
        return ok("Tuya account linked");
    }

    private JsonObject tuyaGetDevices() {
        // Devices come only from addTuyaDevice, not from a Tuya account. Each call adds only
        // devices not yet on a channel, so a repeat call adds 0 but still reports count as the
        // total number known.
        if (tuyaUid == null) return tuyaFail(401, "not signed in to Tuya");
        JsonObject c = null;
        for (JsonObject x : controllers.values()) if ("tuya".equals(x.get("protocol").getAsString())) c = x;
        if (c == null) {
            JsonObject arg = new JsonObject();
            arg.addProperty("model", "tuya cloud");
            arg.addProperty("devicetype", "cloud");
            arg.addProperty("name", "Tuya");
            c = newController("tuya", arg);
            c.getAsJsonObject("properties").add("channels", new JsonObject());
            controllers.put(c.get("id").getAsString(), c);
        }
        JsonObject channels = c.getAsJsonObject("properties").getAsJsonObject("channels");
        JsonObject slaves = c.getAsJsonObject("slave-addresses");
        int added = 0;
        for (JsonObject d : tuyaDevices.values()) {
            String devId = d.get("tuya_id").getAsString();
            boolean known = false;
            for (Map.Entry<String, JsonElement> ch : channels.entrySet()) {
                if (devId.equals(ch.getValue().getAsJsonObject().get("tuya_id").getAsString())) known = true;
            }
            if (known) continue;
            // Channels are numbered from 1 in the order devices are first brought in. With two
            // devices already kept, the next one gets channel 3 and a new aid.
            int channel = channels.size() + 1;
            JsonObject ch = new JsonObject();
            ch.addProperty("tuya_id", devId);
            channels.add(String.valueOf(channel), ch);
            String aid = newAid();
            slaves.addProperty(aid, channel);
            JsonObject ep = new JsonObject();
            ep.addProperty("id", aid);
            ep.addProperty("name", d.get("name").getAsString());
            ep.addProperty("floor", d.get("floor").getAsInt());
            ep.addProperty("roomname", d.get("roomname").getAsString());
            ep.addProperty("manufacturer", "tuya");
            ep.addProperty("model", "tuya");
            ep.addProperty("type", d.get("type").getAsString());
            ep.addProperty("owner", "");
            ep.addProperty("permissions", 0);
            ep.addProperty("master", c.get("id").getAsString());
            ep.add("capabilities", capabilitiesFromType(d.get("type").getAsString()));
            endpoints.put(aid, ep);
            initState(aid);
            added++;
        }
        rev++;
        JsonObject r = ok(added + " Tuya devices added");
        r.addProperty("count", tuyaDevices.size());
        return r;
    }

    // ------------------------------------------------------------------ scenes, senses, schedules

    private JsonObject addRule(Map<String, JsonObject> group, String prefix, JsonObject arg) {
        String name = str(arg, "name", "").trim();
        if (name.isEmpty()) return fail(400, "no name");
        // an id that the app chose (a scene saved again after an edit) replaces the one kept under it
        String id = str(arg, "id", "").trim();
        if (id.isEmpty()) id = prefix + "-" + (nextRule++);
        JsonObject rule = arg.deepCopy();
        rule.addProperty("id", id);
        if (!rule.has("location")) rule.addProperty("location", location);
        if (!rule.has("active")) rule.addProperty("active", true);
        if (group == scenes && !rule.has("control-commands")) rule.add("control-commands", new JsonArray());
        group.put(id, rule);
        touchScenes();
        JsonObject r = ok("added");
        r.addProperty("id", id);
        return r;
    }

    private JsonObject deleteRule(Map<String, JsonObject> group, JsonObject arg) {
        String id = str(arg, "id", "");
        if (group.remove(id) == null) return fail(404, "unknown id " + id);
        touchScenes();
        return ok("deleted");
    }

    private JsonObject setActive(Map<String, JsonObject> group, JsonObject arg) {
        String id = str(arg, "id", "");
        JsonObject rule = group.get(id);
        if (rule == null) return fail(404, "unknown id " + id);
        if (!arg.has("active")) return fail(400, "no active flag");
        JsonElement a = arg.get("active");
        boolean active = a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean() ? a.getAsBoolean() : Boolean.parseBoolean(a.getAsString());
        rule.addProperty("active", active);
        touchScenes();
        return ok(active ? "enabled" : "disabled");
    }

    private void touchScenes() {
        long now = System.currentTimeMillis() / 1000L;
        // The timestamp stays strictly increasing even when two changes fall in one second. For
        // example, two changes at second 1000 give 1000 and then 1001.
        scenesTimestamp = Math.max(now, scenesTimestamp + 1);
    }

    // ------------------------------------------------------------------ documents

    private JsonObject appliancesDoc() {
        JsonObject d = new JsonObject();
        d.addProperty("_rev", String.valueOf(rev));
        d.addProperty("version", String.valueOf(rev));
        d.addProperty("macid", macid);
        d.addProperty("devicename", deviceName);
        d.addProperty("location", location);
        d.addProperty("controller_id", macid);
        JsonObject cs = new JsonObject();
        for (Map.Entry<String, JsonObject> c : controllers.entrySet()) cs.add(c.getKey(), c.getValue().deepCopy());
        d.add("controllers", cs);
        JsonObject es = new JsonObject();
        for (Map.Entry<String, JsonObject> e : endpoints.entrySet()) es.add(e.getKey(), e.getValue().deepCopy());
        d.add("endpoints", es);
        return d;
    }

    private JsonObject stateDoc() {
        JsonObject d = new JsonObject();
        d.addProperty("_rev", String.valueOf(stateRev));
        JsonObject es = new JsonObject();
        for (String aid : endpoints.keySet()) {
            JsonObject s = applianceState.get(aid);
            es.add(aid, s == null ? new JsonObject() : s.deepCopy());
        }
        d.add("endpoints", es);
        return d;
    }

    private JsonObject scenesDoc() {
        JsonObject d = new JsonObject();
        d.addProperty("timestamp", String.valueOf(scenesTimestamp));
        d.add("scenes", group(scenes));
        d.add("sense", group(senses));
        d.add("schedules", group(schedules));
        return d;
    }

    private static JsonObject group(Map<String, JsonObject> m) {
        JsonObject cur = new JsonObject();
        for (Map.Entry<String, JsonObject> e : m.entrySet()) cur.add(e.getKey(), e.getValue().deepCopy());
        JsonObject g = new JsonObject();
        g.add("current", cur);
        return g;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("status", 0);
        r.addProperty("status_msg", msg);
        return r;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("status", code);
        r.addProperty("status_msg", msg);
        r.addProperty("err_code", msg);
        return r;
    }

    private void publish(String topic, JsonObject msg) {
        Publisher p = publisher;
        if (p != null) p.publish(topic, GSON.toJson(msg));
    }

    /** Published off the caller's thread, after the caller has had its answer. */
    private void publishLater(String topic, JsonObject msg) {
        publishAfter(topic, msg, 0);
    }

    private void publishAfter(String topic, JsonObject msg, long ms) {
        final String json = GSON.toJson(msg);
        try {
            timer.schedule(() -> {
                Publisher p;
                synchronized (ControllerState.this) {
                    p = publisher;
                }
                if (p != null) p.publish(topic, json);
            }, ms, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            // the stand-in is stopping: nobody is left to hear it
        }
    }

    private void log(String via, String whereKey, String where, String body) {
        JsonObject o = new JsonObject();
        o.addProperty("via", via);
        o.addProperty(whereKey, where);
        JsonElement b;
        try {
            b = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            b = new JsonPrimitive(body);
        }
        o.add("body", b);
        received.add(o);
        // Only the latest 2000 requests are kept; the oldest is dropped first.
        if (received.size() > MAX_LOG) received.remove(0);
    }

    private static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return def;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int intOf(JsonElement e, int def) {
        if (e == null || e.isJsonNull()) return def;
        try {
            // Numbers and numeric text are rounded. For example, "2.6" gives 3, while anything
            // else, such as "abc" or an object, gives def.
            return (int) Math.round(Double.parseDouble(e.getAsString().trim()));
        } catch (RuntimeException ex) {
            return def;
        }
    }
}
