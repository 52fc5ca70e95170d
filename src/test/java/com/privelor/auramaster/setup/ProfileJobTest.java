/*
 * Walks a signed-in user's profile path: SettingsFragment shows the user name, tapping it opens
 * UserDetailsActivity, tapping the unverified e-mail opens EnterOtpActivity, and sign-out leads to
 * LoginActivity. Account state lives as JSON in the aws_mobile_client_standin shared prefs, which
 * signedIn fills and standInAttributes reads back, and AWSMobileClient is initialized after that
 * state is written. The verification code is taken from the AWSMobileClient log tag through
 * loggedCode, not from any screen. signedIn is package-visible and is reused by CloudJobsTest.
 */
package com.privelor.auramaster.setup;

import static com.privelor.auramaster.TestHost.tap;
import static com.privelor.auramaster.TestHost.prefs;
import static com.privelor.auramaster.TestHost.settle;
import static com.privelor.auramaster.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SettingsFragment;
import com.privelor.auramaster.addItems.UserDetailsActivity;
import com.privelor.auramaster.login.EnterOtpActivity;
import com.privelor.auramaster.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings (username) -> UserDetailsActivity: the profile, e-mail verification, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What sign-up and sign-in left: the named user signed in (e-mail verified as emailVerified says) and the profile in the prefs. */
    static void signedIn(Application app, String name, boolean emailVerified) throws Exception {
        // The users entry holds a confirmed account with its password, attributes and an empty
        // codes map, and signed_in names that account. email_verified is stored as a string, which
        // the test later compares with the string true.
        JSONObject attributes = new JSONObject().put("email", name + "@example.com").put("phone_number", "+919876543210")
                .put("sub", "sub-" + name).put("email_verified", String.valueOf(emailVerified));
        JSONObject user = new JSONObject().put("password", "Garden#Lamp7").put("confirmed", true)
                .put("identityId", "ap-south-1:" + name).put("attributes", attributes).put("codes", new JSONObject());
        app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE).edit()
                .putString("users", new JSONObject().put(name, user).toString()).putString("signed_in", name).commit();
        // The app prefs get the same profile (user name, phone, e-mail, sub) with logged_in true,
        // as the screens read them from there.
        prefs().edit().putString("username", name).putString("phone", "+919876543210").putString("email", name + "@example.com")
                .putString("sub", "sub-" + name).putBoolean("logged_in", true).commit();
        // initialize runs only after both prefs are written. Its callback results are ignored, and
        // settle then drains whatever it queued.
        AWSMobileClient.getInstance().initialize(app, new Callback<UserStateDetails>() {
            @Override public void onResult(UserStateDetails result) { }
            @Override public void onError(Exception e) { }
        });
        settle();
    }

    /**
     * Scans every log line under the AWSMobileClient tag for "The <what> for user <user> is"
     * followed by six digits. It keeps the last match, so a code sent again replaces an older one,
     * and fails the test if none was logged.
     */
    static String loggedCode(String what, String user) {
        Matcher m = null;
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AWSMobileClient")) {
            m = Pattern.compile("The " + what + " for user " + user + " is (\\d{6})").matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        assertNotNull("no " + what + " logged", code);
        return code;
    }

    /**
     * Reads the named user's attributes back from the users JSON; an unknown name makes
     * getJSONObject throw.
     */
    private JSONObject standInAttributes(String name) throws Exception {
        return new JSONObject(app.getSharedPreferences("aws_mobile_client_standin", Context.MODE_PRIVATE)
                .getString("users", "{}")).getJSONObject(name).getJSONObject("attributes");
    }

    @Test
    public void profileShownEmailVerifiedThenSignedOut() throws Exception {
        signedIn(app, "erin", false);
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        settle();
        TextView name = settings.requireView().findViewById(R.id.username);
        assertEquals("erin", name.getText().toString());
        tap(name);
        settle();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());

        Activity profile = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        TextView email = profile.findViewById(R.id.user_details_email);
        assertEquals("erin", ((TextView) profile.findViewById(R.id.user_details_username)).getText().toString());
        assertEquals("+919876543210", ((TextView) profile.findViewById(R.id.user_details_number)).getText().toString());
        assertEquals("erin@example.com", email.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its presence marks the
        // e-mail as unverified.
        assertNotNull("an unverified e-mail carries the warning icon", email.getCompoundDrawables()[2]);

        tap(email);
        settle();
        Intent otp = shadowOf(profile).getNextStartedActivity();
        assertEquals(EnterOtpActivity.class.getName(), otp.getComponent().getClassName());
        // The username extra holds the literal string email, not the user's name.
        assertEquals("email", otp.getStringExtra("username"));
        Activity codeScreen = Robolectric.buildActivity(EnterOtpActivity.class, otp).setup().get();
        settle();
        String code = loggedCode("email verification code", "erin");
        // The six boxes take one digit each, in order.
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        // a wrong code first: the screen says so and stays
        for (int i = 0; i < 6; i++) type(codeScreen.findViewById(boxes[i]), String.valueOf((code.charAt(i) - '0' + 1) % 10));
        // Each typed digit is the true one plus one, mod 10, so every box is wrong: a logged code
        // 123456 is typed as 234567, and a 9 becomes 0.
        tap(codeScreen.findViewById(R.id.submit_otp));
        settle();
        // The error appears in a popup window while the screen stays open. The right digits then
        // finish the screen and make the stored email_verified the string true.
        assertEquals("Invalid verification code provided, please try again.",
                ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(codeScreen.isFinishing());
        for (int i = 0; i < 6; i++) type(codeScreen.findViewById(boxes[i]), code.substring(i, i + 1));
        tap(codeScreen.findViewById(R.id.submit_otp));
        settle();
        assertTrue(codeScreen.isFinishing());
        assertEquals("true", standInAttributes("erin").getString("email_verified"));

        // Sign-out opens LoginActivity with type new_login and clears logged_in, username, sub and
        // the client's user name.
        tap(profile.findViewById(R.id.user_details_sign_out));
        settle();
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("new_login", login.getStringExtra("type"));
        assertFalse(prefs().getBoolean("logged_in", true));
        assertNull(prefs().getString("username", null));
        assertNull(prefs().getString("sub", null));
        assertNull(AWSMobileClient.getInstance().getUsername());
    }
}
