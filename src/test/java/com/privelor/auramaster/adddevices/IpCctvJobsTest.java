package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.type;
import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.homeSynced;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.openAddScreen;
import static com.privelor.auramaster.adddevices.ZwaveJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.LoadModulesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import controller.ControllerStandIn;

/** Adding a third-party IP controller (and its TV) and a CCTV camera. */
@RunWith(RobolectricTestRunner.class)
public class IpCctvJobsTest {

    private static void set(Activity a, int id, String text) {
        type(a.findViewById(id), text);
    }

    private static AutoCompleteTextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The IP-control form up to its type field: controller picked, a Samsung Tizen TV. */
    private static LoadModulesActivity ipControlForm(ControllerStandIn controller) throws Exception {
        homeSynced(controller);
        LoadModulesActivity screen = openAddScreen("IP Control");
        pick(field(screen, R.id.auto_dv_name), controller.state().deviceName());
        waitFor(() -> screen.findViewById(R.id.device_type_layout).getVisibility() == View.VISIBLE);
        pick(field(screen, R.id.auto_device_type), "TV");
        pick(field(screen, R.id.manufacturer_auto), "Samsung");
        pick(field(screen, R.id.model_auto), "Tizen");
        return screen;
    }

    @Test
    public void thirdPartyControllerAndItsTvAreKept() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            LoadModulesActivity screen = ipControlForm(controller);
            pick(field(screen, R.id.type_auto), "Controller");
            set(screen, R.id.eT_name_cont, "Living TV");
            tap(screen.findViewById(R.id.continue_button));
            waitFor(() -> !controller.state().controllers().isEmpty());
            JsonObject tvController = controller.state().controllers().values().iterator().next();
            assertEquals("third_party", tvController.get("protocol").getAsString());
            assertEquals("Living TV", tvController.get("name").getAsString());
            assertEquals("tizen", tvController.get("model").getAsString());

            pick(field(screen, R.id.type_auto), "Appliance");
            waitFor(() -> field(screen, R.id.select_name).getAdapter().getCount() == 1);
            settle();
            assertEquals(1, field(screen, R.id.select_name).getAdapter().getCount()); // the controller is listed once
            pick(field(screen, R.id.select_name), "Living TV");
            set(screen, R.id.eT_ip, "127.0.0.20");
            set(screen, R.id.eT_port, "8001");
            set(screen, R.id.eT_remote_name, "Aura");
            tap(screen.findViewById(R.id.continue_button));
            waitFor(() -> !controller.state().endpoints().isEmpty());

            JsonObject tv = controller.state().endpoints().values().iterator().next();
            assertEquals(tvController.get("id").getAsString(), tv.get("master").getAsString());
            assertEquals("TV", tv.get("type").getAsString());
            JsonObject kept = controller.state().controllers().get(tvController.get("id").getAsString())
                    .getAsJsonObject("properties").getAsJsonObject(tv.get("id").getAsString());
            assertEquals("127.0.0.20", kept.get("ip").getAsString());
            assertEquals("8001", kept.get("port").getAsString());
            waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("IPControlFragment") != null);
            assertTrue(screen.getSupportFragmentManager().findFragmentByTag("IPControlFragment") != null);
        } finally {
            controller.stop();
        }
    }

    @Test
    public void ipControlFormNeedsItsNameAddressAndPort() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            LoadModulesActivity screen = ipControlForm(controller);
            pick(field(screen, R.id.type_auto), "Controller");
            tap(screen.findViewById(R.id.continue_button));
            assertEquals("Field required", ((EditText) screen.findViewById(R.id.eT_name_cont)).getError().toString());

            pick(field(screen, R.id.type_auto), "Appliance");
            tap(screen.findViewById(R.id.continue_button));
            assertEquals("Field required", ((EditText) screen.findViewById(R.id.eT_ip)).getError().toString());
            set(screen, R.id.eT_ip, "127.0.0.20");
            tap(screen.findViewById(R.id.continue_button));
            assertEquals("Field required", ((EditText) screen.findViewById(R.id.eT_port)).getError().toString());
            settle();
            assertTrue(controller.state().controllers().isEmpty());
            assertTrue(controller.state().endpoints().isEmpty());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void cctvCameraIsKeptWithItsStreamAddress() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeSynced(controller);
            LoadModulesActivity screen = openAddScreen("CCTV");
            pick(field(screen, R.id.cctv_rep_device_name_add), controller.state().deviceName());
            waitFor(() -> screen.findViewById(R.id.lin_visible).getVisibility() == View.VISIBLE);
            set(screen, R.id.cctv_floor_name, "1");
            set(screen, R.id.cctv_roomname, "Porch");
            set(screen, R.id.cctv_name, "Gate camera");
            set(screen, R.id.cctv_ip_add, "127.0.0.30");
            set(screen, R.id.cctv_username, "admin");
            set(screen, R.id.cctv_pwd, "secret");
            set(screen, R.id.cctv_folder, "stream1");
            ShadowToast.reset();
            tap(screen.findViewById(R.id.cctv_continue_button));
            waitFor(() -> "Added CCTV successfully".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals("Added CCTV successfully", ShadowToast.getTextOfLatestToast());
            JsonObject camera = controller.state().endpoints().values().iterator().next();
            assertEquals("rtsp://admin:secret@127.0.0.30/stream1", camera.get("url").getAsString());
            assertEquals("Gate camera", camera.get("name").getAsString());
            assertEquals("Porch", camera.get("roomname").getAsString());
            assertEquals(1, camera.get("floor").getAsInt());
            assertEquals("CCTV", camera.get("type").getAsString());
            assertEquals("rtsp", controller.state().controllers().get(camera.get("master").getAsString()).get("protocol").getAsString());
        } finally {
            controller.stop();
        }
    }
}
