/*
 * Drives two cloud flows under Robolectric against a ControllerStandIn whose MQTT URL is handed to
 * the app through the auramaster.iot.broker system property. The first test seeds the directory
 * named by auramaster.s3.dir with a cloud.json built from the controller's appliances document. It
 * then signs in from the splash path, runs the WriteIntentService work the sign-in queued, and
 * checks the per-MAC file and final.json. The second taps connect_cloud in SettingsFragment, signs
 * in from the LoginActivity it opens, and waits for the iotconnection and subscribed prefs.
 * TestHost.freshProcess runs before every test, and both properties are cleared after it.
 */
package com.privelor.auramaster.setup;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.R;
import com.privelor.auramaster.SettingsFragment;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;
import com.privelor.auramaster.service.WriteIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.homejobs.HomeHost;

import controller.ControllerStandIn;

/**
 * The sign-in's tail (after it, the cloud connection downloads cloud.json from S3 and writes the controllers'
 * files) and Settings' connect_cloud (sign in, the AWS IoT connection comes up, MDNSActivity follows).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the queued WriteIntentService work as the phone would (the service's onHandleWork on each item). The
     * service is not destroyed: its "done" local broadcast would reach home screens left by earlier test classes.
     */
    private static void runQueuedWrites() throws Exception {
        // onHandleWork is not public, so it is looked up and opened by reflection once and then
        // invoked directly, which runs each item's work synchronously on the test thread.
        Method handle = WriteIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // A copy is iterated so the live list is not walked while work runs. Each entry is a pair
        // of service class name and Intent, and entries for other services are skipped but still
        // discarded by the clear below.
        for (Object[] queued : new ArrayList<>(HomeHost.JobQueue.queued)) {
            if (!queued[0].equals(WriteIntentService.class.getName())) continue;
            Intent item = (Intent) queued[1];
            // Each item gets its own created service instance, so the service's onCreate has run
            // before onHandleWork is invoked on it.
            ServiceController<WriteIntentService> service = Robolectric.buildService(WriteIntentService.class, item).create();
            handle.invoke(service.get(), item);
        }
        // Clearing leaves nothing behind for a later wait on a non-empty queue to mistake for new
        // work.
        HomeHost.JobQueue.queued.clear();
    }

    @Before
    public void fresh() throws Exception {
        TestHost.freshProcess();
    }

    @After
    public void clearSettings() {
        // Both properties are set only inside tests; clearing them keeps a later test from
        // reaching a stopped broker or an old temp directory.
        System.clearProperty("auramaster.iot.broker");
        System.clearProperty("auramaster.s3.dir");
    }

    /** A confirmed cloud user, not signed in; the IoT broker is the controller stand-in's. */
    private void cloudUser(ControllerStandIn controller) throws Exception {
        // Reuses ProfileJobTest.signedIn to register bob, confirmed and with a verified e-mail. It
        // then removes signed_in from the aws_mobile_client_standin prefs and clears the app
        // prefs, so the account exists but nobody is signed in.
        ProfileJobTest.signedIn(app, "bob", true);
        app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).edit().remove("signed_in").commit();
        prefs().edit().clear().commit();
        System.setProperty("auramaster.iot.broker", controller.mqttUrl());
    }

    /**
     * The type extra tells LoginActivity where the sign-in came from (from_splash_screen or
     * from_cloud_connect here). The user name and password typed must match what signedIn stored.
     */
    private void logIn(String type) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("type", type)).setup().get();
        TestHost.type(login.findViewById(R.id.editText), "bob");
        TestHost.type(login.findViewById(R.id.editText_password), "Garden#Lamp7");
        tap(login.findViewById(R.id.button));
        settle();
    }

    @Test
    public void afterSignInTheCloudCopyBecomesTheControllersFiles() throws Exception {
        ControllerStandIn controller = ControllerStandIn.startOnFreePorts("admin", "secret");
        try {
            cloudUser(controller);
            // A temp directory serves as the S3 root, and the object sits at
            // YOUR_S3_BUCKET/sub-bob/cloud.json under it, where sub-bob is the sub attribute that
            // signedIn gives bob.
            File s3 = Files.createTempDirectory("s3").toFile();
            System.setProperty("auramaster.s3.dir", s3.getPath());
            File object = new File(s3, "YOUR_S3_BUCKET/sub-bob/cloud.json");
            object.getParentFile().mkdirs();
            String appliances = controller.state().document("appliances").toString();
            // The cloud copy wraps the controller's own appliances document as
            // devices[0].appliances, so the files written from it can be compared with the
            // controller's state.
            Files.write(object.toPath(), ("{\"devices\":[{\"appliances\":" + appliances + "}]}").getBytes(StandardCharsets.UTF_8));

            logIn("from_splash_screen");
            // From the splash path a successful sign-in opens NormalBluetoothActivity, while the
            // download of cloud.json is awaited separately below.
            assertEquals(NormalBluetoothActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            File cloud = new File(app.getFilesDir(), "cloud.json");
            // Waits until cloud.json exists in the app's files and at least one job is queued,
            // because the file writes are queued rather than run at once.
            waitFor(() -> cloud.isFile() && !HomeHost.JobQueue.queued.isEmpty());
            runQueuedWrites();

            String mac = controller.state().macid();
            // The per-controller file is Json/<macid>.json. Its username[0].location must equal
            // the controller's location, and that location must also appear somewhere in
            // final.json.
            JSONObject macFile = new JSONObject(new String(Files.readAllBytes(
                    new File(app.getFilesDir(), "Json/" + mac + ".json").toPath()), StandardCharsets.UTF_8));
            assertEquals(controller.state().location(), macFile.getJSONArray("username").getJSONObject(0).getString("location"));
            String finalJson = new String(Files.readAllBytes(new File(app.getFilesDir(), "final.json").toPath()), StandardCharsets.UTF_8);
            assertTrue(finalJson, finalJson.contains(controller.state().location()));
        } finally {
            // The controller is stopped even when an assertion fails, so its ports are free for
            // the next test.
            controller.stop();
        }
    }

    @Test
    public void connectCloudSignsInAndTheIotConnectionComesUp() throws Exception {
        ControllerStandIn controller = ControllerStandIn.startOnFreePorts("admin", "secret");
        try {
            cloudUser(controller);
            AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            SettingsFragment settings = new SettingsFragment();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            // With nobody signed in, connect_cloud opens LoginActivity with type
            // from_cloud_connect instead of connecting.
            tap(settings.requireView().findViewById(R.id.connect_cloud));
            settle();
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("from_cloud_connect", login.getStringExtra("type"));

            logIn(login.getStringExtra("type"));
            // After that sign-in the next screen is MDNSActivity, and the login type is passed on
            // as its new_setup extra.
            Intent mdns = shadowOf(app).getNextStartedActivity();
            assertEquals(MDNSActivity.class.getName(), mdns.getComponent().getClassName());
            assertEquals("from_cloud_connect", mdns.getStringExtra("new_setup"));
            // The IoT connection comes up asynchronously; once iotconnection turns true,
            // subscribed must already be true as well.
            waitFor(() -> prefs().getBoolean("iotconnection", false));
            assertTrue(prefs().getBoolean("iotconnection", false));
            assertTrue(prefs().getBoolean("subscribed", false));

            // A second tap, now signed in, starts an activity carrying new_setup
            // from_cloud_connect, the MDNSActivity extra, rather than the login screen's type
            // extra.
            tap(settings.requireView().findViewById(R.id.connect_cloud));
            settle();
            assertEquals("from_cloud_connect", shadowOf(app).getNextStartedActivity().getStringExtra("new_setup"));
        } finally {
            controller.stop();
        }
    }
}
