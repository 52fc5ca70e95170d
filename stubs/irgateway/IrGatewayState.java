// Stands in for the IR cloud gateway (ApiInterface.BASE_URL, POST aura/tuyacloud, DELETE delremote):
// what it keeps (the remotes added to each IR blaster, the commands sent, each air conditioner's state)
// and the answer to each operation that the app sends, computed from that state and the catalogue.
package irgateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway's state and request handling. Every POST body is {"request": operation, "payload":
 * {...}}; replies are {"success", "result", "msg"} (GenericResponse, TuyaResponse, IRKeysResponse);
 * a request that can't be read gets HTTP 400 with {"message"} (APIError).
 */
public class IrGatewayState {

    /** A remote added to an IR blaster (IRAddRemote). */
    public static final class Remote {
        public final String deviceId;
        public final String remoteId;
        public final String name;
        public final int categoryId;
        public final int brandId;
        public final String brandName;
        public final int remoteIndex;

        Remote(String deviceId, String remoteId, String name, int categoryId, int brandId, String brandName, int remoteIndex) {
            this.deviceId = deviceId;
            this.remoteId = remoteId;
            this.name = name;
            this.categoryId = categoryId;
            this.brandId = brandId;
            this.brandName = brandName;
            this.remoteIndex = remoteIndex;
        }
    }

    /** One IR command that the gateway sent: a remote's key, or a test key of a remote index. */
    public static final class Command {
        /** The operation that asked for it (IRSendStanderedCommand or IRControltestIR). */
        public final String request;
        public final String deviceId;
        /** Null for a test command (IRControltestIR), which names no added remote. */
        public final String remoteId;
        public final int categoryId;
        public final int remoteIndex;
        public final String key;
        /** The key id a non-standard key was sent with; null for a key sent by name. */
        public final String keyId;

        Command(String request, String deviceId, String remoteId, int categoryId, int remoteIndex, String key, String keyId) {
            this.request = request;
            this.deviceId = deviceId;
            this.remoteId = remoteId;
            this.categoryId = categoryId;
            this.remoteIndex = remoteIndex;
            this.key = key;
            this.keyId = keyId;
        }

        @Override
        public String toString() {
            return request + " " + deviceId + "/" + remoteId + " " + key + (keyId != null ? " (key id " + keyId + ")" : "");
        }
    }

    /** An air conditioner's state, changed by the commands sent to it. */
    public static final class AcState {
        public boolean power;
        public int mode = IrCatalog.AC_START_MODE;
        public int temp = IrCatalog.AC_START_TEMP;
        public int fan = IrCatalog.AC_START_FAN;
    }

    /** One request as it arrived. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** An HTTP status and JSON body. */
    public static final class Answer {
        public final int status;
        public final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** The remotes, by remote id, in the order they were added. */
    private final Map<String, Remote> remotes = new LinkedHashMap<>();
    private final Map<String, AcState> acStates = new LinkedHashMap<>();
    private final List<Command> commands = new ArrayList<>();
    private final List<Received> received = new ArrayList<>();
    private int nextRemote = 1;

    // ------------------------------------------------------------------ what tests read

    /** The remotes of one IR blaster, in the order they were added. */
    public synchronized List<Remote> remotes(String deviceId) {
        List<Remote> out = new ArrayList<>();
        for (Remote r : remotes.values()) if (r.deviceId.equals(deviceId)) out.add(r);
        return out;
    }

    /** Every remote, in the order they were added. */
    public synchronized List<Remote> remotes() {
        return new ArrayList<>(remotes.values());
    }

    public synchronized Remote remote(String remoteId) {
        return remotes.get(remoteId);
    }

    /** The commands sent so far, oldest first. */
    public synchronized List<Command> commands() {
        return new ArrayList<>(commands);
    }

    /** An air-conditioner remote's state (a copy), or null if no such AC remote. */
    public synchronized AcState acState(String remoteId) {
        AcState s = acStates.get(remoteId);
        if (s == null) return null;
        AcState copy = new AcState();
        copy.power = s.power;
        copy.mode = s.mode;
        copy.temp = s.temp;
        copy.fan = s.fan;
        return copy;
    }

    /** Every request received, oldest first. */
    public synchronized List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /**
     * Adds a remote as IRAddRemote does (same checks) and returns it; throws IllegalArgumentException
     * with the gateway's message when the catalogue has no such category, brand or index.
     */
    public synchronized Remote addRemote(String deviceId, int categoryId, int brandId, int remoteIndex, String name) {
        Object r = add(deviceId, categoryId, brandId, remoteIndex, name, null);
        if (r instanceof String) throw new IllegalArgumentException((String) r);
        return (Remote) r;
    }

    // ------------------------------------------------------------------ HTTP

    /** Handles one request: method, path (e.g. /aura/tuyacloud), raw query string (or null), body. */
    public synchronized Answer handle(String method, String path, String query, String body) {
        received.add(new Received(method, path, query, body));
        if (path.equals("/aura/tuyacloud")) {
            if (!method.equals("POST")) return error(405, "aura/tuyacloud takes POST");
            return post(body);
        }
        if (path.equals("/delremote")) {
            if (!method.equals("DELETE")) return error(405, "delremote takes DELETE");
            Map<String, String> q = query(query);
            return ok(deleteRemote(q.get("devID"), q.get("remoteID")));
        }
        return error(404, "no such path: " + path);
    }

    private Answer post(String body) {
        JsonObject root;
        try {
            JsonElement e = JsonParser.parseString(body == null ? "" : body);
            if (!e.isJsonObject()) return error(400, "the body is not a JSON object");
            root = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "the body is not JSON: " + e.getMessage());
        }
        String request = text(root, "request");
        if (request == null) return error(400, "no request named");
        JsonObject payload = root.has("payload") && root.get("payload").isJsonObject() ? root.getAsJsonObject("payload") : null;
        if (payload == null) return error(400, request + ": no payload");
        switch (request) {
            case "IRGetDevices": return ok(getDevices(payload));
            case "IRGetCategories": return ok(getCategories(payload));
            case "IRGetSupportedBrandlist": return ok(getBrands(payload));
            case "IRGetControlIndex": return ok(getControlIndex(payload));
            case "IRControltestIR": return ok(testCommand(payload));
            case "IRAddRemote": return ok(addRemote(payload));
            case "IRSupportedKeys": return ok(supportedKeys(payload));
            case "IRACStatus": return ok(acStatus(payload));
            case "IRSendStanderedCommand": return ok(sendCommand(payload));
            default: return error(400, "unknown request: " + request);
        }
    }

    // ------------------------------------------------------------------ operations

    /** IRGetDevices {device_id}: the blaster's remotes [{remote_id, remote_name, category_id, remote_index}]. */
    private JsonObject getDevices(JsonObject p) {
        String deviceId = text(p, "device_id");
        if (deviceId == null) return fail("device_id is missing");
        JsonArray list = new JsonArray();
        for (Remote r : remotes(deviceId)) {
            JsonObject o = new JsonObject();
            o.addProperty("remote_id", r.remoteId);
            o.addProperty("remote_name", r.name);
            o.addProperty("category_id", String.valueOf(r.categoryId));
            o.addProperty("remote_index", String.valueOf(r.remoteIndex));
            list.add(o);
        }
        return success(list);
    }

    /** IRGetCategories {device_id}: [{category_id, category_name}]. */
    private JsonObject getCategories(JsonObject p) {
        if (text(p, "device_id") == null) return fail("device_id is missing");
        JsonArray list = new JsonArray();
        for (IrCatalog.Category c : IrCatalog.categories()) {
            JsonObject o = new JsonObject();
            o.addProperty("category_id", String.valueOf(c.id));
            o.addProperty("category_name", c.name);
            list.add(o);
        }
        return success(list);
    }

    /** IRGetSupportedBrandlist {device_id, categories_id}: [{brand_id, brand_name}]. */
    private JsonObject getBrands(JsonObject p) {
        if (text(p, "device_id") == null) return fail("device_id is missing");
        IrCatalog.Category c = IrCatalog.category(number(p, "categories_id"));
        if (c == null) return fail("no such category: " + text(p, "categories_id"));
        JsonArray list = new JsonArray();
        for (IrCatalog.Brand b : c.brands) {
            JsonObject o = new JsonObject();
            o.addProperty("brand_id", String.valueOf(b.id));
            o.addProperty("brand_name", b.name);
            list.add(o);
        }
        return success(list);
    }

    /** IRGetControlIndex {device_id, categories_id, brand_id}: {remote_index_list: [{remote_index}], total_count}. */
    private JsonObject getControlIndex(JsonObject p) {
        if (text(p, "device_id") == null) return fail("device_id is missing");
        IrCatalog.Category c = IrCatalog.category(number(p, "categories_id"));
        if (c == null) return fail("no such category: " + text(p, "categories_id"));
        IrCatalog.Brand b = c.brand(number(p, "brand_id"));
        if (b == null) return fail("no such brand in " + c.name + ": " + text(p, "brand_id"));
        JsonArray list = new JsonArray();
        for (int index : b.remoteIndexes) {
            JsonObject o = new JsonObject();
            o.addProperty("remote_index", index);
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("remote_index_list", list);
        result.addProperty("total_count", b.remoteIndexes.size());
        return success(result);
    }

    /** IRControltestIR {device_id, tuya_payload: {remote_index, category_id, key}}: sends a test key. */
    private JsonObject testCommand(JsonObject p) {
        String deviceId = text(p, "device_id");
        if (deviceId == null) return fail("device_id is missing");
        JsonObject t = object(p, "tuya_payload");
        if (t == null) return fail("tuya_payload is missing");
        int categoryId = number(t, "category_id");
        int remoteIndex = number(t, "remote_index");
        String key = text(t, "key");
        if (IrCatalog.brandOfIndex(categoryId, remoteIndex) == null) {
            return fail("no remote index " + remoteIndex + " in category " + categoryId);
        }
        if (!IrCatalog.isStandardKey(categoryId, key)) return fail("remote index " + remoteIndex + " has no key " + key);
        commands.add(new Command("IRControltestIR", deviceId, null, categoryId, remoteIndex, key, null));
        return success(true);
    }

    /** IRAddRemote {device_id, tuya_payload: {category_id, remote_name, brand_id, brand_name, remote_index}}. */
    private JsonObject addRemote(JsonObject p) {
        JsonObject t = object(p, "tuya_payload");
        if (t == null) return fail("tuya_payload is missing");
        Object r = add(text(p, "device_id"), number(t, "category_id"), number(t, "brand_id"), number(t, "remote_index"),
                text(t, "remote_name"), text(t, "brand_name"));
        if (r instanceof String) return fail((String) r);
        return success(true);
    }

    /** The new remote, or the reason it can't be added. */
    private Object add(String deviceId, int categoryId, int brandId, int remoteIndex, String name, String brandName) {
        if (deviceId == null) return "device_id is missing";
        IrCatalog.Category c = IrCatalog.category(categoryId);
        if (c == null) return "no such category: " + categoryId;
        IrCatalog.Brand b = c.brand(brandId);
        if (b == null) return "no such brand in " + c.name + ": " + brandId;
        if (!b.remoteIndexes.contains(remoteIndex)) return b.name + " has no remote index " + remoteIndex;
        if (name == null || name.trim().isEmpty()) return "remote_name is empty";
        String remoteId = "ir" + (nextRemote++);
        Remote r = new Remote(deviceId, remoteId, name, categoryId, brandId,
                brandName == null || brandName.trim().isEmpty() ? b.name : brandName, remoteIndex);
        remotes.put(remoteId, r);
        if (categoryId == IrCatalog.AC_CATEGORY) acStates.put(remoteId, new AcState());
        return r;
    }

    /**
     * IRSupportedKeys {device_id, remote_id}: the remote's keys {brand_id, category_id, remote_index,
     * key_list: [{key_id, key_name}], and for an air conditioner key_range: [{mode_name, temp_list:
     * [{temp, fan_list: [{fan, fan_name}]}]}]}.
     */
    private JsonObject supportedKeys(JsonObject p) {
        Remote r = remoteOf(p);
        if (r == null) return fail("no such remote: " + text(p, "remote_id"));
        JsonObject result = new JsonObject();
        result.addProperty("brand_id", r.brandId);
        result.addProperty("category_id", r.categoryId);
        result.addProperty("remote_index", r.remoteIndex);
        JsonArray keys = new JsonArray();
        List<String> names = IrCatalog.keyNames(r.categoryId);
        for (int i = 0; i < names.size(); i++) {
            JsonObject k = new JsonObject();
            k.addProperty("key_id", i + 1);
            k.addProperty("key_name", names.get(i));
            keys.add(k);
        }
        result.add("key_list", keys);
        if (r.categoryId == IrCatalog.AC_CATEGORY) {
            JsonArray range = new JsonArray();
            for (String mode : IrCatalog.AC_MODES) {
                JsonArray temps = new JsonArray();
                for (int temp = IrCatalog.MIN_TEMP; temp <= IrCatalog.MAX_TEMP; temp++) {
                    JsonArray fans = new JsonArray();
                    for (int f = 0; f < IrCatalog.AC_FANS.size(); f++) {
                        JsonObject fan = new JsonObject();
                        fan.addProperty("fan", f);
                        fan.addProperty("fan_name", IrCatalog.AC_FANS.get(f));
                        fans.add(fan);
                    }
                    JsonObject t = new JsonObject();
                    t.addProperty("temp", temp);
                    t.add("fan_list", fans);
                    temps.add(t);
                }
                JsonObject m = new JsonObject();
                m.addProperty("mode_name", mode);
                m.add("temp_list", temps);
                range.add(m);
            }
            result.add("key_range", range);
        }
        return success(result);
    }

    /** IRACStatus {device_id, remote_id}: {mode, temp, wind, power} as text, from the commands sent. */
    private JsonObject acStatus(JsonObject p) {
        Remote r = remoteOf(p);
        if (r == null) return fail("no such remote: " + text(p, "remote_id"));
        AcState s = acStates.get(r.remoteId);
        if (s == null) return fail(r.name + " is not an air conditioner");
        JsonObject result = new JsonObject();
        result.addProperty("mode", String.valueOf(s.mode));
        result.addProperty("temp", String.valueOf(s.temp));
        result.addProperty("wind", String.valueOf(s.fan));
        result.addProperty("power", s.power ? "1" : "0");
        return success(result);
    }

    /**
     * IRSendStanderedCommand {device_id, remote_id, tuya_payload: {categoryId, remoteIndex, key,
     * key_id?}}: a key by name, or (with key_id) a key of the remote's key list; recorded, and an
     * air conditioner's state follows it.
     */
    private JsonObject sendCommand(JsonObject p) {
        Remote r = remoteOf(p);
        if (r == null) return fail("no such remote: " + text(p, "remote_id"));
        JsonObject t = object(p, "tuya_payload");
        if (t == null) return fail("tuya_payload is missing");
        if (number(t, "categoryId") != r.categoryId || number(t, "remoteIndex") != r.remoteIndex) {
            return fail("category " + text(t, "categoryId") + " / remote index " + text(t, "remoteIndex")
                    + " is not remote " + r.remoteId);
        }
        String key = text(t, "key");
        String keyId = text(t, "key_id");
        if (keyId != null) {
            int id = IrCatalog.keyId(r.categoryId, key);
            if (id == 0 || !String.valueOf(id).equals(keyId)) return fail(r.name + " has no key " + keyId + " named " + key);
        } else if (!IrCatalog.isStandardKey(r.categoryId, key)) {
            return fail(r.name + " has no key " + key);
        }
        commands.add(new Command("IRSendStanderedCommand", r.deviceId, r.remoteId, r.categoryId, r.remoteIndex, key, keyId));
        AcState s = acStates.get(r.remoteId);
        if (s != null) {
            if (key.equals("PowerOn")) s.power = true;
            else if (key.equals("PowerOff")) s.power = false;
            else if (IrCatalog.number(key, "T") >= 0) s.temp = IrCatalog.number(key, "T");
            else if (IrCatalog.number(key, "Mode") >= 0) s.mode = IrCatalog.number(key, "Mode");
            else if (IrCatalog.number(key, "F") >= 0) s.fan = IrCatalog.number(key, "F");
        }
        return success(true);
    }

    /** DELETE delremote?devID=&remoteID=: removes the remote from that blaster. */
    private JsonObject deleteRemote(String deviceId, String remoteId) {
        if (deviceId == null) return fail("devID is missing");
        if (remoteId == null) return fail("remoteID is missing");
        Remote r = remotes.get(remoteId);
        if (r == null || !r.deviceId.equals(deviceId)) return fail("no remote " + remoteId + " on " + deviceId);
        remotes.remove(remoteId);
        acStates.remove(remoteId);
        return success(true);
    }

    // ------------------------------------------------------------------ helpers

    /** The remote named by remote_id, if it belongs to device_id. */
    private Remote remoteOf(JsonObject p) {
        Remote r = remotes.get(text(p, "remote_id"));
        if (r == null || !r.deviceId.equals(text(p, "device_id"))) return null;
        return r;
    }

    private static JsonObject success(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (result instanceof JsonElement) o.add("result", (JsonElement) result);
        else o.addProperty("result", (Boolean) result);
        return o;
    }

    /** A refusal: success false, result false (the add-remote screen reads result), msg the reason. */
    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("result", false);
        o.addProperty("msg", msg);
        return o;
    }

    private static Answer ok(JsonObject body) {
        return new Answer(200, body);
    }

    private static Answer error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Answer(status, o);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        return e.getAsString();
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A number given as a JSON number or as text; -1 when missing or not a whole number. */
    private static int number(JsonObject o, String name) {
        String s = text(o, name);
        if (s == null) return -1;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return out;
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
