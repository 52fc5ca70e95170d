/*
 * Drives the account screens under Robolectric the way a user would: each test builds an activity,
 * types into its fields, taps its buttons, lets queued work settle, and then checks the next
 * started intent and the stored state. The codes the app sends are read back from log lines tagged
 * AWSMobileClient, so confirmation and reset need no mailbox. User records come from the JSON
 * stored under "users" in shared preferences, and the sign-in result comes from the app's
 * preference file. Calls must come in order: signUp, then enterCode with the logged code, then a
 * sign-in. Tests that sign in point the IoT broker property at a closed port and clear it in
 * finally.
 */
package com.privelor.auramaster.login;

import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;
import com.privelor.auramaster.ui.Activity.GetConfirmationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log-in, sign-up, a new confirmation code and a password reset, against the AWS stand-in: each starts at its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The shared password for every sign-up and first sign-in; the reset test replaces it with
     * "New#Pass99".
     */
    private static final String PASSWORD = "Garden#Lamp7";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans every log item for the tag and keeps the last match, so a resent code wins over an
     * earlier one; "The confirmation code for user dave is 123456" yields "123456".
     */
    private static String loggedCode(String what, String user) {
        Pattern p = Pattern.compile("The " + what + " for user " + user + " is (\\d{6})");
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AWSMobileClient")) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        // Failing here gives a clear message instead of a null reaching enterCode's substring
        // calls.
        if (code == null) throw new AssertionError("no " + what + " logged for " + user);
        return code;
    }

    /** Taps the field (focus) and types into it. */
    private static void type(Activity a, int id, String text) {
        type((TextView) a.findViewById(id), text);
    }

    /** Taps the field that the screen labels with these words and types into it. */
    private static void type(Activity a, String label, String text) {
        type(labelled(a, label), text);
    }

    private static void type(TextView field, String text) {
        // Focus is taken first so the field holds it while TestHost.type enters the text, as when
        // a user types.
        field.requestFocus();
        com.privelor.auramaster.TestHost.type(field, text);
    }

    /** The view that the user reads these words on, as its text or as the hint of a field. */
    private static TextView labelled(Activity a, String words) {
        TextView found = labelled(a.getWindow().getDecorView(), words);
        assertNotNull("nothing on the screen reads " + words, found);
        return found;
    }

    /**
     * Depth-first search that returns the first shown TextView, including buttons and edit fields,
     * whose text or hint exactly equals the words, case included. A null hint becomes "null"
     * through String.valueOf, and views under a hidden parent never match because isShown checks
     * ancestors.
     */
    private static TextView labelled(View view, String words) {
        if (view.isShown() && view instanceof TextView && (words.equals(((TextView) view).getText().toString())
                || words.equals(String.valueOf(((TextView) view).getHint())))) return (TextView) view;
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = labelled(((ViewGroup) view).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Parses the "users" JSON (default "{}"); getJSONObject throws if the name is absent, failing
     * the test at that point.
     */
    private JSONObject standInUser(String name) throws Exception {
        return new JSONObject(app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE)
                .getString("users", "{}")).getJSONObject(name);
    }

    /** Sign-up screen: fills the form as a user does; returns the EnterOtpActivity intent that it starts. */
    private Intent signUp(String name) throws Exception {
        // setup() runs the activity through resume, and settle() then lets posted work finish
        // before typing.
        Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        settle();
        type(a, R.id.username, name);
        type(a, R.id.mobile_no, "9876543210");
        type(a, R.id.user_email, name + "@example.com");
        type(a, R.id.password, PASSWORD);
        tap(a.findViewById(R.id.checkBox1));
        tap(a.findViewById(R.id.sign_up));
        settle();
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // activities started after it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("username"));
        return next;
    }

    /** Code screen: types the code one digit per box and submits. */
    private Activity enterCode(Intent intent, String code) throws Exception {
        Activity a = Robolectric.buildActivity(EnterOtpActivity.class, intent).setup().get();
        settle();
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        // The code must have six characters, which loggedCode's \d{6} ensures; for "123456", box
        // otp3 gets "3".
        for (int i = 0; i < 6; i++) type(a, boxes[i], code.substring(i, i + 1));
        tap(a.findViewById(R.id.submit_otp));
        settle();
        return a;
    }

    @Test
    public void signUpThenConfirmWithTheLoggedCode() throws Exception {
        Intent otp = signUp("alice");
        // The account exists but stays unconfirmed until its code is entered.
        assertEquals(false, standInUser("alice").getBoolean("confirmed"));
        Activity a = enterCode(otp, loggedCode("confirmation code", "alice"));
        assertEquals("Enter the code sent to a***@example.com",
                ((android.widget.TextView) a.findViewById(R.id.destination)).getText().toString());
        assertTrue(a.isFinishing());
        JSONObject user = standInUser("alice");
        assertTrue(user.getBoolean("confirmed"));
        assertEquals("alice@example.com", user.getJSONObject("attributes").getString("email"));
    }

    @Test
    public void logInGoesToBluetoothSetupAndStoresTheUser() throws Exception {
        // bob is signed up and confirmed first so the sign-in has a confirmed account.
        enterCode(signUp("bob"), loggedCode("confirmation code", "bob"));
        // The IoT connection after sign-in is pointed at a closed port: this job needs no controller.
        System.setProperty("auramaster.iot.broker", "tcp://127.0.0.1:1");
        try {
            logIn();
        } finally {
            // Clearing the property in finally keeps the closed-port broker from leaking into
            // later tests.
            System.clearProperty("auramaster.iot.broker");
        }
    }

    private void logIn() throws Exception {
        // Opened with type "from_splash_screen", a successful sign-in leads to
        // NormalBluetoothActivity, while the reset test's "password" start leads to MDNSActivity.
        Activity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("type", "from_splash_screen")).setup().get();
        settle();
        type(a, R.id.editText, "bob");
        type(a, R.id.editText_password, PASSWORD);
        tap(a.findViewById(R.id.button));
        settle();
        assertEquals(NormalBluetoothActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("logged_in", false));
        assertEquals("bob", prefs.getString("username", null));
        assertEquals("bob@example.com", prefs.getString("email", null));
        // The sub is generated outside the test, so it is compared with the stored user record
        // rather than a fixed value.
        assertEquals(standInUser("bob").getJSONObject("attributes").getString("sub"), prefs.getString("sub", null));
        // email_verified is stored as the string "true", not a boolean.
        assertEquals("true", prefs.getString("email_verified", null));
    }

    /** From the login screen's "forgot password" to the reset, then the sign-in that follows it. */
    @Test
    public void resetForgottenPasswordThenSignIn() throws Exception {
        enterCode(signUp("carol"), loggedCode("confirmation code", "carol"));
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("type", "from_splash_screen")).setup().get();
        settle();
        tap(login.findViewById(R.id.forgot_password));
        // No settle is needed here: the start is already queued once the tap returns.
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        settle();
        // the user follows the screen's words
        type(a, "Username", "carol");
        tap(labelled(a, "Send code"));
        settle();
        // The reset code is logged only after "Send code", so it is read at this point and not
        // earlier.
        type(a, "Verification code", loggedCode("password reset code", "carol"));
        type(a, "New password", "New#Pass99");
        type(a, "Re-enter new password", "New#Pass99");
        tap(labelled(a, "Reset password"));
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the reset, the login screen is reopened with type "password", and that intent is
        // reused for the sign-in below.
        assertEquals("password", next.getStringExtra("type"));
        assertEquals("New#Pass99", standInUser("carol").getString("password"));

        // The IoT connection after sign-in is pointed at a closed port: this job needs no controller.
        System.setProperty("auramaster.iot.broker", "tcp://127.0.0.1:1");
        try {
            Activity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            settle();
            type(again, R.id.editText, "carol");
            type(again, R.id.editText_password, "New#Pass99");
            tap(again.findViewById(R.id.button));
            settle();
        } finally {
            System.clearProperty("auramaster.iot.broker");
        }
        // The intent started during the sign-in stays queued, so it can be read after the finally
        // block.
        Intent controllers = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen follows the sign-in after a reset", controllers);
        assertEquals(MDNSActivity.class.getName(), controllers.getComponent().getClassName());
        assertEquals("from_cloud_connect", controllers.getStringExtra("new_setup"));
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean("logged_in", false));
    }

    @Test
    public void askForANewConfirmationCode() throws Exception {
        // The code logged by this sign-up is superseded by the one the resend logs, which
        // loggedCode picks as the last match.
        signUp("dave");
        Activity a = Robolectric.buildActivity(GetConfirmationActivity.class).setup().get();
        settle();
        // The field's id is email, but the account name is typed into it, and the resent intent
        // carries it back as "username".
        type(a, R.id.email, "dave");
        tap(a.findViewById(R.id.get_confirmation_code_btn));
        settle();
        // signUp already removed its own EnterOtpActivity intent, so this one comes from the
        // resend.
        Intent otp = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("dave", otp.getStringExtra("username"));
        enterCode(otp, loggedCode("confirmation code", "dave"));
        assertTrue(standInUser("dave").getBoolean("confirmed"));
    }

    @Test
    public void skipForNowGoesToBluetoothSetupWithoutAnAccount() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "from_splash_screen");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        // No account is created or signed in before the skip.
        tap(login.findViewById(R.id.skip_now));
        settle();
        // The start is read from the activity's own shadow instead of the application's queue.
        assertEquals(NormalBluetoothActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // logged_in is never written, so the false default is what comes back.
        assertEquals(false, app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean("logged_in", false));
    }
}
