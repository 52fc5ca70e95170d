/*
 * Robolectric tests of the account screens' failure paths, run against the user records kept as
 * JSON in the "aws_mobile_client_standin" shared preferences. The setup writes one confirmed
 * account and one unconfirmed account, then clears the signed-in state. Each test fills fields in
 * the order the screens check them and calls settle after taps that wait on a reply. It then reads
 * errors from field errors, popups or toasts, and confirms from the stored records that no login,
 * confirmation or password change took place.
 */
package com.privelor.auramaster.setup;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privelor.auramaster.R;
import com.privelor.auramaster.login.EnterOtpActivity;
import com.privelor.auramaster.login.ForgotPasswordActivity;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.login.SignUpActivity;
import com.privelor.auramaster.ui.Activity.GetConfirmationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The error paths of log-in, sign-up, confirmation and password reset: empty fields the screens check, a wrong password, an unknown user, a weak new password, a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** bob is confirmed (password Garden#Lamp7); dan signed up but is unconfirmed, his code being 123456. */
    @Before
    public void accounts() throws Exception {
        // signedIn writes a confirmed account. Its record is then copied under a second name with
        // confirmed set to false and a signup code of 123456, so both accounts share the same
        // password.
        ProfileJobTest.signedIn(app, "bob", true);
        // App preferences are cleared so that logged_in starts unset; the tests assert it stays
        // false.
        prefs().edit().clear().commit();
        JSONObject users = new JSONObject(app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).getString("users", "{}"));
        users.put("dan", new JSONObject(users.getJSONObject("bob").toString()).put("confirmed", false)
                .put("codes", new JSONObject().put("signup", "123456")));
        // Removing signed_in makes sure no account is logged in when a screen opens.
        app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).edit()
                .putString("users", users.toString()).remove("signed_in").commit();
    }

    private JSONObject user(String name) throws Exception {
        return new JSONObject(app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE)
                .getString("users", "{}")).getJSONObject(name);
    }

    /**
     * Reads the message from the latest popup window, which the screens use for server errors such
     * as a wrong password or a wrong code.
     */
    private String popup() {
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Returns null when the field has no error, so a missing error shows up as a readable
     * assertion failure rather than a NullPointerException.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Taps the field (focus) and types into it. */
    private static void type(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        com.privelor.auramaster.TestHost.type(a.findViewById(id), text);
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnconfirmedUserAreRefused() throws Exception {
        // The "type" extra tells the login screen where it was opened from.
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("type", "from_splash_screen")).setup().get();
        settle();
        tap(login.findViewById(R.id.button));
        // The username is checked before the password, so the password error appears only once a
        // username is typed.
        assertEquals("Username Field is empty", error(login, R.id.editText));
        type(login, R.id.editText, "bob");
        tap(login.findViewById(R.id.button));
        assertEquals("Password field is empty", error(login, R.id.editText_password));

        // The password is one character off the stored one, so the login is refused: a popup is
        // shown, no screen is started and logged_in stays false.
        type(login, R.id.editText_password, "Garden#Lamp8");
        tap(login.findViewById(R.id.button));
        settle();
        assertEquals("Invalid Username/Password", popup());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs().getBoolean("logged_in", false));

        type(login, R.id.editText, "dan");
        type(login, R.id.editText_password, "Garden#Lamp7");
        tap(login.findViewById(R.id.button));
        settle();
        // With the right password, the unconfirmed account is not logged in; the screen instead
        // shows a button that leads to GetConfirmationActivity.
        assertEquals(View.VISIBLE, login.findViewById(R.id.confirm_user).getVisibility());
        tap(login.findViewById(R.id.confirm_user));
        assertEquals(GetConfirmationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("logged_in", false));
    }

    @Test
    public void emptyFieldsAndAWrongCodeLeaveTheUserUnconfirmed() throws Exception {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        settle();
        tap(signUp.findViewById(R.id.sign_up));
        assertEquals("Username field cannot be empty", error(signUp, R.id.username));

        Activity ask = Robolectric.buildActivity(GetConfirmationActivity.class).setup().get();
        tap(ask.findViewById(R.id.get_confirmation_code_btn));
        assertEquals("Field cannot be empty", error(ask, R.id.email));
        type(ask, R.id.email, "nobody");
        tap(ask.findViewById(R.id.get_confirmation_code_btn));
        settle();
        // An unknown user name is reported by a toast, and no code screen is started.
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity code = Robolectric.buildActivity(EnterOtpActivity.class,
                new Intent(app, EnterOtpActivity.class).putExtra("username", "dan")).setup().get();
        settle();
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        // Only five of the six boxes get a digit, so the submit is refused locally as an empty
        // field.
        for (int i = 0; i < 5; i++) type(code, boxes[i], "6");
        tap(code.findViewById(R.id.submit_otp));
        assertEquals("Field cannot be empty", popup());
        // Filling the sixth box gives 666666, which does not match the stored 123456, so the reply
        // is an error, the screen stays open and the account remains unconfirmed.
        type(code, boxes[5], "6");
        tap(code.findViewById(R.id.submit_otp));
        settle();
        assertEquals("Invalid verification code provided, please try again.", popup());
        assertFalse(code.isFinishing());
        assertFalse(user("dan").getBoolean("confirmed"));
    }

    @Test
    public void emptyFieldsAndAWrongResetCodeKeepThePassword() throws Exception {
        Activity reset = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        settle();
        tap(reset.findViewById(R.id.verify_next));
        assertEquals("Field cannot be empty", error(reset, R.id.forgot_email));
        type(reset, R.id.forgot_email, "bob");
        // A known user name moves the reset screen on, and a reset code is stored in the account's
        // record; settle waits for that step to finish.
        tap(reset.findViewById(R.id.verify_next));
        settle();
        tap(reset.findViewById(R.id.forgot_next));
        assertEquals("Field cannot be empty", error(reset, R.id.otp_password));

        // Picks a code that cannot match the stored reset code: 111111 if that code is 000000,
        // otherwise 000000.
        String wrong = user("bob").getJSONObject("codes").getString("reset").equals("000000") ? "111111" : "000000";
        type(reset, R.id.otp_password, wrong);
        // "pass" fails the local password rule, as it is under 6 characters and has no capital
        // letter or special character, so the error is set on old_password before any request is
        // made.
        type(reset, R.id.old_password, "pass");
        type(reset, R.id.new_password, "pass");
        tap(reset.findViewById(R.id.forgot_next));
        assertEquals("password length should be minimum 6 characters wth 1 Capital letter and 1 special character",
                error(reset, R.id.old_password));
        // New#Pass99 passes the local rule, so the request goes out and is refused only because of
        // the wrong code; no screen starts and the stored password is unchanged.
        type(reset, R.id.old_password, "New#Pass99");
        type(reset, R.id.new_password, "New#Pass99");
        tap(reset.findViewById(R.id.forgot_next));
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Garden#Lamp7", user("bob").getString("password"));
    }
}
