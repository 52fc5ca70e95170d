/*
 * Tests of the add-device screens, driven as a user taps them, that check what a running
 * ControllerStandIn kept. Before each test the controller is put in the device table and given a
 * light in Hall on floor 0. The appliances it then reports are written to final.json and handed to
 * ReadGlobalVariable, as the home screen's sync would do. openTile goes from HomeActivity's "+"
 * through AddEndpointActivity's grid to the chosen form. The tests fill that form with pick and
 * type, read the controller's endpoints, controllers, received requests and appliance state, and
 * stop the controller after each test.
 */
package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.fragment.AcRecordFragment;
import com.privelor.auramaster.fragment.TvRecordFragment;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.ui.Activity.IRMoreActivity;
import com.privelor.auramaster.ui.Activity.IRRecordActivity;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.AddEndpointActivity;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.WriteFinalJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import controller.ControllerStandIn;
import controller.ControllerState;

/** Adding a door bell, an IR repeater (and its TVs), and an IR TV and AC (learning their buttons), from the home screen's "+" and the add-device grid. */
@RunWith(RobolectricTestRunner.class)
public class DoorBellIrJobsTest {

    /**
     * What the earlier screens leave: the controller in the device table (MDNSActivity), a light in
     * its Hall on floor 0, and final.json as the home screen's sync writes it, which HomeFragment hands
     * to the other screens through ReadGlobalVariable.
     */
    static void homeState(ControllerStandIn c) throws Exception {
        // The row is keyed by the controller's macid and location, so the pickers list its device
        // name.
        ControllerState s = c.state();
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", s.macid(), 0, s.macid(),
                "wlan", "", s.location(), "sub", "1", "1", 0, "1"));
        // An add-appliance request answers with the slave-id that names the new appliance;
        // save-appliance then gives that id a name, floor, room and type.
        String aid = s.handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":{\"add-appliance\":"
                + "{\"protocol\":\"third_party\",\"devicetype\":\"light\"}}}}").getAsJsonObject("add-appliance").get("slave-id").getAsString();
        s.handleHttp("/api/0000/auc", "{\"config\":{\"payload\":{\"save-appliance\":{\"endpoints\":{\"" + aid
                + "\":{\"name\":\"Lamp\",\"floor\":0,\"roomname\":\"Hall\",\"type\":\"Light\"}}}}}}");
        // Without this, final.json would not list the floor and room the forms offer.
        synced(c);
    }

    /** The controller's appliances written to final.json as the home screen's sync does, and handed to the screens. */
    static void synced(ControllerStandIn c) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ControllerState s = c.state();
        // Asks the controller for its appliances document through the same sync_doc call the app
        // makes, as one JSON string.
        String doc = s.handleHttp("/api/0000/auc", "{\"general\":{\"module-name\":\"db\",\"function\":\"sync_doc\","
                + "\"payload\":{\"doc_name\":\"appliances\"}}}").toString();
        // mkdirs leaves folders that already exist alone, so repeated calls across tests do
        // nothing more.
        new java.io.File(app.getFilesDir(), "Json").mkdirs();
        new java.io.File(app.getFilesDir(), "sampleJson").mkdirs();
        new WriteFinalJson(app, doc).startWrite(app, doc);
        // Reads final.json back and stores it where the screens look for it instead of reading the
        // file themselves.
        ReadGlobalVariable.getInstance().setGlobalVar1(ReadWrite.read(app, "final.json"));
    }

    /** The home screen's "+", then the named tile of the add-device grid; opens the screen it starts. */
    static AppCompatActivity openTile(String name) {
        try {
            TestHost.freshProcess(); // the home screens of earlier tests stay registered with the process-wide broadcasts
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.add));
        Intent plus = shadowOf(home).getNextStartedActivity();
        // The "+" must lead straight to the add-device grid.
        assertEquals(AddEndpointActivity.class.getName(), plus.getComponent().getClassName());
        AddEndpointActivity grid = Robolectric.buildActivity(AddEndpointActivity.class, plus).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // Each tile is scrolled into view before it is read, since the recycler only keeps views
        // for visible rows; the first tile whose label matches is tapped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View tile = row(list, i);
            if (((TextView) tile.findViewById(R.id.device_kind_name)).getText().toString().equals(name)) {
                tap(tile);
                break;
            }
        }
        Intent next = shadowOf(grid).getNextStartedActivity();
        // If no tile matched, nothing was started and the failure message is the tile's name.
        assertNotNull(name, next);
        return (AppCompatActivity) Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry with this text in a picker's drop-down, once the screen has filled it. */
    static void pick(AutoCompleteTextView v, String text) throws InterruptedException {
        // The pickers are filled from worker threads, so the wait lasts up to ten seconds until
        // the text is among the entries.
        waitFor(() -> v.getAdapter() != null && indexOf(v, text) >= 0);
        int i = indexOf(v, text);
        seen(v).requestFocus(); // the finger's tap focuses the field (Robolectric's activity reports it when told)
        shadowOf((Activity) v.getContext()).setCurrentFocus(v);
        // Passing false sets the text without filtering, so the drop-down is not opened by the
        // change.
        v.setText(text, false);
        // The screen's item listener is called as a tap on entry i would call it, with the index
        // as both position and id and no parent view.
        v.getOnItemClickListener().onItemClick(null, v, i, i);
        // Lets the requests and callbacks that the choice sets off finish before the next field.
        settle();
    }

    private static int indexOf(AutoCompleteTextView v, String text) {
        // Entries are compared by their string form and the first match wins, so each entry's
        // toString must equal the shown text.
        for (int i = 0; i < v.getAdapter().getCount(); i++) if (text.equals(String.valueOf(v.getAdapter().getItem(i)))) return i;
        return -1;
    }

    /**
     * Types into a field of the fragment's view through TestHost, so the field must be reachable
     * as a user sees it.
     */
    static void type(Fragment f, int id, String text) {
        TestHost.type(f.requireView().findViewById(id), text);
    }

    private ControllerStandIn controller;

    @Before
    public void controllerWithItsHome() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        // Each test starts from the same home: the controller in the device table and a lamp in
        // Hall.
        homeState(controller);
    }

    @After
    public void stopController() {
        // Stops the controller even when the test fails, so the next test can start its own.
        controller.stop();
    }

    @Test
    public void doorBellAddedFromTheGridIsKeptByTheController() throws Exception {
        AppCompatActivity screen = openTile("Door Bell");
        // Each form is a fragment placed in the container R.id.ram of the screen the tile opened.
        Fragment vdb = screen.getSupportFragmentManager().findFragmentById(R.id.ram);
        pick(vdb.requireView().findViewById(R.id.vdb_device_name), controller.state().deviceName());
        pick(vdb.requireView().findViewById(R.id.vdb_floor_name), "0");
        pick(vdb.requireView().findViewById(R.id.vdb_roomname), "Hall");
        type(vdb, R.id.vdb_extension, "6001");
        type(vdb, R.id.vdb_pwd, "bellpass");
        type(vdb, R.id.vdb_url, "rtsp://127.0.0.1/bell");
        type(vdb, R.id.vdb_name, "Front door");
        tap(vdb.requireView().findViewById(R.id.vdb_continue_button));

        // The fragment tagged AuraApplication.TAG appears once the save has gone through, so it
        // marks the end of the add.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(AuraApplication.TAG) != null);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(AuraApplication.TAG));
        JsonObject bell = null;
        // The last endpoint named Front door is kept; if none has that name, bell stays null and
        // the next assertion fails.
        for (JsonObject e : controller.state().endpoints().values()) if ("Front door".equals(e.get("name").getAsString())) bell = e;
        assertNotNull(bell);
        assertEquals("VDB", bell.get("type").getAsString());
        assertEquals("Hall", bell.get("roomname").getAsString());
        // Extension and stream URL are kept under the endpoint's properties, not at its top level.
        assertEquals("6001", bell.getAsJsonObject("properties").get("extension").getAsString());
        assertEquals("rtsp://127.0.0.1/bell", bell.getAsJsonObject("properties").get("url").getAsString());
    }

    /** A TV learnt over IR on the controller, saved in a room, and in final.json as the home screen's sync leaves it. */
    private static String learntTv(ControllerStandIn c, String name, String room) throws Exception {
        // Adds an IR TV through the ir module and saves it under a name and room on floor 0, then
        // syncs again so final.json and the screens list it; returns its appliance id.
        String tv = c.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"ir\",\"payload\":{\"add-appliance\":"
                + "{\"protocol\":\"ir\",\"devicetype\":\"TV\",\"manufacturer\":\"Samsung\",\"model\":\"TV\"}}}}")
                .getAsJsonObject("add-appliance").get("slave-id").getAsString();
        c.state().handleHttp("/api/0000/auc", "{\"config\":{\"payload\":{\"save-appliance\":{\"endpoints\":{\"" + tv
                + "\":{\"name\":\"" + name + "\",\"floor\":0,\"roomname\":\"" + room + "\",\"type\":\"TV\"}}}}}}");
        synced(c);
        return tv;
    }

    @Test
    public void irRepeaterAddedByItsAddressIsKeptAsAControllerAndATvLinkedToIt() throws Exception {
        // Living TV is saved in Hall at the default controller's location.
        String tv = learntTv(controller, "Living TV", "Hall");
        // a second location, with its own controller's TV
        ControllerStandIn.Options office = new ControllerStandIn.Options();
        office.macid = "02:00:00:00:00:02";
        office.location = "Office";
        office.deviceName = "Office Controller";
        // This controller is never started: learntTv only calls handleHttp on its state, yet its
        // location and TV must still show up in the location list below.
        learntTv(new ControllerStandIn(office), "Office TV", "Desk");
        AppCompatActivity screen = openTile("LAN");
        Fragment lan = screen.getSupportFragmentManager().findFragmentById(R.id.ram);
        pick(lan.requireView().findViewById(R.id.ir_rep_device_name_add), controller.state().deviceName());
        // The rest of the form, with the address field, becomes visible only after a controller is
        // chosen.
        waitFor(() -> lan.requireView().findViewById(R.id.lin_layout).getVisibility() == View.VISIBLE);
        type(lan, R.id.ir_ip, "127.0.0.1");
        tap(lan.requireView().findViewById(R.id.ir_rep_continue_button));

        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("IRRepeaterFragment") != null);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("IRRepeaterFragment"));
        // A cleared address field shows the form was reset after the repeater was added.
        assertEquals("", ((EditText) lan.requireView().findViewById(R.id.ir_ip)).getText().toString());
        JsonObject repeater = null;
        // The repeater is kept among the controllers, found by its devicetype; if there are
        // several, the last one wins.
        for (JsonObject c : controller.state().controllers().values()) if ("ir-repeater".equals(c.get("devicetype").getAsString())) repeater = c;
        assertNotNull(repeater);
        assertEquals("irx", repeater.get("protocol").getAsString());
        assertEquals("127.0.0.1", repeater.getAsJsonObject("properties").get("ip").getAsString());

        // the location's TVs are listed; the TV tapped with repeat and offset is linked to the repeater
        Spinner locations = seen(lan.requireView().findViewById(R.id.location_spinner));
        ListView tvs = lan.requireView().findViewById(R.id.availabel_ir_list);
        // Office is chosen first and then the home location, so the TV list must refresh on each
        // change and ends on the location whose TV is tapped.
        for (String[] picked : new String[][]{{"Office", "Office TV"}, {controller.state().location(), "Living TV"}}) {
            // Selects by position in the spinner's adapter, looked up by name, as picking the name
            // in the spinner would.
            seen(locations).setSelection(((ArrayAdapter<String>) locations.getAdapter()).getPosition(picked[0]));
            settle();
            assertEquals(picked[0], locations.getSelectedItem());
            assertEquals(1, tvs.getAdapter().getCount());
            // Each row's text is the name and type on two lines in exactly this form.
            assertEquals("Device name: " + picked[1] + "\nDevice type: TV", tvs.getAdapter().getItem(0));
        }
        type(lan, R.id.ir_repeat, "2");
        type(lan, R.id.ir_offset, "10");
        // Tapping the TV row sends the link, with the repeat and offset typed just before.
        tapItem(tvs, 0);
        String repeaterId = repeater.get("id").getAsString();
        // The link is done once the repeater's properties hold an entry keyed by the TV's
        // appliance id.
        waitFor(() -> controller.state().controllers().get(repeaterId).getAsJsonObject("properties").has(tv));
        JsonObject link = null;
        // Of the requests the controller received, the last one mentioning repeater-id is taken,
        // and its config is checked.
        for (JsonObject r : controller.state().received()) if (r.get("body").toString().contains("repeater-id")) link = r.getAsJsonObject("body").getAsJsonObject("config");
        assertEquals("irx", link.get("module-name").getAsString());
        JsonObject add = link.getAsJsonObject("payload").getAsJsonObject("add-appliance");
        // The repeater-id field carries the TV's appliance id.
        assertEquals(tv, add.get("repeater-id").getAsString());
        assertEquals("TV", add.get("devicetype").getAsString());
        JsonObject kept = controller.state().controllers().get(repeaterId).getAsJsonObject("properties").getAsJsonObject(tv);
        // Repeat and offset are kept as strings, just as they were typed.
        assertEquals("2", kept.get("repeat").getAsString());
        assertEquals("10", kept.get("offset").getAsString());
    }

    @Test
    public void irTvAddedFromTheIrTablesLearnsAndTestsItsButtons() throws Exception {
        Intent next = irForm("Samsung", "Samsung TV", "TV", "Living TV");
        assertEquals(IRRecordActivity.class.getName(), next.getComponent().getClassName());
        // The first entry of the "data" extra is the new appliance's id, used to look the TV up on
        // the controller.
        String aid = next.getStringArrayListExtra("data").get(0);
        JsonObject tv = controller.state().endpoints().get(aid);
        assertEquals("Living TV", tv.get("name").getAsString());
        assertEquals("TV", tv.get("type").getAsString());

        // the record screen: learn POWER ON, then send it as the test
        IRRecordActivity record = Robolectric.buildActivity(IRRecordActivity.class, next).setup().get();
        Fragment remote = record.getSupportFragmentManager().findFragmentById(R.id.record_layout_frame);
        assertTrue(remote instanceof TvRecordFragment);
        // Lets the record screen's own loading finish before a key is tapped.
        settle();
        tap(remote.requireView().findViewById(R.id.tv_on));
        recordThenTest();
        // String.valueOf turns a missing value into "null", so the wait goes on until the power
        // state is 1.
        waitFor(() -> "1".equals(String.valueOf(state(controller, aid, "power"))));
        assertEquals("POWER ON", state(controller, aid, "last_command"));

        // "more": a button of the user's own, named, learnt and tested
        tap(remote.requireView().findViewById(R.id.tv_more));
        Intent more = shadowOf(record).getNextStartedActivity();
        IRMoreActivity custom = Robolectric.buildActivity(IRMoreActivity.class, more).setup().get();
        // The menu's add item asks for a name for a new button in a dialog.
        shadowOf(custom).clickMenuItem(R.id.action_menu_add);
        settle();
        AlertDialog named = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestHost.type((EditText) shadowOf(named).getView(), "netflix");
        // The first OK names the button; the same dialog then reads "Record" and nothing has been
        // sent yet.
        tap(named.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Record", shadowOf(named).getTitle().toString());
        assertFalse(controller.state().received().toString().contains("NETFLIX"));
        // The second OK starts learning, and a new dialog with the play button follows.
        tap(named.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != named);
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.record_button));
        waitFor(() -> "NETFLIX".equals(state(controller, aid, "last_command")));
        // The learnt name is sent in upper case: NETFLIX joins the appliance's functions.
        assertTrue(controller.state().endpoints().get(aid).getAsJsonArray("functions").contains(new JsonPrimitive("NETFLIX")));
        // The custom buttons are also stored on the phone as a string set under "key", and the
        // list shows one row.
        assertEquals(java.util.Collections.singleton("NETFLIX"), TestHost.prefs().getStringSet("key", null));
        assertEquals(1, ((ListView) custom.findViewById(R.id.custom_list)).getAdapter().getCount());
    }

    @Test
    public void irAcAddedFromTheIrTablesLearnsATemperature() throws Exception {
        Intent next = irForm("Daikin", "Daikin AC", "AC", "Bedroom AC");
        String aid = next.getStringArrayListExtra("data").get(0);
        assertEquals("AC", controller.state().endpoints().get(aid).get("type").getAsString());

        // the AC record screen: the ring set to 22 degrees is learnt, then sent as the test
        IRRecordActivity record = Robolectric.buildActivity(IRRecordActivity.class, next).setup().get();
        Fragment remote = record.getSupportFragmentManager().findFragmentById(R.id.record_layout_frame);
        assertTrue(remote instanceof AcRecordFragment);
        CircularSlider ring = remote.requireView().findViewById(R.id.ac_circular);
        // The test expects progress 6 on the ring to be read as 22 degrees, the value asserted
        // below.
        seen(ring).setProgress(6);
        ((AcRecordFragment) remote).onStopTrackingTouch(ring);
        recordThenTest();
        waitFor(() -> "22".equals(state(controller, aid, "temperature")));
        // The record request carries the appliance id and the value TEMP 22.
        assertTrue(controller.state().received().toString().contains("\"record\":{\"appliance-id\":\"" + aid + "\",\"value\":\"TEMP 22\"}"));
        assertEquals("TEMP 22", state(controller, aid, "last_command"));
    }

    /**
     * The IR tile's form for a brand's appliance in floor 0's Hall, continued; the screen it then
     * starts (null when none). A null name leaves the name and place empty.
     */
    private Intent irForm(String brand, String node, String model, String name) throws InterruptedException {
        AppCompatActivity screen = openTile("IR");
        Fragment ir = screen.getSupportFragmentManager().findFragmentById(R.id.ram);
        pick(ir.requireView().findViewById(R.id.ir_device_name_add), controller.state().deviceName());
        pick(ir.requireView().findViewById(R.id.ir_brand_auto), brand);
        pick(ir.requireView().findViewById(R.id.ir_node_auto), node);
        pick(ir.requireView().findViewById(R.id.ir_model_auto), model);
        pick(ir.requireView().findViewById(R.id.ir_control_auto), "Standard IR");
        // A null name leaves name, floor and room empty, so the form is incomplete when Continue
        // is tapped.
        if (name != null) {
            type(ir, R.id.ir_name, name);
            pick(ir.requireView().findViewById(R.id.ir_floor_name), "0");
            pick(ir.requireView().findViewById(R.id.ir_roomname), "Hall");
        }
        tap(ir.requireView().findViewById(R.id.ir_continue_button));
        // With an incomplete form no screen is expected, so the next started activity is read at
        // once without waiting.
        if (name == null) return shadowOf(screen).getNextStartedActivity();
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The record dialog's OK, then the test dialog's play button once the key is learnt. */
    private static void recordThenTest() throws InterruptedException {
        // Lets the record dialog opened by the button tap appear first.
        settle();
        // OK on the record dialog asks the controller to learn the key.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The test dialog is the one that holds record_button; the wait lasts until it has
        // replaced the record dialog.
        waitFor(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.record_button) != null);
        // Playing the learnt key sends it as the test, which updates the appliance's state.
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.record_button));
    }

    private static String state(ControllerStandIn c, String aid, String key) {
        JsonObject s = c.state().applianceState(aid);
        // null when the controller has no state for the appliance or no value for that key.
        return s == null || !s.has(key) ? null : s.get(key).getAsString();
    }

    @Test
    public void emptyFieldsAreRefusedAndNothingIsSent() throws Exception {
        // Only the requests received after this point are checked at the end.
        int before = controller.state().received().size();

        Fragment vdb = openTile("Door Bell").getSupportFragmentManager().findFragmentById(R.id.ram);
        pick(vdb.requireView().findViewById(R.id.vdb_device_name), controller.state().deviceName());
        // The extension is left empty, so Continue must stop on it.
        type(vdb, R.id.vdb_pwd, "bellpass");
        tap(vdb.requireView().findViewById(R.id.vdb_continue_button));
        assertEquals("Extension field is empty", ((EditText) vdb.requireView().findViewById(R.id.vdb_extension)).getError().toString());

        Fragment lan = openTile("LAN").getSupportFragmentManager().findFragmentById(R.id.ram);
        pick(lan.requireView().findViewById(R.id.ir_rep_device_name_add), controller.state().deviceName());
        waitFor(() -> lan.requireView().findViewById(R.id.lin_layout).getVisibility() == View.VISIBLE);
        tap(lan.requireView().findViewById(R.id.ir_rep_continue_button));
        // Continue with no address sets an error on the address field.
        assertEquals("Field cannot be empty", ((EditText) lan.requireView().findViewById(R.id.ir_ip)).getError().toString());

        // The IR form without name, floor and room starts no screen and is expected to show a
        // toast instead.
        assertNull(irForm("Daikin", "Daikin AC", "AC", null));
        assertEquals("Fields cannot be empty", ShadowToast.getTextOfLatestToast());

        // Gives any request that the refused forms might still send time to arrive before the
        // check.
        settle();
        java.util.List<JsonObject> sent = controller.state().received();
        for (JsonObject r : sent.subList(before, sent.size())) assertFalse(r.toString(), r.toString().contains("add-appliance")); // only the home screen's sync
    }
}
