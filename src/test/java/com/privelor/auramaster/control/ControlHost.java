package com.privelor.auramaster.control;

import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.newModel.PropertiesModel;
import com.privelor.auramaster.service.MqttLocalService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import controller.ControllerStandIn;

/**
 * What the control jobs share: the state the home screen leaves (the controller known in the device table, the
 * local broker connected, mqtt_connected set) and a sheet opened the way HomeFragment opens it for a card.
 */
final class ControlHost {
    private ControlHost() {
    }

    /** The controller stand-in on the app's ports, known in the device table and connected over MQTT. */
    static ControllerStandIn connectedController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String mac = controller.state().macid();
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", mac, 0, mac, "", "",
                controller.state().location(), "sub-1", "0", "0", 1, "1"));
        prefs().edit().putString("mqtt_ip", "127.0.0.1").commit();
        Robolectric.buildService(MqttLocalService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "network_status_update".equals(i.getAction()) && i.hasExtra("Local_connection")));
        // what HomeFragment's network_status_update receiver stores on Local_connection (set_Connected)
        prefs().edit().putBoolean("mqtt_connected", true).commit();
        return controller;
    }

    /** add-appliance then save-appliance on the controller, as the add screens send them; returns the aid. */
    static String addAppliance(ControllerStandIn controller, String protocol, String devicetype, String name, String extra)
            throws Exception {
        String added = controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"" + protocol
                + "\",\"payload\":{\"add-appliance\":{\"protocol\":\"" + protocol + "\",\"devicetype\":\"" + devicetype
                + "\",\"name\":\"" + name + "\"" + extra + "}}}}").toString();
        String aid = new JSONObject(added).getJSONObject("add-appliance").getString("slave-id");
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"" + protocol + "\",\"payload\":"
                + "{\"save-appliance\":{\"endpoints\":{\"" + aid + "\":{\"name\":\"" + name + "\",\"floor\":0,"
                + "\"roomname\":\"Hall\",\"type\":\"" + devicetype + "\"}}}}}}");
        return aid;
    }

    /** The card's endpoint as HomeFragment builds it from final.json (onTabSelected's constructor choice). */
    static Endpoints endpoint(ControllerStandIn controller, String aid) throws Exception {
        JSONObject e = new JSONObject(controller.state().endpoints().get(aid).toString());
        JSONArray caps = e.optJSONArray("capabilities");
        String[] c = new String[caps == null ? 0 : caps.length()];
        for (int i = 0; i < c.length; i++) c[i] = caps.getString(i);
        String mac = controller.state().macid(), dn = controller.state().deviceName();
        String name = e.getString("name"), room = e.getString("roomname"), maker = e.getString("manufacturer"),
                model = e.getString("model"), type = e.getString("type"), owner = e.getString("owner"), master = e.getString("master");
        int floor = e.getInt("floor"), perm = e.getInt("permissions");
        JSONObject props = e.optJSONObject("properties");
        if (e.has("functions")) {
            return new Endpoints(aid, aid, name, floor, room, maker, model, type, owner, perm, master, c, mac, dn, e.getJSONArray("functions"));
        } else if (e.has("url")) {
            return new Endpoints(aid, aid, name, floor, room, maker, model, type, owner, perm, master, c, mac, dn, e.getString("url"));
        } else if (props != null && props.has("events")) {
            return new Endpoints(aid, aid, name, floor, room, maker, model, type, owner, perm, master, c, mac, dn, props.getJSONObject("events"));
        } else if (props != null) {
            PropertiesModel p = new PropertiesModel();
            p.setUrl(props.getString("url"));
            p.setExtension(props.getString("extension"));
            return new Endpoints(aid, aid, name, floor, room, maker, model, type, owner, perm, master, c, mac, dn, p);
        }
        return new Endpoints(aid, aid, name, floor, room, maker, model, type, owner, perm, master, c, mac, dn);
    }

    /** Shows the sheet over a host screen as HomeFragment does (show on the activity's fragment manager). */
    static <T extends DialogFragment> T show(T sheet, String tag) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        sheet.show(host.getSupportFragmentManager(), tag);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return sheet;
    }

    /** Waits until the controller keeps value under key for aid. */
    static String stateOf(ControllerStandIn controller, String aid, String key, String expected) throws Exception {
        waitFor(() -> {
            JsonObject s = controller.state().applianceState(aid);
            JsonElement v = s == null ? null : s.get(key);
            return v != null && expected.equals(v.getAsString());
        });
        JsonObject s = controller.state().applianceState(aid);
        return s == null || !s.has(key) ? null : s.get(key).getAsString();
    }
}
