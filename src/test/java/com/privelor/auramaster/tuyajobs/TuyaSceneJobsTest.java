/*
 * Robolectric UI tests that drive the Tuya scene screens by taps, then read back what the scene
 * service stored. The helpers chain activities: each takes the intent that the previous activity
 * started and builds the next activity from it with setup(), so every step must follow the tap
 * that starts it. named opens the create flow from the home menu. condition walks the device,
 * function and value screens back to the summary, and addSwitchOnAction does the same for an
 * action, handing the result back by hand. scenes and saved read the stored scenes and the shown
 * dialog for the assertions.
 */
package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.longTap;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.tuyajobs.TuyaHost.dps;
import static com.privelor.auramaster.tuyajobs.TuyaHost.plug;
import static com.privelor.auramaster.tuyajobs.TuyaHost.signedInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.device.config.Scenes.AddConditionBottomSheet;
import com.privelor.auramaster.device.config.Scenes.AllDevicesActivity;
import com.privelor.auramaster.device.config.Scenes.CreateSceneActivity;
import com.privelor.auramaster.device.config.Scenes.DPBottomSheetFragment;
import com.privelor.auramaster.device.config.Scenes.SceneAdditionActivity;
import com.privelor.auramaster.device.config.Scenes.SceneSummaryActivity;
import com.privelor.auramaster.device.config.Scenes.SelectConditionActivity;
import com.privelor.auramaster.device.config.Scenes.SelectFunctionActivity;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.squareup.picasso.PicassoProvider;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Creating a tap-to-run Tuya scene and an automation; running and deleting a scene. */
@RunWith(RobolectricTestRunner.class)
public class TuyaSceneJobsTest {

    /**
     * Pops the intent the previous activity started, checks that it targets the expected class,
     * and builds that activity from the same intent so that its extras reach it; if nothing was
     * started, i is null and the getComponent call throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Collects the home's scenes through the SDK's asynchronous callback and blocks in waitFor
     * until onSuccess adds to done; the lists act as flag and result because the anonymous class
     * can only capture effectively final locals.
     */
    static List<NormalScene> scenes(long home) throws Exception {
        List<NormalScene> got = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        TuyaHomeSdk.getSceneServiceInstance().baseService().getSimpleSceneAll(home, new com.tuya.smart.scene.api.IResultCallback<List<NormalScene>>() {
            public void onSuccess(List<NormalScene> s) {
                got.addAll(s);
                done.add(true);
            }

            // An error adds nothing to done, so waitFor keeps waiting.
            public void onError(String c, String e) {
            }
        });
        waitFor(() -> !done.isEmpty());
        return got;
    }

    /** The value list's row that reads this value (enum_value), seen. */
    static View choice(RecyclerView list, String value) {
        // The loop is bounded by the adapter's count, and the match ignores case, so "on" also
        // finds a row that reads "On".
        for (int i = 0; i < seen(list).getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.enum_value)).getText().toString().equalsIgnoreCase(value)) return row;
        }
        // Reached only when no row matches, so a missing value fails the test with its name.
        throw new AssertionError("no value " + value);
    }

    /** The summary's "then": the device in this row of AllDevicesActivity, its switch set On in the value sheet, Done. */
    static void addSwitchOnAction(SceneSummaryActivity summary, int deviceRow) throws Exception {
        tap(summary.findViewById(R.id.add_action));
        // The summary starts the device list for a result, so this intent is kept and used as the
        // request in receiveResult below.
        Intent pick = shadowOf(summary).getNextStartedActivityForResult().intent;
        shadowOf(summary).getNextStartedActivity(); // the same start, off the list of started activities
        AllDevicesActivity devices = Robolectric.buildActivity(AllDevicesActivity.class, pick).setup().get();
        settle();
        tap(row(devices.findViewById(R.id.devicesList), deviceRow));
        SelectFunctionActivity function = next(devices, SelectFunctionActivity.class);
        settle();
        tap(row(function.findViewById(R.id.devicesList), 0));
        settle();
        // On the action path, a tap on the first function row shows this value sheet under its tag
        // instead of starting an activity.
        DPBottomSheetFragment values = (DPBottomSheetFragment) function.getSupportFragmentManager().findFragmentByTag("EnumValuesFragment");
        tap(choice(values.getDialog().findViewById(R.id.recyclerview), "on"));
        tap(values.getDialog().findViewById(R.id.btn_save));
        settle();
        // The Done menu item sets the function screen's result; its code and intent are then
        // delivered to the summary against the original request intent pick.
        shadowOf(function).clickMenuItem(R.id.action_do);
        // the result goes back to the summary (AllDevicesActivity forwarded it)
        shadowOf(summary).receiveResult(pick, shadowOf(function).getResultCode(), shadowOf(function).getResultIntent());
        settle();
    }

    /** A condition from the device list that "from" opened: the device in this row, its switch, the value, Done; the summary's start. */
    static Intent condition(Activity from, int deviceRow, String value) throws Exception {
        AllDevicesActivity devices = next(from, AllDevicesActivity.class);
        settle();
        tap(row(devices.findViewById(R.id.devicesList), deviceRow));
        SelectFunctionActivity function = next(devices, SelectFunctionActivity.class);
        settle();
        tap(row(function.findViewById(R.id.devicesList), 0));
        // On the condition path, the same function tap starts SelectConditionActivity instead of
        // the value sheet used for actions.
        SelectConditionActivity condition = next(function, SelectConditionActivity.class);
        tap(choice(condition.findViewById(R.id.recyclerView), value));
        shadowOf(condition).clickMenuItem(R.id.action_do);
        // The condition screen starts the summary again rather than returning a result, so the
        // intent is returned for the caller to build from or deliver anew.
        Intent back = shadowOf(condition).getNextStartedActivity();
        assertEquals(SceneSummaryActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    /** Create Scene from the Tuya home's menu: the row of this type, the name typed, Next. */
    static SceneAdditionActivity named(TuyaHomeActivity homeScreen, int kind, String name) {
        shadowOf(homeScreen).clickMenuItem(R.id.tuya_scene);
        CreateSceneActivity create = next(homeScreen, CreateSceneActivity.class);
        // kind is the id of a view on the create screen, such as R.id.tap_to_run or
        // R.id.device_status, and picks the scene type.
        tap(create.findViewById(kind));
        SceneAdditionActivity naming = next(create, SceneAdditionActivity.class);
        type(naming.findViewById(R.id.auto_scene_name), name);
        // Next starts the summary; the naming activity is returned so that the caller can take
        // that start with next.
        tap(naming.findViewById(R.id.next));
        return naming;
    }

    @Test
    public void tapToRunSceneAndTwoConditionAutomationAreBuiltFromDeviceFunctionsAndSaved() throws Exception {
        // One home with two plugs; their ids are compared later with the saved entity ids.
        long home = signedInWithHome("Flat");
        String plug = plug(home, "Desk plug");
        String hall = plug(home, "Hall plug");
        // the provider of the manifest that Android creates at the app's start (AllDevicesActivity's rows use Picasso.get())
        Robolectric.setupContentProvider(PicassoProvider.class, "com.privelor.auramaster.com.squareup.picasso");
        TuyaHomeActivity homeScreen = TuyaHost.openHome().get();
        settle();
        SceneSummaryActivity summary = next(named(homeScreen, R.id.tap_to_run, "Good Night"), SceneSummaryActivity.class);
        assertEquals("Good Night", ((TextView) summary.findViewById(R.id.scene_name)).getText().toString());
        addSwitchOnAction(summary, 0);
        RecyclerView then = summary.findViewById(R.id.rvThen);
        row(then, 0);
        assertEquals(1, then.getAdapter().getItemCount());

        tap(summary.findViewById(R.id.btn_save));
        // The success message is read from the latest dialog while it shows; waitFor polls until
        // it appears.
        waitFor(() -> saved() != null);
        assertEquals("Added scene successfully!", saved());
        assertNull(shadowOf(summary).peekNextStartedActivity()); // the message is shown for a second first
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        // Only after that delay does the summary go back to the Tuya home screen.
        assertEquals(TuyaHomeActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        List<NormalScene> kept = scenes(home);
        assertEquals(1, kept.size());
        assertEquals("Good Night", kept.get(0).getName());
        SceneAction action = kept.get(0).getActions().get(0);
        assertEquals(plug, action.getEntityId());
        // The action sets data point 1 of the Desk plug, stored as Boolean true under the key "1".
        assertEquals(true, action.getExecutorProperty().get("1"));

        // an automation: if the Desk plug is on and the Hall plug is off, the Hall plug is switched on
        ActivityController<SceneSummaryActivity> away = Robolectric.buildActivity(SceneSummaryActivity.class,
                condition(named(homeScreen, R.id.device_status, "Away"), 0, "On")).setup();
        // The second condition: the add-condition button opens a sheet of condition types, and
        // device_status there starts the device list again.
        tap(away.get().findViewById(R.id.add_condition));
        settle();
        AddConditionBottomSheet types = (AddConditionBottomSheet) away.get().getSupportFragmentManager().findFragmentByTag("AddConditionBottomSheet");
        tap(types.getDialog().findViewById(R.id.device_status));
        // Device row 1 gives the Hall plug, as the entity id check below confirms.
        Intent back = condition(away.get(), 1, "Off");
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the open summary comes back to the top
        // Delivering the intent to the existing controller stands for CLEAR_TOP bringing the open
        // summary back, so its first condition is kept next to the new one.
        away.newIntent(back);
        settle();
        RecyclerView ifs = away.get().findViewById(R.id.rvIf);
        row(ifs, 1);
        assertEquals(2, ifs.getAdapter().getItemCount());
        // The action uses device row 1 as well, which the last assertion checks against the Hall
        // plug.
        addSwitchOnAction(away.get(), 1);
        tap(away.get().findViewById(R.id.btn_save));
        // Saving ends by starting another activity; once a start is pending, the scene is taken as
        // stored.
        waitFor(() -> shadowOf(away.get()).peekNextStartedActivity() != null);
        NormalScene auto = scenes(home).stream().filter(s -> s.getName().equals("Away")).findFirst().get();
        // The conditions are read from the scene's Gson tree, so the checks see the serialized
        // field names entityId and expr.
        JsonArray conditions = new Gson().toJsonTree(auto).getAsJsonObject().getAsJsonArray("conditions"); // as saved
        assertEquals(2, conditions.size());
        assertEquals(plug, conditions.get(0).getAsJsonObject().get("entityId").getAsString());
        // Each expr holds one triple, data point 1 compared with the chosen value: true for On,
        // and false for Off below.
        assertEquals("[[\"$dp1\",\"==\",\"true\"]]", conditions.get(0).getAsJsonObject().get("expr").toString());
        assertEquals(hall, conditions.get(1).getAsJsonObject().get("entityId").getAsString());
        assertEquals("[[\"$dp1\",\"==\",\"false\"]]", conditions.get(1).getAsJsonObject().get("expr").toString());
        assertEquals(hall, auto.getActions().get(0).getEntityId());
    }

    /** The message of the dialog shown last, while it shows. */
    static String saved() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null while no dialog shows or the dialog has no message view, so waitFor keeps polling.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
        return m == null ? null : m.getText().toString();
    }

    @Test
    public void sceneTapRunsItAndLongPressDeletesIt() throws Exception {
        long home = signedInWithHome("Flat");
        String plug = plug(home, "Desk plug");
        // The Evening scene acting on the Desk plug is stored through TuyaHost, without the
        // screens.
        TuyaHost.scene(home, "Evening", plug);
        TuyaHomeActivity screen = TuyaHost.openHome().get();
        settle();
        RecyclerView list = screen.findViewById(R.id.scenes_rv);
        tap(row(list, 0));
        // Tapping the row runs the scene; the test waits until data point 1 of the plug reads
        // true.
        waitFor(() -> Boolean.TRUE.equals(dps(plug, "1")));
        assertEquals(true, dps(plug, "1"));
        settle();
        // Running shows a message dialog; closing it first makes the confirmation opened by the
        // long press the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)); // the message closed

        longTap(row(list, 0));
        // The long press asks for confirmation, and its positive button deletes the scene.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // Yes
        settle();
        assertTrue(scenes(home).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount()); // it leaves the list at once
    }

    @Test
    public void aSceneWithoutANameGoesNoFurther() {
        // Built directly with only the scene_type extra, so no name is typed.
        SceneAdditionActivity naming = Robolectric.buildActivity(SceneAdditionActivity.class,
                new Intent(TuyaHost.app(), SceneAdditionActivity.class).putExtra("scene_type", "TAP_TO_RUN")).setup().get();
        tap(naming.findViewById(R.id.next));
        assertEquals("Please select or enter a scene name", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the flow stops at naming.
        assertEquals(null, shadowOf(naming).getNextStartedActivity());
    }
}
