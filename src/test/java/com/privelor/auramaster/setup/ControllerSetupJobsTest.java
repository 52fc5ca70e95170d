package com.privelor.auramaster.setup;

import static com.privelor.auramaster.TestHost.longTap;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.item;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import controller.ControllerStandIn;

/** A new controller's Wi-Fi over Bluetooth, mDNS discovery, system update and cloud link. */
@RunWith(RobolectricTestRunner.class)
public class ControllerSetupJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search returning the first EditText in v's tree, v included, or null if there is
     * none. It reaches the input inside a Wi-Fi list row without depending on the row's layout.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void wifiDetailsReachTheControllerOverBluetooth() throws Exception {
        // The permission is granted and the adapter enabled before the screen is built. The single
        // bonded device, named AURA:00:01, is therefore row 0 of the device list.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice aura = adapter.getRemoteDevice("02:00:00:00:00:01");
        shadowOf(aura).setName("AURA:00:01");
        shadowOf(adapter).setBondedDevices(Collections.singleton(aura));

        Activity setup = Robolectric.buildActivity(NormalBluetoothActivity.class).setup().get();
        ListView devices = setup.findViewById(R.id.bt_devices_list);
        // Choosing the device must end with wifi_layout visible; the test waits on that visibility
        // rather than on a fixed delay.
        tapItem(devices, 0);
        waitFor(() -> setup.findViewById(R.id.wifi_layout).getVisibility() == View.VISIBLE);

        ListView wifi = setup.findViewById(R.id.wifi_list);
        // Row 0 of wifi_list takes the network name and row 2 the password. Nothing is typed in
        // row 1, yet security must arrive as WPA/WPA2.
        type(firstEditText(item(wifi, 0)), "HomeNet");
        type(firstEditText(item(wifi, 2)), "s3cret-pass");
        tap(setup.findViewById(R.id.wifi_send));
        settle();

        // The app's bytes are read from the output sink of a socket created on the same device.
        // Everything available is parsed as one UTF-8 JSON object, so the app must have sent
        // exactly one object.
        BluetoothSocket socket = aura.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream controllerSide = shadowOf(socket).getOutputStreamSink();
        byte[] got = new byte[controllerSide.available()];
        controllerSide.read(got);
        JSONObject sent = new JSONObject(new String(got, StandardCharsets.UTF_8));
        assertEquals("HomeNet", sent.getString("ssid"));
        assertEquals("s3cret-pass", sent.getString("password"));
        assertEquals("WPA/WPA2", sent.getString("security"));
        // Besides the payload, a successful send sets bluetooth_setup and moves on to MDNSActivity
        // with new_setup from_bluetooth.
        assertTrue(prefs().getBoolean("bluetooth_setup", false));
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(MDNSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_bluetooth", next.getStringExtra("new_setup"));
    }

    /** The controller stand-in on the app's ports, advertising itself over mDNS on the phone's Wi-Fi (127.0.0.1 here). */
    private static ControllerStandIn advertisingController() throws Exception {
        ControllerStandIn.Options options = new ControllerStandIn.Options();
        options.mdns = true;
        return advertisingController(options);
    }

    private static ControllerStandIn advertisingController(ControllerStandIn.Options options) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        WifiInfo.class.getMethod("setInetAddress", InetAddress.class).invoke(info, InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return new ControllerStandIn(options).start();
    }

    /** MDNSActivity after the Bluetooth setup (its same-Wi-Fi notice read), once mDNS has listed the controller: the card. */
    private View discoveredCard(MDNSActivity screen) throws Exception {
        // Dismisses the latest dialog, the same-Wi-Fi notice, with its positive button before
        // looking at the list.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView list = screen.findViewById(R.id.controllers_rv);
        // A null adapter after the wait fails with the not-found message. Exactly one card is
        // expected, since one controller advertises.
        waitFor(() -> list.getAdapter() != null);
        assertNotNull("the controller was not found over mDNS", list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        // The tappable part of the card is ip_list_view inside row 0, not the row view itself.
        return row(list, 0).findViewById(R.id.ip_list_view);
    }

    /** The threads that run MDNSActivity's code: its discovery loopers, or the release of mDNS. */
    private static Set<Thread> discoveryThreads() {
        // Snapshots every live thread's stack and keeps those with a frame whose class name starts
        // with MDNSActivity's. That prefix also covers its nested and anonymous classes, so a
        // thread counts only while that code is on its stack at the moment of the snapshot.
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) if (f.getClassName().startsWith(MDNSActivity.class.getName())) found.add(t.getKey());
        }
        return found;
    }

    /** The mDNS screens that a test opened; each is left (destroyed) after it, so that no discovery timer outlives its test. */
    private final ArrayList<ActivityController<MDNSActivity>> opened = new ArrayList<>();

    /**
     * Builds and shows MDNSActivity with the given new_setup and records its controller, so
     * leave() can tear it down after the test.
     */
    private ActivityController<MDNSActivity> open(String setup) {
        ActivityController<MDNSActivity> shown = Robolectric.buildActivity(MDNSActivity.class,
                new Intent(app, MDNSActivity.class).putExtra("new_setup", setup)).setup();
        opened.add(shown);
        return shown;
    }

    @After
    public void leave() {
        // Screens that the test already destroyed itself are skipped; every other recorded screen
        // goes through pause, stop and destroy.
        for (ActivityController<MDNSActivity> shown : opened) {
            if (!shown.get().isDestroyed()) shown.pause().stop().destroy();
        }
    }

    @Test
    public void controllerFoundOverMdnsIsAdded() throws Exception {
        ControllerStandIn controller = advertisingController();
        try {
            // Threads already running MDNSActivity code from earlier screens are noted, so the
            // final check only looks for threads this screen added.
            Set<Thread> earlier = discoveryThreads();
            ActivityController<MDNSActivity> shown = open("from_bluetooth");
            MDNSActivity screen = shown.get();
            // multicastLock is private; the field is opened here and read later, once discovery
            // has taken the lock.
            Field lockField = MDNSActivity.class.getDeclaredField("multicastLock");
            lockField.setAccessible(true);
            tap(discoveredCard(screen));
            ArrayList<DeviceData> rows = new ArrayList<>();
            for (int i = 0; i < 50 && rows.isEmpty(); i++) {
                settle();
                rows = AuraApplication.getNewDatabaseHelper().get_all();
            }
            assertEquals(1, rows.size());
            assertEquals("127.0.0.1", rows.get(0).getIp());
            assertEquals(controller.state().macid(), rows.get(0).getWmac());
            assertEquals(controller.state().location(), rows.get(0).getLoc());
            tap(screen.findViewById(R.id.next_to_home));
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // the screen left: its discovery threads end and the Wi-Fi multicast lock is released
            WifiManager.MulticastLock lock = (WifiManager.MulticastLock) lockField.get(screen);
            // The lock is held while the screen is up. Destroying the screen must both release it
            // and end every discovery thread not in the earlier set, and the wait checks the two
            // together.
            assertTrue(lock.isHeld());
            shown.pause().stop().destroy();
            waitFor(() -> !lock.isHeld() && earlier.containsAll(discoveryThreads()));
            assertFalse("the multicast lock is still held", lock.isHeld());
            assertTrue("a discovery thread still runs", earlier.containsAll(discoveryThreads()));
        } finally {
            controller.stop();
        }
    }

    @Test
    public void aControllerThatIsNotReadyLeavesNoSpinner() throws Exception {
        // the controller found over mDNS answers get_details with success but a nonzero status
        ControllerStandIn.Options options = new ControllerStandIn.Options();
        options.mdns = true;
        options.httpPort = 0;
        ControllerStandIn controller = advertisingController(options);
        HttpServer notReady = HttpServer.create(new InetSocketAddress("127.0.0.1", 9980), 0);
        notReady.createContext("/", x -> {
            byte[] body = "{\"success\":true,\"status\":1}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        notReady.start();
        try {
            MDNSActivity screen = open("from_bluetooth").get();
            tap(discoveredCard(screen));
            // The latest dialog right after the tap is the adding spinner. It must be showing at
            // first and be dismissed once the not-ready answer arrives.
            android.app.Dialog adding = ShadowDialog.getLatestDialog();
            assertTrue(adding.isShowing());
            waitFor(() -> !adding.isShowing());
            assertFalse("the spinner still blocks the screen", adding.isShowing());
        } finally {
            notReady.stop(0);
            controller.stop();
        }
    }

    @Test
    public void longPressStartsTheControllersSystemUpdate() throws Exception {
        ControllerStandIn controller = advertisingController();
        try {
            MDNSActivity screen = open("from_bluetooth").get();
            View card = discoveredCard(screen);
            for (int update = 1; update <= 2; update++) { // a second update from the same list is heard as well
                // longTap returns whether the long press was consumed. True means no ordinary
                // click follows, so the controller is not also added.
                assertTrue("the long press is handled: no click follows it", longTap(card));
                AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
                tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
                Intent home = null;
                for (int i = 0; i < 40 && home == null; i++) {
                    settle();
                    home = shadowOf(screen).getNextStartedActivity();
                    if (home != null && !home.getComponent().getClassName().equals(HomeActivity.class.getName())) home = null;
                }
                assertEquals(update, controller.state().systemUpdates());
                assertNotNull("the controller's system_uptodate did not lead home", home);
                // Reaching home this way also leaves welcomeScreenShown set.
                assertTrue(prefs().getBoolean("welcomeScreenShown", false));
            }
            // a controller that reports its upgrade: next is held back until the countdown ends
            MqttClient controllerSide = new MqttClient(controller.mqttUrl(), "upgrading", new MemoryPersistence());
            controllerSide.connect();
            controllerSide.publish("aura/notification", "{\"system_event\":{\"name\":\"system_upgrading\"}}".getBytes(), 0, false);
            controllerSide.disconnect();
            // one main-looper task at a time, as a countdown that restarts itself would never let the looper idle
            for (int i = 0; i < 1000 && !ShadowToast.showedToast("Device is system_upgrading"); i++) {
                Thread.sleep(10);
                // Each pass sleeps 10 ms so the MQTT delivery can post its work, then runs one
                // main-looper task; up to 1000 passes wait for the toast naming the event.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            View next = screen.findViewById(R.id.next_to_home);
            // Right after the toast next_to_home is not clickable. Up to 5000 single tasks let the
            // countdown finish and make it clickable again, and tapping it then opens
            // HomeActivity.
            assertFalse(next.isClickable());
            for (int i = 0; i < 5000 && !next.isClickable(); i++) shadowOf(Looper.getMainLooper()).runOneTask(); // its 3000 ticks
            assertTrue(next.isClickable());
            tap(next);
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void syncLinksTheControllerToTheCloudAccountOnlyWhenSignedIn() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String loc = controller.state().location();
            AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "ipv4", controller.state().macid(), 0,
                    controller.state().macid(), "", "", loc, "", "1", "1", 0, "1"));
            // location_postion is set to that location, and logged_in starts false so the first
            // sync tap is the not-signed-in case.
            prefs().edit().putString("location_postion", loc).putBoolean("logged_in", false).commit();
            MDNSActivity screen = open("from_cloud_connect").get();
            RecyclerView list = screen.findViewById(R.id.controllers_rv);
            waitFor(() -> list.getAdapter() != null);
            View sync = row(list, 0).findViewById(R.id.sync_);

            // Only one settle follows this tap, and cloudSynced staying false shows that nothing
            // reached the controller.
            tap(sync);
            settle();
            assertFalse("not signed in to the cloud: nothing is sent", controller.state().cloudSynced());

            // Once logged_in is true, the same button links the controller asynchronously, so the
            // test waits for cloudSynced.
            prefs().edit().putBoolean("logged_in", true).commit();
            tap(sync);
            waitFor(() -> controller.state().cloudSynced());
            assertTrue(controller.state().cloudSynced());
        } finally {
            controller.stop();
        }
    }
}
