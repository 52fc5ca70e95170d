/*
 * Runs SIP call flows through LinphoneService and the core it exposes via getLc. An incoming call
 * from the door station posts a ringing notification whose intent opens ReceiveCallActivity, and
 * answering there opens VideoActivity. That screen's buttons mute the microphone, switch output to
 * the speaker, unlock a door appliance on a ControllerStandIn and hang up. Linphone state is reset
 * before and after each test so that no service or core carries over. The second test starts the
 * service twice and checks that a single hang-up broadcast is handled exactly once.
 */
package com.privelor.auramaster.manage;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.ui.Activity.ReceiveCallActivity;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SIP.VideoActivity;
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import controller.ControllerStandIn;

/** A call from the door station rings, is answered with video, muted, put on the speaker, opens the door and ends. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /** A fresh process: no Linphone service running yet and no core cached by LinphoneUtils. */
    @Before
    @After
    public void freshLinphone() throws ReflectiveOperationException {
        // Runs both before and after each test, so each test starts with no running service and no
        // cached core and leaves none behind.
        TestHost.freshLinphone();
    }

    @Test
    public void doorCallIsAnsweredTheDoorUnlockedAndTheCallEnded() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            String door = ManageJobsTest.addAppliance(controller, "Door Lock", "Front door", "Hall");
            Application app = RuntimeEnvironment.getApplication();
            // Written with commit before the service is built, so that its start reads them.
            prefs().edit().putString("mqtt_ip", "127.0.0.1").putString("sip-username", "6001")
                    .putString("sip-password", "pw").putString("sip-domain", "127.0.0.1").commit();
            // the host runs the service that the app's start asked for; it signs in with the stored account
            Robolectric.buildService(LinphoneService.class, new Intent(app, LinphoneService.class)).create().startCommand(0, 1);
            settle();

            // The caller's user part, door, is the name that the ringing screen is expected to
            // show.
            LinphoneService.getLc().simulateIncomingCall("sip:door@127.0.0.1");
            settle();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ringing notification is looked up by id 1002; its content intent is the test's
            // way into the ringing screen.
            Notification ringing = shadowOf(nm).getNotification(1002);
            assertNotNull(ringing);
            Intent content = shadowOf(ringing.contentIntent).getSavedIntent();
            assertEquals(ReceiveCallActivity.class.getName(), content.getComponent().getClassName());

            // Built from the notification's saved intent, just as tapping the notification would
            // open it.
            ReceiveCallActivity receive = Robolectric.buildActivity(ReceiveCallActivity.class, content).setup().get();
            assertEquals("door", ((TextView) receive.findViewById(R.id.caller_name)).getText().toString());
            tap(receive.findViewById(R.id.answer_call));
            // Answering only records a start request; the test reads that intent and builds
            // VideoActivity from it.
            Intent answer = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), answer.getComponent().getClassName());

            VideoActivity video = Robolectric.buildActivity(VideoActivity.class, answer).setup().get();
            settle();
            // Once the video screen is up, the current call must have video enabled and the
            // ringing notification must be gone.
            Call call = LinphoneService.getLc().getCurrentCall();
            assertTrue(call.getCurrentParams().videoEnabled());
            assertNull(shadowOf(nm).getNotification(1002));

            tap(video.findViewById(R.id.video_mute));
            assertFalse(LinphoneService.getLc().micEnabled());
            tap(video.findViewById(R.id.video_speaker));
            assertEquals(AudioDevice.Type.Speaker, call.getOutputAudioDevice().getType());

            // The unlock reaches the controller asynchronously, so the test waits for the
            // door-lock state; the screen must also send DTMF #, which shows in the
            // LinphoneStandIn log as a message ending in ": #".
            tap(video.findViewById(R.id.door_unlock));
            waitFor(() -> controller.state().applianceState(door).has("door-lock")
                    && "unlock".equals(controller.state().applianceState(door).get("door-lock").getAsString()));
            assertEquals("unlock", controller.state().applianceState(door).get("door-lock").getAsString());
            boolean dtmf = false;
            // With |=, dtmf stays true once any matching log line has been seen.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LinphoneStandIn")) dtmf |= item.msg.endsWith(": #");
            assertTrue(dtmf);

            tap(video.findViewById(R.id.video_hang));
            settle();
            assertNull(LinphoneService.getLc().getCurrentCall());
            // After hanging up there is no current call, and HomeActivity is the next activity
            // started.
            assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // a second call, declined from the ringing screen
            LinphoneService.getLc().simulateIncomingCall("sip:door@127.0.0.1");
            settle();
            // The second ringing screen is built from the first notification's intent.
            ReceiveCallActivity again = Robolectric.buildActivity(ReceiveCallActivity.class, content).setup().get();
            tap(again.findViewById(R.id.decline_call));
            settle();
            assertNull(LinphoneService.getLc().getCurrentCall());
            // Declining ends the call and finishes the ringing screen.
            assertTrue(again.isFinishing());
        } finally {
            controller.stop();
        }
    }

    @Test
    public void serviceStartedTwiceEndsACallOnceOnHangUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test needs no controller, only a stored SIP account.
        prefs().edit().putString("sip-username", "6001").putString("sip-password", "pw")
                .putString("sip-domain", "127.0.0.1").commit();
        // the app asks for the service again while it runs: the hang-up receiver is replaced, not added
        Robolectric.buildService(LinphoneService.class, new Intent(app, LinphoneService.class)).create()
                .startCommand(0, 1).startCommand(0, 2);
        settle();

        LinphoneService.getLc().simulateIncomingCall("sip:door@127.0.0.1");
        settle();
        assertNotNull(LinphoneService.getLc().getCurrentCall());
        // Clears the log so that only lines written for this hang-up are counted.
        ShadowLog.clear();
        app.sendBroadcast(new Intent(LinphoneService.HANG_UP).setPackage(app.getPackageName()));
        settle();
        int received = 0;
        // Each handling of the broadcast logs a line starting with "onReceive: from hang up", and
        // exactly one such line must appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LinphoneService")) if (item.msg.startsWith("onReceive: from hang up")) received++;
        assertEquals(1, received);
        assertNull(LinphoneService.getLc().getCurrentCall());
    }
}
