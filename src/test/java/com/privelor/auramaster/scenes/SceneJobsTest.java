package com.privelor.auramaster.scenes;

import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.tapItem;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.ScenesFrag;
import com.privelor.auramaster.addItems.SceneDeviceListActivity;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.ReadWrite;

import com.google.gson.JsonObject;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.ui.Activity.Scene.AddScene;
import com.privelor.auramaster.ui.Activity.Scene.EditSceneActivity;
import com.privelor.auramaster.ui.Activity.Scene.SceneDevicesTypeActivity;
import com.privelor.auramaster.ui.Activity.Scene.SceneSummaryActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/** Local scenes kept by the controller (run, refresh the list, create, edit and delete). */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    private final ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options());

    /**
     * Adds the scene "Evening" (id sid-Home-evening, Home, floor 0, Hall) with one power-on
     * command; %s takes the lamp's aid, and the timer is empty unless a test replaces it.
     */
    private static final String ADD_SCENE = "{\"config\":{\"module-name\":\"scene\",\"payload\":{\"add-scene\":"
            + "{\"id\":\"sid-Home-evening\",\"name\":\"Evening\",\"location\":\"Home\",\"floor\":0,\"roomname\":\"Hall\","
            + "\"control-commands\":[{\"%s\":{\"function\":\"power\",\"value\":\"1\",\"timer\":\"\"}}]}}}}";

    @Before
    public void startController() throws Exception {
        controller.start();
    }

    @After
    public void stopController() {
        controller.stop();
    }

    /** A lamp on the controller and its scene "Evening" that switches it on; the home screen's sync done. */
    private String lampAndItsScene() {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        // Adds the scene straight on the controller; SceneHome.sync writes only the appliances, so
        // scene.json stays unwritten until a test calls syncScenes.
        controller.state().handleHttp("/api/0000/auc", String.format(ADD_SCENE, lamp));
        SceneHome.sync(controller);
        return lamp;
    }

    /** The Scenes tab as HomeActivity shows it. */
    private static ScenesFrag scenesTab() {
        // Builds a fresh host each call, so two calls in one test give two independent tabs.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ScenesFrag tab = new ScenesFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static RecyclerView list(ScenesFrag tab) {
        return tab.requireView().findViewById(R.id.scene_recycler);
    }

    @Test
    public void refreshListsTheControllersScenesAndKeepsThemInSceneJson() throws Exception {
        lampAndItsScene();
        ScenesFrag tab = scenesTab();
        // Empty at first because no scenes document has been stored locally yet; the refresh must
        // fetch it.
        assertEquals(0, list(tab).getAdapter().getItemCount());
        tap(tab.requireView().findViewById(R.id.refresh));
        waitFor(() -> list(tab).getAdapter().getItemCount() == 1);

        assertEquals("Evening", ((TextView) row(list(tab), 0).findViewById(R.id.scene_name_tv)).getText().toString());
        JSONObject kept = new JSONObject(ReadWrite.read(RuntimeEnvironment.getApplication(), "scene.json"));
        // The stored document nests the scene under scenes, scenes, current and then its id.
        assertEquals("Evening", kept.getJSONObject("scenes").getJSONObject("scenes").getJSONObject("current")
                .getJSONObject("sid-Home-evening").getString("name"));
    }

    @Test
    public void tappedSceneRunsOnTheControllerAndItsCountsAreShown() throws Exception {
        String lamp = lampAndItsScene();
        SceneHome.syncScenes(controller);
        // the home screen found the local broker: the local service is connected
        prefs().edit().putBoolean("mqtt_connected", true).apply();
        // Starts the local MQTT service by hand with flags 0 and start id 1, as a start request
        // would.
        Robolectric.buildService(MqttLocalService.class, new Intent()).create().startCommand(0, 1);
        // The tap waits until the service has broadcast that its topic is subscribed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MqttLocalService.ACTION_TOPIC_SUBSCRIBED.equals(i.getAction())));

        ScenesFrag tab = scenesTab();
        tap(row(list(tab), 0));
        waitFor(() -> "Scene activated successfully!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Scene activated successfully!", ShadowToast.getTextOfLatestToast());
        // The lamp's power is "1" because the scene's only command sets the power value "1".
        assertEquals("1", controller.state().applianceState(lamp).get("power").getAsString());
    }

    @Test
    public void newSceneMadeOfALampSwitchedOnIsKeptByTheControllerAndListed() throws Exception {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        SceneHome.sync(controller);
        ScenesFrag tab = scenesTab();
        tap(tab.requireView().findViewById(R.id.add_scene));
        // The add button is expected to start the scene-creating screen; its intent is used to
        // build that screen.
        Intent next = shadowOf(tab.requireActivity()).getNextStartedActivity();

        AddScene add = Robolectric.buildActivity(AddScene.class, next).setup().get();
        SceneHome.pick(add.findViewById(R.id.scene_type_spinner), 1); // Global: no floor or room asked
        SceneHome.pick(add.findViewById(R.id.select_device), 0);      // Home
        tap(add.findViewById(R.id.next));                   // no name yet: refused
        assertEquals("Scene name field is empty", ((TextView) add.findViewById(R.id.auto_scene_name)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
        SceneHome.pick(add.findViewById(R.id.scene_type_spinner), 0); // Local after all
        type(add.findViewById(R.id.auto_scene_name), "Evening");
        tap(add.findViewById(R.id.next));                   // a local scene with no floor or room yet: refused
        assertNull(shadowOf(add).getNextStartedActivity());
        SceneHome.pick(add.findViewById(R.id.select_device), 0);      // Home again shows its floors
        SceneHome.pick(add.findViewById(R.id.scene_floor_number), 0);
        SceneHome.pick(add.findViewById(R.id.scene_room_name), 0);    // Hall
        tap(add.findViewById(R.id.next));

        // The controller is kept rather than its activity, because the summary is read again after
        // the device result is delivered.
        ActivityController<SceneSummaryActivity> summary = Robolectric.buildActivity(SceneSummaryActivity.class,
                shadowOf(add).getNextStartedActivity()).setup();
        tap(summary.get().findViewById(R.id.scene_summary_add));
        Intent pickDevice = shadowOf(summary.get()).getNextStartedActivity();
        SceneDevicesTypeActivity devices = Robolectric.buildActivity(SceneDevicesTypeActivity.class, pickDevice).setup().get();
        SceneHome.tapRow(devices.findViewById(R.id.devices_list), "Lamp");
        // The lamp's bottom sheet is found by its fragment tag, which is how it is reached after
        // the row tap.
        LampBottomFragment sheet = (LampBottomFragment) devices.getSupportFragmentManager().findFragmentByTag("LampFragment");
        tap(sheet.requireView().findViewById(R.id.lamp_on));
        tap(sheet.requireView().findViewById(R.id.scene_confirm));
        assertTrue(devices.isFinishing());
        // Hands the device screen's result to the summary by hand, using the same intent it was
        // started with.
        shadowOf(summary.get()).receiveResult(pickDevice, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        assertEquals("1 device(s) in Evening scene",
                ((TextView) summary.get().findViewById(R.id.scene_summary_devices)).getText().toString());

        // Saving should send the new scene to the controller and finish the summary screen, which
        // the wait below detects.
        shadowOf(summary.get()).clickMenuItem(R.id.menu_save);
        waitFor(() -> summary.get().isFinishing());
        JsonObject kept = controller.state().scenes().get("sid-Home-evening");
        assertEquals("Evening", kept.get("name").getAsString());
        assertEquals("1", kept.getAsJsonArray("control-commands").get(0).getAsJsonObject()
                .getAsJsonObject(lamp).get("value").getAsString());

        ScenesFrag again = scenesTab();
        tap(again.requireView().findViewById(R.id.refresh));
        // Waits for both the single row and the sync toast, so the row check below sees the
        // refreshed list.
        waitFor(() -> list(again).getAdapter().getItemCount() == 1 && ShadowToast.showedToast("Scene sync successful!"));
        assertEquals("Evening", ((TextView) row(list(again), 0).findViewById(R.id.scene_name_tv)).getText().toString());
    }

    @Test
    public void sceneEditedThenDeletedIsChangedThenGoneOnTheControllerAndFromTheList() throws Exception {
        String lamp = lampAndItsScene();
        SceneHome.syncScenes(controller);
        ScenesFrag tab = scenesTab();
        tap(tab.requireView().findViewById(R.id.edit_scene));
        Intent editIntent = shadowOf(tab.requireActivity()).getNextStartedActivity();
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, editIntent).setup().get();

        // edit: the lamp of the scene is switched off instead
        tap(row(edit.findViewById(R.id.recycler_edit), 0));
        SceneSummaryActivity summary = Robolectric.buildActivity(SceneSummaryActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        // Opens the lamp's sheet from the summary screen, where its action can be changed.
        tap(row(summary.findViewById(R.id.scene_summary_recycler), 0));
        ShadowLooper.idleMainLooper();
        LampBottomFragment sheet = (LampBottomFragment) summary.getSupportFragmentManager().findFragmentByTag("LampFragment");
        tap(sheet.requireView().findViewById(R.id.lamp_off));
        tap(sheet.requireView().findViewById(R.id.scene_edit));
        shadowOf(summary).clickMenuItem(R.id.menu_save);
        waitFor(summary::isFinishing);
        // Still one scene: saving an edit replaces the scene's command rather than adding another
        // scene.
        assertEquals(1, controller.state().scenes().size());
        assertEquals("0", controller.state().scenes().get("sid-Home-evening").getAsJsonArray("control-commands").get(0)
                .getAsJsonObject().getAsJsonObject(lamp).get("value").getAsString());

        // delete
        tap(row(edit.findViewById(R.id.recycler_edit), 0).findViewById(R.id.delete_image));
        // Confirms the delete in the dialog; after this the controller's scenes and the edit list
        // must both be empty.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView editList = edit.findViewById(R.id.recycler_edit);
        waitFor(() -> editList.getAdapter().getItemCount() == 0);
        assertEquals(0, editList.getAdapter().getItemCount());
        assertTrue(controller.state().scenes().isEmpty());

        // back on the Scenes tab, which syncs the list again
        edit.onBackPressed();
        // Delivers the edit screen's result to the tab, which is expected to sync and show an
        // empty list.
        shadowOf(tab.requireActivity()).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> list(tab).getAdapter().getItemCount() == 0);
        assertEquals(0, list(tab).getAdapter().getItemCount());
    }

    @Test
    public void sceneWithADayLongTimerKeepsTheWholeDelayWhenResaved() throws Exception {
        String lamp = SceneHome.addAppliance(controller, "light", "Lamp");
        // Same scene as the template, but with the timer set to "90061" instead of empty.
        controller.state().handleHttp("/api/0000/auc", String.format(ADD_SCENE, lamp).replace("\"timer\":\"\"", "\"timer\":\"90061\""));
        SceneHome.sync(controller);
        SceneHome.syncScenes(controller);
        ScenesFrag tab = scenesTab();
        tap(tab.requireView().findViewById(R.id.edit_scene));
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class,
                shadowOf(tab.requireActivity()).getNextStartedActivity()).setup().get();
        tap(row(edit.findViewById(R.id.recycler_edit), 0));

        // the platform parcels the intent, so only the timer label reaches the summary screen
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back after rewinding to 0 reproduces
        // platform delivery for the summary screen.
        shadowOf(edit).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Released once the copy is made, since the delivered intent no longer needs the parcel.
        parcel.recycle();
        SceneSummaryActivity summary = Robolectric.buildActivity(SceneSummaryActivity.class, delivered).setup().get();
        shadowOf(summary).clickMenuItem(R.id.menu_save);
        waitFor(summary::isFinishing);

        // The saved timer must equal the original "90061" exactly.
        assertEquals("90061", controller.state().scenes().get("sid-Home-evening").getAsJsonArray("control-commands").get(0)
                .getAsJsonObject().getAsJsonObject(lamp).get("timer").getAsString());
    }

    @Test
    public void lampSwitchedInTheDeviceListsSheetComesBackWithItsAction() {
        ArrayList<Endpoints> lamps = new ArrayList<>();
        lamps.add(new Endpoints("aid-1", "1", new String[]{"power"}, controller.state().macid(), "Lamp", "light", "Hall", 0, "", ""));
        SceneDeviceListActivity list = Robolectric.buildActivity(SceneDeviceListActivity.class,
                new Intent().putExtra("endpoints_list", lamps)).setup().get();
        tapItem(list.findViewById(R.id.scene_list_add), 0);
        ShadowLooper.idleMainLooper();
        LampBottomFragment sheet = (LampBottomFragment) list.getSupportFragmentManager().findFragmentByTag("LampFragment");
        tap(sheet.requireView().findViewById(R.id.lamp_on));
        tap(sheet.requireView().findViewById(R.id.scene_edit));
        tap(list.findViewById(R.id.scene_confirm));
        // The list screen returns the endpoints under "RETURN_List"; the lamp must come back once,
        // with the value "1" set by the on button.
        ArrayList<Endpoints> back = shadowOf(list).getResultIntent().getParcelableArrayListExtra("RETURN_List");
        assertEquals(1, back.size());
        assertEquals("aid-1", back.get(0).getId());
        assertEquals("1", back.get(0).getValue());
    }
}
