package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.tuyajobs.TuyaHomeJobsTest.laidOut;
import static com.privelor.auramaster.tuyajobs.TuyaHost.dps;
import static com.privelor.auramaster.tuyajobs.TuyaHost.plug;
import static com.privelor.auramaster.tuyajobs.TuyaHost.signedInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.device.config.Scenes.AllDevicesActivity;
import com.privelor.auramaster.device.config.Scenes.CreateSceneActivity;
import com.privelor.auramaster.device.config.Scenes.DPBottomSheetFragment;
import com.privelor.auramaster.device.config.Scenes.SceneAdditionActivity;
import com.privelor.auramaster.device.config.Scenes.SceneSummaryActivity;
import com.privelor.auramaster.device.config.Scenes.SelectFunctionActivity;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;
import com.squareup.picasso.PicassoProvider;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.scene.model.NormalScene;
import com.tuya.smart.scene.model.action.SceneAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 65 (create a tap-to-run Tuya scene) and 66 (run it, delete it). */
@RunWith(RobolectricTestRunner.class)
public class TuyaSceneJobsTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static List<NormalScene> scenes(long home) throws Exception {
        List<NormalScene> got = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        TuyaHomeSdk.getSceneServiceInstance().baseService().getSimpleSceneAll(home, new com.tuya.smart.scene.api.IResultCallback<List<NormalScene>>() {
            public void onSuccess(List<NormalScene> s) {
                got.addAll(s);
                done.add(true);
            }

            public void onError(String c, String e) {
            }
        });
        waitFor(() -> !done.isEmpty());
        return got;
    }

    @Test
    public void tapToRunSceneIsBuiltFromADeviceFunctionAndSaved() throws Exception {
        long home = signedInWithHome("Flat");
        String plug = plug(home, "Desk plug");
        // the provider of the manifest that Android creates at the app's start (AllDevicesActivity's rows use Picasso.get())
        Robolectric.setupContentProvider(PicassoProvider.class, "com.privelor.auramaster.com.squareup.picasso");
        TuyaHomeActivity homeScreen = TuyaHost.openHome().get();
        settle();
        shadowOf(homeScreen).clickMenuItem(R.id.tuya_scene);
        CreateSceneActivity create = next(homeScreen, CreateSceneActivity.class);
        create.findViewById(R.id.tap_to_run).performClick();
        SceneAdditionActivity naming = next(create, SceneAdditionActivity.class);
        ((AutoCompleteTextView) naming.findViewById(R.id.auto_scene_name)).setText("Good Night");
        naming.findViewById(R.id.next).performClick();
        SceneSummaryActivity summary = next(naming, SceneSummaryActivity.class);
        assertEquals("Good Night", ((TextView) summary.findViewById(R.id.scene_name)).getText().toString());

        summary.findViewById(R.id.add_action).performClick();
        Intent pick = shadowOf(summary).getNextStartedActivityForResult().intent;
        shadowOf(summary).getNextStartedActivity(); // the same start, off the list of started activities
        AllDevicesActivity devices = Robolectric.buildActivity(AllDevicesActivity.class, pick).setup().get();
        settle();
        laidOut(devices.findViewById(R.id.devicesList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SelectFunctionActivity function = next(devices, SelectFunctionActivity.class);
        settle();
        laidOut(function.findViewById(R.id.devicesList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        DPBottomSheetFragment values = (DPBottomSheetFragment) function.getSupportFragmentManager().findFragmentByTag("EnumValuesFragment");
        RecyclerView choices = laidOut(values.getDialog().findViewById(R.id.recyclerview));
        View on = null;
        for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
            View row = choices.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.enum_value)).getText().toString().toLowerCase().contains("on")) on = row;
        }
        on.performClick();
        values.getDialog().findViewById(R.id.btn_save).performClick();
        settle();
        shadowOf(function).clickMenuItem(R.id.action_do);
        // the result goes back to the summary (AllDevicesActivity forwarded it)
        shadowOf(summary).receiveResult(pick, shadowOf(function).getResultCode(), shadowOf(function).getResultIntent());
        settle();
        assertEquals(1, laidOut(summary.findViewById(R.id.rvThen)).getAdapter().getItemCount());

        summary.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(TuyaHomeActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        List<NormalScene> kept = scenes(home);
        assertEquals(1, kept.size());
        assertEquals("Good Night", kept.get(0).getName());
        SceneAction action = kept.get(0).getActions().get(0);
        assertEquals(plug, action.getEntityId());
        assertEquals(true, action.getExecutorProperty().get("1"));
    }

    @Test
    public void sceneTapRunsItAndLongPressDeletesIt() throws Exception {
        long home = signedInWithHome("Flat");
        String plug = plug(home, "Desk plug");
        TuyaHost.scene(home, "Evening", plug);
        TuyaHomeActivity screen = TuyaHost.openHome().get();
        settle();
        View scene = laidOut(screen.findViewById(R.id.scenes_rv)).findViewHolderForAdapterPosition(0).itemView;
        scene.performClick();
        waitFor(() -> Boolean.TRUE.equals(dps(plug, "1")));
        assertEquals(true, dps(plug, "1"));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        scene.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Yes
        settle();
        assertTrue(scenes(home).isEmpty());
    }

    @Test
    public void aSceneWithoutANameGoesNoFurther() {
        SceneAdditionActivity naming = Robolectric.buildActivity(SceneAdditionActivity.class,
                new Intent(TuyaHost.app(), SceneAdditionActivity.class).putExtra("scene_type", "TAP_TO_RUN")).setup().get();
        naming.findViewById(R.id.next).performClick();
        assertEquals("Please select or enter a scene name", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(naming).getNextStartedActivity());
    }
}
