package com.privelor.auramaster.scenes;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.prefs;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.WriteFinalJson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import controller.ControllerStandIn;

/** The state that the home screen leaves for the scene and sense jobs: the controller's appliances in final.json. */
final class SceneHome {
    private SceneHome() {
    }

    /** An appliance added on the controller (a Dynalite one, floor 0, room Hall); returns its aid. */
    static String addAppliance(ControllerStandIn c, String type, String name) {
        String added = c.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"dynet\",\"payload\":"
                + "{\"add-appliance\":{\"protocol\":\"dynet\",\"devicetype\":\"" + type + "\",\"name\":\"" + name + "\"}}}}").toString();
        String aid;
        try {
            aid = new JSONObject(added).getJSONObject("add-appliance").getString("slave-id");
        } catch (Exception e) {
            throw new AssertionError(added, e);
        }
        c.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"dynet\",\"payload\":{\"save-appliance\":"
                + "{\"endpoints\":{\"" + aid + "\":{\"name\":\"" + name + "\",\"floor\":0,\"roomname\":\"Hall\",\"type\":\"" + type + "\"}}}}}}");
        return aid;
    }

    /** What the home screen's sync leaves: the controller's files, final.json in the global variable, mqtt_ip. */
    static void sync(ControllerStandIn c) {
        Context app = RuntimeEnvironment.getApplication();
        String doc = c.state().handleHttp("/api/0000/auc",
                "{\"general\":{\"module-name\":\"db\",\"function\":\"sync_doc\",\"payload\":{\"doc_name\":\"appliances\"}}}").toString();
        new File(app.getFilesDir(), "Json").mkdirs();
        new WriteFinalJson(app, doc).startWrite(app, doc);
        ReadGlobalVariable.getInstance().setGlobalVar1(ReadWrite.read(app, "final.json"));
        prefs().edit().putString("mqtt_ip", "127.0.0.1").apply();
    }

    /** What the scene list's refresh leaves: the controller's scenes document in scene.json. */
    static void syncScenes(ControllerStandIn c) {
        String doc = c.state().handleHttp("/api/0000/auc",
                "{\"general\":{\"module-name\":\"db\",\"function\":\"sync_doc\",\"payload\":{\"doc_name\":\"scenes\"}}}").toString();
        new ReadWrite().create(RuntimeEnvironment.getApplication(), doc, "scene.json");
    }

    /** A user's pick of the row at position in the field's drop-down list. */
    static void pick(AutoCompleteTextView field, int position) {
        tap(field);
        // what the list's row does: the text becomes the item, then the field's item listener hears it
        field.setText(field.getAdapter().getItem(position).toString(), false);
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the row of a list that shows text. */
    static void tapRow(ListView list, String text) {
        int position = 0;
        while (!text.equals(list.getAdapter().getItem(position).toString())) position++;
        tapItem(list, position);
        ShadowLooper.idleMainLooper();
    }
}
