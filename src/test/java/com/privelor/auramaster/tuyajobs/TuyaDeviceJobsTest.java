/*
 * Drives two Tuya device jobs through Robolectric: EZ pairing from TuyaHomeActivity's add menu
 * until the activator gives up, and removal of a plug from DeviceMgtControlActivity. Each test
 * first signs in and makes a home current through TuyaHost, so the Tuya screens have an account
 * and a home to act on. The removal test also starts ControllerStandIn and writes final.json, so
 * the app finds the controller entry holding the plug's endpoint. The last test leaves both out to
 * reach the warning path, and also checks the EZ screen's empty-field checks.
 */
package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.tuyajobs.TuyaHost.app;
import static com.privelor.auramaster.tuyajobs.TuyaHost.plug;
import static com.privelor.auramaster.tuyajobs.TuyaHost.signedInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privelor.auramaster.R;
import com.privelor.auramaster.device.config.Scenes.AddTuyaDevicesActivity;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;
import com.privelor.auramaster.device.config.custom.ConfirmationFragmentConfig;
import com.privelor.auramaster.device.config.ez.DeviceConfigEZActivity;
import com.privelor.auramaster.device.management.control.activity.DeviceMgtControlActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;
import controller.ControllerStandIn;

/** Pairing a Tuya device (the cloud finds none) and removing one (controller endpoints, then Tuya). */
@RunWith(RobolectricTestRunner.class)
public class TuyaDeviceJobsTest {

    /**
     * Follows the screens a user takes to EZ pairing; LocalCloud holds no device to be found, so
     * the flow must end in the timeout error and leave the home empty.
     */
    @Test
    public void ezPairingRunsTheActivatorUntilTheCloudTimesOut() throws Exception {
        long home = signedInWithHome("Flat");
        TuyaHomeActivity homeScreen = TuyaHost.openHome().get();
        shadowOf(homeScreen).clickMenuItem(R.id.tuya_Add);
        // TuyaSceneJobsTest.next supplies the activity that homeScreen started; its result is
        // typed as AddTuyaDevicesActivity, so a different next screen fails the test here.
        AddTuyaDevicesActivity modes = TuyaSceneJobsTest.next(homeScreen, AddTuyaDevicesActivity.class);
        tap(modes.findViewById(R.id.tvEzMode));
        // The tap only queues an Intent under Robolectric; it is read back and checked so that the
        // EZ activity below is built from the exact Intent and extras the mode screen produced.
        Intent next = shadowOf(modes).getNextStartedActivity();
        assertEquals(DeviceConfigEZActivity.class.getName(), next.getComponent().getClassName());

        DeviceConfigEZActivity ez = Robolectric.buildActivity(DeviceConfigEZActivity.class, next).setup().get();
        type(ez.findViewById(R.id.etSsid), "HomeWifi");
        type(ez.findViewById(R.id.etPassword), "wifi-pass");
        tap(ez.findViewById(R.id.btnSearch));
        // settle runs the work the search button posted, so the "hhd" fragment exists before it is
        // looked up.
        settle();
        ConfirmationFragmentConfig confirm = (ConfirmationFragmentConfig) ez.getSupportFragmentManager().findFragmentByTag("hhd");
        tap(confirm.requireView().findViewById(R.id.fast_card));
        settle();
        // The fragment is matched by its simple name as a string, spelt as the class stands, since
        // its class is not imported here; its presence shows the activator is running.
        assertTrue(ez.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getClass().getSimpleName().equals("FirstFragmnet")));

        // the activator's 100 s pass with no device found
        ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
        // Idling one second past the 100 s limit makes sure the timeout has fired; settle then
        // runs what the timeout posted before the dialog is read.
        settle();
        // getLatestDialog gives the most recently created dialog; the cast fails if the timeout
        // raised anything but a SweetAlertDialog.
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("no device was found in 100 s", error.getContentText());
        // The fragment's absence shows the pairing screen was taken down once the error came.
        assertTrue(ez.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f.getClass().getSimpleName().equals("FirstFragmnet")));
        assertEquals(0, TuyaHost.devices(home));
    }

    /**
     * Removal with a controller present: the plug's endpoint must be gone from the controller, and
     * the device must be gone from Tuya.
     */
    @Test
    public void removingAPlugClearsItsControllerEndpointThenTheTuyaDevice() throws Exception {
        // Stopped in finally, so a failing step or assertion does not leave the controller running
        // into the next test.
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            long home = signedInWithHome("Home");
            String plug = plug(home, "Desk plug");
            // what the Tuya sign-in on the controller and its sync leave: the controller keeps the plug as an endpoint
            controller.state().addTuyaDevice(plug, "Desk plug", "light", 0, "Hall");
            // These two requests play the sign-in and the device sync; after them the controller
            // holds an endpoint for the plug.
            controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"tuya\",\"payload\":{\"signin_fromapp\":{\"uid\":\"u1\"}}}}");
            controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"tuya\",\"payload\":{\"get-devices\":{}}}}");
            // Only the first endpoint key is taken, since the setup above gives the controller one
            // device; this is the key the removal must delete.
            String aid = controller.state().endpoints().keySet().iterator().next();
            // Each controller becomes a one-key object, id mapped to c's string form, with commas
            // between entries; two controllers a and b give {"a":A},{"b":B}, spliced into the Home
            // entry's "controllers" array.
            StringBuilder controllers = new StringBuilder();
            controller.state().controllers().forEach((id, c) -> controllers.append(controllers.length() == 0 ? "" : ",")
                    .append("{\"").append(id).append("\":").append(c).append("}"));
            // another location stored first: the search for the plug goes on to the Tuya home's entry
            Files.writeString(new File(app().getFilesDir(), "final.json").toPath(), "{\"username\":["
                    + "{\"location\":\"Office\",\"data\":{\"controllers\":[],\"floors\":[]}},{\"location\":\"Home\",\"data\":"
                    + "{\"controllers\":[" + controllers + "],\"floors\":[]}}]}");
            // commit writes synchronously, unlike apply, so the screen built below already reads
            // the address.
            prefs().edit().putString("tuya_controller_ip", "127.0.0.1").commit();
            // The current Tuya home name equals the second location in final.json, the one after
            // Office.
            com.privelor.auramaster.resource.HomeModel.INSTANCE.setCurrentTuyaHome(app(), "Home");

            // DevicesAdapter's tap on the plug
            Intent open = new Intent(app(), DeviceMgtControlActivity.class).putExtra("deviceId", plug);
            // Built from the same Intent DevicesAdapter sends, so the screen loads the plug by its
            // deviceId extra.
            DeviceMgtControlActivity screen = Robolectric.buildActivity(DeviceMgtControlActivity.class, open).setup().get();
            assertEquals(plug, ((TextView) screen.findViewById(R.id.tvDeviceId)).getText().toString());
            tap(screen.findViewById(R.id.btnRemove));
            // The removal runs through callbacks, so the test waits for the screen to finish
            // before reading the controller and the cloud.
            waitFor(screen::isFinishing);
            assertTrue(screen.isFinishing());
            assertFalse(controller.state().endpoints().containsKey(aid));
            assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(plug));
            assertEquals(0, TuyaHost.devices(home));
        } finally {
            controller.stop();
        }
    }
    /**
     * Two refusals: an EZ search with an empty field, and a removal without controller data, which
     * asks before deleting.
     */
    @Test
    public void emptyWifiFieldsAreRefusedAndARemovalWithoutControllerIsAskedFirst() throws Exception {
        long home = signedInWithHome("Flat");
        // Built without an Intent, since only the field checks are exercised here.
        DeviceConfigEZActivity ez = Robolectric.buildActivity(DeviceConfigEZActivity.class).setup().get();
        EditText ssid = ez.findViewById(R.id.etSsid);
        EditText password = ez.findViewById(R.id.etPassword);
        type(ssid, "");
        tap(ez.findViewById(R.id.btnSearch));
        // The SSID error is what stops the search; the password field is still untouched at this
        // point.
        assertEquals("Field required", ssid.getError().toString());
        type(ssid, "HomeWifi");
        tap(ez.findViewById(R.id.btnSearch));
        // With the SSID filled, the check moves on to the empty password.
        assertEquals("Field required", password.getError().toString());
        // No "hhd" confirmation fragment means neither tap started pairing.
        assertNull(ez.getSupportFragmentManager().findFragmentByTag("hhd"));

        // no final.json, no controller: the user is warned, and OK removes the device from Tuya only
        String plug = plug(home, "Desk plug");
        Intent open = new Intent(app(), DeviceMgtControlActivity.class).putExtra("deviceId", plug);
        DeviceMgtControlActivity screen = Robolectric.buildActivity(DeviceMgtControlActivity.class, open).setup().get();
        tap(screen.findViewById(R.id.btnRemove));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Still one device: nothing is removed until the user confirms the warning.
        assertEquals(1, TuyaHost.devices(home));
        // In this warning the negative button is the one that confirms; tapping it deletes the
        // plug from Tuya alone.
        tap(warning.getButton(DialogInterface.BUTTON_NEGATIVE)); // OK
        waitFor(screen::isFinishing);
        assertEquals(0, TuyaHost.devices(home));
    }
}
