/*
 * Walks the app from its launch to a controller added by a typed IP address. next checks which
 * screen the previous one started, builds it from that same intent and records it in opened, so
 * leave can take every screen down after the test. The flow skips login and Bluetooth setup,
 * accepts MDNSActivity's dialog and opens the IP form. A first address with nothing listening must
 * fail quickly and leave the table empty; the controller's address must then write exactly one
 * matching row and start HomeActivity.
 */
package com.privelor.auramaster.fragment;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privelor.auramaster.AppStartTest;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import controller.ControllerStandIn;

/**
 * Adding a controller by its IP, from the launcher: login "skip for now", the Wi-Fi setup's skip, then MDNSActivity (no controller found)
 * "Enter controller IP" opens NoControllersFragment, where a typed address adds the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class AddControllerByIpTest {

    /** The screens that the test opened; each is left (destroyed) after it, so that no discovery timer outlives it. */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    /** The activity that the screen started, set up as Android does. */
    private <A extends Activity> A next(Activity from, Class<A> type) {
        // This takes the intent the previous screen started; it must be read before building,
        // since it carries the extras that screen passed on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asserting the class first makes a wrong screen fail here with a clear message, not later
        // on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the started intent, so the screen begins as it
        // would on a phone.
        ActivityController<A> shown = Robolectric.buildActivity(type, intent).setup();
        opened.add(shown);
        return shown.get();
    }

    @After
    public void leave() {
        // Each screen goes through pause, stop and destroy in lifecycle order; skipping destroy
        // would leave its discovery timer running into the next test.
        for (ActivityController<?> shown : opened) shown.pause().stop().destroy();
    }

    @Test
    public void typedAddressAddsTheControllerAndOpensTheHomeScreen() throws Exception {
        // Default options; the later assertions show it answers on 127.0.0.1.
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            Activity login = AppStartTest.start();
            tap(login.findViewById(R.id.skip_now));
            Activity bluetooth = next(login, NormalBluetoothActivity.class);
            tap(bluetooth.findViewById(R.id.bt_skip));
            MDNSActivity screen = next(bluetooth, MDNSActivity.class);
            // The latest dialog is the one MDNSActivity shows when no controller is found; its
            // positive button leads on toward the IP entry.
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            tap(screen.findViewById(R.id.search_ip));
            // The IP field does not exist at once after the tap, so the test waits for it before
            // typing.
            waitFor(() -> screen.findViewById(R.id.controller_ip) != null);

            // nothing listens at 127.0.0.2: the request fails at once and the form stays for another try
            View next = screen.findViewById(R.id.btn_next);
            // With nothing listening, the connection is refused instead of hanging until a
            // timeout.
            type(screen.findViewById(R.id.controller_ip), "127.0.0.2");
            tap(next);
            // The button returns to VISIBLE once the request has ended, which here must come from
            // the refusal.
            waitFor(() -> next.getVisibility() == View.VISIBLE);
            assertEquals("refused within seconds, not at the 20 s timeout", View.VISIBLE, next.getVisibility());
            // The toast text is compared exactly, trailing space included.
            assertEquals("TIME OUT ERROR ", ShadowToast.getTextOfLatestToast());
            // A failed attempt must not leave a device row behind.
            assertTrue(AuraApplication.getNewDatabaseHelper().get_all().isEmpty());

            type(screen.findViewById(R.id.controller_ip), "127.0.0.1");
            tap(next);
            // The row is written on success, so its appearance marks the end of the second
            // request.
            waitFor(() -> !AuraApplication.getNewDatabaseHelper().get_all().isEmpty());
            ArrayList<DeviceData> rows = AuraApplication.getNewDatabaseHelper().get_all();
            assertEquals(1, rows.size());
            assertEquals("127.0.0.1", rows.get(0).getIp());
            // Location and MAC must equal the controller's own state, so they are taken from its
            // answer, not from what was typed.
            assertEquals(controller.state().location(), rows.get(0).getLoc());
            assertEquals(controller.state().macid(), rows.get(0).getWmac());

            // On success the screen starts HomeActivity; its intent is read from the same screen
            // that wrote the row.
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertNotNull(home);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        } finally {
            controller.stop();
        }
    }
}
