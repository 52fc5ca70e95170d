/*
 * Tests the settings screen's jobs: renaming a location on a controller, choosing a language, the
 * social links, the about dialog and exit. The settings fragment sits in a bare AppCompatActivity,
 * and each later screen is built by hand from the intent that the previous tap started, read back
 * through next(). Tests that need a controller start a local ControllerStandIn and stop it in
 * finally, so its server is released even when an assertion fails.
 */
package com.privelor.auramaster.manage;

import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SettingsFragment;
import com.privelor.auramaster.addItems.LanguageActivity;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.EditLocationActivity;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SelectControllersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import controller.ControllerStandIn;

/** Renaming a location on a controller, and the settings' language, about, exit and links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Hosts a fresh SettingsFragment; commitNow attaches it at once, so findViewById on the
     * returned activity already finds its views.
     */
    private static AppCompatActivity settings() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        return host;
    }

    /**
     * Pops the oldest intent started anywhere in the application, so each call consumes one; it
     * returns null once none is left, which the empty-name test relies on.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aNewLocationNameIsSetOnTheChosenController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // Runs the same controller setup that ManageJobsTest uses for its own tests.
            ManageJobsTest.knownController(controller);
            // Seeds the stored location with the controller's current name, which the edit screen
            // is then expected to show as the current location.
            prefs().edit().putString("location_postion", controller.state().location()).commit();
            tap(settings().findViewById(R.id.edit_location));
            // Robolectric records the start instead of launching it, so the edit screen is built
            // from this intent to keep its extras.
            Intent open = next();
            EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class, open).setup().get();
            assertEquals(controller.state().location(), ((EditText) edit.findViewById(R.id.eT_current_loc)).getText().toString());
            type(edit.findViewById(R.id.eT_new_loc), "Beach house");
            tap(edit.findViewById(R.id.select_devices));

            SelectControllersActivity pick = Robolectric.buildActivity(SelectControllersActivity.class, next()).setup().get();
            View row = row(pick.findViewById(R.id.recyclerview), 0);
            assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.device_ip)).getText().toString());
            // Remembered so the test can prove that pressing Next with nothing ticked leaves the
            // name unchanged.
            String before = controller.state().location();
            tap(row);
            tap(row); // the second tap unticks the controller, so Next sends nothing
            tap(pick.findViewById(R.id.btnNext));
            // Lets pending work finish before the check, so a rename sent by mistake would already
            // show.
            settle();
            assertEquals(before, controller.state().location());
            tap(row);
            tap(pick.findViewById(R.id.btnNext));
            // Polls because the rename is not on the controller yet when Next returns.
            waitFor(() -> "Beach house".equals(controller.state().location()));
            assertEquals("Beach house", controller.state().location());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void aLocationNeedsANameAndAController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            ManageJobsTest.knownController(controller);
            String location = controller.state().location();
            // Built without an intent, so the new-name field starts empty and the tap must be
            // refused.
            EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class).setup().get();
            tap(edit.findViewById(R.id.select_devices));
            assertNotNull(((EditText) edit.findViewById(R.id.eT_new_loc)).getError());
            // Null proves the refusal opened no picking screen.
            assertNull(next());

            // Reaches the picking screen directly with a name under "loc", leaving only the
            // missing controller to refuse.
            Intent intent = new Intent(edit, SelectControllersActivity.class).putExtra("loc", "Beach house");
            SelectControllersActivity pick = Robolectric.buildActivity(SelectControllersActivity.class, intent).setup().get();
            tap(pick.findViewById(R.id.btnNext));
            settle();
            // A dialog is expected because nothing was ticked, and the location must not change.
            assertNotNull(ShadowDialog.getLatestDialog());
            assertEquals(location, controller.state().location());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void languageIsKeptAndTheHomeScreenOpensAgain() {
        // Choosing a language can change the process default locale; it is restored in finally so
        // later tests don't inherit it.
        Locale before = Locale.getDefault();
        try {
            tap(settings().findViewById(R.id.language));
            LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next()).setup().get();
            ListView list = language.findViewById(R.id.language_list);
            // Row 1 is expected to store "hi" and start the home screen again.
            tapItem(list, 1);
            assertEquals("hi", prefs().getString("language", null));
            assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void linksAboutAndExit() {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity host = settings();
        List<String> opened = new ArrayList<>();
        // The order of these ids matters, because the hosts are compared as an ordered list below.
        for (int id : new int[]{R.id.youtube_img, R.id.instagram_img, R.id.facebook_img, R.id.linkedin_img}) {
            tap(host.findViewById(id));
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Only the host is kept, so the path in each link doesn't affect the check.
            opened.add(view.getData().getHost());
        }
        assertEquals(List.of("www.youtube.com", "www.instagram.com", "www.facebook.com", "www.linkedin.com"), opened);

        tap(host.findViewById(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Checks that opening the about dialog did not clear the app's user data.
        assertFalse(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        // Dismissed so that the next getLatestDialog returns the exit confirmation, not this
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        tap(host.findViewById(R.id.exit_app));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay));
        // Runs the work posted by the okay button before checking the finish and the stopped
        // services.
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
        List<String> stopped = new ArrayList<>();
        // Drains the stop requests in order; the assertion below expects exactly these three
        // services, MQTT first and Linphone last.
        Intent s;
        while ((s = shadowOf(app).getNextStoppedService()) != null) stopped.add(s.getComponent().getClassName());
        assertEquals(List.of(MqttLocalService.class.getName(), NetworkService.class.getName(), LinphoneService.class.getName()), stopped);
    }
}
