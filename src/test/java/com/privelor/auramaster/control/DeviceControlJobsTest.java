/*
 * Robolectric jobs, each run through onController so the controller is always stopped, add an
 * appliance to a connected ControllerStandIn and open its sheet over a host activity. They then
 * act as the user would: tapping buttons, setting progress and calling the tracking callback, or
 * touching the colour wheel. ControlHost.stateOf waits until the controller holds the expected
 * value. Some jobs also wait for the reply on aura/state to reach the app's database and the
 * sheet's controls. The IR jobs learn keys on the controller and send them from the more-keys and
 * record screens. The last job clears mqtt_connected and logged_in, so nothing is sent.
 */
package com.privelor.auramaster.control;

import static com.privelor.auramaster.TestHost.item;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.control.ControlHost.addAppliance;
import static com.privelor.auramaster.control.ControlHost.connectedController;
import static com.privelor.auramaster.control.ControlHost.endpoint;
import static com.privelor.auramaster.control.ControlHost.show;
import static com.privelor.auramaster.control.ControlHost.stateOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.antonpopoff.colorwheel.ColorWheel;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.AcBottomFragment;
import com.privelor.auramaster.fragment.CCTVBottomSheetFrag;
import com.privelor.auramaster.fragment.CurtainBottomFragment;
import com.privelor.auramaster.fragment.FancontrolFragment;
import com.privelor.auramaster.fragment.IrDeviceBottomFragment;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.fragment.LockScreenFragment;
import com.privelor.auramaster.fragment.RGBBottomFragment;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.supporting.CircularSlider;
import com.privelor.auramaster.ui.Activity.EditDeviceActivity;
import com.privelor.auramaster.ui.Activity.EditIRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import controller.ControllerStandIn;

/** An appliance's sheet, opened from its home-screen card, controls it over MQTT aura/api; and what a sheet does without a route. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {

    @Test
    public void lampIsSwitchedDimmedWhiteTunedAndColouredFromItsSheets() throws Exception {
        onController(connectedController(), controller -> {
            // The capabilities list goes in as extra add-appliance JSON, so the endpoint built
            // from it carries power, level and white_tuning.
            String lamp = addAppliance(controller, "dynet", "light", "Desk lamp",
                    ",\"capabilities\":[\"power\",\"level\",\"white_tuning\"]");
            LampBottomFragment sheet = switchedOn(controller, lamp, LampBottomFragment.newInstance(endpoint(controller, lamp), "control"),
                    "LampFragment", R.id.lamp_on);
            View v = sheet.requireView();

            CircularSlider ring = seen(v.findViewById(R.id.circular));
            // The progress is set and then onStopTrackingTouch is called directly, as the end of a
            // drag would call it.
            ring.setProgress(60);
            sheet.onStopTrackingTouch(ring);
            assertEquals("60", stateOf(controller, lamp, "level", "60"));

            SeekBar white = seen(v.findViewById(R.id.seekbar_progress));
            white.setProgress(45);
            sheet.onStopTrackingTouch(white);
            // White tuning is sent as a four-value array with the white level last: 45 gives
            // [0,0,0,45]. Spaces are removed so the check does not depend on how the array is
            // spaced.
            assertEquals("[0,0,0,45]", stateOf(controller, lamp, "white_tuning", "[0,0,0,45]").replace(" ", ""));

            // the answer on aura/state is stored by the app and shown on the ring
            waitFor(() -> "60".equals(AuraApplication.getNewDatabaseHelper().getPowerLevel(lamp).get(0).getLevel()));
            assertEquals("60", AuraApplication.getNewDatabaseHelper().getPowerLevel(lamp).get(0).getLevel());
            assertEquals(60, ring.getProgress());
            assertTrue(v.findViewById(R.id.lamp_on).isSelected());

            String rgb = addAppliance(controller, "dynet", "light", "Strip",
                    ",\"capabilities\":[\"power\",\"level\",\"rgbw\"]");
            RGBBottomFragment colour = show(RGBBottomFragment.newInstance(endpoint(controller, rgb), "control"), "RGBWFragment");
            ColorWheel wheel = seen(colour.requireView().findViewById(R.id.rgb_colorWheel));
            // A touch at the wheel's right edge, halfway down, picks pure red, which is sent as
            // [255,0,0,0].
            touch(wheel, wheel.getWidth(), wheel.getHeight() / 2f); // the red at the wheel's right edge
            assertEquals("[255,0,0,0]", stateOf(controller, rgb, "rgbw", "[255, 0, 0, 0]").replace(" ", ""));
            settle();
            // The database keeps the RGB value in spaced form, "[255, 0, 0, 0]".
            assertEquals("[255, 0, 0, 0]", AuraApplication.getNewDatabaseHelper().getRgbValue(rgb));
        });
    }

    @Test
    public void fanIsSwitchedOnAndItsSpeedSetFromItsSheet() throws Exception {
        onController(connectedController(), controller -> {
            String fan = addAppliance(controller, "dynet", "fan", "Ceiling fan", "");
            FancontrolFragment sheet = switchedOn(controller, fan, FancontrolFragment.newInstance(endpoint(controller, fan), "control"),
                    "FanControlFragment", R.id.fan_on);
            SeekBar speed = seen(sheet.requireView().findViewById(R.id.fan_slider));
            speed.setProgress(40);
            sheet.onStopTrackingTouch(speed);
            assertEquals("40", stateOf(controller, fan, "level", "40"));
            waitFor(() -> "40".equals(AuraApplication.getNewDatabaseHelper().getPowerLevel(fan).get(0).getLevel()));
            // Setting the speed also leaves power "1" stored beside level 40.
            assertEquals("1", AuraApplication.getNewDatabaseHelper().getPowerLevel(fan).get(0).getPower());
            assertEquals(40, speed.getProgress());
            assertTrue(sheet.requireView().findViewById(R.id.fan_on).isSelected());
        });
    }

    @Test
    public void curtainIsOpenedPausedAndClosedFromItsSheet() throws Exception {
        onController(connectedController(), controller -> {
            String curtain = addAppliance(controller, "dynet", "curtain", "Blind", "");
            View v = show(CurtainBottomFragment.newInstance(endpoint(controller, curtain), "control"), "CurtainBottomFragment").requireView();
            tap(v.findViewById(R.id.curtain_open));
            assertEquals("open", stateOf(controller, curtain, "curtain", "open"));
            tap(v.findViewById(R.id.curtain_pause));
            // The pause button sends "stop" rather than a value named after pause.
            assertEquals("stop", stateOf(controller, curtain, "curtain", "stop"));
            tap(v.findViewById(R.id.curtain_close));
            assertEquals("close", stateOf(controller, curtain, "curtain", "close"));
        });
    }

    @Test
    public void airConditionerIsSwitchedOnAndSetTo24DegreesOverIr() throws Exception {
        onController(connectedController(), controller -> {
            String ac = addAppliance(controller, "ir", "ac", "Bedroom AC", ",\"capabilities\":[\"power\",\"temperature\",\"swing\"]");
            AcBottomFragment sheet = switchedOn(controller, ac, AcBottomFragment.newInstance(endpoint(controller, ac), "control"),
                    "AcBottomFragment", R.id.ac_on);
            CircularSlider ring = seen(sheet.requireView().findViewById(R.id.ac_circular));
            // Ring progress 8 gives 24 °C, both in the label and in the temperature the controller
            // holds.
            ring.setProgress(8);
            sheet.onStopTrackingTouch(ring);
            assertEquals("24", stateOf(controller, ac, "temperature", "24"));
            assertEquals("24°C", ((TextView) sheet.requireView().findViewById(R.id.ac_progress_text)).getText().toString());
        });
    }

    @Test
    public void tvRemoteSendsItsKeysAndMoreIrSendsALearntOne() throws Exception {
        onController(connectedController(), controller -> {
            String tv = addAppliance(controller, "ir", "tv", "Living TV", "");
            // NETFLIX is learnt before the sheet opens, so the endpoint's functions include it.
            learn(controller, tv, "NETFLIX"); // a key beyond the remote's, learnt when the TV was added
            IrDeviceBottomFragment sheet = show(IrDeviceBottomFragment.newInstance(endpoint(controller, tv), "SEND"), "TvBottomFragment");
            tap(sheet.requireView().findViewById(R.id.power_on));
            assertEquals("POWER ON", stateOf(controller, tv, "last_command", "POWER ON"));
            tap(sheet.requireView().findViewById(R.id.tv_vol_plus));
            assertEquals("VOLUME UP", stateOf(controller, tv, "last_command", "VOLUME UP"));

            tap(sheet.requireView().findViewById(R.id.tv_more));
            // The more button starts EditIRActivity with a functions extra that holds only the
            // learnt key, not the remote's own keys.
            Intent more = shadowOf(sheet.requireActivity()).getNextStartedActivity();
            EditIRActivity edit = Robolectric.buildActivity(EditIRActivity.class, more).setup().get();
            settle();
            ListView list = edit.findViewById(R.id.record_list);
            assertEquals(java.util.Collections.singletonList("NETFLIX"), more.getStringArrayListExtra("functions"));
            tapItem(list, 0);
            assertEquals("NETFLIX", stateOf(controller, tv, "last_command", "NETFLIX"));
        });
    }

    @Test
    public void tvKeyIsRecordedFromTheDeviceEditorAndTried() throws Exception {
        onController(connectedController(), controller -> {
            String tv = addAppliance(controller, "ir", "tv", "Living TV", "");
            Endpoints ep = endpoint(controller, tv);
            // The function list is taken from the endpoint before NETFLIX is learnt, so it lacks
            // that key.
            ArrayList<String> functions = new ArrayList<>(Arrays.asList(EditIRActivity.getStringArray(ep.getFunctions())));
            learn(controller, tv, "NETFLIX"); // learnt since the device list was read: the record screen's get_doc brings it
            EditDeviceActivity editor = Robolectric.buildActivity(EditDeviceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    EditDeviceActivity.class).putExtra("endpoints", ep).putStringArrayListExtra("functions", functions)).setup().get();
            tap(editor.findViewById(R.id.save_record_changes));
            EditIRActivity edit = Robolectric.buildActivity(EditIRActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            ListView list = edit.findViewById(R.id.record_list);
            // The record screen's list grows to one more item than the editor's list, with NETFLIX
            // at the last index, functions.size().
            waitFor(() -> list.getAdapter().getCount() == functions.size() + 1);
            assertEquals("NETFLIX", ((TextView) item(list, functions.size()).findViewById(R.id.ble_name)).getText().toString());

            // indexOf returns -1 if MUTE is not among the endpoint's functions.
            int mute = functions.indexOf("MUTE");
            tapItem(list, mute);
            settle(); // the dialog's OK is given its listener once shown
            // Confirming the dialog starts learning MUTE: the controller receives the exact
            // request that record(tv, "MUTE") builds, and a dialog with a record button appears.
            tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            waitFor(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.record_button) != null);
            assertTrue(controller.state().received().stream().anyMatch(r -> r.get("body").toString().equals(record(tv, "MUTE"))));
            // The record button then sends the key, so MUTE becomes the controller's last_command.
            tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.record_button));
            assertEquals("MUTE", stateOf(controller, tv, "last_command", "MUTE"));
        });
    }

    @Test
    public void doorLockIsUnlockedFromItsSheet() throws Exception {
        onController(connectedController(), controller -> {
            String door = addAppliance(controller, "dynet", "door lock", "Front door", "");
            tap(show(LockScreenFragment.newInstance(endpoint(controller, door), "lock"), "LockScreenFragment")
                    .requireView().findViewById(R.id.lock));
            assertEquals("unlock", stateOf(controller, door, "door-lock", "unlock"));

            // a NO/NC relay card opens the same sheet, whose tap switches the relay on
            String relay = addAppliance(controller, "dynet", "nonc", "Gate", "");
            // Opened in "nonc" mode, the same sheet's lock tap switches the relay on, which
            // switchedOn checks as power 1.
            switchedOn(controller, relay, LockScreenFragment.newInstance(endpoint(controller, relay), "nonc"), "LockScreenFragment", R.id.lock);
        });
    }

    @Test
    public void withNeitherBrokerNorCloudNothingIsSentAndACameraWithoutAddressSaysSo() throws Exception {
        // This job builds its own controller without connectedController, so no device-table row
        // is added and the local service is not started.
        onController(new ControllerStandIn(new ControllerStandIn.Options()).start(), controller -> {
            prefs().edit().putBoolean("mqtt_connected", false).putBoolean("logged_in", false).commit();
            String lamp = addAppliance(controller, "dynet", "light", "Desk lamp", "");
            tap(show(LampBottomFragment.newInstance(endpoint(controller, lamp), "control"), "LampFragment")
                    .requireView().findViewById(R.id.lamp_on));
            settle();
            assertEquals("No internet/Cloud not Connected", ShadowToast.getTextOfLatestToast());
            // The controller's power stays "0", so the tap sent nothing.
            assertEquals("0", controller.state().applianceState(lamp).get("power").getAsString());

            String cam = addAppliance(controller, "rtsp", "CCTV", "Yard camera", "");
            View v = show(CCTVBottomSheetFrag.newInstance(endpoint(controller, cam)), "CCTVScreenFragment").requireView();
            // The camera was added without a url, so the sheet says it has no stream address.
            assertEquals("No stream address for this camera", ((TextView) v.findViewById(R.id.cctv_status)).getText().toString());
        });
    }

    /**
     * A job may throw checked exceptions, which Runnable and the java.util.function types do not
     * allow.
     */
    interface Job {
        void run(ControllerStandIn controller) throws Exception;
    }

    /** Runs the job against the controller stand-in, which is stopped afterwards. */
    private static void onController(ControllerStandIn controller, Job job) throws Exception {
        try {
            job.run(controller);
        } finally {
            controller.stop();
        }
    }

    /** Opens the appliance's sheet as its card does and taps its on button: the controller keeps power 1. */
    private static <T extends DialogFragment> T switchedOn(ControllerStandIn controller, String aid, T sheet, String tag, int on)
            throws Exception {
        // Opening the sheet and tapping its on button must leave the controller holding power "1"
        // before the sheet is returned.
        tap(show(sheet, tag).requireView().findViewById(on));
        assertEquals("1", stateOf(controller, aid, "power", "1"));
        return sheet;
    }

    /** The irx/record request that learns a key for an IR appliance. */
    private static String record(String aid, String key) {
        // The request body must match the received body exactly, character for character, for the
        // check in the record job to find it.
        return "{\"config\":{\"module-name\":\"irx\",\"payload\":{\"record\":{\"appliance-id\":\"" + aid + "\",\"value\":\"" + key + "\"}}}}";
    }

    /** A key learnt on the controller before the screen is opened. */
    private static void learn(ControllerStandIn controller, String aid, String key) {
        // Learning goes through the controller's HTTP handler directly, so no screen is involved.
        controller.state().handleHttp("/api/0000/auc", record(aid, key));
    }

    static void touch(View view, float x, float y) {
        // A down event and an up event at the same point, 50 ms apart, make one tap on the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
