package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.homeSynced;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.localServiceRunning;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.openAddScreen;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.AddEndpointActivity;
import com.privelor.auramaster.addItems.KnxSettingsActivity;
import com.privelor.auramaster.addItems.LoadModulesActivity;
import com.privelor.auramaster.fragment.AddKNXDeviceFrag;
import com.privelor.auramaster.fragment.DeviceAddnSuccessfulFrag;
import com.privelor.auramaster.fragment.FloorRoomSummary;
import com.privelor.auramaster.fragment.KNXEditFragment;
import com.privelor.auramaster.fragment.SelectAuraControllerFrag;
import com.privelor.auramaster.fragment.SelectFloorRoomFrag;
import com.privelor.auramaster.ui.Activity.AddDevicesActivity;
import com.privelor.auramaster.ui.Activity.KNXRemoveEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/** Adding a Dynalite gateway (preset and channel) and a KNX interface (and device); editing or removing the interface. */
@RunWith(RobolectricTestRunner.class)
public class KnxDynaliteJobsTest {

    private static final String API = "/api/0000/auc";

    /** FloorRoomSummary queues WriteFileIntentService: JobIntentService keeps that queue's scheduler in a static map, which outlives this test's application. */
    @After
    public void forgetQueuedWorkServices() throws Exception {
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    private static Fragment step(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.container_addition);
    }

    private static View in(FragmentActivity a, int id) {
        return step(a).requireView().findViewById(id);
    }

    private static boolean successShown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(AuraApplication.TAG) != null;
    }

    /** A KNX IP interface on the controller, as adding it leaves it (controller and prefs); returns its id. */
    private static String knxInterface(ControllerStandIn controller) throws Exception {
        String cid = controller.state().handleHttp(API, "{\"config\":{\"module-name\":\"knx\",\"payload\":{\"add-controller\":"
                + "{\"model\":\"knx ip interface\",\"devicetype\":\"knx-ip-interface\",\"protocol\":\"knx\",\"ip\":\"127.0.0.9\"}}}}")
                .get("controller-id").getAsString();
        homeSynced(controller);
        prefs().edit().putString("knx_controller_id", cid).putString("knx_ip", "127.0.0.9").commit();
        return cid;
    }

    private static void set(Activity a, int id, String text) {
        type(a.findViewById(id), text);
    }

    @Test
    public void dynaliteGatewayPresetAndChannelAreKept() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeSynced(controller);
            LoadModulesActivity screen = openAddScreen("Dynalite");
            pick(screen.findViewById(R.id.ir_rep_device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.device_type_layout).getVisibility() == View.VISIBLE);

            // the gateway, by its address (the type list starts at "Controller")
            set(screen, R.id.ir_ip, "127.0.0.7");
            tap(screen.findViewById(R.id.dyna_continue_button));
            waitFor(() -> successShown(screen));
            assertTrue(successShown(screen));
            JsonObject gateway = controller.state().controllers().values().iterator().next();
            assertEquals("dynet", gateway.get("protocol").getAsString());
            assertEquals("127.0.0.7", gateway.getAsJsonObject("properties").get("ip").getAsString());

            // a preset of area 1 on that gateway
            Spinner type = screen.findViewById(R.id.devicetype_spinner);
            seen(type).setSelection(1);
            AutoCompleteTextView gateways = screen.findViewById(R.id.dynalite_ip);
            waitFor(() -> gateways.getAdapter().getCount() == 1);
            pick(gateways, "127.0.0.7");
            presetEvening(screen);
            waitFor(() -> controller.state().endpoints().size() == 1);

            // a fan on channel 2 of area 1
            seen(type).setSelection(2);
            seen((Spinner) screen.findViewById(R.id.devicetype_spinner_generic)).setSelection(1);
            waitFor(() -> gateways.getAdapter().getCount() == 1);
            pick(gateways, "127.0.0.7");
            set(screen, R.id.dynalite_channel, "2");
            set(screen, R.id.dynalite_appliance_name, "Ceiling fan");
            tap(screen.findViewById(R.id.dyna_continue_button));
            waitFor(() -> controller.state().endpoints().size() == 2);

            assertEquals(2, controller.state().endpoints().size());
            for (JsonObject ep : controller.state().endpoints().values()) {
                assertEquals(gateway.get("id").getAsString(), ep.get("master").getAsString());
                assertEquals("Hall", ep.get("roomname").getAsString());
                assertEquals(1, ep.get("floor").getAsInt());
                boolean preset = ep.get("name").getAsString().equals("Evening");
                assertEquals(preset ? "Preset" : "Fan", ep.get("type").getAsString());
            }
            assertEquals(2, controller.state().controllers().values().iterator().next().getAsJsonObject("slave-addresses").size());
        } finally {
            controller.stop();
        }
    }

    /** Preset 3 of area 1, "Evening", in floor 1's Hall, continued. */
    private static void presetEvening(LoadModulesActivity screen) {
        set(screen, R.id.ir_offset, "1");
        set(screen, R.id.ir_preset, "3");
        set(screen, R.id.dynalite_appliance_name, "Evening");
        set(screen, R.id.dyn_floor_name, "1");
        set(screen, R.id.dyn_room_name, "Hall");
        tap(screen.findViewById(R.id.dyna_continue_button));
    }

    @Test
    public void dynaliteItemOnAGatewayThatIsGoneIsRefused() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String cid = controller.state().handleHttp(API, "{\"config\":{\"module-name\":\"dynet\",\"payload\":{\"add-appliance\":"
                    + "{\"devicetype\":\"controller\",\"protocol\":\"dynet\",\"ip\":\"127.0.0.7\"}}}}").get("controller-id").getAsString();
            homeSynced(controller);
            LoadModulesActivity screen = openAddScreen("Dynalite");
            pick(screen.findViewById(R.id.ir_rep_device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.device_type_layout).getVisibility() == View.VISIBLE);
            seen((Spinner) screen.findViewById(R.id.devicetype_spinner)).setSelection(1);
            AutoCompleteTextView gateways = screen.findViewById(R.id.dynalite_ip);
            waitFor(() -> gateways.getAdapter().getCount() == 1);
            pick(gateways, "127.0.0.7");
            // another phone removes the gateway meanwhile
            controller.state().handleHttp(API, "{\"config\":{\"module-name\":\"dynet\",\"payload\":{\"delete-controller\":{\"controller-id\":\"" + cid + "\"}}}}");
            presetEvening(screen);
            settle();
            assertFalse(successShown(screen));
            assertTrue(controller.state().endpoints().isEmpty());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void knxInterfaceAndALightAreAddedAndTested() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeSynced(controller);
            localServiceRunning();
            prefs().edit().putBoolean("mqtt_connected", true).commit(); // the home screen's local link
            LoadModulesActivity modules = openAddScreen("KNX");
            Intent next = shadowOf(modules).getNextStartedActivity();
            assertEquals(AddDevicesActivity.class.getName(), next.getComponent().getClassName());
            AddDevicesActivity knx = Robolectric.buildActivity(AddDevicesActivity.class, next).setup().get();

            assertTrue(step(knx) instanceof SelectAuraControllerFrag);
            pick((AutoCompleteTextView) in(knx, R.id.aura_controller), controller.state().deviceName());
            type((EditText) in(knx, R.id.Knx_ip), "127.0.0.9");
            settle();
            tap(in(knx, R.id.tv_continue));
            waitFor(() -> step(knx) instanceof SelectFloorRoomFrag);
            String cid = prefs().getString("knx_controller_id", null);
            assertEquals("knx", controller.state().controllers().get(cid).get("protocol").getAsString());
            assertEquals("127.0.0.9", prefs().getString("knx_ip", null));
            assertEquals("IP Address : 127.0.0.9", ((TextView) in(knx, R.id.knx_ip)).getText().toString());

            tap(in(knx, R.id.add));
            type((EditText) in(knx, R.id.floor_auto), "1");
            type((EditText) in(knx, R.id.room_auto), "Hall");
            tap(in(knx, R.id.btn_continue));
            tap(in(knx, R.id.add_device));
            assertTrue(step(knx) instanceof AddKNXDeviceFrag);
            pick((AutoCompleteTextView) in(knx, R.id.av_knx_device_type), "Light");
            pick((AutoCompleteTextView) in(knx, R.id.av_light_type), "Light ON/OFF");
            type((EditText) in(knx, R.id.eT_device_name), "Hall light");
            type((EditText) in(knx, R.id.knx_power_edit), "1/1/1");
            type((EditText) in(knx, R.id.knx_state_edit), "1/1/2");
            pick((AutoCompleteTextView) in(knx, R.id.power_grp_auto), "1-bit");
            pick((AutoCompleteTextView) in(knx, R.id.power_state_auto), "1-bit");
            tap(in(knx, R.id.knx_continue_button));
            waitFor(() -> step(knx) instanceof DeviceAddnSuccessfulFrag);

            assertTrue(step(knx) instanceof DeviceAddnSuccessfulFrag);
            JsonObject light = controller.state().endpoints().values().iterator().next();
            assertEquals("Hall light", light.get("name").getAsString());
            assertEquals("Hall", light.get("roomname").getAsString());
            assertEquals(1, light.get("floor").getAsInt());
            assertEquals(cid, light.get("master").getAsString());
            assertEquals("1/1/1", controller.state().controllers().get(cid).getAsJsonObject("properties")
                    .getAsJsonObject(light.get("id").getAsString()).getAsJsonObject("group_addresses")
                    .getAsJsonObject("power").get("value").getAsString());

            // "Test": the light is switched on over the local broker
            tap(in(knx, R.id.test_device));
            tap(in(knx, R.id.power_toggle));
            String aid = light.get("id").getAsString();
            waitFor(() -> "1".equals(controller.state().applianceState(aid).get("power").getAsString()));
            assertEquals("1", controller.state().applianceState(aid).get("power").getAsString());

            // after the home screen's next sync the KNX screen lists the light under floor 1
            homeSynced(controller);
            AddDevicesActivity again = knxScreen();
            RecyclerView floors = (RecyclerView) in(again, R.id.rv_all_list);
            assertEquals(1, floors.getAdapter().getItemCount());
            row(floors, 0);
            assertTrue(ZwaveJobsTest.texts(floors).contains("Floor : 1"));
            assertTrue(ZwaveJobsTest.texts(floors).contains("Hall"));
        } finally {
            controller.stop();
        }
    }

    /** Home "+" -> the KNX tile -> its AddDevicesActivity. */
    private static AddDevicesActivity knxScreen() {
        return Robolectric.buildActivity(AddDevicesActivity.class, shadowOf(openAddScreen("KNX")).getNextStartedActivity()).setup().get();
    }

    /** FloorRoomSummary -> the room's row -> DevicesSummary -> the device's row: its Test/Edit/Remove sheet. */
    private static android.app.Dialog deviceSheet(AddDevicesActivity knx) {
        assertTrue(step(knx) instanceof FloorRoomSummary);
        tap(row(row((RecyclerView) in(knx, R.id.rv_all_list), 0).findViewById(R.id.room_recyclerView), 0));
        tap(row((RecyclerView) in(knx, R.id.devices_summary_list), 0));
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.DialogFragment) knx.getSupportFragmentManager().findFragmentByTag("TestEditRemoveBottomSheet")).getDialog();
    }

    @Test
    public void knxLightOnFloor0IsEditedThenRemovedFromTheSummary() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String cid = knxInterface(controller);
            String aid = controller.state().handleHttp(API, "{\"config\":{\"module-name\":\"knx\",\"payload\":{\"add-appliance\":{\"protocol\":\"knx\","
                    + "\"devicetype\":\"Light\",\"model\":\"light001\",\"manufacturer\":\"Zennio\",\"controller-id\":\"" + cid + "\",\"group_addresses\":"
                    + "{\"power\":{\"value\":\"1/1/1\",\"length\":\"1-bit\"},\"power_state\":{\"value\":\"1/1/2\",\"length\":\"1-bit\"}}}}}}")
                    .getAsJsonObject("add-appliance").get("slave-id").getAsString();
            controller.state().handleHttp(API, "{\"config\":{\"payload\":{\"save-appliance\":{\"endpoints\":{\"" + aid + "\":{\"name\":\"Hall light\","
                    + "\"roomname\":\"Hall\",\"floor\":0,\"type\":\"Light\",\"manufacturer\":\"Zennio\",\"model\":\"light001\",\"owner\":\"Abc\",\"permissions\":0}}}}}}");
            homeSynced(controller);
            AddDevicesActivity knx = knxScreen();

            tap(deviceSheet(knx).findViewById(R.id.edit));
            ShadowLooper.idleMainLooper();
            assertTrue(step(knx) instanceof AddKNXDeviceFrag);
            assertEquals("1/1/1", ((EditText) in(knx, R.id.knx_power_edit)).getText().toString());
            type((EditText) in(knx, R.id.eT_device_name), "Hall lamp");
            tap(in(knx, R.id.knx_edit_button));
            waitFor(() -> step(knx) instanceof DeviceAddnSuccessfulFrag);
            assertEquals("Hall lamp", controller.state().endpoints().get(aid).get("name").getAsString());
            assertEquals(0, controller.state().endpoints().get(aid).get("floor").getAsInt());

            tap(in(knx, R.id.added_done));
            tap(deviceSheet(knx).findViewById(R.id.Remove));
            ShadowLooper.idleMainLooper();
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnRemove));
            waitFor(() -> controller.state().endpoints().isEmpty());
            assertTrue(controller.state().endpoints().isEmpty());
            assertTrue(controller.state().controllers().get(cid).getAsJsonObject("slave-addresses").size() == 0);
        } finally {
            controller.stop();
        }
    }

    @Test
    public void knxInterfaceAddressIsEditedThenTheInterfaceRemovedFromSettings() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String cid = knxInterface(controller);
            AddDevicesActivity knx = knxScreen();
            assertTrue(step(knx) instanceof FloorRoomSummary);
            tap(in(knx, R.id.knx_ip));
            Intent next = shadowOf(knx).getNextStartedActivity();
            assertEquals(KNXRemoveEditActivity.class.getName(), next.getComponent().getClassName());

            KNXRemoveEditActivity tabs = Robolectric.buildActivity(KNXRemoveEditActivity.class, next).setup().get();
            tap(((TabLayout) tabs.findViewById(R.id.knx_tabs)).getTabAt(1).view);
            ViewPager pager = tabs.findViewById(R.id.knx_pager);
            for (int i = 0; i < 60; i++) { // the display's frames, which slide the page in
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
                pager.computeScroll();
            }
            View edit = null;
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (f instanceof KNXEditFragment) edit = f.requireView();
            assertEquals("127.0.0.9", ((EditText) edit.findViewById(R.id.ip)).getText().toString());
            type(edit.findViewById(R.id.ip), "127.0.0.10");
            tap(edit.findViewById(R.id.edit));
            waitFor(tabs::isFinishing);
            assertTrue(tabs.isFinishing());
            assertEquals("127.0.0.10", controller.state().controllers().get(cid).getAsJsonObject("properties").get("ip").getAsString());

            // Settings "Z-Wave settings" -> Remove KNX device
            KnxSettingsActivity settings = Robolectric.buildActivity(KnxSettingsActivity.class).setup().get();
            tap(settings.findViewById(R.id.remove_knx));
            ShadowLooper.idleMainLooper();
            tap(settings.findViewById(R.id.remove));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            tap(confirm.findViewById(R.id.btnRemove));
            waitFor(settings::isFinishing);

            assertTrue(controller.state().controllers().isEmpty());
            assertNull(prefs().getString("knx_controller_id", null));
            assertEquals(AddEndpointActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void knxFormsCheckTheirFieldsAndAMissingControllerAddressIsReported() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeSynced(controller);
            AddDevicesActivity knx = knxScreen();
            tap(in(knx, R.id.tv_continue));
            assertEquals("Required field", ((TextView) in(knx, R.id.aura_controller)).getError().toString());
            pick((AutoCompleteTextView) in(knx, R.id.aura_controller), controller.state().deviceName());
            tap(in(knx, R.id.tv_continue));
            assertEquals("Required IP field", ((TextView) in(knx, R.id.Knx_ip)).getError().toString());
            settle();
            assertTrue(controller.state().controllers().isEmpty());

            // removing from Settings without the controller's address
            knxInterface(controller);
            prefs().edit().remove("mqtt_ip").commit();
            KnxSettingsActivity settings = Robolectric.buildActivity(KnxSettingsActivity.class).setup().get();
            tap(settings.findViewById(R.id.remove_knx));
            ShadowLooper.idleMainLooper();
            tap(settings.findViewById(R.id.remove));
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnRemove));
            assertEquals("Controller IP not found", ShadowToast.getTextOfLatestToast());
            assertEquals(1, controller.state().controllers().size());
            assertNotNull(prefs().getString("knx_controller_id", null));
        } finally {
            controller.stop();
        }
    }
}
