/*
 * Drives the intercom set-up screens under Robolectric against a ControllerStandIn started for
 * each test. The first test creates extension 6002 through CreateUserActivity and checks it in
 * both the controller state and shared preferences. It then registers this phone through
 * SipRegistration and LinphoneService and checks the status text SipSetUp shows afterwards. The
 * second test checks that validation blocks empty fields before any request is sent, that a
 * refused duplicate extension stores nothing, and that registering without a username creates no
 * account. Each test stops its controller in a finally block, and the Linphone state is reset
 * before and after every test.
 */
package com.privelor.auramaster.adddevices;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.nextStartedService;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.waitFor;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.homeState;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.openTile;
import static com.privelor.auramaster.adddevices.DoorBellIrJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.TestHost;
import com.privelor.auramaster.ui.Activity.SIP.CreateUserActivity;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SIP.SipRegistration;
import com.privelor.auramaster.ui.Activity.SIP.SipSetUp;
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import controller.ControllerStandIn;

/** The intercom set-up, from the add-device grid's "SetUp Sip": an extension on the controller, then this phone registered. */
@RunWith(RobolectricTestRunner.class)
public class SipSetUpJobTest {

    /** A fresh process: no Linphone service running yet and no core cached by LinphoneUtils. */
    @Before
    @After
    public void freshLinphone() throws ReflectiveOperationException {
        // Runs both before and after each test so that neither test sees a service or core left
        // over by the other.
        TestHost.freshLinphone();
    }

    /**
     * Takes the last activity started from the given screen, asserts that it targets the expected
     * class, and builds that class through full setup with the same intent, so the intent's extras
     * reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Looks the view up by id on the activity and hands it to TestHost.type.
     */
    private static void type(Activity a, int id, String text) {
        TestHost.type(a.findViewById(id), text);
    }

    /**
     * The cast assumes the view with this id is a TextView or a subclass such as EditText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void extensionIsCreatedOnTheControllerAndThePhoneRegistersWithIt() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeState(controller);
            // The intent is taken from the screen that openTile returns and must name SipSetUp.
            Intent setUpIntent = shadowOf(openTile("SetUp Sip")).getNextStartedActivity();
            assertEquals(SipSetUp.class.getName(), setUpIntent.getComponent().getClassName());
            // The ActivityController is kept, not just the activity, because the later
            // pause().resume() calls need it.
            ActivityController<SipSetUp> setUpScreen = Robolectric.buildActivity(SipSetUp.class, setUpIntent).setup();
            SipSetUp setUp = setUpScreen.get();

            // an extension for this phone on the controller's SIP server
            tap(setUp.findViewById(R.id.create_sip_user));
            CreateUserActivity create = next(setUp, CreateUserActivity.class);
            pick(create.findViewById(R.id.sip_device_name_add), controller.state().deviceName());
            type(create, R.id.extension, "6002");
            type(create, R.id.passord_ed, "phonepass");
            tap(create.findViewById(R.id.create_sip));
            // The create request is answered asynchronously, so the test polls until the status
            // shows success; the assertion repeats the check so that the failure reports the
            // actual text.
            waitFor(() -> "Sip User Created".equals(text(create, R.id.status)));
            assertEquals("Sip User Created", text(create, R.id.status));
            // The password is read back from the controller's extension entry, which is keyed by
            // the extension number.
            assertEquals("phonepass", controller.state().sipExtensions().get("6002").get("password").getAsString());
            assertTrue(prefs().getBoolean("sip_create_user", false));
            assertEquals("127.0.0.1", prefs().getString("ip_", null));
            // The slave-id preference must equal the id the controller assigned to the new
            // extension, so the phone's stored reference matches the controller's record.
            assertEquals(controller.state().sipExtensions().get("6002").get("id").getAsString(), prefs().getString("slave-id", null));

            // this phone registered with that extension at the controller's address
            setUpScreen.pause().resume();
            tap(setUp.findViewById(R.id.register_sip));
            SipRegistration reg = next(setUp, SipRegistration.class);
            // Pressing register also asks for LinphoneService, and the intent must be non-null
            // before the service can be built from it.
            Intent service = nextStartedService(LinphoneService.class);
            assertNotNull(service);
            // Robolectric does not run a started service by itself, so the service is created and
            // given a start command by hand; the contact-address check below reads the core
            // through LinphoneService.getLc().
            Robolectric.buildService(LinphoneService.class, service).create().startCommand(0, 1);
            type(reg, R.id.username, "6002");
            type(reg, R.id.password, "phonepass");
            type(reg, R.id.domain, "127.0.0.1");
            tap(reg.findViewById(R.id.register));
            // settle lets the registration callbacks run before the status text is read.
            settle();
            assertEquals("Registered", text(reg, R.id.status_msg));
            assertEquals("sip:6002@127.0.0.1", LinphoneService.getLc().getDefaultAccount().getContactAddress().toString());
            boolean ok = false;
            // Every entry under the LinphoneStandIn tag is scanned and the results are ORed, so
            // the check passes if any entry starts with the Ok account state for 6002 at
            // 127.0.0.1.
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("LinphoneStandIn")) ok |= l.msg.startsWith("Account[sip:6002@127.0.0.1, Ok]");
            assertTrue(ok);
            assertTrue(prefs().getBoolean("SIP_REGISTRATION", false));
            assertEquals("6002", prefs().getString("sip-username", null));
            assertEquals("phonepass", prefs().getString("sip-password", null));
            assertEquals("127.0.0.1", prefs().getString("sip-domain", null));

            // A second pause and resume makes SipSetUp show the stored state; the expected text
            // joins the extension line and the registration line with a newline.
            setUpScreen.pause().resume();
            assertEquals("Extension 6002 on " + controller.state().deviceName() + "\nRegistered as 6002@127.0.0.1",
                    text(setUp, R.id.sip_setup_status));
        } finally {
            controller.stop();
        }
    }

    @Test
    public void emptyFieldsAndATakenExtensionLeaveNothingStored() throws Exception {
        ControllerStandIn controller = new ControllerStandIn(new ControllerStandIn.Options()).start();
        try {
            homeState(controller);
            // Posts an add-appliance request straight to the controller's HTTP handler, so
            // extension 6002 already exists with password "other" before the app tries to create
            // it.
            controller.state().handleHttp("/api/0000/auc", "{\"config\":{\"module-name\":\"sip\",\"payload\":{\"add-appliance\":"
                    + "{\"extension\":\"6002\",\"password\":\"other\",\"protocol\":\"sip\",\"devicetype\":\"NOT_VDB\"}}}}");
            // This is the number of requests received so far; the equality check after the
            // validation taps proves that none of those taps sent anything.
            int before = controller.state().received().size();

            CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
            tap(create.findViewById(R.id.create_sip));
            // Each tap fills one more field, and validation stops at the first empty one in the
            // order location, extension, password, reporting it as that EditText's error.
            assertEquals("Select location", ((EditText) create.findViewById(R.id.sip_device_name_add)).getError().toString());
            pick(create.findViewById(R.id.sip_device_name_add), controller.state().deviceName());
            tap(create.findViewById(R.id.create_sip));
            assertEquals("Extension field is empty", ((EditText) create.findViewById(R.id.extension)).getError().toString());
            type(create, R.id.extension, "6002");
            tap(create.findViewById(R.id.create_sip));
            assertEquals("Password field is empty", ((EditText) create.findViewById(R.id.passord_ed)).getError().toString());
            settle();
            // settle runs first so that any request still in flight would already be counted.
            assertEquals(before, controller.state().received().size());

            // the controller refuses an extension that it already has: nothing is stored
            type(create, R.id.passord_ed, "phonepass");
            tap(create.findViewById(R.id.create_sip));
            // Waits until the create request reaches the controller, then settles so the app
            // handles the refusal before the preferences are read.
            waitFor(() -> controller.state().received().size() > before);
            settle();
            assertFalse(prefs().getBoolean("sip_create_user", false));
            // The existing extension keeps its password "other", so the refused request overwrote
            // nothing.
            assertEquals("other", controller.state().sipExtensions().get("6002").get("password").getAsString());

            SipRegistration reg = Robolectric.buildActivity(SipRegistration.class).setup().get();
            // The service intent started by SipRegistration is built and started by hand, as in
            // the first test.
            Robolectric.buildService(LinphoneService.class, nextStartedService(LinphoneService.class)).create().startCommand(0, 1);
            type(reg, R.id.password, "phonepass");
            type(reg, R.id.domain, "127.0.0.1");
            tap(reg.findViewById(R.id.register));
            settle();
            // The username was left empty, so validation marks it Required, the core has no
            // default account, and the registration flag stays unset.
            assertEquals("Required", ((EditText) reg.findViewById(R.id.username)).getError().toString());
            assertNull(LinphoneService.getLc().getDefaultAccount());
            assertFalse(prefs().getBoolean("SIP_REGISTRATION", false));
        } finally {
            controller.stop();
        }
    }
}
