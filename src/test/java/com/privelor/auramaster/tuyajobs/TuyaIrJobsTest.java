/*
 * Tests the IR blaster paths against IrGatewayStandIn, started for each test on a free port with
 * its base URL published in a system property. Each test makes a blaster in LocalCloud and often
 * seeds remotes on the gateway. It then drives the remote pager, the add-remote flow, swipe
 * deletion or a refused save through Robolectric. Results are read from the gateway's state,
 * meaning recorded key commands, stored remotes and the AC state, after waitFor lets the
 * asynchronous requests land.
 */
package com.privelor.auramaster.tuyajobs;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.row;
import static com.privelor.auramaster.TestHost.seen;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.tuyajobs.TuyaHost.signedInWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privelor.auramaster.R;
import com.privelor.auramaster.device.management.control.activity.bottomsheet.InfraredAcControlFragment;
import com.privelor.auramaster.device.management.control.activity.fragment.InfraredAddRemoteFragment;
import com.privelor.auramaster.device.management.control.activity.fragment.TVSTBActivity;
import com.privelor.auramaster.device.management.infrared.IRCategoriesListFragment;
import com.privelor.auramaster.device.management.infrared.IRSubDeviceWithPager;
import com.privelor.auramaster.device.management.infrared.InfraredSubDevices;
import com.privelor.auramaster.device.management.infrared.ViewPagerFragment;
import com.privelor.auramaster.resource.api.ApiManager;
import com.privelor.auramaster.resource.api.ApiResponseInterface;
import com.privelor.auramaster.resource.responsemodel.RemoteListResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredAddRemoteModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.standin.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import irgateway.IrGatewayStandIn;
import irgateway.IrGatewayState;

/** Using the IR blaster's remotes from the home screen, and managing the IR remotes. */
@RunWith(RobolectricTestRunner.class)
public class TuyaIrJobsTest {
    private IrGatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        // Taking a free port avoids clashing with anything already bound to a fixed one.
        gateway = IrGatewayStandIn.startOnFreePort();
        System.setProperty(IrGatewayStandIn.URL_PROPERTY, gateway.baseUrl());
    }

    @After
    public void stopGateway() {
        gateway.stop();
        // Clearing the property after stopping keeps a later test from reaching the stopped
        // gateway's URL.
        System.clearProperty(IrGatewayStandIn.URL_PROPERTY);
    }

    /** An IR blaster (protocol infrared, no gateway) in the current home. */
    static String blaster() throws Exception {
        // Each call signs in afresh and creates the home "Flat"; the blaster has no dps and uses
        // the "infrared" protocol.
        return LocalCloud.addDevice(signedInWithHome("Flat"), "IR blaster", "ir-product", "wnykq", "infrared", null,
                Collections.emptyList(), Collections.emptyMap());
    }

    @Test
    public void blasterRemotesOfTheHomeScreenSendTvKeysAndSetTheAc() throws Exception {
        // The TV remote is added before the AC, so it is the pager's first page and the AC its
        // second.
        String hub = blaster();
        String tv = gateway.state().addRemote(hub, 2, 1, 2101, "Living TV").remoteId;
        String ac = gateway.state().addRemote(hub, 5, 3, 5301, "Bedroom AC").remoteId;

        // HomeFragment's tap on the blaster's card: IRGetDevices, then the pager over the remotes
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(hub);
        // The blaster's product must report infrared for this path to apply.
        assertTrue(bean.getProductBean().hasInfrared());
        List<Object> remotes = new ArrayList<>();
        JsonObject body = new JsonObject();
        body.addProperty("device_id", bean.getDevId());
        // Sends the request the card tap sends, action IRGetDevices with the blaster's device_id;
        // isSuccess receives the gateway's list of remotes.
        new ApiManager(TuyaHost.app(), new ApiResponseInterface() {
            public void isError(String error) {
            }

            public void isSuccess(Object obj, int requestCode) {
                remotes.addAll((List<?>) obj);
            }
        }).getIrSubDevices(new IRPostModel("IRGetDevices", body));
        waitFor(() -> !remotes.isEmpty());
        List<RemoteListResponse> list = new ArrayList<>();
        // The callback hands back plain Objects; each one is cast to RemoteListResponse for the
        // pager.
        for (Object o : remotes) list.add((RemoteListResponse) o);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IRSubDeviceWithPager pager = new IRSubDeviceWithPager(list, hub);
        pager.show(host.getSupportFragmentManager(), "irSubDeviceWithPager");
        settle();

        // Page 0, the TV remote, is shown as a ViewPagerFragment.
        Fragment tvPage = pager.getChildFragmentManager().getFragments().get(0);
        assertTrue(tvPage instanceof ViewPagerFragment);
        tap(tvPage.requireView().findViewById(R.id.tv_vol_plus));
        // Key presses go out over the network, so the test waits until the gateway has recorded
        // one.
        waitFor(() -> !gateway.state().commands().isEmpty());
        assertEquals(tv, gateway.state().commands().get(0).remoteId);
        assertEquals("Volume+", gateway.state().commands().get(0).key);

        // Passing false switches pages without smooth scrolling, so page 1 is created straight
        // away.
        seen((ViewPager2) pager.getDialog().findViewById(R.id.view_pager2)).setCurrentItem(1, false);
        settle();
        // The AC page is found by its type, so nothing depends on the order of the child fragments
        // after the switch.
        Fragment acPage = pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InfraredAcControlFragment).findFirst().get();
        View v = acPage.requireView();
        tap(v.findViewById(R.id.turn_on));
        tap(v.findViewById(R.id.temp_plus));
        // turn_on is tapped before temp_plus; the wait is on temperature 25, the later of the two
        // effects.
        waitFor(() -> gateway.state().acState(ac).temp == 25);
        assertTrue(gateway.state().acState(ac).power);
        assertEquals(25, gateway.state().acState(ac).temp);
        // The indicator must show the same temperature the gateway stores.
        assertEquals("25°C", ((TextView) v.findViewById(R.id.temp_indicator)).getText().toString());
    }

    /**
     * The full add flow: category, brand, the test step, then name and save; the stored remote
     * must then be listed and work.
     */
    @Test
    public void remoteIsAddedByCategoryBrandAndTestThenUsed() throws Exception {
        String hub = blaster();
        // DevicesAdapter's tap on the blaster opens its remotes
        Intent open = new Intent(TuyaHost.app(), InfraredSubDevices.class).putExtra("deviceId", hub);
        ActivityController<InfraredSubDevices> c = Robolectric.buildActivity(InfraredSubDevices.class, open).setup();
        InfraredSubDevices screen = c.get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // a user waits for the spinner to go
        tap(screen.findViewById(R.id.btn_float_add));
        settle();
        // The category list is shown as a dialog fragment tagged "categoriesList".
        IRCategoriesListFragment categories = (IRCategoriesListFragment) screen.getSupportFragmentManager().findFragmentByTag("categoriesList");
        tap(row(categories.getDialog().findViewById(R.id.rest_recyview), 1)); // TV
        settle();
        tap(row(screen.findViewById(R.id.brand_list_recy), 0)); // Alder
        settle();
        // can_control_btn confirms the test step; the name fields are filled after it.
        tap(screen.findViewById(R.id.can_control_btn));
        settle();
        type(screen.findViewById(R.id.eRemote_name), "Living TV");
        type(screen.findViewById(R.id.eBrand_name), "Alder");
        tap(screen.findViewById(R.id.bSave_remote));
        // Saving posts to the gateway; the wait ends once the blaster has a stored remote.
        waitFor(() -> !gateway.state().remotes(hub).isEmpty());
        settle();
        IrGatewayState.Remote kept = gateway.state().remotes(hub).get(0);
        assertEquals("Living TV", kept.name);
        // The category and brand chosen here give category 2 and index 2101, the same values the
        // first test seeds for its TV remote.
        assertEquals(2, kept.categoryId);
        assertEquals(2101, kept.remoteIndex);
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());

        // the list again: the remote is shown; a tap opens it and its keys reach the gateway
        InfraredSubDevices again = Robolectric.buildActivity(InfraredSubDevices.class, open).setup().get();
        // A new InfraredSubDevices instance loads its list from the gateway again.
        RecyclerView remotes = again.findViewById(R.id.infrared_sub_recy);
        // The adapter is set only after loading, so the wait checks that it exists as well as its
        // count.
        waitFor(() -> remotes.getAdapter() != null && remotes.getAdapter().getItemCount() == 1);
        tap(row(remotes, 0));
        Intent use = shadowOf(again).getNextStartedActivity();
        // A TV remote opens TVSTBActivity.
        assertEquals(TVSTBActivity.class.getName(), use.getComponent().getClassName());
        TVSTBActivity remote = Robolectric.buildActivity(TVSTBActivity.class, use).setup().get();
        tap(remote.findViewById(R.id.tv_vol_down));
        waitFor(() -> !gateway.state().commands().isEmpty());
        assertEquals(kept.remoteId, gateway.state().commands().get(0).remoteId);
        assertEquals("Volume-", gateway.state().commands().get(0).key);
    }
    /**
     * Swipe deletion: the dragged row is removed from the gateway and from the list, and the other
     * remote stays.
     */
    @Test
    public void aSwipedRemoteIsDeletedFromTheGatewayAndTheList() throws Exception {
        String hub = blaster();
        gateway.state().addRemote(hub, 2, 1, 2101, "Living TV");
        String ac = gateway.state().addRemote(hub, 5, 3, 5301, "Bedroom AC").remoteId;
        InfraredSubDevices screen = Robolectric.buildActivity(InfraredSubDevices.class,
                new Intent(TuyaHost.app(), InfraredSubDevices.class).putExtra("deviceId", hub)).setup().get();
        RecyclerView list = screen.findViewById(R.id.infrared_sub_recy);
        // Both rows must be bound before a touch can land on row 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        settle();

        // a finger drags the first row (Living TV) to the right, across the list
        long t = SystemClock.uptimeMillis();
        // y is the vertical centre of row 0, which sits at the top of the list.
        float y = row(list, 0).getHeight() / 2f;
        // The drag starts at x 10 and moves in 100-pixel steps, x = 60, 160, ..., 960, ten moves
        // timed at t+x; the finger lifts at x 960 at t+2000, far enough across for a swipe to the
        // right.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 60; x <= 960; x += 100) list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 960, y, 0));
        // The deletion is asynchronous: the gateway is checked first, then the adapter after
        // settle.
        waitFor(() -> gateway.state().remotes(hub).size() == 1);
        settle();
        assertEquals(ac, gateway.state().remotes(hub).get(0).remoteId);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bedroom AC", ((TextView) row(list, 0).findViewById(R.id.added_device_name)).getText().toString());
    }

    /**
     * A save with an empty name and brand must be refused by the gateway: a failure toast, nothing
     * stored, and the screen kept open.
     */
    @Test
    public void aRemoteWithoutANameIsRefusedByTheGatewayAndTheScreenStays() throws Exception {
        String hub = blaster();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment gets the blaster id and the model as JSON; commitNow attaches it at once,
        // so its views exist for the tap.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, InfraredAddRemoteFragment.newInstance(hub,
                new Gson().toJson(new InfraredAddRemoteModel(2, "", 1, "", 2101)))).commitNow();
        tap(host.findViewById(R.id.bSave_remote));
        // The toast only appears after the gateway answers, so the test waits for it before
        // reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed due to"));
        assertTrue(gateway.state().remotes(hub).isEmpty());
        assertFalse(host.isFinishing());
    }
}
