package com.privelor.auramaster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import controller.ControllerStandIn;

/** Job 10: a controller added by its typed address (NoControllersFragment, shown by MDNSActivity when none is found). */
@RunWith(RobolectricTestRunner.class)
public class AddControllerByIpTest {

    @Test
    public void typedAddressAddsTheControllerAndOpensTheHomeScreen() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            NoControllersFragment fragment = NoControllersFragment.newInstance("", "");
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            ((EditText) fragment.requireView().findViewById(R.id.controller_ip)).setText("127.0.0.1");
            fragment.requireView().findViewById(R.id.btn_next).performClick();

            ArrayList<DeviceData> rows = new ArrayList<>();
            for (int i = 0; i < 100 && rows.isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                rows = AuraApplication.getNewDatabaseHelper().get_all();
            }
            assertEquals(1, rows.size());
            assertEquals("127.0.0.1", rows.get(0).getIp());
            assertEquals(controller.state().location(), rows.get(0).getLoc());
            assertEquals(controller.state().macid(), rows.get(0).getWmac());

            Intent next = shadowOf(host).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            controller.stop();
        }
    }
}
