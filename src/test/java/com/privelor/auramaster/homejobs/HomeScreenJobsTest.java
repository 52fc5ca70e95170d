package com.privelor.auramaster.homejobs;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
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
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.supporting.ReadWrite;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import controller.ControllerStandIn;

/**
 * The home screen's jobs against the controller stand-in: 17 (browse floors, rooms, appliances and the
 * connection status), 18 (switch an appliance), 30 (favourites), 31 (refresh), 32 (notifications), 33 (background).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.JobQueue.class)
public class HomeScreenJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ControllerStandIn controller;

    @Before
    public void fresh() throws Exception {
        TestHost.freshProcess();
    }

    @After
    public void stop() {
        HomeHost.stopServices();
        if (controller != null) controller.stop();
    }

    /** The home screen as a signed-in user with a known controller opens it, once the sync has shown the rooms. */
    private HomeActivity openHome() throws Exception {
        HomeHost.knownController(controller);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeHost.startServices();
        TabLayout rooms = home.findViewById(R.id.tablayout);
        HomeHost.runUntil(() -> rooms.getTabCount() > 0 && prefs().getBoolean("mqtt_connected", false)
                && texts(home.findViewById(R.id.appliance_recycle)).size() > 0);
        return home;
    }

    /** The texts that a view shows, after a layout pass. */
    static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> tabs(TabLayout rooms) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rooms.getTabCount(); i++) out.add(String.valueOf(rooms.getTabAt(i).getText()));
        return out;
    }

    @Test
    public void job17_floorsRoomsAndAppliancesOfTheControllerAreBrowsed() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Kitchen");
        HomeHost.addAppliance(controller, "light", "Bed Lamp", 1, "Bedroom");
        HomeActivity home = openHome();
        TabLayout rooms = home.findViewById(R.id.tablayout);
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);

        assertEquals("Floor 0", ((Button) home.findViewById(R.id.spinner_nav)).getText().toString());
        assertEquals(2, tabs(rooms).size());
        assertTrue(tabs(rooms).containsAll(List.of("Hall", "Kitchen")));
        rooms.getTabAt(tabs(rooms).indexOf("Hall")).select();
        HomeHost.runUntil(() -> texts(appliances).contains("Lamp"));
        assertTrue(texts(appliances).contains("Lamp"));
        assertEquals("Connected", ((TextView) home.findViewById(R.id.connected_sts)).getText().toString().trim());

        rooms.getTabAt(tabs(rooms).indexOf("Kitchen")).select();
        HomeHost.runUntil(() -> texts(appliances).contains("Ceiling Fan"));
        assertFalse(texts(appliances).contains("Lamp"));

        // the floor picker: Floor 1 shows its one room and its lamp
        tap(home.findViewById(R.id.spinner_nav));
        HomeHost.runUntil(() -> false);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker).getRootView();
        ((NumberPicker) sheet.findViewById(R.id.number_picker)).setValue(1);
        tap(sheet.findViewById(R.id.done_number_picker));
        HomeHost.runUntil(() -> texts(appliances).contains("Bed Lamp"));
        assertEquals("Floor 1", ((Button) home.findViewById(R.id.spinner_nav)).getText().toString());
        assertEquals(List.of("Bedroom"), tabs(rooms));
    }

    @Test
    public void job17_aControllerThatDoesNotAnswerShowsNotConnectedAndTheAddCard() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        HomeHost.knownController(controller);
        controller.stop();
        prefs().edit().putBoolean("logged_in", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeHost.startServices();
        TextView status = home.findViewById(R.id.connected_sts);
        HomeHost.runUntil(() -> status.getText().toString().equals(home.getString(R.string.not_connected)));
        assertEquals(home.getString(R.string.not_connected), status.getText().toString());
        assertFalse(prefs().getBoolean("mqtt_connected", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_view_add_item).getVisibility());
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount());
    }

    @Test
    public void job18_theSwitchTurnsTheApplianceOnAndOffOverTheLocalBroker() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeActivity home = openHome();
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
        Switch power = appliances.getChildAt(0).findViewById(R.id.action_switch);

        tap(power);
        HomeHost.runUntil(() -> "1".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)));
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
        assertEquals("1", AuraApplication.getNewDatabaseHelper().getPower(lamp));
        assertTrue(power.isChecked());

        tap(power);
        HomeHost.runUntil(() -> "0".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)));
        assertEquals("0", controller.state().applianceState(lamp).get("power").getAsString());
        assertFalse(power.isChecked());
    }

    @Test
    public void job18_withoutTheLocalBrokerTheSwitchGoesToTheCloudShadow() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeHost.knownController(controller);
        // signed in to the cloud as LoginActivity leaves it; no broker address set (MqttSetUpActivity never used)
        prefs().edit().remove("mqtt_ip").putString("sub", "sub-bob").commit();
        JSONObject bob = new JSONObject().put("password", "Garden#Lamp7").put("confirmed", true).put("identityId", "ap-south-1:bob")
                .put("attributes", new JSONObject().put("sub", "sub-bob")).put("codes", new JSONObject());
        app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).edit()
                .putString("users", new JSONObject().put("bob", bob).toString()).putString("signed_in", "bob").commit();
        System.setProperty("auramaster.iot.broker", controller.mqttUrl());
        List<String> shadow = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient cloud = new MqttClient(controller.mqttUrl(), "shadow-watch", new MemoryPersistence());
        try {
            cloud.connect();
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
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeHost.startServices();
            RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
            HomeHost.runUntil(() -> texts(appliances).contains("Lamp") && prefs().getBoolean("iotconnection", false));
            assertFalse(prefs().getBoolean("mqtt_connected", true));

            tap(((Switch) appliances.getChildAt(0).findViewById(R.id.action_switch)));
            HomeHost.runUntil(() -> !shadow.isEmpty());
            JSONObject desired = new JSONObject(shadow.get(0)).getJSONObject("state").getJSONObject("desired");
            assertEquals("1", desired.getJSONObject("control").getJSONObject(lamp).getString("value"));
            assertEquals("power", desired.getJSONObject("control").getJSONObject(lamp).getString("function"));
        } finally {
            System.clearProperty("auramaster.iot.broker");
            if (cloud.isConnected()) cloud.disconnect();
        }
    }

    @Test
    public void job30_aDeviceOfTheRoomIsMarkedFavourite() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Hall");
        HomeActivity home = openHome();

        tap(home.findViewById(R.id.view_all));
        Intent viewAll = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewAllScenesActivity.class.getName(), viewAll.getComponent().getClassName());
        Activity all = Robolectric.buildActivity(ViewAllScenesActivity.class, viewAll).setup().get();
        RecyclerView tiles = all.findViewById(R.id.scene_recycler);
        assertTrue(texts(tiles).toString(), texts(tiles).containsAll(List.of("Lamp", "Ceiling Fan")));

        View lampTile = tiles.getChildAt(0);
        if (!texts(lampTile).contains("Lamp")) lampTile = tiles.getChildAt(1);
        Button favourite = lampTile.findViewById(R.id.favs_button);
        tap(favourite);
        assertTrue(favourite.isSelected());
        String favs = new ReadWrite().readMacJson(app, "favJson.json", "FavJson");
        assertTrue(favs, new JSONObject(favs).getJSONObject("favDevices").has(lamp));
    }

    @Test
    public void job31_refreshBringsTheControllersNewApplianceAndTheStoredStates() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String lamp = HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
        controller.state().handleHttp("/api/0000/auc", "{\"control\":{\"" + lamp + "\":{\"function\":\"power\",\"value\":\"1\"}}}");
        HomeActivity home = openHome();
        // the start's sync of appliances_state filled the appliance_state table
        HomeHost.runUntil(() -> "1".equals(AuraApplication.getNewDatabaseHelper().getPower(lamp)));
        assertEquals("1", AuraApplication.getNewDatabaseHelper().getPower(lamp));

        String fan = HomeHost.addAppliance(controller, "fan", "Ceiling Fan", 0, "Hall");
        RecyclerView appliances = home.findViewById(R.id.appliance_recycle);
        assertFalse(texts(appliances).contains("Ceiling Fan"));
        tap(home.findViewById(R.id.location_uodate));
        HomeHost.runUntil(() -> texts(appliances).contains("Ceiling Fan"));
        assertTrue(texts(appliances).contains("Ceiling Fan"));
        assertEquals(2, appliances.getAdapter().getItemCount());
        String macFile = new ReadWrite().readAll(app, controller.state().macid() + ".json");
        assertTrue(macFile, macFile.contains(fan));
        assertTrue(ReadWrite.read(app, "final.json").contains(fan));
    }

    @Test
    public void job32_aSensorEventIsListedInTheNotificationsTabAndClearAllEmptiesIt() throws Exception {
        controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        String door = HomeHost.addAppliance(controller, "door-sensor", "Front Door", 0, "Hall");
        HomeActivity home = openHome();
        ((ViewPager) home.findViewById(R.id.pageviewer)).setCurrentItem(2);
        HomeHost.runUntil(() -> false);
        View list = home.findViewById(R.id.notifications_recycler);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_notifications).getVisibility());

        controller.state().sensorEvent(door, 1, "Door opened");
        HomeHost.runUntil(() -> texts(list).contains("Door opened"));
        assertTrue(texts(list).containsAll(List.of("Front Door", "Door opened")));

        tap(home.findViewById(R.id.clear_notifications));
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_notifications).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job33_thePhotoPickedInSettingsBecomesTheHomeBackground() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pageviewer)).setCurrentItem(3);
        HomeHost.runUntil(() -> false);
        tap(home.findViewById(R.id.set_background));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery answers with the user's photo
        File photo = new File(app.getCacheDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File saved = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
        assertTrue(saved.isFile());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.full_view_image)).getDrawable();
        assertNotNull(shown);
        assertEquals(64, shown.getBitmap().getWidth());
    }
}
