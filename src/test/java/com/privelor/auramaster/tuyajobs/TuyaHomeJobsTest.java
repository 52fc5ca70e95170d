/*
 * Checks the Tuya control screens against the device data LocalCloud keeps. The home-screen card
 * and the control sheets write data-point values, and the sliders send the value they show.
 * TuyaHomeActivity lists devices and scenes and switches homes, and logging out or having no
 * current home makes the screens refuse or close. Each test starts from TuyaHost.signedInWithHome,
 * builds screens with Robolectric and reads results back through TuyaHost.dps or the SDK. Updates
 * arrive asynchronously, so tests wait on the stored value with waitFor before asserting it, and
 * call settle before reading views that a callback redraws.
 */
package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.tuyajobs.TuyaHost.app;
import static com.privelor.auramaster.tuyajobs.TuyaHost.dps;
import static com.privelor.auramaster.tuyajobs.TuyaHost.plug;
import static com.privelor.auramaster.tuyajobs.TuyaHost.signedInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.device.config.Scenes.AddTuyaDevicesActivity;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;
import com.privelor.auramaster.device.config.Scenes.UserManagementActivity;
import com.privelor.auramaster.device.management.control.activity.AuraMgtControlActivity;
import com.privelor.auramaster.device.management.control.activity.AuraMgtControlBottomSheet;
import com.privelor.auramaster.device.management.control.activity.TuyaControlBottomSheet;
import com.privelor.auramaster.home.list.HomeListActivity;
import com.privelor.auramaster.home.list.HomeListPageType;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.supporting.ReadWrite;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.standin.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** A Tuya card of the home screen controls the device; Tuya homes, devices and scenes, and log-out, from the Tuya tile's main screen. */
@RunWith(RobolectricTestRunner.class)
public class TuyaHomeJobsTest {

    /**
     * The switch-card path: final.json maps a controller appliance to the plug, getTuyaID resolves
     * that mapping, and the control sheet toggles dp 1.
     */
    @Test
    public void tuyaCardOfTheHomeScreenSwitchesThePlug() throws Exception {
        long home = signedInWithHome("Flat");
        String plug = plug(home, "Desk plug");
        // final.json as the controller sync leaves it: the controller's tuya channel 1 is the plug, appliance aid-t1
        prefs().edit().putString("location_postion", "Home").commit();
        Files.writeString(new File(app().getFilesDir(), "final.json").toPath(), "{\"username\":[{\"location\":\"Home\",\"data\":{"
                + "\"controllers\":[{\"tuya-master\":{\"protocol\":\"tuya\",\"slave-addresses\":{\"aid-t1\":1},"
                + "\"properties\":{\"channels\":{\"1\":{\"tuya_id\":\"" + plug + "\"}}}}}],\"floors\":[]}}]}");

        // HomeFragment.recyclerviewOnClick: the card's Tuya id, then the control sheet
        String tuyaId = ReadGlobalVariable.getInstance().getTuyaID(ReadWrite.read(app(), "final.json"), app(), "aid-t1", "tuya-master");
        assertEquals(plug, tuyaId);
        // A bare AppCompatActivity is enough to host the sheet, since showing it needs only a
        // FragmentManager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TuyaControlBottomSheet sheet = new TuyaControlBottomSheet(tuyaId);
        sheet.show(host.getSupportFragmentManager(), TuyaControlBottomSheet.class.getName());
        settle();
        // Views are looked up on the sheet's dialog rather than an activity, because a bottom
        // sheet lives in its own window.
        RecyclerView rows = sheet.getDialog().findViewById(R.id.rest_recyview);
        assertEquals("Desk plug", ((Toolbar) sheet.getDialog().findViewById(R.id.no_home_bar)).getTitle().toString());
        View row = row(rows, 0);
        assertEquals("Switch - OFF", ((TextView) row.findViewById(R.id.bool_state_text)).getText().toString());

        // Tapping the bool row flips dp 1 from false to true in LocalCloud.
        tap(row);
        waitFor(() -> Boolean.TRUE.equals(dps(plug, "1")));
        assertEquals(true, dps(plug, "1"));
        settle();
        // The row is fetched again after settle, because the adapter may bind a different view to
        // position 0 once the update arrives.
        row = row(rows, 0);
        assertEquals("Switch - ON", ((TextView) row.findViewById(R.id.bool_state_text)).getText().toString());

        // a favourite card opens AuraMgtControlActivity; its other data points are in AuraMgtControlBottomSheet
        String heater = LocalCloud.addDevice(home, "Heater", "heater-product", "qn", "wifi", null,
                List.of(TuyaHost.dp("1", "switch", "Switch", "rw", "bool", "{\"type\":\"bool\"}"), TuyaHost.dp("2", "countdown_1",
                        "Countdown", "rw", "value", "{\"min\":0,\"max\":60,\"scale\":0,\"step\":1,\"type\":\"value\"}")),
                Map.of("1", false, "2", 0));
        // Built straight from an Intent carrying the deviceId extra, as a favourite card opens it.
        AuraMgtControlActivity full = Robolectric.buildActivity(AuraMgtControlActivity.class,
                new Intent(app(), AuraMgtControlActivity.class).putExtra("deviceId", heater)).setup().get();
        settle();
        shadowOf(full).clickMenuItem(R.id.action_settings);
        settle();
        // "jj" is the tag the settings menu item shows the sheet under; row 0 of its list is the
        // countdown slider, the heater's second dp.
        AuraMgtControlBottomSheet more = (AuraMgtControlBottomSheet) full.getSupportFragmentManager().findFragmentByTag("jj");
        SeekBar countdown = seen(row(more.getDialog().findViewById(R.id.rest_recyview), 0).findViewById(R.id.seek_custom));
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand,
        // as when a finger lifts; with min 0, step 1 and scale 0, progress 30 is the value 30.
        countdown.setProgress(30);
        shadowOf(countdown).getOnSeekBarChangeListener().onStopTrackingTouch(countdown);
        waitFor(() -> Integer.valueOf(30).equals(dps(heater, "2")));
        assertEquals(30, dps(heater, "2"));
    }

    /**
     * A value dp with step 5, range 0 to 100 and current value 20: the slider goes to 50, a
     * multiple of 5, and the stored value must equal the one shown.
     */
    @Test
    public void aSliderWithAStepSendsTheValueItShows() throws Exception {
        long home = signedInWithHome("Flat");
        String heater = LocalCloud.addDevice(home, "Heater", "heater-product", "qn", "wifi", null,
                List.of(TuyaHost.dp("1", "temp_set", "Temp", "rw", "value", "{\"min\":0,\"max\":100,\"scale\":0,\"step\":5,\"type\":\"value\"}")),
                Map.of("1", 20));
        AuraMgtControlActivity full = Robolectric.buildActivity(AuraMgtControlActivity.class,
                new Intent(app(), AuraMgtControlActivity.class).putExtra("deviceId", heater)).setup().get();
        settle();
        // Row 0 of the activity's own control list is temp_set, the heater's only dp.
        SeekBar temp = seen(row(full.findViewById(R.id.control_recyclerview), 0).findViewById(R.id.seek_custom));
        temp.setProgress(50);
        shadowOf(temp).getOnSeekBarChangeListener().onStopTrackingTouch(temp);
        // The wait ends on any change from 20, not on 50, so a wrong value is reported by the
        // assertion below instead of leaving waitFor waiting.
        waitFor(() -> !Integer.valueOf(20).equals(dps(heater, "1")));
        assertEquals(50, dps(heater, "1"));
    }
    /**
     * Device and scene lists, the home switch and log-out in one walk; opened is kept so the
     * screen can be paused and resumed as when coming back from another activity.
     */
    @Test
    public void homeShowsDevicesAndScenesSwitchesHomeAndLogsOut() throws Exception {
        long flat = signedInWithHome("Flat");
        plug(flat, "Desk plug");
        long office = TuyaHost.home("Office");
        // A scene in Flat with no device, so it has no actions.
        TuyaHost.scene(flat, "Evening", null);

        ActivityController<TuyaHomeActivity> opened = TuyaHost.openHome();
        TuyaHomeActivity screen = opened.get();
        settle();
        // select_home shows the current home, Flat, which signedInWithHome set.
        assertEquals("Flat", ((TextView) screen.findViewById(R.id.select_home)).getText().toString());
        View device = row(screen.findViewById(R.id.devices_rv), 0);
        assertEquals("Desk plug", ((TextView) device.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Online", ((TextView) device.findViewById(R.id.tvDeviceStatus)).getText().toString());
        View scene = row(screen.findViewById(R.id.scenes_rv), 0);
        assertEquals("Evening", ((TextView) scene.findViewById(R.id.scene_name)).getText().toString());

        // the home picker: Office becomes the current home
        tap(screen.findViewById(R.id.relative));
        // The picker is built from the Intent that the tap on the home label queued.
        HomeListActivity homes = Robolectric.buildActivity(HomeListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView list = homes.findViewById(R.id.rvList);
        // Both homes of the account are listed, Flat and Office, with Office at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        View second = row(list, 1);
        assertEquals("Office", ((TextView) second.findViewById(R.id.tvName)).getText().toString());
        tap(second);
        // Tapping a row stores that home as current and closes the picker.
        assertEquals(office, HomeModel.getCurrentHome(app()));
        assertTrue(homes.isFinishing());
        // The label is only expected to change after this pause and resume, when the screen runs
        // onResume again.
        opened.pause().resume(); // back from the list
        settle();
        assertEquals("Office", ((TextView) screen.findViewById(R.id.select_home)).getText().toString());

        // log out from the account screen; back on the home screen, it closes
        shadowOf(screen).clickMenuItem(R.id.tuya_user);
        UserManagementActivity user = Robolectric.buildActivity(UserManagementActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("owner@example.com", ((TextView) user.findViewById(R.id.tvEmail)).getText().toString());
        tap(user.findViewById(R.id.deactivate));
        // btn_okay belongs to the confirm dialog that the deactivate tap raises.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay));
        settle();
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
        // Logging out also resets the current home to 0.
        assertEquals(0, HomeModel.getCurrentHome(app()));
        assertTrue(user.isFinishing());
        // Resuming without a session makes the home screen finish.
        opened.pause().resume();
        assertTrue(screen.isFinishing());
    }
    /**
     * Guards: without a current home, TuyaHomeActivity sends the user to the picker and EZ mode is
     * blocked; without a session, TuyaHomeActivity closes during setup.
     */
    @Test
    public void withoutACurrentHomeOrASessionTheTuyaScreensRefuse() throws Exception {
        signedInWithHome("Flat");
        // The account stays signed in; only the current home is cleared.
        HomeModel.INSTANCE.clear(app());
        TuyaHomeActivity screen = TuyaHost.openHome().get();
        settle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeListActivity.class.getName(), pick.getComponent().getClassName());
        // -1 is the default for a missing "type" extra, so a missing extra fails this comparison.
        assertEquals(HomeListPageType.SWITCH, pick.getIntExtra("type", -1));

        AddTuyaDevicesActivity modes = Robolectric.buildActivity(AddTuyaDevicesActivity.class).setup().get();
        tap(modes.findViewById(R.id.tvEzMode));
        assertEquals(app().getString(R.string.please_set_home), ShadowToast.getTextOfLatestToast());
        // null means no activity was started after the toast.
        assertNull(shadowOf(modes).getNextStartedActivity());

        // The callbacks are left empty; settle lets the log-out finish before the next screen is
        // built.
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            public void onSuccess() {
            }

            public void onError(String c, String e) {
            }
        });
        settle();
        // A fresh TuyaHomeActivity is already finishing by the end of setup when nobody is logged
        // in.
        assertTrue(Robolectric.buildActivity(TuyaHomeActivity.class).setup().get().isFinishing());
    }
}
