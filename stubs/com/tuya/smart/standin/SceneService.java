// Stand-in for the Tuya Home SDK (com.tuya.smart.*): scenes (TuyaHomeSdk.getSceneServiceInstance()), kept by LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.scene.api.IResultCallback;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.ConditionItemDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.tuya.smart.scene.model.device.ActionDeviceDataPointList;
import com.tuya.smart.scene.model.device.ActionDeviceGroup;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Scenes are kept per home as saved (a scene with the id of a kept one replaces it; one without an id gets one).
 * Running a scene sets the dps of each "dpIssue" action on its device, as publishDps does. Conditions are kept but
 * not watched: nothing here runs a scene by itself.
 */
public final class SceneService {
    private final Base base = new Base();
    private final Devices devices = new Devices();
    private final Execute execute = new Execute();

    public Base baseService() {
        return base;
    }

    public Devices deviceService() {
        return devices;
    }

    public Execute executeService() {
        return execute;
    }

    /** Answers the error for a home that is not the signed-in account's, or returns the home. */
    private static LocalCloud.Home home(LocalCloud c, long homeId, IResultCallback<?> cb) {
        LocalCloud.Home h;
        boolean loggedIn;
        synchronized (c) {
            loggedIn = c.session() != null;
            h = c.ownHome(homeId);
        }
        if (!loggedIn) {
            c.needLogin();
            c.post(() -> cb.onError(HomeService.NOT_LOGGED_IN, "not logged in"));
        } else if (h == null) {
            c.post(() -> cb.onError("HOME_NOT_EXIST", "no home " + homeId + " in this account"));
        }
        return h;
    }

    public static final class Base {
        public void getSimpleSceneAll(long homeId, IResultCallback<List<NormalScene>> callback) {
            LocalCloud c = LocalCloud.get();
            List<NormalScene> list = new ArrayList<>();
            synchronized (c) {
                LocalCloud.Home h = home(c, homeId, callback);
                if (h == null) return;
                for (NormalScene s : h.scenes) list.add(LocalCloud.copy(s));
            }
            c.post(() -> callback.onSuccess(list));
        }

        public void saveScene(long homeId, NormalScene scene, IResultCallback<NormalScene> callback) {
            LocalCloud c = LocalCloud.get();
            NormalScene kept;
            synchronized (c) {
                LocalCloud.Home h = home(c, homeId, callback);
                if (h == null) return;
                if (scene == null || scene.getName() == null || scene.getName().trim().isEmpty()) {
                    c.post(() -> callback.onError("SCENE_NAME_EMPTY", "a scene needs a name"));
                    return;
                }
                try {
                    kept = LocalCloud.copy(scene);
                } catch (IllegalArgumentException e) {
                    c.post(() -> callback.onError("SCENE_INVALID", e.getMessage()));
                    return;
                }
                if (kept.getId() == null || kept.getId().isEmpty()) kept.setId("scene" + c.nextId());
                int at = indexOf(h.scenes, kept.getId());
                if (at >= 0) h.scenes.set(at, kept);
                else h.scenes.add(kept);
                c.save();
                kept = LocalCloud.copy(kept);
            }
            NormalScene k = kept;
            c.post(() -> callback.onSuccess(k));
        }

        public void deleteSceneWithHomeId(long homeId, String sceneId, IResultCallback<Boolean> callback) {
            LocalCloud c = LocalCloud.get();
            synchronized (c) {
                LocalCloud.Home h = home(c, homeId, callback);
                if (h == null) return;
                int at = indexOf(h.scenes, sceneId);
                if (at < 0) {
                    c.post(() -> callback.onError("SCENE_NOT_EXIST", "no scene " + sceneId + " in home " + homeId));
                    return;
                }
                h.scenes.remove(at);
                c.save();
            }
            c.post(() -> callback.onSuccess(true));
        }
    }

    private static int indexOf(List<NormalScene> scenes, String id) {
        for (int i = 0; i < scenes.size(); i++) if (scenes.get(i).getId().equals(id)) return i;
        return -1;
    }

    /** What a scene can command (writable dps) or watch (readable dps), from the devices' schemas. */
    public static final class Devices {
        public void getActionDeviceAll(long homeId, IResultCallback<ActionDeviceGroup> callback) {
            LocalCloud c = LocalCloud.get();
            List<DeviceBean> list = devicesWith(c, homeId, 'w', callback);
            if (list != null) c.post(() -> callback.onSuccess(new ActionDeviceGroup(list)));
        }

        public void getConditionDeviceAll(long homeId, IResultCallback<List<DeviceBean>> callback) {
            LocalCloud c = LocalCloud.get();
            List<DeviceBean> list = devicesWith(c, homeId, 'r', callback);
            if (list != null) c.post(() -> callback.onSuccess(list));
        }

        public void getActionDeviceDpAll(String devId, IResultCallback<List<ActionDeviceDataPointList>> callback) {
            LocalCloud c = LocalCloud.get();
            List<ActionDeviceDataPointList> out = new ArrayList<>();
            synchronized (c) {
                LocalCloud.Device d = device(c, devId, callback);
                if (d == null) return;
                for (SchemaBean s : d.schema) {
                    if (!usable(s, 'w')) continue;
                    ActionDeviceDataPointDetail detail = new ActionDeviceDataPointDetail(Integer.parseInt(s.id), s.code,
                            s.name, s.property, display(s), new JSONArray(pairs(s)).toString());
                    out.add(new ActionDeviceDataPointList(s.id, d.productId, s.name, s.schemaType,
                            new ArrayList<>(Arrays.asList(detail))));
                }
            }
            c.post(() -> callback.onSuccess(out));
        }

        public void getConditionDeviceDpAll(String devId, IResultCallback<List<ConditionItemDetail>> callback) {
            LocalCloud c = LocalCloud.get();
            List<ConditionItemDetail> out = new ArrayList<>();
            synchronized (c) {
                LocalCloud.Device d = device(c, devId, callback);
                if (d == null) return;
                for (SchemaBean s : d.schema) {
                    if (!usable(s, 'r')) continue;
                    int min = 0, max = 0;
                    List<String> range = new ArrayList<>();
                    try {
                        JSONObject p = new JSONObject(s.property);
                        min = p.optInt("min");
                        max = p.optInt("max");
                        JSONArray r = p.optJSONArray("range");
                        if (r != null) for (int i = 0; i < r.length(); i++) range.add(r.getString(i));
                    } catch (JSONException | NullPointerException e) {
                        // bool dps need no range
                    }
                    String ops = "value".equals(s.schemaType) ? "[\"<\",\"==\",\">\"]" : "[\"==\"]";
                    out.add(new ConditionItemDetail(devId + "_" + s.id, devId, s.name, s.id, 1, ops, display(s), pairs(s),
                            new ConditionItemDetail.DpProperty(s.id, s.name,
                                    new ConditionItemDetail.Range(s.schemaType, min, max, range))));
                }
            }
            c.post(() -> callback.onSuccess(out));
        }

        private static List<DeviceBean> devicesWith(LocalCloud c, long homeId, char mode, IResultCallback<?> cb) {
            List<DeviceBean> list = new ArrayList<>();
            synchronized (c) {
                LocalCloud.Home h = home(c, homeId, cb);
                if (h == null) return null;
                for (String id : h.devIds) {
                    LocalCloud.Device d = c.state().devices.get(id);
                    for (SchemaBean s : d.schema) {
                        if (usable(s, mode)) {
                            list.add(c.deviceBean(d));
                            break;
                        }
                    }
                }
            }
            return list;
        }

        private static LocalCloud.Device device(LocalCloud c, String devId, IResultCallback<?> cb) {
            LocalCloud.Device d = c.ownDevice(devId);
            if (d == null) c.post(() -> cb.onError("DEVICE_NOT_EXIST", "no device " + devId));
            return d;
        }

        /** An obj dp of type bool, value or enum whose mode allows reading ('r') or writing ('w'). */
        private static boolean usable(SchemaBean s, char mode) {
            return "obj".equals(s.type) && s.mode != null && s.mode.indexOf(mode) >= 0
                    && ("bool".equals(s.schemaType) || "value".equals(s.schemaType) || "enum".equals(s.schemaType));
        }

        /** [value, label] pairs: [true,"On"], [false,"Off"] for bool; [v, v] for each enum choice; none for value. */
        private static List<List<Object>> pairs(SchemaBean s) {
            List<List<Object>> out = new ArrayList<>();
            if ("bool".equals(s.schemaType)) {
                out.add(new ArrayList<>(Arrays.asList(true, "On")));
                out.add(new ArrayList<>(Arrays.asList(false, "Off")));
            } else if ("enum".equals(s.schemaType)) {
                try {
                    JSONArray r = new JSONObject(s.property).getJSONArray("range");
                    for (int i = 0; i < r.length(); i++) out.add(new ArrayList<>(Arrays.asList(r.getString(i), r.getString(i))));
                } catch (JSONException | NullPointerException e) {
                    // no choices
                }
            }
            return out;
        }

        private static String display(SchemaBean s) {
            if ("value".equals(s.schemaType)) {
                try {
                    JSONObject p = new JSONObject(s.property);
                    return p.getInt("min") + "-" + p.getInt("max");
                } catch (JSONException | NullPointerException e) {
                    return "";
                }
            }
            StringBuilder b = new StringBuilder();
            for (List<Object> p : pairs(s)) b.append(b.length() == 0 ? "" : ", ").append(p.get(1));
            return b.toString();
        }
    }

    public static final class Execute {
        /** Runs the kept scene with this scene's id, in the signed-in account's homes. */
        public void executeScene(NormalScene scene, com.tuya.smart.sdk.api.IResultCallback callback) {
            // Unlike the real SDK, which asks the cloud to run the scene, this looks the kept
            // scene up by id across the account's homes and issues its dps itself; of the scene
            // passed in, only its id is used.
            LocalCloud c = LocalCloud.get();
            NormalScene kept = null;
            boolean loggedIn;
            synchronized (c) {
                loggedIn = c.session() != null;
                if (loggedIn && scene != null && scene.getId() != null) {
                    for (LocalCloud.Home h : c.state().homes.values()) {
                        if (c.ownHome(h.id) == null) continue;
                        int at = indexOf(h.scenes, scene.getId());
                        if (at >= 0) kept = LocalCloud.copy(h.scenes.get(at));
                    }
                }
            }
            if (!loggedIn) {
                c.needLogin();
                c.post(() -> callback.onError(HomeService.NOT_LOGGED_IN, "not logged in"));
                return;
            }
            if (kept == null) {
                c.post(() -> callback.onError("SCENE_NOT_EXIST", "no such scene"));
                return;
            }
            StringBuilder failed = new StringBuilder();
            for (SceneAction a : kept.getActions()) {
                if (!"dpIssue".equals(a.getActionExecutor())) continue;
                HashMap<String, Object> dps = a.getExecutorProperty() == null ? new HashMap<>() : a.getExecutorProperty();
                String err = c.issueDps(a.getEntityId(), dps, null);
                if (err != null) failed.append(failed.length() == 0 ? "" : "; ").append(err);
            }
            if (failed.length() > 0) c.post(() -> callback.onError("SCENE_ACTION_FAILED", failed.toString()));
            else c.post(callback::onSuccess);
        }
    }
}
