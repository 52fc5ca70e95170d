/*
 * Robolectric tests that boot the app from SplashActivity and follow each activity it starts, the
 * way Android would, until one starts no other. start() builds each started activity from its own
 * intent and idles the main looper between steps, then prints the last screen with the texts
 * collectTexts gathers from it. The first test expects a fresh install to end on LoginActivity.
 * The second runs a controller, gives it one appliance, makes it known to HomeHost and starts the
 * services first, so the home screen opens with its room tab and a connected status.
 */
package com.privelor.auramaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.privelor.auramaster.homejobs.HomeHost;
import com.privelor.auramaster.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import controller.ControllerStandIn;

/**
 * The app's start, and the README's start command: the Application starts, then the launcher activity of the
 * manifest, and the screen that it leads to is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher as Android does and follows the activities that it starts; returns the last. */
    public static Activity start() {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets work posted to the main looper run, so any activity that the splash starts from a
        // delayed post is recorded before the queue is read.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop ends once the newest
        // screen has started nothing more.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The intent is passed on so the new activity sees the extras its caller put
                // there.
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                // A started class that cannot be loaded fails the test rather than ending the walk
                // early.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        StringBuilder texts = new StringBuilder();
        // Starting at the decor view takes in everything in the window, not only the content
        // layout.
        collectTexts(current.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + current.getClass().getName() + "\nVisible texts:" + texts);
        return current;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels are listed too, while empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void firstStartLeadsToTheLoginScreen() {
        // With no signed-in user and no controller stored, the chain is expected to stop at the
        // login screen.
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    @Config(shadows = HomeHost.JobQueue.class)
    public void signedInUserWithAControllerReachesTheHomeScreen() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            // Lamp is a light on floor 0 in the room Hall, which is where the floor button and the
            // first tab come from below.
            HomeHost.addAppliance(controller, "light", "Lamp", 0, "Hall");
            HomeHost.knownController(controller);
            HomeHost.startServices(); // the process's services run and have reported before the launcher opens
            HomeActivity home = (HomeActivity) start();
            TabLayout rooms = home.findViewById(R.id.tablayout);
            // Tabs and the connected flag are set from other threads, so the test waits until both
            // appear.
            HomeHost.runUntil(() -> rooms.getTabCount() > 0 && TestHost.prefs().getBoolean("mqtt_connected", false));

            // Floor 0 of the appliance is shown as "Floor 0".
            assertEquals("Floor 0", ((Button) home.findViewById(R.id.spinner_nav)).getText().toString());
            assertEquals("Hall", rooms.getTabAt(0).getText().toString());
            // NetworkService found the controller: the home screen routes control locally and shows it connected
            assertTrue(TestHost.prefs().getBoolean("mqtt_connected", false));
            assertEquals("Connected", ((TextView) home.findViewById(R.id.connected_sts)).getText().toString().trim());
        } finally {
            // Runs even when an assertion fails, so a later test does not find these services or
            // this controller still running.
            HomeHost.stopServices();
            controller.stop();
        }
    }
}
