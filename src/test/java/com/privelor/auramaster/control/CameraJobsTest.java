/*
 * Robolectric jobs add a camera and a video door bell to a connected ControllerStandIn and open
 * each one's sheet as its home card would. Private sheet fields are read by reflection to check
 * the stream URI given to the player and the SIP call that was made. The door bell job also stores
 * SIP preferences and checks that the lock tap leaves the controller holding door-lock "unlock".
 */
package com.privelor.auramaster.control;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.control.ControlHost.addAppliance;
import static com.privelor.auramaster.control.ControlHost.connectedController;
import static com.privelor.auramaster.control.ControlHost.endpoint;
import static com.privelor.auramaster.control.ControlHost.show;
import static com.privelor.auramaster.control.ControlHost.stateOf;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.view.View;
import android.widget.TextView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.CCTVBottomSheetFrag;
import com.privelor.auramaster.fragment.VDB_BottomSheetFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import controller.ControllerStandIn;

/** Watching a camera and the video door bell: the stream each sheet gives the player. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    @Test
    public void cameraSheetPlaysTheCamerasStream() throws Exception {
        ControllerStandIn controller = connectedController();
        try {
            // The extra JSON is appended inside add-appliance, so it starts with a comma.
            String cam = addAppliance(controller, "rtsp", "CCTV", "Porch camera",
                    ",\"url\":\"rtsp://admin:pw@127.0.0.1/Streaming/Channels/101\"");
            CCTVBottomSheetFrag sheet = show(CCTVBottomSheetFrag.newInstance(endpoint(controller, cam)), "CCTVScreenFragment");
            // The player is read from the sheet's private mMediaPlayer field; its media object's
            // uri field holds the stream it was given.
            Object player = field(sheet, "mMediaPlayer");
            assertEquals(Uri.parse("rtsp://admin:pw@127.0.0.1/Streaming/Channels/101"), field(field(player, "media"), "uri"));
            assertTrue((Boolean) field(player, "playing"));
            assertEquals("Playing 127.0.0.1/Streaming/Channels/101",
                    ((TextView) sheet.requireView().findViewById(R.id.cctv_status)).getText().toString());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void doorBellSheetPlaysItsStreamCallsTheDoorAndOpensIt() throws Exception {
        ControllerStandIn controller = connectedController();
        try {
            prefs().edit().putString("sip_username", "app").putString("sip_passsword", "secret").putString("sip_ip", "127.0.0.1").commit();
            String bell = addAppliance(controller, "sip", "VDB", "Front bell",
                    ",\"extension\":\"101\",\"url\":\"rtsp://127.0.0.1/doorbell\"");
            VDB_BottomSheetFrag sheet = show(VDB_BottomSheetFrag.newInstance(endpoint(controller, bell)), "VDB_BottomSheetFrag");
            settle();
            assertEquals(Uri.parse("rtsp://127.0.0.1/doorbell"), field(field(field(sheet, "mMediaPlayer"), "media"), "uri"));

            View v = sheet.requireView();
            tap(v.findViewById(R.id.make_call));
            settle();
            assertEquals("sip:101@127.0.0.1", ((SipAudioCall) field(sheet, "call")).getPeerProfile().getUriString());
            assertEquals("Call connected : 101", ((TextView) v.findViewById(R.id.update_status)).getText().toString());

            tap(v.findViewById(R.id.lock_image));
            assertEquals("unlock", stateOf(controller, bell, "door-lock", "unlock"));
        } finally {
            controller.stop();
        }
    }

    /**
     * getDeclaredField searches only the object's own runtime class, so a field declared in a
     * superclass fails with NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
