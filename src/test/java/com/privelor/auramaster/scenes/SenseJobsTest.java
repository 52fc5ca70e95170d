/*
 * Robolectric tests that drive the Aura Sense screens end to end against a ControllerStandIn, then
 * read what the controller kept from controller.state(). The helpers chain screens by hand: each
 * one taps a button, takes the intent the screen started and builds the next activity from it,
 * because Robolectric records started activities without launching them. Results come back to the
 * summary either through summary.newIntent or through receiveResult. Each test saves from the
 * summary's menu and waits for the summary to finish before it checks the controller, since the
 * save completes asynchronously.
 */
package com.privelor.auramaster.scenes;

import static com.privelor.auramaster.TestHost.longTap;
import static com.privelor.auramaster.TestHost.item;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.privelor.auramaster.TestHost.waitFor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.addItems.SenseActivity;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.ui.Activity.AuraSense.AddSchedule;
import com.privelor.auramaster.ui.Activity.AuraSense.AddSenseActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.EditSenseActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.SelectActionType;
import com.privelor.auramaster.ui.Activity.AuraSense.SelectEventValues;
import com.privelor.auramaster.ui.Activity.AuraSense.SelectSensorEvents;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseDevicesTypeActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;
import com.privelor.auramaster.ui.Activity.AuraSense.Appliances.LampActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import controller.ControllerStandIn;

/** Automations ("senses") and schedules kept by the controller. */
@RunWith(RobolectricTestRunner.class)
public class SenseJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own controller,
     * started in startController and stopped in stopController around that one test.
     */
    private final ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options());

    @Before
    public void startController() throws Exception {
        controller.start();
    }

    @After
    public void stopController() {
        controller.stop();
    }

    /**
     * Starts from a freshly built SenseActivity with its "add sense" button. Tests that later
     * return to the same SenseActivity call the three-argument form instead, so they keep its
     * controller.
     */
    private static ActivityController<SenseSummaryActivity> newSense(String name) {
        return newSense(Robolectric.buildActivity(SenseActivity.class).setup(), R.id.add_sense, name);
    }

    /**
     * Aura Sense's "add sense" or "add schedule" button: AddSenseActivity (Aura Sense covered by it) with a location
     * picked and a name typed, Next tapped; the summary it opens.
     */
    private static ActivityController<SenseSummaryActivity> newSense(ActivityController<SenseActivity> sense, int button, String name) {
        tap(sense.get().findViewById(button));
        // The list screen is paused and stopped as the form would cover it; this is what lets the
        // tests call restart().resume() on it later and run its resume path again.
        sense.pause().stop();
        // getNextStartedActivity pops the recorded intent, so each started screen can be read only
        // once, right after the tap that started it.
        Intent form = shadowOf(sense.get()).getNextStartedActivity();
        assertEquals(AddSenseActivity.class.getName(), form.getComponent().getClassName());
        AddSenseActivity add = Robolectric.buildActivity(AddSenseActivity.class, form).setup().get();
        // A location is picked before the name is typed because Next is shown only once a location
        // is chosen, as senseAndScheduleFormsRefuseWhatIsMissing asserts.
        SceneHome.pick(add.findViewById(R.id.select_device_loc), 0);
        type(add.findViewById(R.id.edit_sense_name), name);
        tap(add.findViewById(R.id.next));
        // The summary is built from the intent AddSenseActivity started on Next, so it receives
        // the chosen location and name the way a real launch would.
        return Robolectric.buildActivity(SenseSummaryActivity.class, shadowOf(add).getNextStartedActivity()).setup();
    }

    /** The summary's "add action": the row of SelectActionType at position tapped; the intent of the screen it opens. */
    private static Intent actionOfType(SenseSummaryActivity summary, int position) {
        tap(summary.findViewById(R.id.clickToAddAction));
        SelectActionType type = Robolectric.buildActivity(SelectActionType.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        // The row positions the tests rely on are 0 for a power appliance, 1 for a sensor and 2
        // for a schedule; each opens a different screen, which the caller builds from the returned
        // intent.
        tap(row(type.findViewById(R.id.action_type_recycler), position));
        return shadowOf(type).getNextStartedActivity();
    }

    /** SenseDevicesTypeActivity opened with this intent: floor 0, room Hall and the device of this name tapped. */
    private static SenseDevicesTypeActivity device(Intent pick, String name) {
        SenseDevicesTypeActivity devices = Robolectric.buildActivity(SenseDevicesTypeActivity.class, pick).setup().get();
        SceneHome.pick(devices.findViewById(R.id.floor_number), 0);
        SceneHome.pick(devices.findViewById(R.id.room_name), 0);
        // Tapping a device row either starts a device screen, which callers read through
        // getNextStartedActivity, or shows a bottom sheet fragment, as addReactionLightOn expects
        // for reactions.
        SceneHome.tapRow(devices.findViewById(R.id.devices_list), name);
        return devices;
    }

    /** The summary's "add reaction": the light of room Hall with this name, switched on in its sheet. */
    private static void addReactionLightOn(SenseSummaryActivity summary, String name) {
        tap(summary.findViewById(R.id.clickToAddReaction));
        Intent pick = shadowOf(summary).getNextStartedActivity();
        SenseDevicesTypeActivity devices = device(pick, name);
        // The sheet is found by its tag, so the cast holds only if the tapped device shows a
        // LampBottomFragment.
        LampBottomFragment sheet = (LampBottomFragment) devices.getSupportFragmentManager().findFragmentByTag("LampFragment");
        tap(sheet.requireView().findViewById(R.id.lamp_on));
        tap(sheet.requireView().findViewById(R.id.scene_confirm));
        // Robolectric does not deliver activity results by itself. receiveResult pairs the device
        // screen's result code and intent with the request that was started through pick, so the
        // summary's result handling runs as after a real return.
        shadowOf(summary).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    @Test
    public void ruleLampOnSwitchesPorchOnIsKeptByTheControllerAndListed() throws Exception {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        String porch = SceneHome.addAppliance(controller, "light", "Porch");
        // The sync comes after both appliances are added and before any screen is built, so the
        // device pickers opened below can offer Lamp and Porch.
        SceneHome.sync(controller);

        ActivityController<SenseSummaryActivity> summary = newSense("Lamp follows");
        // action: the lamp switched on
        SenseDevicesTypeActivity devices = device(actionOfType(summary.get(), 0), "Lamp"); // a power appliance
        // For a power appliance the device row starts LampActivity, which records the on/off
        // action.
        LampActivity lampScreen = Robolectric.buildActivity(LampActivity.class,
                shadowOf(devices).getNextStartedActivity()).setup().get();
        tap(lampScreen.findViewById(R.id.lamp_on));
        tap(lampScreen.findViewById(R.id.sense_add));
        // The intent LampActivity started is handed to the summary through onNewIntent, the path
        // by which an action reaches a summary that is already open.
        summary.newIntent(shadowOf(lampScreen).getNextStartedActivity());
        // reaction: the porch light switched on
        addReactionLightOn(summary.get(), "Porch");

        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        // The save request runs off the main thread. Polling until the summary finishes ensures
        // the controller has stored the sense before its state is read.
        waitFor(() -> summary.get().isFinishing());
        assertEquals(1, controller.state().senses().size());
        JsonObject kept = controller.state().senses().values().iterator().next();
        assertEquals("Lamp follows", kept.get("name").getAsString());
        // Actions are kept as an array of objects keyed by appliance id; value "1" is the lamp
        // switched on.
        assertEquals("1", kept.getAsJsonArray("actions").get(0).getAsJsonObject().getAsJsonObject(lamp).get("value").getAsString());
        // Reactions sit under "control-commands" in the same shape, keyed by the porch's id.
        assertEquals("1", kept.getAsJsonObject("reactions").getAsJsonArray("control-commands").get(0).getAsJsonObject()
                .getAsJsonObject(porch).get("value").getAsString());

        // A newly built editor reads the list from the controller, so its one row shows that the
        // saved sense can be fetched back.
        EditSenseActivity list = Robolectric.buildActivity(EditSenseActivity.class).setup().get();
        RecyclerView senses = list.findViewById(R.id.recycler_editSense);
        waitFor(() -> senses.getAdapter().getItemCount() == 1);
        assertEquals("Lamp follows", ((TextView) row(senses, 0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void senseAndScheduleSwitchedOffThenDeletedOnTheController() throws Exception {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        // One template serves both entries. The first %s is the name, and the second inserts
        // either an actions array or the time and repeat fields, each ending in a comma so that
        // "reactions" follows cleanly. For example, format(rule, "Night light", time+repeat)
        // yields a schedule firing at 22:30 daily that switches the lamp on.
        String rule = "{\"name\":\"%s\",\"location\":\"Home\",%s\"reactions\":{\"control-commands\":[{\"" + lamp
                + "\":{\"function\":\"power\",\"value\":\"1\"}}]}}";
        // The sense and the schedule are put straight into the controller through its HTTP
        // handler, bypassing the screens, so this test covers only listing, switching and
        // deleting.
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"sense\",\"payload\":{\"add-sense\":"
                + String.format(rule, "Lamp follows", "\"actions\":[{\"" + lamp + "\":{\"function\":\"power\",\"value\":\"0\"}}],") + "}}}");
        controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"schedule\",\"payload\":{\"add-schedule\":"
                + String.format(rule, "Night light", "\"time\":{\"hour\":\"22\",\"minute\":\"30\"},\"repeat\":{\"class\":\"Daily\"},") + "}}}");
        SceneHome.sync(controller);

        // Aura Sense lists what the controller keeps
        ActivityController<SenseActivity> sense = Robolectric.buildActivity(SenseActivity.class).setup();
        ListView senseList = sense.get().findViewById(R.id.sense_list);
        ListView scheduleList = sense.get().findViewById(R.id.schedule_list);
        // Both lists fill after the controller answers, so the test waits until each holds exactly
        // one entry before reading the rows.
        waitFor(() -> senseList.getCount() == 1 && scheduleList.getCount() == 1);
        // Each row reads name, location in brackets, then on or off.
        assertEquals("Lamp follows (Home) - on", ((TextView) item(senseList, 0)).getText().toString());
        assertEquals("Night light (Home) - on", ((TextView) item(scheduleList, 0)).getText().toString());
        tap(sense.get().findViewById(R.id.edit_sense));
        // The list screen is stopped while the editor covers it; the final restart().resume()
        // relies on this.
        sense.pause().stop();
        EditSenseActivity edit = Robolectric.buildActivity(EditSenseActivity.class, shadowOf(sense.get()).getNextStartedActivity()).setup().get();
        RecyclerView senses = edit.findViewById(R.id.recycler_editSense);
        RecyclerView schedules = edit.findViewById(R.id.edit_scehdule);
        waitFor(() -> senses.getAdapter().getItemCount() == 1 && schedules.getAdapter().getItemCount() == 1);

        Switch senseSwitch = row(senses, 0).findViewById(R.id.switch_enable);
        // Both entries start active, so the first tap on each switch turns it off.
        assertTrue(senseSwitch.isChecked());
        tap(senseSwitch);
        tap(row(schedules, 0).findViewById(R.id.switch_enable));
        // The switch taps send their requests asynchronously. The wait lasts until both the sense
        // and the schedule are inactive on the controller, not just until the switches change on
        // screen.
        waitFor(() -> !controller.state().senses().get("sense-1").get("active").getAsBoolean()
                && !controller.state().schedules().get("shd-2").get("active").getAsBoolean());
        assertFalse(controller.state().senses().get("sense-1").get("active").getAsBoolean());
        assertFalse(controller.state().schedules().get("shd-2").get("active").getAsBoolean());
        // the list read again from the controller shows it off
        tap(edit.findViewById(R.id.refresh_sense));
        waitFor(() -> senses.getAdapter().getItemCount() == 1);
        assertFalse(((Switch) row(senses, 0).findViewById(R.id.switch_enable)).isChecked());

        // A long tap on a row asks for confirmation in an AlertDialog; its positive button deletes
        // the entry on the controller, and the row leaves the list once the reply arrives.
        longTap(row(senses, 0));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> senses.getAdapter().getItemCount() == 0);
        longTap(row(schedules, 0));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> schedules.getAdapter().getItemCount() == 0);
        assertTrue(controller.state().senses().isEmpty());
        assertTrue(controller.state().schedules().isEmpty());
        assertEquals(0, senses.getAdapter().getItemCount());
        assertEquals(0, schedules.getAdapter().getItemCount());

        // back on Aura Sense, which asks the controller again
        edit.onBackPressed();
        // restart().resume() runs the list screen's resume path, which fetches again from the
        // controller and now gets nothing back.
        sense.restart().resume();
        waitFor(() -> senseList.getCount() == 0 && scheduleList.getCount() == 0);
        assertEquals("No senses or schedules yet", ((TextView) seen(sense.get().findViewById(R.id.sense_empty))).getText().toString());
    }

    @Test
    public void motionRuleWithATimeWindowIsKeptAndRunsTheReactionOnTheController() throws Exception {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        String motion = SceneHome.addAppliance(controller, "Motion Sensor", "Hall motion");
        SceneHome.sync(controller);

        ActivityController<SenseSummaryActivity> summary = newSense("Motion light");
        // Position 1 is the sensor action type, so the motion sensor's row leads to its event list
        // rather than to a device screen.
        SenseDevicesTypeActivity devices = device(actionOfType(summary.get(), 1), "Hall motion"); // a sensor
        SelectSensorEvents events = Robolectric.buildActivity(SelectSensorEvents.class,
                shadowOf(devices).getNextStartedActivity()).setup().get();
        SceneHome.tapRow(events.findViewById(R.id.list_events), "motion");
        SelectEventValues values = Robolectric.buildActivity(SelectEventValues.class,
                shadowOf(events).getNextStartedActivity()).setup().get();
        // The window from 18:00 to 23:30 is set through the pickers; it is stored under "period"
        // as start and end objects holding hour and minute strings.
        setTime(values.findViewById(R.id.start_time), 18, 0);
        setTime(values.findViewById(R.id.end_time), 23, 30);
        // The first entry in the value list is the "detected" value asserted below.
        tapItem(values.findViewById(R.id.listt), 0); // detected
        tap(values.findViewById(R.id.next));
        summary.newIntent(shadowOf(values).getNextStartedActivity());
        addReactionLightOn(summary.get(), "Lamp");

        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        waitFor(() -> summary.get().isFinishing());
        JsonObject kept = controller.state().senses().values().iterator().next();
        assertEquals("18", kept.getAsJsonObject("period").getAsJsonObject("start").get("hour").getAsString());
        assertEquals("30", kept.getAsJsonObject("period").getAsJsonObject("end").get("minute").getAsString());
        assertEquals("detected", kept.getAsJsonArray("actions").get(0).getAsJsonObject().getAsJsonObject(motion)
                .get("value").getAsString());
        // The lamp is off before the event. Firing the motion sensor's "detected" event must make
        // the controller itself switch the lamp on, with no app screen involved.
        assertEquals("0", controller.state().applianceState(lamp).get("power").getAsString());
        controller.state().sensorEvent(motion, 1, "detected");
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
    }

    @Test
    public void monthlyScheduleSwitchingPorchOnIsKeptByTheControllerAndListed() throws Exception {
        String porch = SceneHome.addAppliance(controller, "light", "Porch");
        SceneHome.sync(controller);

        ActivityController<SenseActivity> sense = Robolectric.buildActivity(SenseActivity.class).setup();
        // The three-argument form with add_schedule keeps this SenseActivity, so it can be
        // restarted after the save.
        ActivityController<SenseSummaryActivity> summary = newSense(sense, R.id.add_schedule, "Night light");
        // Position 2 is the schedule action type, so the returned intent opens AddSchedule.
        AddSchedule schedule = Robolectric.buildActivity(AddSchedule.class, actionOfType(summary.get(), 2)).setup().get(); // a schedule
        // Spinner position 2 is Monthly, so the day of the picked date becomes the repeat day.
        SceneHome.pick(schedule.findViewById(R.id.select), 2); // Monthly
        setTime(schedule.findViewById(R.id.time_tv), 22, 30);
        setDate(schedule.findViewById(R.id.date_pick), 2026, 0, 15);
        tap(schedule.findViewById(R.id.next));
        summary.newIntent(shadowOf(schedule).getNextStartedActivity());
        addReactionLightOn(summary.get(), "Porch");

        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        waitFor(() -> summary.get().isFinishing());
        JsonObject kept = controller.state().schedules().values().iterator().next();
        assertEquals("Night light", kept.get("name").getAsString());
        assertEquals("22", kept.getAsJsonObject("time").get("hour").getAsString());
        assertEquals("30", kept.getAsJsonObject("time").get("minute").getAsString());
        // The repeat class is kept as "monthly", and days holds the picked day of the month, 15,
        // as a string.
        assertEquals("monthly", kept.getAsJsonObject("repeat").get("class").getAsString());
        assertEquals("15", kept.getAsJsonObject("repeat").getAsJsonArray("days").get(0).getAsString());
        assertEquals("1", kept.getAsJsonObject("reactions").getAsJsonArray("control-commands").get(0).getAsJsonObject()
                .getAsJsonObject(porch).get("value").getAsString());

        // back on Aura Sense (the Add sense form closed), which lists it; then its editor
        sense.restart().resume();
        ListView shown = sense.get().findViewById(R.id.schedule_list);
        waitFor(() -> shown.getCount() == 1);
        assertEquals("Night light (Home) - on", ((TextView) item(shown, 0)).getText().toString());
        tap(sense.get().findViewById(R.id.edit_sense));
        EditSenseActivity list = Robolectric.buildActivity(EditSenseActivity.class, shadowOf(sense.get()).getNextStartedActivity()).setup().get();
        RecyclerView schedules = list.findViewById(R.id.edit_scehdule);
        waitFor(() -> schedules.getAdapter().getItemCount() == 1);
        assertEquals("Night light", ((TextView) row(schedules, 0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void yearlyScheduleLeavesOutADateDeletedFromItsList() throws Exception {
        SceneHome.addAppliance(controller, "light", "Porch");
        SceneHome.sync(controller);

        ActivityController<SenseActivity> sense = Robolectric.buildActivity(SenseActivity.class).setup();
        ActivityController<SenseSummaryActivity> summary = newSense(sense, R.id.add_schedule, "Birthdays");
        AddSchedule schedule = Robolectric.buildActivity(AddSchedule.class, actionOfType(summary.get(), 2)).setup().get(); // a schedule
        // Position 3 is Yearly, where each picked date is added to list_year rather than replacing
        // the previous one.
        SceneHome.pick(schedule.findViewById(R.id.select), 3); // Yearly
        setTime(schedule.findViewById(R.id.time_tv), 22, 30);
        setDate(schedule.findViewById(R.id.date_pick_yearly), 2026, 0, 15);
        setDate(schedule.findViewById(R.id.date_pick_yearly), 2026, 2, 20);
        // 15 Jan deleted from the list
        tapItem(schedule.findViewById(R.id.list_year), 0);
        ShadowLooper.idleMainLooper();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        tap(schedule.findViewById(R.id.next));
        summary.newIntent(shadowOf(schedule).getNextStartedActivity());
        addReactionLightOn(summary.get(), "Porch");

        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        waitFor(() -> summary.get().isFinishing());
        JsonObject repeat = controller.state().schedules().values().iterator().next().getAsJsonObject("repeat");
        assertEquals("yearly", repeat.get("class").getAsString());
        // Only the second date is left. Its day 20 is kept in days, and its month index 2 from
        // DatePicker, which counts months from 0, is kept as "3" in months.
        assertEquals("[\"20\"]", repeat.getAsJsonArray("days").toString());
        assertEquals("[\"3\"]", repeat.getAsJsonArray("months").toString());
    }

    /** A tap on a date field and the date set in the picker it opens. */
    private static void setDate(View field, int year, int month, int day) {
        tap(field);
        // Idling the main looper lets the tap's dialog be shown, so getLatestDialog returns this
        // picker and not an older dialog.
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a month counted from 0, so callers pass 0 for the first month and 2 for
        // the third.
        date.updateDate(year, month, day);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a time field and the time set in the picker it opens. */
    private static void setTime(View field, int hour, int minute) {
        tap(field);
        // The picker is read only after the main looper has run, for the same reason as in
        // setDate.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper(); // the dialog's button reaches the listener through the main looper
    }

    @Test
    public void senseAndScheduleFormsRefuseWhatIsMissing() throws Exception {
        SceneHome.addAppliance(controller, "light", "Lamp");
        SceneHome.sync(controller);
        // a sense needs a location (Next is offered once one is picked), then a name
        AddSenseActivity add = Robolectric.buildActivity(AddSenseActivity.class).setup().get();
        // Next stays hidden until a location is picked.
        assertFalse(add.findViewById(R.id.next).isShown());
        SceneHome.pick(add.findViewById(R.id.select_device_loc), 0);
        tap(add.findViewById(R.id.next));
        // With a location but no name, Next sets an error on the name field and starts no screen.
        assertEquals("Sense name field is empty", ((TextView) add.findViewById(R.id.edit_sense_name)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());

        // a schedule needs a type, a time, and for weekly a day
        AddSchedule schedule = Robolectric.buildActivity(AddSchedule.class).setup().get();
        tap(schedule.findViewById(R.id.next));
        // The schedule form checks its fields in order: type first, then time, then at least one
        // week day for Weekly, each check stopping the tap before the next one runs.
        assertEquals("Type field is empty", ((TextView) schedule.findViewById(R.id.select)).getError().toString());
        SceneHome.pick(schedule.findViewById(R.id.select), 1); // Weekly
        tap(schedule.findViewById(R.id.next));
        assertEquals("Time field is empty", ((TextView) schedule.findViewById(R.id.time_tv)).getError().toString());
        setTime(schedule.findViewById(R.id.time_tv), 7, 0);
        tap(schedule.findViewById(R.id.next));
        // The missing week days are reported by a toast rather than a field error.
        assertEquals("Select the required week days", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(schedule).getNextStartedActivity());

        // an action alone is not saved, and a second action is refused
        ActivityController<SenseSummaryActivity> summary = newSense("Half");
        // The intent carries a "list_light" extra holding a single Endpoints object. This is the
        // same shape that reaches the summary as a chosen action, so the test skips the device
        // screens.
        Intent lampOn = new Intent().putExtra("list_light", new ArrayList<>(Collections.singletonList(new Endpoints(
                "aid-x", "2", new String[]{"power"}, "aid-x", "Lamp", "light", "Hall", 0, "power", "1"))));
        summary.newIntent(lampOn);
        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        // An action without a reaction is refused at save with a toast, and nothing is sent.
        assertEquals("Add both action and reaction to save! ", ShadowToast.getTextOfLatestToast());
        tap(summary.get().findViewById(R.id.clickToAddAction));
        // Once an action is set, tapping add action again shows a toast and starts no screen, so a
        // sense holds at most one action.
        assertEquals("Only Single Action can be added!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary.get()).getNextStartedActivity());
        // settle lets any pending work finish before the check, so the empty controller state
        // shows that nothing was sent, not merely that nothing has arrived yet.
        TestHost.settle();
        assertTrue(controller.state().senses().isEmpty());
    }
}
