/*
 * Robolectric jobs drive the Z-Wave add screen (LoadModulesActivity) and the parameter screen
 * against a ControllerStandIn that each job starts and stops in a finally block. Shared helpers
 * first rebuild what earlier screens leave: the controller's row in the device table, the mqtt_ip
 * and location preferences, and final.json written from the controller's appliances document and
 * loaded into ReadGlobalVariable. The adding jobs also start MqttLocalService and make the
 * ActivityManager shadow report it as running. Each job picks drop-down items through their
 * adapters and click listeners, then taps buttons. It checks what the screens show (dialogs,
 * banners, toasts, the next started activity) and what the controller holds afterwards (its nodes,
 * endpoints and received requests).
 */
package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.LoadModulesActivity;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.WriteFinalJson;
import com.privelor.auramaster.ui.Activity.ChangeParameterActivity;
import com.privelor.auramaster.ui.Activity.TestDeviceActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import controller.ControllerStandIn;

/** Adding a Z-Wave node (naming its endpoints) and changing a node's parameter. */
@RunWith(RobolectricTestRunner.class)
public class ZwaveJobsTest {

    // ------------------------------------------------------------------ what the earlier screens leave (shared)

    /** The controller known in the device table and its document synced into final.json, as the home screen leaves them. */
    static void homeSynced(ControllerStandIn controller) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mac = controller.state().macid();
        // Registers the controller in the app's device table under its macid and location, with
        // the loopback address that is also stored as mqtt_ip just below.
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", mac, 0, mac, "", "",
                controller.state().location(), "sub-1", "0", "0", 1, "1"));
        // commit() writes the preferences synchronously, so the values are in place before any
        // screen opened afterwards reads them.
        prefs().edit().putString("mqtt_ip", "127.0.0.1").putString("location_postion", controller.state().location()).commit();
        // The controller's appliances document is a Gson JsonObject, so it goes through its string
        // form to become the org.json JSONObject that WriteFinalJson takes.
        new WriteFinalJson(app, "").mCreate_new_json(new JSONObject(controller.state().document("appliances").toString()), mac);
        // Reads final.json back and sets it as the global variable, so the in-memory copy matches
        // the file just written.
        ReadGlobalVariable.getInstance().setGlobalVar1(ReadWrite.read(app, "final.json"));
    }

    /** Home "+" -> AddEndpointActivity -> the tile named; returns the LoadModulesActivity that it opens. */
    static LoadModulesActivity openAddScreen(String tile) {
        // The cast throws ClassCastException if the tile opens any activity other than
        // LoadModulesActivity.
        return (LoadModulesActivity) DoorBellIrJobsTest.openTile(tile);
    }

    /**
     * Walks the view tree depth first. A TextView, including subclasses such as Button, gives its
     * own text; a ViewGroup gives each child's text followed by a newline; any other view gives
     * "". For example, a layout holding TextViews "A" and "B" yields "A\nB\n".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
        }
        return b.toString();
    }

    /** A user's pick in a drop-down field: the item with this text. */
    static void pick(AutoCompleteTextView field, String item) {
        // Matches the first adapter item whose toString() equals the text exactly, so the item's
        // label must be given exactly as the adapter renders it.
        ListAdapter a = field.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(a.getItem(i).toString())) {
                // A fresh ListView holding the field's own adapter is passed as the click's
                // parent, so a listener that reads parent.getAdapter().getItem(position) gets the
                // matched item.
                ListView list = new ListView(seen(field).getContext());
                list.setAdapter(a);
                // Passing false for filtering puts the text in the field without running the
                // adapter's filter, which would otherwise narrow the list again.
                field.setText(item, false);
                // The index is passed as both position and id, and the field itself is passed as
                // the clicked view.
                field.getOnItemClickListener().onItemClick(list, field, i, i);
                return;
            }
        }
        // Reached only when no item matches, so a missing entry fails the job with the item named.
        throw new AssertionError(item + " is not in the list");
    }

    /** The broker link that the app starts with the home screen: MqttLocalService, running. */
    static void localServiceRunning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is created and given one start command (flags 0, start id 1), as a real
        // start would do.
        Robolectric.buildService(MqttLocalService.class, new Intent(app, MqttLocalService.class)).create().startCommand(0, 1);
        // The shadow ActivityManager lists only the services set on it, so a RunningServiceInfo
        // naming MqttLocalService is set. Code that checks the running services then sees the
        // broker link as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MqttLocalService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        settle();
    }

    /**
     * The caller's id must name an AutoCompleteTextView; any other view type fails with
     * ClassCastException at the call.
     */
    static AutoCompleteTextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void zwaveNodeIsIncludedAndItsEndpointsNamed() throws Exception {
        // Each job gets its own controller, and the finally below stops it even when an assertion
        // fails.
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // Queues the node reported by the next inclusion: model FGS-213 with 2 endpoints. The
            // 2 matches the two naming rows and the two endpoints asserted later.
            controller.state().queueZwaveNode("FGS-213", 2);
            homeSynced(controller);
            localServiceRunning();

            LoadModulesActivity screen = openAddScreen("Zwave");
            // a node that another phone includes is reported before this screen has started an add
            MqttClient other = new MqttClient(controller.mqttUrl(), "other-phone", new MemoryPersistence());
            other.connect();
            other.publish("aura/info", "{\"info\":\"Node 9 found\"}".getBytes(), 0, false);
            other.disconnect();
            // Waits until the app has broadcast an intent carrying an "info" extra, which proves
            // the early message reached it.
            waitFor(() -> shadowOf(screen.getApplication()).getBroadcastIntents().stream().anyMatch(b -> b.hasExtra("info")));
            settle();
            pick(field(screen, R.id.device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE);
            // the manufacturer's models come from the model table
            pick(field(screen, R.id.brand_auto), "Fibaro");
            waitFor(() -> field(screen, R.id.node_auto).getAdapter() != null);
            // Fibaro has two models in the model table.
            assertEquals(2, field(screen, R.id.node_auto).getAdapter().getCount());
            pick(field(screen, R.id.node_auto), "FGS-213");
            waitFor(() -> field(screen, R.id.model_auto).getText().length() > 0);
            // Picking model FGS-213 fills model_auto with its protocol, "zwave".
            assertEquals("zwave", field(screen, R.id.model_auto).getText().toString());
            tap(screen.findViewById(R.id.continue_button));

            // The latest dialog after Continue is the adding dialog, which must still be showing
            // at this point.
            AlertDialog adding = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(adding.isShowing());
            // A one-element array lets the lambda store the intent it finds, since a lambda can
            // only capture effectively final locals.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
            assertEquals(TestDeviceActivity.class.getName(), next[0].getComponent().getClassName());
            // Once the naming screen is started, the dialog's message reports the node as found
            // and the dialog is closed.
            assertTrue(shadowOf(adding).getMessage().toString().contains("found"));
            assertFalse(adding.isShowing());

            TestDeviceActivity naming = Robolectric.buildActivity(TestDeviceActivity.class, next[0]).setup().get();
            RecyclerView rows = naming.findViewById(R.id.testing_recyclerview);
            // One naming row for each of the node's two endpoints.
            assertEquals(2, rows.getAdapter().getItemCount());
            String[] names = {"Hall light", "Hall fan"};
            String[] types = {"Light", "Fan"};
            for (int i = 0; i < 2; i++) {
                View row = row(rows, i);
                type(row.findViewById(R.id.add_device_name), names[i]);
                type(row.findViewById(R.id.add_device_room_name), "Hall");
                // The floor is typed as text "1" and comes back from the controller as the number
                // 1.
                type(row.findViewById(R.id.add_device_floor_name), "1");
                pick(row.findViewById(R.id.select_type), types[i]);
            }
            tap(naming.findViewById(R.id.save_add_device));
            waitFor(naming::isFinishing);
            assertTrue(naming.isFinishing());

            // Exactly one node is saved, and both of its endpoints carry the room, the floor and a
            // master equal to that node's id.
            assertEquals(1, controller.state().controllers().size());
            JsonObject node = controller.state().controllers().values().iterator().next();
            assertEquals("zwave", node.get("protocol").getAsString());
            assertEquals("FGS-213", node.get("model").getAsString());
            assertEquals(2, controller.state().endpoints().size());
            for (JsonObject ep : controller.state().endpoints().values()) {
                assertEquals("Hall", ep.get("roomname").getAsString());
                assertEquals(1, ep.get("floor").getAsInt());
                assertEquals(node.get("id").getAsString(), ep.get("master").getAsString());
            }
        } finally {
            controller.stop();
        }
    }

    /** A node included and saved on the controller, as adding it leaves it; returns its node id. */
    static String includedNode(ControllerStandIn controller) throws Exception {
        // The listener subscribes to aura/response before add-appliance is sent, so the reply
        // published there cannot be missed; poll then waits up to ten seconds for it.
        MqttClient listener = new MqttClient(controller.mqttUrl(), "test-listener", new MemoryPersistence());
        BlockingQueue<String> responses = new LinkedBlockingQueue<>();
        listener.connect();
        listener.subscribe("aura/response", (topic, m) -> responses.add(new String(m.getPayload())));
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"zwave\",\"payload\":{\"add-appliance\":{\"protocol\":\"zwave\"}}}}");
        JSONObject added = new JSONObject(responses.poll(10, TimeUnit.SECONDS)).getJSONObject("add-appliance");
        listener.disconnect();
        // Takes the first key of the reply's endpoints object in iteration order as the endpoint
        // to save.
        String aid = added.getJSONObject("endpoints").keys().next();
        // save-appliance names that one endpoint Switch, room Hall, floor 1, type Light.
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"payload\":{\"save-appliance\":{\"endpoints\":{\"" + aid
                + "\":{\"name\":\"Switch\",\"roomname\":\"Hall\",\"floor\":1,\"type\":\"Light\"}}}}}}");
        // Returns the reply's nodeid, which is what the parameter screen is given, not the
        // endpoint's aid.
        return added.getString("nodeid");
    }

    @Test
    public void zwaveParameterIsSetOnTheNode() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // The node is included and saved before the home state is synced, so the document
            // written to final.json already holds it.
            String node = includedNode(controller);
            homeSynced(controller);
            LoadModulesActivity screen = openAddScreen("Zwave");
            pick(field(screen, R.id.device_name_add), controller.state().deviceName());
            // Change parameter only becomes visible once a controller is picked.
            waitFor(() -> screen.findViewById(R.id.change_parameter).getVisibility() == View.VISIBLE);
            tap(screen.findViewById(R.id.change_parameter));
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChangeParameterActivity.class.getName(), next.getComponent().getClassName());

            ChangeParameterActivity params = Robolectric.buildActivity(ChangeParameterActivity.class, next).setup().get();
            // The address field is filled from the stored mqtt_ip, the loopback address.
            assertEquals("127.0.0.1", ((EditText) params.findViewById(R.id.ip_address)).getText().toString());
            type(params.findViewById(R.id.node_id), node);
            type(params.findViewById(R.id.param_no), "20");
            // Spinner position 1 is the byte size, and the controller then stores it as num_bytes
            // 2.
            seen((Spinner) params.findViewById(R.id.param_byte)).setSelection(1);
            type(params.findViewById(R.id.param_value), "2");
            // Runs queued main-thread work, such as callbacks posted by the spinner selection,
            // before the button is tapped.
            ShadowLooper.idleMainLooper();
            tap(params.findViewById(R.id.parameter_btn));
            waitFor(() -> "Successful!".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals("Successful!", ShadowToast.getTextOfLatestToast());
            // The controller keeps each parameter under properties.params by its number, here
            // "20", holding value 2 and num_bytes 2.
            JsonObject set = controller.state().controllers().get(node).getAsJsonObject("properties")
                    .getAsJsonObject("params").getAsJsonObject("20");
            assertEquals(2, set.get("value").getAsInt());
            assertEquals(2, set.get("num_bytes").getAsInt());

            // a node that the controller doesn't know is refused: no success shown
            ShadowToast.reset();
            type(params.findViewById(R.id.node_id), "77");
            tap(params.findViewById(R.id.parameter_btn));
            settle();
            assertNull(ShadowToast.getTextOfLatestToast());
            // The params object still holds only parameter 20, so nothing was written for node 77.
            assertEquals(1, controller.state().controllers().get(node).getAsJsonObject("properties").getAsJsonObject("params").size());

            // an empty value is refused with a message; the wait dialog closes and the screen stays open
            type(params.findViewById(R.id.node_id), node);
            type(params.findViewById(R.id.param_value), "");
            tap(params.findViewById(R.id.parameter_btn));
            // The empty value is caught on the phone, so the message toast comes straight after
            // the tap with no wait.
            assertEquals("Please enter valid numbers", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(params.isFinishing());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void inclusionIsCancelledAfterTheCountdownAndGeneralExclusionSent() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // A delay of 600,000 ms (ten minutes) is longer than the 150 seconds advanced below,
            // so no node answer arrives during the job.
            controller.state().setZwaveDelayMs(600_000); // the node never answers
            homeSynced(controller);
            localServiceRunning();
            LoadModulesActivity screen = openAddScreen("Zwave");
            pick(field(screen, R.id.device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE);
            tap(screen.findViewById(R.id.continue_button));
            settle();
            AlertDialog adding = (AlertDialog) ShadowDialog.getLatestDialog();
            Button cancel = adding.getButton(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(View.GONE, cancel.getVisibility());
            // The cancel label ends in the seconds left inside parentheses, for example a label
            // followed by " (120)".
            assertTrue(cancel.getText().toString().matches(".+ \\(\\d+\\)")); // the seconds left
            // Advances the main looper's clock by 150 seconds. By then the countdown has ended,
            // cancel is shown and the message has changed.
            ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            assertEquals("It usually don't take that longer to add a node", shadowOf(adding).getMessage().toString());
            tap(cancel);
            // Tapping cancel sends the controller a request carrying a "cancel" key and closes the
            // dialog.
            waitFor(() -> controller.state().received().toString().contains("\"cancel\""));
            assertFalse(adding.isShowing());
            assertTrue(controller.state().received().toString().contains("\"cancel\""));
            // the cancelled inclusion no longer blocks a new one
            assertTrue(controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"zwave\",\"payload\":"
                    + "{\"add-appliance\":{\"protocol\":\"zwave\"}}}}").get("success").getAsBoolean());

            tap(screen.findViewById(R.id.remove_button));
            waitFor(() -> controller.state().received().toString().contains("remove-node"));
            // Remove sends remove-node with nodeid 0, the general exclusion named in this job's
            // title.
            assertTrue(controller.state().received().toString().contains("\"remove-node\":{\"nodeid\":0}"));
        } finally {
            controller.stop();
        }
    }

    /** The text of the banner (ShowPopUp) shown last. */
    static String banner() {
        // Returns null when no popup has been shown; otherwise it reads the popup's dialog_message
        // TextView.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : ((TextView) p.getContentView().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void addingNeedsAControllerTheLocalLinkAndTheBrokerAddress() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeSynced(controller);
            LoadModulesActivity screen = openAddScreen("Zwave");
            // a manufacturer picked before any controller still lists its models
            pick(field(screen, R.id.brand_auto), "Fibaro");
            waitFor(() -> field(screen, R.id.node_auto).getAdapter() != null);
            assertEquals(2, field(screen, R.id.node_auto).getAdapter().getCount());
            // no controller picked: nothing to remove on (Change parameter is shown once one is picked)
            tap(screen.findViewById(R.id.remove_button));
            // With no controller picked, Remove only shows a banner and starts no activity.
            assertEquals("No controller found/ device is not connected", banner());
            assertNull(shadowOf(screen).getNextStartedActivity());

            pick(field(screen, R.id.device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE);
            tap(screen.findViewById(R.id.continue_button));
            // MqttLocalService is not running in this job, so Continue stops at the local-link
            // banner; the leading space is part of the expected text.
            assertEquals(" Device not connected locally", banner());
            prefs().edit().remove("mqtt_ip").commit();
            tap(screen.findViewById(R.id.continue_button));
            // With mqtt_ip removed as well, the address banner is the one shown last.
            assertEquals("Device not connected/ Location not set", banner());
            settle();
            // Neither refused tap reached the controller.
            assertFalse(controller.state().received().toString().contains("add-appliance"));
            assertFalse(controller.state().received().toString().contains("remove-node"));

            // the controller gone: the add fails, and the dialog can be closed at once
            prefs().edit().putString("mqtt_ip", "127.0.0.1").commit();
            localServiceRunning();
            // The preferences and the local service are in place, but the controller is stopped
            // before Continue, so the add cannot succeed.
            controller.stop();
            tap(screen.findViewById(R.id.continue_button));
            Button close = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            // The dialog's negative button may appear only after the failure, so the job waits for
            // it before tapping.
            waitFor(close::isShown);
            tap(close);
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // the list filtered by typing, another manufacturer picked, then one of Fibaro's models (listed first) at once
            field(screen, R.id.node_auto).setText("FG");
            settle();
            pick(field(screen, R.id.brand_auto), "Aeotec");
            // FGS-213 is picked from the adapter as it stands after Aeotec is chosen, where
            // Fibaro's models come first.
            pick(field(screen, R.id.node_auto), "FGS-213");
            settle();
            // Picking a model that does not belong to the chosen manufacturer leaves model_auto
            // empty.
            assertEquals("", field(screen, R.id.model_auto).getText().toString());
            // the screen recreated (a rotation) within the two seconds after a manufacturer is picked:
            // the pick's delayed fill must not reach for the activity (it threw, failing this test)
            pick(field(screen, R.id.brand_auto), "Aeotec");
            // The activity is recreated within two seconds of the manufacturer pick, and settle()
            // then runs the pick's delayed fill. The job fails if that fill throws.
            screen.recreate();
            settle();
        } finally {
            controller.stop();
        }
    }
}
