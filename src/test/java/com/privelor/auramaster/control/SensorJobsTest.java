/*
 * Checks, for five sensor types in turn, that each sensor's sheet first shows an event raised
 * before the sheet opened and then one raised while it is open. One connected controller serves
 * all five checks and is stopped in the finally block even when a check fails. Each check adds its
 * own appliance and raises the first event. It waits until sensors.json holds that event, opens
 * the sheet and reads its status, then raises a second event and waits for the same view's text to
 * change.
 */
package com.privelor.auramaster.control;

import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.control.ControlHost.addAppliance;
import static com.privelor.auramaster.control.ControlHost.connectedController;
import static com.privelor.auramaster.control.ControlHost.endpoint;
import static com.privelor.auramaster.control.ControlHost.show;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.sensors.DoorWindowFrag;
import com.privelor.auramaster.fragment.sensors.LuxSensorFrag;
import com.privelor.auramaster.fragment.sensors.MotionSensorFrag;
import com.privelor.auramaster.fragment.sensors.SmokeSensorFrag;
import com.privelor.auramaster.fragment.sensors.TempSensorFrag;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.ReadWrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

import controller.ControllerStandIn;

/** Each sensor's sheet shows its last event (kept in sensors.json) and the next one as it comes on aura/callback. */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    @Test
    public void eachSensorSheetShowsItsLastAndItsNewEvent() throws Exception {
        // connectedController hands back a controller that is already running; the finally block
        // below stops it even if one of the checks throws.
        ControllerStandIn controller = connectedController();
        try {
            // Each pair of texts differs, so the second assertion can only pass once the new event
            // has reached the open sheet, not by reading the stored one again.
            check(controller, "Motion Sensor", e -> MotionSensorFrag.newInstance(e, "motion_sensor"), "Motion detected", "Motion cleared");
            check(controller, "Temperature Sensor", e -> TempSensorFrag.newInstance(e, "temp_sensor"), "31 C", "24 C");
            check(controller, "Door/Window Sensor", e -> DoorWindowFrag.newInstance(e, "door_window_sensor"), "Door opened", "Door closed");
            check(controller, "Lux Sensor", e -> LuxSensorFrag.newInstance(e, "lux_sensor"), "Bright", "Dark");
            check(controller, "Smoke Sensor", e -> SmokeSensorFrag.newInstance(e, "smoke_sensor"), "Smoke detected", "Smoke cleared");
        } finally {
            controller.stop();
        }
    }

    /** An event before the card is tapped, then one while its sheet is open. */
    private static void check(ControllerStandIn controller, String type, Function<Endpoints, DialogFragment> sheet,
                              String before, String after) throws Exception {
        // The type is used both as the device type and as the name, and it also serves as the
        // assertion message, so a failure names its sensor.
        String aid = addAppliance(controller, "third_party", type, type, "");
        // No sheet exists yet, so the only way the sheet can learn this event is from what the app
        // stored.
        controller.state().sensorEvent(aid, 1, before);
        // Opening the sheet before the event is written would show an empty or older status, so
        // this waits on the file rather than on a fixed delay.
        waitFor(() -> String.valueOf(ReadWrite.read(RuntimeEnvironment.getApplication(), "sensors.json")).contains(before));
        // The status view is fetched once and kept, so the later wait and assertion read the same
        // view that the live event must update.
        TextView status = show(sheet.apply(endpoint(controller, aid)), type).requireView().findViewById(R.id.status);
        assertEquals(type, before, status.getText().toString());
        // This event arrives while the sheet is open and must replace the text without the sheet
        // being reopened.
        controller.state().sensorEvent(aid, 0, after);
        // waitFor only polls; the assertion after it is what fails, with the sensor type as its
        // message, if the text never changed.
        waitFor(() -> after.equals(status.getText().toString()));
        assertEquals(type, after, status.getText().toString());
    }
}
