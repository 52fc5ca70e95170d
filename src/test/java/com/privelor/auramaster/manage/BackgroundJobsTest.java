/*
 * Checks two background entry points of the app against a ControllerStandIn and the Tuya SDK's
 * LocalCloud. In the first, a push message that names a door contact's data point makes the app
 * run a scene that switches a light on the controller. lightAndDoorScene and tuyaDoorContact build
 * the controller and account state that FirebaseMessageReceiver acts on, and power reads the
 * light's state back. The boot tests record which services the application is asked to start after
 * a broadcast reaches OnRebootReceiver.
 */
package com.privelor.auramaster.manage;

import static com.privelor.auramaster.TestHost.nextStartedService;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.privelor.auramaster.firebase.FirebaseMessageReceiver;
import com.privelor.auramaster.receiver.OnRebootReceiver;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.standin.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import controller.ControllerStandIn;

/** A push message runs the scene it names, and after a reboot the services start again. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** A light on the controller and the scene "sid-Expo-door" that switches it on; returns the light's aid. */
    static String lightAndDoorScene(ControllerStandIn controller) {
        // The scene has one control command, which sets this light's power to 1, so power reading
        // "1" shows that the scene ran.
        String aid = ManageJobsTest.addAppliance(controller, "light", "Porch", "Hall");
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"scene\",\"payload\":{\"add-scene\":"
                + "{\"id\":\"sid-Expo-door\",\"name\":\"door\",\"control-commands\":[{\"" + aid + "\":{\"function\":\"power\",\"value\":\"1\"}}]}}}}");
        return aid;
    }

    /** A Tuya door contact in a home of a signed-in account, as the Tuya pairing leaves it; returns its device id. */
    private static String tuyaDoorContact() throws Exception {
        // One-slot array so the callback can hand the home id out; it stays null until createHome
        // succeeds, and waitFor below blocks on it.
        Object[] home = new Object[1];
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName("door@example.com", "", "1", 1, new IResultCallback() {
            public void onError(String code, String error) { }
            public void onSuccess() { }
        });
        settle();
        // The verification code is not passed to the callback; it is taken from the log as the
        // last six characters of the matching message, and when several match, the last one wins.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("verification code for door@example.com")) code = item.msg.substring(item.msg.length() - 6);
        }
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("1", "door@example.com", "Secret1!", code, new IRegisterCallback() {
            public void onSuccess(User user) { }
            public void onError(String c, String e) { }
        });
        settle();
        // Register and then sign in, each followed by settle, so that the home created below
        // belongs to a signed-in account.
        TuyaHomeSdk.getUserInstance().loginWithEmail("1", "door@example.com", "Secret1!", new ILoginCallback() {
            public void onSuccess(User user) { }
            public void onError(String c, String e) { }
        });
        settle();
        TuyaHomeSdk.getHomeManagerInstance().createHome("Home", 0, 0, "", Collections.singletonList("Hall"), new ITuyaHomeResultCallback() {
            public void onSuccess(HomeBean bean) { home[0] = bean.getHomeId(); }
            public void onError(String c, String e) { }
        });
        waitFor(() -> home[0] != null);
        // Data point 1 is a read-only boolean with code doorcontact_state, the code that the push
        // message names; its starting value is true.
        SchemaBean contact = new SchemaBean();
        contact.id = "1";
        contact.code = "doorcontact_state";
        contact.type = "obj";
        contact.mode = "ro";
        contact.schemaType = "bool";
        Map<String, Object> dps = new HashMap<>();
        dps.put("1", true);
        return LocalCloud.addDevice((Long) home[0], "Door contact", "p-door", "mcs", "wifi", null,
                Collections.singletonList(contact), dps);
    }

    @Test
    public void aDoorContactPushRunsTheDoorSceneOnTheController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String aid = lightAndDoorScene(controller);
            String devId = tuyaDoorContact();
            // The MQTT service reads the broker address from preferences, so it is stored before
            // the service is started.
            prefs().edit().putString("mqtt_ip", "127.0.0.1").commit();
            Robolectric.buildService(MqttLocalService.class, new Intent()).create().startCommand(0, 1);

            Bundle data = new Bundle();
            data.putString("devId", devId);
            // dpCode holds a JSON array of data point codes, sent as a string.
            data.putString("dpCode", "[\"doorcontact_state\"]");
            FirebaseMessageReceiver receiver = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();
            // The same message is sent again on each poll until the light reports power 1, so a
            // message that is handled before the app is ready does not fail the test.
            waitFor(() -> {
                receiver.onMessageReceived(new RemoteMessage(data));
                return "1".equals(power(controller, aid));
            });
            assertEquals("1", power(controller, aid));

            // a data point other than the door contact, and a device of no home of the account, run nothing
            settle();
            controller.state().handleHttp("/api/0000/auc", "{\"control\":{\"" + aid + "\":{\"function\":\"power\",\"value\":\"0\"}}}");
            // battery_state is not the contact's code, and vdev-unknown belongs to no home of the
            // account; both messages are expected to leave power at 0.
            data.putString("dpCode", "[\"battery_state\"]");
            receiver.onMessageReceived(new RemoteMessage(data));
            data.putString("devId", "vdev-unknown");
            data.putString("dpCode", "[\"doorcontact_state\"]");
            receiver.onMessageReceived(new RemoteMessage(data));
            settle();
            assertEquals("0", power(controller, aid));
        } finally {
            controller.stop();
        }
    }

    /**
     * Null when the controller holds no state for the aid or its state has no power key; otherwise
     * the power value as a string, such as "1".
     */
    static String power(ControllerStandIn controller, String aid) {
        return controller.state().applianceState(aid) == null || !controller.state().applianceState(aid).has("power")
                ? null : controller.state().applianceState(aid).get("power").getAsString();
    }

    @Test
    public void bootCompletedStartsTheThreeServices() {
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putString("mqtt_ip", "127.0.0.1").putString("sip-username", "6001")
                .putString("sip-password", "pw").putString("sip-domain", "127.0.0.1").commit();
        // Clears the services recorded so far, so that only the starts caused by the boot
        // broadcast are checked.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();   // what the application's start asked for
        // setPackage restricts the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the receiver's work on the main looper before the started services are checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // nextStartedService passes over others, so each kind is looked up in the order the receiver starts them
        assertNotNull(nextStartedService(MqttLocalService.class));
        assertNotNull(nextStartedService(NetworkService.class));
        assertNotNull(nextStartedService(LinphoneService.class));
    }

    @Test
    public void anotherBroadcastStartsNothing() {
        // The receiver is called directly with a non-boot action, and no MQTT service start may be
        // recorded.
        new OnRebootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(nextStartedService(MqttLocalService.class));
    }
}
