/*
 * Drives HomeActivity against a running ControllerStandIn through browsing, switching, a location
 * whose controller is away, favourites, refresh, notifications and the background photo. HomeHost
 * plays the job scheduler and the app's services, and HomeHost.runUntil advances queued work and
 * the looper in at most 50 rounds. Each wait is therefore a bounded loop, and the assertion after
 * it is what fails. Every test starts from TestHost.freshProcess with real draw traversals on. The
 * After method clears that property, stops the services and stops whichever controller the field
 * holds last. openHome must store the prefs and device row before starting the services, and only
 * then opens the home screen.
 */
package com.privelor.auramaster.homejobs;

import static com.privelor.auramaster.TestHost.longTap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.privelor.auramaster.AppStartTest;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.addItems.SelectLocationActivity;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.WriteFinalJson;
import com.privelor.auramaster.ui.Activity.ViewAllScenesActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import controller.ControllerStandIn;

/**
 * The home screen's jobs against the controller stand-in: 17 (browse floors, rooms, appliances and the
 * connection status), 18 (switch an appliance), 30 (favourites), 31 (refresh), 32 (notifications), 33 (background).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.JobQueue.class)
public class HomeScreenJobsTest {
    /**
     * The Robolectric application, used for files, prefs and the cache directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so the After method can stop it; the switch test reassigns it on restart, so
     * the newest instance is the one stopped.
     */
    private ControllerStandIn controller;

    @Before
    public void fresh() throws Exception {
        TestHost.freshProcess();
        System.setProperty("robolectric.useRealDrawTraversals", "true"); // frames drawn as on a phone (native graphics only)
    }

    @After
    public void stop() {
        // Clearing the property undoes the setting made before the test, so later tests draw in
        // the default mode.
        System.clearProperty("robolectric.useRealDrawTraversals");
        // HomeHost keeps its services in a static list; stopping them here also empties the
        // running list, so none are reported in the next test.
        HomeHost.stopServices();
        // Null when a test never started a controller, as in the background-photo test.
        if (controller != null) controller.stop();
    }

    /**
     * The home screen as a signed-in user with a known controller opens it while the services already run and have
     * reported, once the sync has shown the rooms.
     */
    private HomeActivity openHome() throws Exception {
        // mqtt_ip must be stored before startServices, since MqttLocalService is started only with
        // that pref present.
        HomeHost.knownController(controller);
        HomeHost.startServices();
        // The home opens after the services have reported, so its first status read already has
        // their result.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout rooms = home.findViewById(R.id.tablayout);
        // Three things must hold together: room tabs exist, mqtt_connected is true and the card
        // list shows text; if 50 rounds pass first, the later assertions fail instead.
        HomeHost.runUntil(() -> rooms.getTabCount() > 0 && prefs().getBoolean("mqtt_connected", false)
                && texts(home.findViewById(R.id.appliance_recycle)).size() > 0);
        return home;
    }

    /** The texts that a view shows, after its window's layout pass. */
    static List<String> texts(View root) {
        // Advancing the main looper by 20 ms lets pending layout and draw work run, so the texts
        // read are the ones on screen; every call moves the clock.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with all its children, so only what a user
        // could see is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so a blank label adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of every card of the list, each scrolled into view as a user swipes to it. */
    private static List<String> cards(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each row is fetched, and so scrolled into view, before its texts are read; duplicates
        // between cards are kept.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.addAll(texts(row(list, i)));
        return out;
    }

    /** A tap on one of the home screen's bottom tabs; its page slides in as the phone draws the frames (native graphics). */
    private static void openTab(HomeActivity home, int position) throws Exception {
        tap(((TabLayout) home.findViewById(R.id.tab)).getTabAt(position).view);
        ViewPager pages = home.findViewById(R.id.pageviewer);
        // The page counts as shown once the pager's scroll equals position times width; for
        // example, on a 1080 px pager tab 2 is reached at scrollX 2160.
        HomeHost.runUntil(() -> pages.getScrollX() == position * pages.getWidth());
    }

    private static List<String> tabs(TabLayout rooms) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        for (int i = 0; i < rooms.getTabCount(); i++) out.add(String.valueOf(rooms.getTabAt(i).getText()));
        return out;
    }

    /**
     * Waits over NetworkService's next checks (every 30 s) until the home reads "Connected" with the MQTT client
     * connected; then runs a service start that the check asked for before its report, as a phone does before the
     * report shows, and waits for its client.
     */
    private static void awaitConnected(TextView status) throws Exception {
        // At most 5 batches of runUntil, each up to 50 rounds; the loop stops early once both
        // conditions hold.
        for (int i = 0; i < 5 && !(MqttLocalService.isMqttConnected() && "Connected".equals(status.getText().toString().trim())); i++) {
            HomeHost.runUntil(() -> MqttLocalService.isMqttConnected() && "Connected".equals(status.getText().toString().trim()));
        }
        // Running the queued work delivers a start that was asked for before the report; HomeHost
        // restarts MqttLocalService for it, so the new client must connect again.
        HomeHost.runQueuedWork();
        HomeHost.runUntil(MqttLocalService::isMqttConnected);
    }

    @Test
    public void floorsRoomsAndAppliancesOfTheControllerAreBrowsed() throws Exception {
        // Three appliances: two rooms on floor 0 and one on floor 1, so the floor picker has
        // something to change.
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Kitchen");
        HomeHost.addAppliance(controller, "light", "Bed Lamp", 1, "Bedroom");
        HomeActivity home = openHome();
        TabLayout rooms = home.findViewById(R.id.tablayout);
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);

        // Floor 0 is the one selected when the home opens.
        assertEquals("Floor 0", ((Button) seen(home.findViewById(R.id.spinner_nav))).getText().toString());
        seen(home.findViewById(R.id.add));
        seen(home.findViewById(R.id.tab));
        // Only floor 0's two rooms become tabs; Bedroom is on floor 1.
        assertEquals(2, tabs(seen(rooms)).size());
        assertTrue(tabs(rooms).containsAll(List.of("Hall", "Kitchen")));
        // Tabs are found by name, so the test does not depend on their order.
        tap(rooms.getTabAt(tabs(rooms).indexOf("Hall")).view);
        HomeHost.runUntil(() -> cards(appliances).contains("Lamp"));
        assertTrue(cards(appliances).contains("Lamp"));
        TextView status = seen(home.findViewById(R.id.connected_sts));
        // The status text is trimmed before comparing, so surrounding whitespace does not matter.
        assertEquals("Connected", status.getText().toString().trim());

        tap(rooms.getTabAt(tabs(rooms).indexOf("Kitchen")).view);
        HomeHost.runUntil(() -> cards(appliances).contains("Ceiling Fan"));
        // Changing room replaces the list, so the Hall's lamp must be gone.
        assertFalse(cards(appliances).contains("Lamp"));

        // the floor picker: Floor 1 shows its one room and its lamp
        tap(home.findViewById(R.id.spinner_nav));
        // A condition that is never true runs all 50 rounds, giving the picker dialog time to open
        // fully.
        HomeHost.runUntil(() -> false);
        // The picker is found through the latest dialog, and its root view reaches the done button
        // in the same sheet.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker).getRootView();
        ((NumberPicker) seen(sheet.findViewById(R.id.number_picker))).setValue(1);
        tap(sheet.findViewById(R.id.done_number_picker));
        HomeHost.runUntil(() -> cards(appliances).contains("Bed Lamp"));
        assertEquals("Floor 1", ((Button) home.findViewById(R.id.spinner_nav)).getText().toString());
        // Floor 1 has exactly one room, so the tabs are replaced rather than added to.
        assertEquals(List.of("Bedroom"), tabs(rooms));

        // the controller goes away while the home screen shows: the status follows at NetworkService's next check (30 s)
        controller.stop();
        // The expected text comes from the app's string resource, not a literal.
        String notConnected = home.getString(R.string.not_connected);
        // One runUntil batch may end before the next check; up to 3 batches bound the wait.
        for (int i = 0; i < 3 && !notConnected.equals(status.getText().toString()); i++) {
            HomeHost.runUntil(() -> notConnected.equals(status.getText().toString()));
        }
        assertEquals(notConnected, seen(status).getText().toString());
    }

    @Test
    public void aControllerThatDoesNotAnswerShowsNotConnectedAndTheAddCard() throws Exception {
        // Started only so knownController can read its location and MAC, then stopped at once, so
        // it never answers the home screen.
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        HomeHost.knownController(controller);
        controller.stop();
        // This overrides the logged_in value that knownController stored.
        prefs().edit().putBoolean("logged_in", false).commit();
        // Unlike openHome, the home is built before the services start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeHost.startServices();
        TextView status = home.findViewById(R.id.connected_sts);
        HomeHost.runUntil(() -> status.getText().toString().equals(home.getString(R.string.not_connected)));
        assertEquals(home.getString(R.string.not_connected), seen(status).getText().toString());
        // The default passed is true, so this only passes when false has actually been stored.
        assertFalse(prefs().getBoolean("mqtt_connected", true));
        seen(home.findViewById(R.id.card_view_add_item));
        // Nothing was synced from the absent controller, so no room tabs exist.
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount());
    }

    /** A hall whose camera, motion sensor, door bell and door lock cards come before its lamp's; the lamp's aid. */
    private static String hallWithLamp(ControllerStandIn controller) {
        // The four types without a switch are added first, making the lamp the fifth card in the
        // Hall; only the lamp's aid is returned.
        for (String[] noSwitch : new String[][]{{"CCTV", "Yard Cam"}, {"Motion Sensor", "Larder Motion"}, {"VDB", "Back Door Bell"},
                {"door lock", "Back Door Lock"}}) {
            HomeHost.addAppliance(controller, noSwitch[0], noSwitch[1], 0, "Hall");
        }
        return HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
    }

    @Test
    public void theSwitchTurnsTheApplianceOnAndOffOverTheLocalBroker() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = hallWithLamp(controller);
        HomeActivity home = openHome();
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
        // Counts cards until the one that shows the Lamp's name.
        int at = 0;
        while (!texts(row(appliances, at)).contains("Lamp")) at++; // swiped past the cards that have no switch
        View card = row(appliances, at);
        Switch power = card.findViewById(R.id.action_switch);
        TextView state = card.findViewById(R.id.state);

        tap(power);
        // The database power and the card's label must both change before the test goes on.
        HomeHost.runUntil(() -> "1".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)) && "ON".equals(state.getText().toString()));
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
        assertEquals("1", AuraApplication.getNewDatabaseHelper().getPower(lamp));
        assertTrue(power.isChecked());
        assertEquals("ON", seen(state).getText().toString());
        // Exactly two texts are shown: the name and the state.
        assertEquals(List.of("Lamp", "ON"), texts(card)); // the switch shows no words of its own

        // a long press is handled (no tap follows when the finger lifts): the lamp's sheet opens, the lamp stays on
        assertTrue(longTap(card));
        TestHost.settle();
        // The sheet is found by its fragment tag in the home's manager.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LampFragment");
        assertTrue(sheet.requireDialog().isShowing());
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
        // settle after the cancel lets the dismissal finish before the next tap on the card's
        // switch.
        sheet.requireDialog().cancel(); // the user closes the sheet
        TestHost.settle();

        tap(power);
        HomeHost.runUntil(() -> "0".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)) && "OFF".equals(state.getText().toString()));
        assertEquals("0", controller.state().applianceState(lamp).get("power").getAsString());
        assertFalse(power.isChecked());
        assertEquals("OFF", seen(state).getText().toString());

        // the controller restarts on its address, keeping its appliances: once the status is back, the switch reaches it
        controller.stop();
        // A new instance on the default address, which the home already knows.
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        // Adding the same appliances in the same order gives the lamp the same aid, so the card on
        // screen still matches it.
        assertEquals(lamp, hallWithLamp(controller));
        // The switch is tapped only after the home reads Connected again with a connected MQTT
        // client.
        awaitConnected(home.findViewById(R.id.connected_sts));
        tap(power);
        // The new controller's own state is checked, since only it shows that the command arrived.
        HomeHost.runUntil(() -> "1".equals(controller.state().applianceState(lamp).get("power").getAsString()));
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
    }

    @Test
    public void aPickedLocationWhoseControllerIsAwayGoesToTheCloudShadow() throws Exception {
        ControllerStandIn.Options fern = new ControllerStandIn.Options();
        fern.location = "Fern Villa";
        controller = new ControllerStandIn(fern).start();
        HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        // Slate Studio's controller, synced on an earlier visit, is off: that home is elsewhere
        ControllerStandIn.Options slate = new ControllerStandIn.Options();
        slate.bind = "127.0.0.2";
        slate.macid = "02:00:00:00:00:02";
        slate.location = "Slate Studio";
        ControllerStandIn away = new ControllerStandIn(slate);
        // The fan is added straight to the second controller's state; its aid is what the cloud
        // message must name later.
        String fan = HomeHost.addAppliance(away, "fan", "Drafting Fan", 0, "Studio");
        AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.2", "static", slate.macid, 0, slate.macid, "", "",
                slate.location, "sub-1", "0", "0", 1, "1"));
        // The away controller's appliances document is written under its MAC, as a sync on an
        // earlier visit would leave it.
        new WriteFinalJson(app, "").mCreate_new_json(new JSONObject(away.state().document("appliances").toString()), slate.macid);
        // signed in to the cloud as LoginActivity leaves it
        prefs().edit().putString("sub", "sub-bob").commit();
        // A confirmed user whose sub matches the stored sub pref; it is saved in the client's
        // prefs and marked as signed in.
        JSONObject bob = new JSONObject().put("password", "Garden#Lamp7").put("confirmed", true).put("identityId", "ap-south-1:bob")
                .put("attributes", new JSONObject().put("sub", "sub-bob")).put("codes", new JSONObject());
        app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).edit()
                .putString("users", new JSONObject().put("bob", bob).toString()).putString("signed_in", "bob").commit();
        // The IoT broker property points at the running controller's MQTT broker, so shadow
        // updates arrive where the watcher subscribes.
        System.setProperty("auramaster.iot.broker", controller.mqttUrl());
        List<String> shadow = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A separate client with in-memory persistence watches what the phone publishes to the
        // shadow topic.
        MqttClient cloud = new MqttClient(controller.mqttUrl(), "shadow-watch", new MemoryPersistence());
        // the internet answers the phone's probe
        HttpServer internet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The probe answers 204 with a length of -1, which sends no body.
        internet.createContext("/generate_204", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "0");
            exchange.sendResponseHeaders(204, -1);
        });
        internet.start();
        System.setProperty("auramaster.internet.probe", "http://127.0.0.1:" + internet.getAddress().getPort() + "/generate_204");
        try {
            cloud.connect();
            // The topic carries the stored sub; a thread-safe list collects each payload as it
            // arrives.
            cloud.subscribe("$aws/things/sub-bob/shadow/update", (topic, message) -> shadow.add(new String(message.getPayload())));
            // the splash's cloud check for a signed-in user
            AWSMobileClient.getInstance().initialize(app, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    if (result.getUserState() == UserState.SIGNED_IN) ReadGlobalVariable.getInstance().checkCloudStatus(app);
                }

                @Override
                public void onError(Exception e) {
                }
            });
            HomeHost.knownController(controller);
            HomeHost.startServices();
            ActivityController<HomeActivity> fernHome = Robolectric.buildActivity(HomeActivity.class).setup();
            // Waits until the first home shows its Lamp and the iotconnection pref is true.
            HomeHost.runUntil(() -> texts(fernHome.get().findViewById(R.id.appliance_recycle)).contains("Lamp")
                    && prefs().getBoolean("iotconnection", false));

            // the location picker, from the home screen's location name: Slate Studio
            tap(seen(fernHome.get().findViewById(R.id.loc_layout)));
            Intent pick = shadowOf(fernHome.get()).getNextStartedActivity();
            fernHome.pause().stop().destroy(); // the picker clears the task
            SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
            RecyclerView locations = picker.findViewById(R.id.rV_);
            int at = 0;
            while (!slate.location.equals(((TextView) row(locations, at).findViewById(R.id.location_name)).getText().toString())) at++;
            tap(row(locations, at));
            tap(seen(picker.findViewById(R.id.location_next)));
            // The new home is built from the intent the picker started, so it carries the picked
            // location.
            ActivityController<HomeActivity> slateHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
            HomeActivity home = slateHome.get();
            RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
            TextView status = home.findViewById(R.id.connected_sts);
            // Both the fan card and the cloud_connected status must show.
            HomeHost.runUntil(() -> texts(appliances).contains("Drafting Fan") && home.getString(R.string.cloud_connected).equals(status.getText().toString()));
            assertEquals(home.getString(R.string.cloud_connected), seen(status).getText().toString());
            // The local MQTT connection is not marked as connected, so the switch has to go by the
            // cloud.
            assertFalse(prefs().getBoolean("mqtt_connected", true));
            assertEquals(View.GONE, home.findViewById(R.id.text_message_layout).getVisibility()); // no sync message to show

            // The fan is the only appliance of that location, so it is row 0.
            tap(row(appliances, 0).findViewById(R.id.action_switch));
            HomeHost.runUntil(() -> !shadow.isEmpty());
            // The first payload's state.desired.control, under the fan's aid, holds both the value
            // and the function.
            JSONObject desired = new JSONObject(shadow.get(0)).getJSONObject("state").getJSONObject("desired");
            assertEquals("1", desired.getJSONObject("control").getJSONObject(fan).getString("value"));
            assertEquals("power", desired.getJSONObject("control").getJSONObject(fan).getString("function"));
            // The running controller's received messages must never mention the fan's aid.
            assertFalse(controller.state().received().toString().contains(fan)); // Fern Villa's controller gets nothing

            // the app's process ends while Slate Studio's controller is away; it comes back, then the app starts from the
            // launcher: once "Connected", the switch reaches Slate Studio's controller
            slateHome.pause().stop().destroy();
            HomeHost.stopServices();
            TestHost.freshProcess();
            // Messages received so far are counted so the check below skips them and sees only new
            // ones.
            int sent = away.state().received().size(); // the appliance's set-up
            // Now the away controller answers on 127.0.0.2.
            away.start();
            HomeHost.startServices();
            // The launcher's first screen is cast to HomeActivity, since the user is signed in
            // with a location chosen.
            HomeActivity started = (HomeActivity) AppStartTest.start();
            awaitConnected(started.findViewById(R.id.connected_sts));
            // The broker address now stored is the second controller's.
            assertEquals("127.0.0.2", prefs().getString("mqtt_ip", null));
            Switch power = row(started.findViewById(R.id.appliance_recycle), 0).findViewById(R.id.action_switch);
            tap(power);
            HomeHost.runUntil(() -> away.state().received().stream().skip(sent).anyMatch(m -> m.toString().contains(fan)));
            assertTrue(away.state().received().stream().skip(sent).anyMatch(m -> m.toString().contains(fan)));
            if (!power.isChecked()) tap(power); // on again, when the first tap turned it off
            // Waits until the controller reports power "1" and the switch is checked.
            HomeHost.runUntil(() -> "1".equals(away.state().applianceState(fan).get("power").getAsString()) && power.isChecked());
            assertEquals("1", away.state().applianceState(fan).get("power").getAsString());
            assertTrue(power.isChecked());
            assertFalse(controller.state().received().toString().contains(fan));
        } finally {
            // Cleanup runs even on failure: both properties are cleared, the probe server stops
            // with no delay and the watcher disconnects only if connected.
            away.stop();
            System.clearProperty("auramaster.iot.broker");
            System.clearProperty("auramaster.internet.probe");
            internet.stop(0);
            if (cloud.isConnected()) cloud.disconnect();
        }
    }

    @Test
    public void aDeviceOfTheRoomIsMarkedFavourite() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        // Three appliances in one room; the Strip gets no tile in the view-all list.
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeHost.addAppliance(controller, "rgb", "Strip", 0, "Hall");
        HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Hall");
        HomeActivity home = openHome();

        tap(home.findViewById(R.id.view_all));
        Intent viewAll = shadowOf(home).getNextStartedActivity();
        // The view-all tap must start ViewAllScenesActivity, which is then built from that intent.
        assertEquals(ViewAllScenesActivity.class.getName(), viewAll.getComponent().getClassName());
        ViewAllScenesActivity all = Robolectric.buildActivity(ViewAllScenesActivity.class, viewAll).setup().get();
        RecyclerView tiles = all.findViewById(R.id.scene_recycler);
        // On failure the message lists every card's texts.
        assertTrue(cards(tiles).toString(), cards(tiles).containsAll(List.of("Lamp", "Ceiling Fan")));

        // The Lamp's tile is either row 0 or row 1.
        View lampTile = row(tiles, 0);
        if (!texts(lampTile).contains("Lamp")) lampTile = row(tiles, 1);
        Button favourite = lampTile.findViewById(R.id.favs_button);
        tap(favourite);
        // The selected state is checked straight after the tap, with no wait.
        assertTrue(favourite.isSelected());
        String favs = new ReadWrite().readMacJson(app, "favJson.json", "FavJson");
        // The favDevices object must hold the lamp's aid as a key.
        assertTrue(favs, new JSONObject(favs).getJSONObject("favDevices").has(lamp));
        // the Strip has no tile, and the Lamp's tile still opens the Lamp
        tap(lampTile.findViewById(R.id.view_all_layout));
        settle();
        // The tile's tap opens the LampFragment inside that activity.
        assertNotNull(all.getSupportFragmentManager().findFragmentByTag("LampFragment"));

        // on the home, a long press on the favourite's card counts once and no tap follows it
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView favCards = again.findViewById(R.id.fav_appliance_recycle);
        HomeHost.runUntil(() -> favCards.getAdapter() != null && cards(favCards).contains("Lamp"));
        assertTrue(longTap(row(favCards, 0).findViewById(R.id.fav_card_view)));
        favs = new ReadWrite().readMacJson(app, "favJson.json", "FavJson");
        // One long press must raise the frequency to exactly 1.
        assertEquals(favs, 1, new JSONObject(favs).getJSONObject("favDevices").getJSONObject(lamp).getInt("frequency"));
    }

    @Test
    public void refreshBringsTheControllersNewApplianceAndTheStoredStates() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        // The lamp is powered on at the controller before the home opens, so the home can only
        // learn this from its sync.
        controller.state().handleHttp("/api/0000/auc", "{\"control\":{\"" + lamp + "\":{\"function\":\"power\",\"value\":\"1\"}}}");
        // the user's office, synced on an earlier visit: two controllers there, with no appliances yet
        for (String mac : List.of("02:00:00:00:00:02", "02:00:00:00:00:03")) {
            ControllerStandIn.Options office = new ControllerStandIn.Options();
            office.macid = mac;
            // substring(15) keeps the MAC's last two characters, so "02:00:00:00:00:02" gives
            // "Office 02".
            office.deviceName = "Office " + mac.substring(15);
            office.location = "Office";
            // Each office controller's appliances document is written under its MAC, as an earlier
            // sync would leave it.
            new WriteFinalJson(app, "").mCreate_new_json(new JSONObject(new ControllerStandIn(office).state().document("appliances").toString()), mac);
        }
        HomeActivity home = openHome();
        // the start's sync of appliances_state filled the appliance_state table
        HomeHost.runUntil(() -> "1".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)));
        assertEquals("1", AuraApplication.getNewDatabaseHelper().getPower(lamp));

        // a scene made for the room: its card shows after one refresh
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"scene\",\"payload\":{\"add-scene\":{\"id\":"
                + "\"sid-evening\",\"name\":\"Evening\",\"floor\":0,\"roomname\":\"Hall\",\"control-commands\":[]}}}}");
        tap(home.findViewById(R.id.location_uodate));
        // The scene card is checked right after one refresh tap.
        assertEquals(List.of("Evening"), texts(row(home.findViewById(R.id.local_scenes_recycle), 0)));
        // The next refresh is tapped only once the first has ended.
        HomeHost.runUntil(() -> home.findViewById(R.id.location_uodate).getAnimation() == null); // the refresh icon stops turning

        String fan = HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Hall");
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
        // The new fan must not show before a refresh.
        assertFalse(cards(appliances).contains("Ceiling Fan"));
        tap(home.findViewById(R.id.location_uodate));
        HomeHost.runUntil(() -> cards(appliances).contains("Ceiling Fan"));
        assertTrue(cards(appliances).contains("Ceiling Fan"));
        // Exactly two cards: the lamp and the fan.
        assertEquals(2, appliances.getAdapter().getItemCount());
        // The controller's MAC file and final.json must both contain the fan's aid after the
        // refresh.
        String macFile = new ReadWrite().readAll(app, controller.state().macid() + ".json");
        assertTrue(macFile, macFile.contains(fan));
        assertTrue(ReadWrite.read(app, "final.json").contains(fan));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSensorEventIsListedInTheNotificationsTabAndClearAllEmptiesIt() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String door = HomeHost.addAppliance(controller, "door-sensor", "Front Door", 0, "Hall");
        HomeActivity home = openHome();
        // Tab 2 is the notifications page.
        openTab(home, 2);
        RecyclerView list = home.findViewById(R.id.notifications_recycler);
        // The empty-state view is shown before any event arrives.
        seen(home.findViewById(R.id.no_notifications));

        controller.state().sensorEvent(door, 1, "Door opened");
        // Waits until the first row shows the event's text.
        HomeHost.runUntil(() -> list.getAdapter().getItemCount() > 0 && texts(row(list, 0)).contains("Door opened"));
        assertTrue(texts(row(list, 0)).containsAll(List.of("Front Door", "Door opened")));

        tap(home.findViewById(R.id.clear_notifications));
        // Clearing empties the list at once, with no wait.
        assertEquals(0, list.getAdapter().getItemCount());
        seen(home.findViewById(R.id.no_notifications));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoPickedInSettingsBecomesTheHomeBackground() throws Exception {
        // No controller is needed for this test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openTab(home, 3);
        tap(home.findViewById(R.id.set_background));
        // The dialog's first item leads to the gallery pick asserted below.
        tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery answers with the user's photo
        File photo = new File(app.getCacheDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 48 bitmap saved as PNG serves as the user's photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is handed back as the gallery would, with the photo's file URI.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File saved = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
        // The picked photo must be saved as profile.jpg in the app's imageDir.
        assertTrue(saved.isFile());

        // A new home must load the saved photo; a width of 64 shows it is the one that was picked.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.full_view_image)).getDrawable();
        assertNotNull(shown);
        assertEquals(64, shown.getBitmap().getWidth());
    }
}
