/*
 * Robolectric tests of the local broker setup screen. A valid address is saved to shared
 * preferences and starts MqttLocalService; the test then runs that service itself and checks that
 * a sensor event from the ControllerStandIn becomes a row in the app's notification database. An
 * empty address gets a field error and starts no service.
 */
package com.privelor.auramaster.service;

import static com.privelor.auramaster.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MqttSetUpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import controller.ControllerStandIn;

import static com.privelor.auramaster.TestHost.nextStartedService;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.waitFor;

/** Setting the broker's address (the local service connects), and a sensor event that becomes a notification row. */
@RunWith(RobolectricTestRunner.class)
public class LocalBrokerJobsTest {

    /**
     * Counts the rows that readAllData returns, closing the cursor each time, so the test can
     * compare counts before and after the event.
     */
    private static int notifications() {
        Cursor c = AuraApplication.getNewDatabaseHelper().readAllData();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void brokerAddressSetInTheAppConnectsTheServiceWhichStoresSensorNotifications() throws Exception {
        // The controller is created in this test alone, and the finally block stops it even when
        // an assertion fails.
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String added = controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":"
                    + "{\"add-appliance\":{\"protocol\":\"third_party\",\"devicetype\":\"door-sensor\",\"name\":\"Door\"}}}}").toString();
            // The controller answers add-appliance with a slave-id. The save-appliance call then
            // places that appliance on floor 0 in room Hall as a door sensor under the same id.
            String aid = new JSONObject(added).getJSONObject("add-appliance").getString("slave-id");
            controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"third_party\",\"payload\":{\"save-appliance\":"
                    + "{\"endpoints\":{\"" + aid + "\":{\"name\":\"Door\",\"floor\":0,\"roomname\":\"Hall\",\"type\":\"door-sensor\"}}}}}}");

            MqttSetUpActivity setup = Robolectric.buildActivity(MqttSetUpActivity.class).setup().get();
            type(setup.findViewById(R.id.edit_ip), "127.0.0.1");
            tap(setup.findViewById(R.id.connect));

            Context app = RuntimeEnvironment.getApplication();
            assertEquals("127.0.0.1", app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .getString("mqtt_ip", null));
            // Robolectric only records the service start, so the intent is checked here and then
            // used to build the service by hand.
            Intent started = nextStartedService(MqttLocalService.class);
            assertNotNull(started);
            assertTrue(setup.isFinishing());

            // the host runs the service that the screen started
            Robolectric.buildService(MqttLocalService.class, started).create().startCommand(0, 1);
            int before = notifications();
            // The event is sent again on every poll. An event fired before the service has
            // connected is not stored, so sending it only once could leave the wait stuck.
            waitFor(() -> {
                controller.state().sensorEvent(aid, 1, "Door opened");
                return notifications() > before;
            });
            Cursor c = AuraApplication.getNewDatabaseHelper().readAllData();
            // The newest row is the last one, so moveToLast reads the row this event added.
            assertTrue(c.moveToLast());
            assertEquals("Door opened", c.getString(c.getColumnIndex("message")));
            assertEquals(aid, c.getString(c.getColumnIndex("aid")));
            c.close();
        } finally {
            controller.stop();
        }
    }

    @Test
    public void anEmptyAddressIsRefusedAndNothingStarts() {
        MqttSetUpActivity setup = Robolectric.buildActivity(MqttSetUpActivity.class).setup().get();
        EditText ip = setup.findViewById(R.id.edit_ip);
        // Typing the empty string leaves the address empty, which connect refuses with an error on
        // the field.
        type(ip, "");
        tap(setup.findViewById(R.id.connect));
        assertNotNull(ip.getError());
        assertEquals(null, nextStartedService(MqttLocalService.class));
    }
}
