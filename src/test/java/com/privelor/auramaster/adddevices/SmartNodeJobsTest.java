package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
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
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.SmartnodeFragment;
import com.privelor.auramaster.ui.Activity.TestDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/** A Smart Node added through the controller picked in the device table, its endpoint named on the test screen. */
@RunWith(RobolectricTestRunner.class)
public class SmartNodeJobsTest {

    @Test
    public void smartNodeAddedAndItsEndpointSavedOnTheController() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeState(controller);
            AppCompatActivity screen = openTile("Smart Node");
            // Both steps live in the R.id.ram container, and the fragment is looked up again after
            // Next because the second step replaces the first there.
            Fragment select = screen.getSupportFragmentManager().findFragmentById(R.id.ram);
            pick(select.requireView().findViewById(R.id.auto_controller), "127.0.0.1");
            tap(select.requireView().findViewById(R.id.Next));
            // settle lets the fragment transaction commit before the container is read again.
            settle();
            Fragment node = screen.getSupportFragmentManager().findFragmentById(R.id.ram);
            assertTrue(node instanceof SmartnodeFragment);
            pick(node.requireView().findViewById(R.id.av_snode_device_type), "Light");
            type(node, R.id.eT_device_ip, "127.0.0.1");
            tap(node.requireView().findViewById(R.id.continue_button));

            // A one-element array lets the lambda keep the intent it found, because a lambda can
            // capture only effectively final locals and getNextStartedActivity consumes the intent
            // it returns.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
            assertEquals(TestDeviceActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(screen.isFinishing());

            TestDeviceActivity test = Robolectric.buildActivity(TestDeviceActivity.class, next[0]).setup().get();
            RecyclerView rows = test.findViewById(R.id.testing_recyclerview);
            // The test expects exactly one endpoint row for the new node.
            assertEquals(1, rows.getAdapter().getItemCount());
            View row = row(rows, 0);
            TestHost.type(row.findViewById(R.id.add_device_name), "Porch light");
            TestHost.type(row.findViewById(R.id.add_device_room_name), "Porch");
            TestHost.type(row.findViewById(R.id.add_device_floor_name), "0");
            pick(row.findViewById(R.id.select_type), "Light");
            tap(test.findViewById(R.id.save_add_device));

            // Saving is asynchronous, and the screen finishing marks that it is done before the
            // toast is checked.
            waitFor(test::isFinishing);
            assertEquals("Added successfully!", ShadowToast.getTextOfLatestToast());
            JsonObject light = null;
            // Endpoints are found by name because the controller chooses their keys; if several
            // share the name, the last one iterated wins.
            for (JsonObject e : controller.state().endpoints().values()) if ("Porch light".equals(e.get("name").getAsString())) light = e;
            assertNotNull(light);
            assertEquals("Light", light.get("type").getAsString());
            assertEquals("smartnode", light.get("manufacturer").getAsString());
            // The endpoint's master value is the key of its parent entry in the controllers map,
            // and that entry must be the smartnode controller holding the entered IP.
            JsonObject smartNode = controller.state().controllers().get(light.get("master").getAsString());
            assertEquals("smartnode", smartNode.get("protocol").getAsString());
            assertEquals("127.0.0.1", smartNode.getAsJsonObject("properties").get("ip").getAsString());
        } finally {
            controller.stop();
        }
    }
}
