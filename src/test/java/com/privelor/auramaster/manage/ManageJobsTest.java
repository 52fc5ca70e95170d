/*
 * UI tests for device management against a ControllerStandIn: listing and deleting devices,
 * editing and removing one device, and Z-Wave network actions down to removing a node. The helpers
 * set up what the screens expect. addAppliance creates an appliance through the controller's HTTP
 * handler, knownController adds the controller to the device table, synced writes final.json and
 * its global copy, and zwaveNode includes a node. PostingFilter is installed for the whole class,
 * so filter results arrive later on the main looper. listed and waitFor run queued work until the
 * expected state appears.
 */
package com.privelor.auramaster.manage;

import static com.privelor.auramaster.TestHost.longTap;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.KnxSettingsActivity;
import com.privelor.auramaster.addItems.ManageDevicesActivity;
import com.privelor.auramaster.fragment.ManageDevicesFrag;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.WriteFinalJson;
import com.privelor.auramaster.ui.Activity.ControllerSettingsActivity;
import com.privelor.auramaster.ui.Activity.EditDeviceActivity;
import com.privelor.auramaster.ui.Activity.EndpointsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;

import com.privelor.auramaster.homejobs.HomeHost;

import controller.ControllerStandIn;

/** Listing, deleting and re-syncing devices, editing or removing one device, and Z-Wave network maintenance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManageJobsTest.PostingFilter.class)
public class ManageJobsTest {

    /** A filter's results come back on the main looper, as Android's filter thread posts them (not at once). */
    @Implements(Filter.class)
    public static class PostingFilter {
        /**
         * Robolectric injects the Filter instance being shadowed, so the real performFiltering and
         * publishResults run on that instance.
         */
        @RealObject
        Filter real;

        /**
         * Replaces Filter.filter: instead of computing results at once, it posts one task to the
         * main looper that calls the protected performFiltering and then publishResults by
         * reflection, so results appear only when the looper runs.
         */
        @Implementation
        public void filter(CharSequence constraint, Filter.FilterListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
                    // FilterResults is a nested class, so it is loaded by its binary name to build
                    // the parameter list.
                    Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, Class.forName("android.widget.Filter$FilterResults"));
                    perform.setAccessible(true);
                    publish.setAccessible(true);
                    // The output of performFiltering is passed straight to publishResults,
                    // together with the same constraint.
                    publish.invoke(real, constraint, perform.invoke(real, constraint));
                } catch (ReflectiveOperationException e) {
                    // A missing method fails the test as an AssertionError instead of being lost
                    // inside the posted task.
                    throw new AssertionError(e);
                }
            });
        }
    }

    /** An appliance added and saved on the controller (as the add-device screens do); returns its aid. */
    static String addAppliance(ControllerStandIn controller, String type, String name, String room) {
        // Two requests: add-appliance returns the new id as add-appliance.slave-id, then
        // save-appliance stores the name, floor 0, room and type under that id in the endpoints.
        String added = controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":"
                + "{\"add-appliance\":{\"protocol\":\"third_party\",\"devicetype\":\"" + type + "\",\"name\":\"" + name + "\"}}}}").toString();
        String aid = JsonParser.parseString(added).getAsJsonObject().getAsJsonObject("add-appliance").get("slave-id").getAsString();
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":{\"save-appliance\":"
                + "{\"endpoints\":{\"" + aid + "\":{\"name\":\"" + name + "\",\"floor\":0,\"roomname\":\"" + room + "\",\"type\":\"" + type + "\"}}}}}}");
        return aid;
    }

    /** The controller known in the device table, as MDNSActivity leaves it. */
    static void knownController(ControllerStandIn controller) {
        // The row pairs the loopback address with the controller's macid and location, which lets
        // the screens find and reach this controller.
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", controller.state().macid(), 0,
                controller.state().macid(), "", "", controller.state().location(), "sub-1", "0", "0", 1, "1"));
    }

    /** final.json and the global copy as the home screen's sync leaves them. */
    static void synced(ControllerStandIn controller) {
        Context app = RuntimeEnvironment.getApplication();
        // Requests the appliances document with sync_doc and writes the answer to final.json
        // through WriteFinalJson. It then reads the file back into the global variable, so screens
        // that read either source see the same data.
        String answer = controller.state().handleHttp("/api/0000/auc",
                "{\"general\":{\"function\":\"sync_doc\",\"module-name\":\"db\",\"payload\":{\"doc_name\":\"appliances\"}}}").toString();
        new WriteFinalJson(app, answer).startWrite(app, answer);
        ReadGlobalVariable.getInstance().setGlobalVar1(ReadWrite.read(app, "final.json"));
    }

    private static Endpoints endpoint(ControllerStandIn controller, String aid) {
        // Builds the Parcelable that EditDeviceActivity takes as its endpoints extra, field by
        // field from the controller's stored endpoint; the aid fills both of the first two fields.
        // A missing key fails with a NullPointerException.
        JsonObject e = controller.state().endpoints().get(aid);
        return new Endpoints(aid, aid, e.get("name").getAsString(), e.get("floor").getAsInt(), e.get("roomname").getAsString(),
                e.get("manufacturer").getAsString(), e.get("model").getAsString(), e.get("type").getAsString(),
                e.get("owner").getAsString(), e.get("permissions").getAsInt(), e.get("master").getAsString(),
                new String[0], controller.state().macid(), controller.state().deviceName());
    }

    /** Runs the app's queued work until the device list holds this many rows. */
    private static void listed(RecyclerView list, int rows) throws InterruptedException {
        // Each poll runs the app's queued work through HomeHost and then compares the adapter's
        // count; settle afterwards lets pending main-looper work finish before the count is
        // asserted again.
        waitFor(() -> {
            try { HomeHost.runQueuedWork(); } catch (Exception e) { throw new AssertionError(e); }
            return list.getAdapter().getItemCount() == rows;
        });
        settle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void devicesAreSyncedFromTheControllerListedOpenedForEditingAndTwoSelectedAreDeleted() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String aid = addAppliance(controller, "light", "Porch", "Hall");
            String lamp = addAppliance(controller, "light", "Lamp", "Hall");
            String fan = addAppliance(controller, "Fan", "Attic fan", "Hall");
            knownController(controller);
            // Building the screen starts a sync from the known controller; the loop below runs
            // queued work until final.json exists, and the file must then contain the first aid.
            ManageDevicesActivity screen = Robolectric.buildActivity(ManageDevicesActivity.class).setup().get();
            android.app.Application app = RuntimeEnvironment.getApplication();
            waitFor(() -> {
                try { HomeHost.runQueuedWork(); } catch (Exception e) { throw new AssertionError(e); }
                return ReadWrite.read(app, "final.json") != null;
            });
            assertTrue(ReadWrite.read(app, "final.json").contains(aid));

            // pull to refresh: the controller's answer is already stored, so the list is read again from final.json
            ManageDevicesFrag frag = (ManageDevicesFrag) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
            frag.onRefresh();
            RecyclerView list = screen.findViewById(R.id.list);
            listed(list, 3); // Attic fan, Lamp, Porch
            assertEquals("Porch", ((TextView) row(list, 2).findViewById(R.id.content)).getText().toString());

            // Tapping a row opens EditDeviceActivity with that device's Endpoints in the endpoints
            // extra.
            tap(row(list, 2));
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(aid, ((Endpoints) edit.getParcelableExtra("endpoints")).getId());

            // the delete: a long press selects the fan, a tap the lamp, Delete removes both on the controller
            longTap(row(list, 0));
            tap(row(list, 1));
            // Runs pending main-looper work so that the action bar title reflects both selections.
            ShadowLooper.idleMainLooper();
            assertEquals("2 Selected", screen.getSupportActionBar().getTitle().toString());
            tap(screen.findViewById(R.id.menu_delete));
            // After Delete, the list must shrink from 3 rows to 1, and neither removed aid may
            // remain on the controller.
            listed(list, 1);
            assertNull(controller.state().endpoints().get(lamp));
            assertNull(controller.state().endpoints().get(fan));
            assertEquals("Porch", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void aDeviceIsRenamedThenRemovedOnTheController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String aid = addAppliance(controller, "light", "Porch", "Hall");
            knownController(controller);
            // The edit screen needs an Endpoints parcel; endpoint builds it from the controller's
            // stored fields.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDeviceActivity.class).putExtra("endpoints", endpoint(controller, aid));

            EditDeviceActivity screen = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
            type(screen.findViewById(R.id.edit_device_name_edit_text), "Porch light");
            type(screen.findViewById(R.id.edit_room_name_edit_text), "Garden");
            tap(screen.findViewById(R.id.save_edit_changes));
            // The test waits for the screen to finish before it reads the controller's endpoint,
            // which must then hold the new name and room.
            waitFor(screen::isFinishing);
            assertEquals("Porch light", controller.state().endpoints().get(aid).get("name").getAsString());
            assertEquals("Garden", controller.state().endpoints().get(aid).get("roomname").getAsString());

            // A fresh screen from the same intent, whose parcel still names the aid, removes the
            // device.
            EditDeviceActivity again = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
            tap(again.findViewById(R.id.remove_device));
            waitFor(again::isFinishing);
            assertNull(controller.state().endpoints().get(aid));
        } finally {
            controller.stop();
        }
    }

    @Test
    public void editFormRefusesEmptyOrNegativeFieldsAndAnUnreachableControllerKeepsTheScreen() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String aid = addAppliance(controller, "light", "Porch", "Hall");
        knownController(controller);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDeviceActivity.class).putExtra("endpoints", endpoint(controller, aid));
        // The controller is stopped before the screen opens, so no request that the screen sends
        // can be answered.
        controller.stop();

        EditDeviceActivity screen = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
        EditText floor = screen.findViewById(R.id.edit_floor_name_edit_text);
        EditText name = screen.findViewById(R.id.edit_device_name_edit_text);
        // Empty floor, then -1, then a valid floor with an empty name: each save is refused with
        // an error set on the offending field.
        type(floor, "");
        tap(screen.findViewById(R.id.save_edit_changes));
        assertNotNull(floor.getError());
        type(floor, "-1");
        tap(screen.findViewById(R.id.save_edit_changes));
        assertEquals("Floor number cannot be negative", floor.getError().toString());
        type(floor, "0");
        type(name, "");
        tap(screen.findViewById(R.id.save_edit_changes));
        assertNotNull(name.getError());

        // Removing against the stopped controller must leave the screen open.
        tap(screen.findViewById(R.id.remove_device));
        settle();
        assertFalse(screen.isFinishing());
    }

    /**
     * Opens a picker sheet by tapping the field, finds the sheet by its fragment tag and confirms
     * its current choice with done_number_picker; the main looper runs after each tap so the work
     * that tap posted is done.
     */
    private static void pick(KnxSettingsActivity screen, int view, String tag) {
        tap(screen.findViewById(view));
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        tap(sheet.getDialog().findViewById(R.id.done_number_picker));
        ShadowLooper.idleMainLooper();
    }

    /** Includes a Z-Wave node on the controller and saves its endpoint; returns the node id. */
    private static String zwaveNode(ControllerStandIn controller, String name) throws InterruptedException {
        String[] aid = new String[1];
        // The controller reports the included node later, on aura/response; the publisher takes
        // the first key of add-appliance.endpoints in that message as the aid.
        controller.state().setPublisher((topic, json) -> {
            if (topic.equals("aura/response") && json.contains("add-appliance")) {
                aid[0] = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("add-appliance")
                        .getAsJsonObject("endpoints").keySet().iterator().next();
            }
        });
        // With no inclusion delay, the response comes as soon as the controller handles the
        // request.
        controller.state().setZwaveDelayMs(0);
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"zwave\",\"payload\":{\"add-appliance\":{\"protocol\":\"zwave\"}}}}");
        waitFor(() -> aid[0] != null);
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"zwave\",\"payload\":{\"save-appliance\":"
                + "{\"endpoints\":{\"" + aid[0] + "\":{\"name\":\"" + name + "\",\"floor\":0,\"roomname\":\"Hall\",\"type\":\"Light\"}}}}}}");
        // Returns the saved endpoint's master field, which the tests use as the node id instead of
        // the aid.
        return controller.state().endpoints().get(aid[0]).get("master").getAsString();
    }

    @Test
    public void zwaveNetworkIsUpdatedARouteAssignedTheSystemUpdatedAndNodesListed() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String node = zwaveNode(controller, "Lamp");
            knownController(controller);
            synced(controller);
            // Number of requests received so far, so that the later search only looks at requests
            // the screen sends.
            int before = controller.state().received().size();

            KnxSettingsActivity screen = Robolectric.buildActivity(KnxSettingsActivity.class).setup().get();
            // Location first, then device; afterwards the device field must show the controller's
            // name.
            pick(screen, R.id.kLocation, "selectLocation");
            pick(screen, R.id.kDevice, "selectDevice");
            assertEquals(controller.state().deviceName(), ((TextView) screen.findViewById(R.id.kDevice)).getText().toString());

            // Network reset and partial-node removal are tapped in turn, after which the
            // controller must have counted exactly one system update.
            tap(screen.findViewById(R.id.znetwork_reset));
            tap(screen.findViewById(R.id.remove_partial_znode));
            waitFor(() -> controller.state().systemUpdates() == 1);
            assertEquals(1, controller.state().systemUpdates());

            tap(screen.findViewById(R.id.znode_route));
            // The route form opens in a popup window, which is read through the application's
            // latest popup.
            View route = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Source node 1 and the included node as destination; the controller's first stored
            // route must then have that node as dst_node.
            type(route.findViewById(R.id.src_node), "1");
            type(route.findViewById(R.id.destination_node), node);
            tap(route.findViewById(R.id.route_done));
            waitFor(() -> !controller.state().routes().isEmpty());
            assertEquals(node, controller.state().routes().get(0).get("dst_node").getAsString());
            boolean networkUpdate = false;
            // With |=, networkUpdate stays true once any request received after the saved count
            // mentions network-update.
            for (JsonObject r : controller.state().received().subList(before, controller.state().received().size())) {
                networkUpdate |= r.toString().contains("network-update");
            }
            assertTrue(networkUpdate);

            tap(screen.findViewById(R.id.remove_znode));
            // remove_znode starts the node list screen, which is built here from the started
            // intent.
            Intent nodes = shadowOf(screen).getNextStartedActivity();
            ControllerSettingsActivity list = Robolectric.buildActivity(ControllerSettingsActivity.class, nodes).setup().get();
            // The list fills asynchronously, so the test waits for at least one item; the first
            // item's text must end with "Node Id" and the node.
            waitFor(() -> {
                android.widget.ListView lv = list.findViewById(R.id.controller_list);
                return lv.getAdapter().getCount() > 0;
            });
            android.widget.ListView lv = list.findViewById(R.id.controller_list);
            assertTrue(lv.getAdapter().getItem(0).toString().endsWith("Node Id " + node));

            // the node's details, then "remove": the controller excludes the node and forgets it
            tapItem(lv, 0);
            // The details screen is built from the intent that the list started when its first
            // item was tapped.
            EndpointsDetailsActivity details = Robolectric.buildActivity(EndpointsDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            tap(details.findViewById(R.id.remove_node));
            // Removal has finished once the controller's controllers map no longer holds the node
            // id.
            waitFor(() -> !controller.state().controllers().containsKey(node));
            assertFalse(controller.state().controllers().containsKey(node));
        } finally {
            controller.stop();
        }
    }

    @Test
    public void aRouteNeedsTwoDifferentNodes() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // No node is included here; only the route form's checks matter.
            knownController(controller);
            synced(controller);
            KnxSettingsActivity screen = Robolectric.buildActivity(KnxSettingsActivity.class).setup().get();
            pick(screen, R.id.kLocation, "selectLocation");
            pick(screen, R.id.kDevice, "selectDevice");
            tap(screen.findViewById(R.id.znode_route));
            View route = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            EditText src = route.findViewById(R.id.src_node);
            EditText dst = route.findViewById(R.id.destination_node);
            // Empty source first, then 2 and 2, then 2 and 9: the first two attempts are refused
            // with errors on the fields.
            tap(route.findViewById(R.id.route_done));
            assertNotNull(src.getError());
            type(src, "2");
            type(dst, "2");
            tap(route.findViewById(R.id.route_done));
            assertEquals("Source and Destination cannot be same!", dst.getError().toString());
            type(dst, "9");
            tap(route.findViewById(R.id.route_done));
            // settle lets any request that was sent arrive; the controller's routes must still be
            // empty afterwards.
            settle();
            assertTrue(controller.state().routes().isEmpty());
        } finally {
            controller.stop();
        }
    }
}
