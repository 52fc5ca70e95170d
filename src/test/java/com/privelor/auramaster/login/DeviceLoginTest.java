/*
 * Drives LoginActivity's device-login path against a ControllerStandIn on the loopback address.
 * signIn stores a user name in the app's preferences, opens the screen with type device_login,
 * types a password, taps the button and then polls for a started activity. The single test first
 * signs in with a wrong password and expects no activity and no signed-in user on the controller.
 * It then signs in with the right password and expects HomeActivity to open and the controller to
 * list exactly the admin user.
 */
package com.privelor.auramaster.login;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import controller.ControllerStandIn;

/** Signing in to a controller (LoginActivity opened by MDNSActivity's "sync" with type device_login). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

    /**
     * Returns the intent of the activity the screen started, or null if the polling loop ends
     * without one.
     */
    private static Intent signIn(String password) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The stored user name is set before the activity is built; commit writes it at once, so
        // the screen sees it from its first lifecycle step.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("username", "admin").commit();
        Intent open = new Intent(app, LoginActivity.class).putExtra("type", "device_login").putExtra("ip", "127.0.0.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        type(login.findViewById(R.id.editText_password), password);
        tap(login.findViewById(R.id.button));
        Intent next = null;
        // Polls at most 60 times, each with 100 ms of real sleep for background threads plus 500
        // ms of main-looper time; it stops early once an activity has started or the button is
        // visible, so a run that shows the button again returns null.
        for (int i = 0; i < 60 && next == null && login.findViewById(R.id.button).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            next = shadowOf(login).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theControllersUserSignsInAndTheHomeScreenOpens() throws Exception {
        ControllerStandIn.Options options = new ControllerStandIn.Options();
        options.user = "admin";
        options.password = "secret";
        ControllerStandIn controller = new ControllerStandIn(options).start();
        try {
            // A wrong password must start nothing and leave the controller's set of signed-in
            // users empty.
            assertNull(signIn("wrong"));
            assertTrue(controller.state().signedInUsers().isEmpty());

            Intent next = signIn("secret");
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("[admin]", controller.state().signedInUsers().toString());
        } finally {
            controller.stop();
        }
    }
}
