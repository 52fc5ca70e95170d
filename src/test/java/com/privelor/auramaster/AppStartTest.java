package com.privelor.auramaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.newModel.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import controller.ControllerStandIn;

/**
 * Job 1, and the README's start command: the Application starts, then the launcher activity of the
 * manifest, and the screen that it leads to is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher as Android does and follows the activities that it starts; returns the last. */
    static Activity start() {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(current.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + current.getClass().getName() + "\nVisible texts:" + texts);
        return current;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void firstStartLeadsToTheLoginScreen() {
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void signedInUserWithAControllerReachesTheHomeScreen() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putBoolean("logged_in", true).putString("mqtt_ip", "127.0.0.1").commit();
            AuraApplication.getNewDatabaseHelper().add(new DeviceData("127.0.0.1", "static", "02:00:00:00:00:01", 0,
                    "02:00:00:00:00:01", "", "", "Home", "sub-1", "0", "0", 1, "1"));
            assertEquals(HomeActivity.class, start().getClass());
        } finally {
            controller.stop();
        }
    }
}
