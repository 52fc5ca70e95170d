/*
 * Signs a Tuya account in through the add-device grid's Tuya tile and checks that the account is
 * handed to the ControllerStandIn at 127.0.0.1. It then checks that the sync on the signed-in
 * screen brings a device from the controller in as an endpoint. registered() first creates the
 * account through TuyaHomeSdk calls, openTuya() follows the tile to TuyaLoginActivity, and
 * loginForm() picks the controller and fills the form; both tests call them in that order. The
 * second test checks that an empty password is caught by validation. It also checks that a wrong
 * password shows a failure dialog and leaves both the stored controller address and the
 * controller's Tuya uid unset.
 */
package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.homeState;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.openTile;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.pick;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TuyaNew.TuyaLoginActivity;
import com.privelor.auramaster.TuyaNew.TuyaLoginFragment;
import com.privelor.auramaster.TuyaNew.TuyaMainFrag;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/** The Tuya account signed in on the app and handed to the controller, which then lists its devices. */
@RunWith(RobolectricTestRunner.class)
public class TuyaAccountJobTest {

    /**
     * Registration and login share these two values, so the successful login matches the account
     * that registered() created.
     */
    private static final String ACCOUNT = "owner@example.com";
    private static final String PASSWORD = "Tuya-pass1";

    /** The account as the registration screen leaves it in the Tuya cloud stand-in. */
    private static void registered() throws InterruptedException {
        // Requests a verification code for the account; the callbacks ignore the outcome, and
        // settle lets the request complete.
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(ACCOUNT, "", "91", 1, new IResultCallback() {
            public void onError(String code, String error) { }
            public void onSuccess() { }
        });
        settle();
        // The code is taken as the last six characters of the first message logged under the
        // TuyaStandIn tag, so this depends on that message coming first and ending with the code.
        String log = ShadowLog.getLogsForTag("TuyaStandIn").get(0).msg;
        // Registers with country code 91, the same code loginForm types, so the later login
        // matches.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("91", ACCOUNT, PASSWORD, log.substring(log.length() - 6),
                new IRegisterCallback() {
                    public void onSuccess(User user) { }
                    public void onError(String code, String error) { }
                });
        settle();
    }

    /** The Tuya tile, as the add-device grid opens it through LoadModulesActivity. */
    private static TuyaLoginActivity openTuya() {
        // The Tuya tile opens an intermediate screen that in turn starts TuyaLoginActivity, so the
        // intent is read from that screen.
        AppCompatActivity modules = openTile("Tuya");
        Intent next = shadowOf(modules).getNextStartedActivity();
        assertEquals(TuyaLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TuyaLoginActivity.class, next).setup().get();
    }

    /** Picks the controller and fills the login form. */
    private static Fragment loginForm(TuyaLoginActivity screen, String password) throws InterruptedException {
        // Both the controller picker and the login form sit in android.R.id.content, and the form
        // replaces the picker after Next.
        Fragment select = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        pick(select.requireView().findViewById(R.id.auto_controller), "127.0.0.1");
        tap(select.requireView().findViewById(R.id.Next));
        settle();
        Fragment login = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(login instanceof TuyaLoginFragment);
        type(login, R.id.etCountryCode, "91");
        type(login, R.id.etAccount, ACCOUNT);
        type(login, R.id.etPassword, password);
        return login;
    }

    @Test
    public void accountSignedInOnTheControllerWhoseSyncListsItsDevices() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeState(controller);
            registered();
            // The device is added on the controller before sign-in, so the later sync has
            // something to list.
            controller.state().addTuyaDevice("tuya-dev-1", "Garden plug", "Light", 0, "Garden");

            TuyaLoginActivity screen = openTuya();
            Fragment login = loginForm(screen, PASSWORD);
            tap(login.requireView().findViewById(R.id.btnLogin));
            // Login finishes asynchronously, and the stored controller IP marks the hand-off; the
            // MAC id and uid checks run only after it appears.
            waitFor(() -> prefs().getString("tuya_controller_ip", null) != null);
            assertEquals("127.0.0.1", prefs().getString("tuya_controller_ip", null));
            assertEquals(controller.state().macid(), prefs().getString("tuya_mac_id", null));
            // The uid the controller received must match the uid of the SDK's current user.
            assertEquals(TuyaHomeSdk.getUserInstance().getUser().getUid(), controller.state().tuyaUid());

            // the tile again: the signed-in account's screen, whose sync brings the devices in
            TuyaLoginActivity main = openTuya();
            // Opening the tile again with a signed-in account lands on TuyaMainFrag instead of the
            // login form.
            Fragment frag = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertTrue(frag instanceof TuyaMainFrag);
            tap(frag.requireView().findViewById(R.id.sync));
            waitFor(() -> "Sync successful!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Sync successful!", ShadowToast.getTextOfLatestToast());
            JsonObject plug = null;
            // The synced device is found by name among the controller's endpoints and must carry
            // the tuya manufacturer and the room given when it was added.
            for (JsonObject e : controller.state().endpoints().values()) if ("Garden plug".equals(e.get("name").getAsString())) plug = e;
            assertNotNull(plug);
            assertEquals("tuya", plug.get("manufacturer").getAsString());
            assertEquals("Garden", plug.get("roomname").getAsString());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void emptyFieldOrWrongPasswordSendsNothingToTheController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeState(controller);
            registered();
            TuyaLoginActivity screen = openTuya();
            Fragment login = loginForm(screen, "");
            tap(login.requireView().findViewById(R.id.btnLogin));
            // An empty password stops at validation with an error on that field, before any login
            // is attempted.
            assertEquals("Field required", ((EditText) login.requireView().findViewById(R.id.etPassword)).getError().toString());

            type(login, R.id.etPassword, "wrong-pass");
            tap(login.requireView().findViewById(R.id.btnLogin));
            settle();
            // With the wrong password the SDK stays logged out, and the dialog title carries the
            // SDK's error code after a fixed prefix.
            assertEquals(false, TuyaHomeSdk.getUserInstance().isLogin());
            android.app.Dialog refused = ShadowAlertDialog.getLatestDialog();
            assertTrue(refused.isShowing());
            assertEquals("Login Failed - USER_PASSWD_WRONG", ((TextView) refused.findViewById(R.id.title)).getText().toString());
            // Neither the preference nor the controller's uid was set, so nothing was handed to
            // the controller.
            assertEquals(null, prefs().getString("tuya_controller_ip", null));
            assertEquals(null, controller.state().tuyaUid());
        } finally {
            controller.stop();
        }
    }
}
