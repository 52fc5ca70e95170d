// Stand-in for the AWS Mobile Client's com.amazonaws.mobile.client.AWSMobileClient (the AWS SDK is replaced here;
// the Cognito user pool is not rebuilt). Users are kept on this machine, in the app's SharedPreferences file
// "aws_mobile_client_standin" (key "users": a JSON object by user name; key "signed_in": who is signed in).
// Every code that Cognito would send (sign-up confirmation, password reset, attribute verification) is written to
// android.util.Log (tag AWSMobileClient) instead. Failures carry Cognito's error names in their messages
// (UsernameExistsException, UserNotFoundException, UserNotConfirmedException, NotAuthorizedException,
// CodeMismatchException, InvalidPasswordException, InvalidParameterException), as the app's error texts expect.
// Callbacks run on the main looper. Only the members that the app calls.
package com.amazonaws.mobile.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.Token;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.mobile.config.AWSConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class AWSMobileClient {
    private static final String TAG = "AWSMobileClient";
    private static final String PREFS = "aws_mobile_client_standin";
    private static final String REGION = "ap-south-1";
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private final SecureRandom random = new SecureRandom();
    private final AWSConfiguration configuration = new AWSConfiguration();
    private Context context;
    /** The user whose password forgotPassword is resetting (confirmForgotPassword names no user). */
    private String resetUser;

    private interface Op<R> {
        R run() throws Exception;
    }

    private AWSMobileClient() {
    }

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    /** Reports the stored state: SIGNED_IN when a user signed in earlier and did not sign out, else SIGNED_OUT. */
    public void initialize(Context context, Callback<UserStateDetails> callback) {
        synchronized (this) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        answer(callback, () -> {
            String user = signedIn();
            Map<String, String> details = new HashMap<>();
            if (user != null) details.put("username", user);
            return new UserStateDetails(user != null ? UserState.SIGNED_IN : UserState.SIGNED_OUT, details);
        });
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public void signUp(String username, String password, Map<String, String> userAttributes,
                       Map<String, String> validationData, Callback<SignUpResult> callback) {
        answer(callback, () -> {
            if (username == null || username.isEmpty()) throw error("InvalidParameterException", "Username cannot be empty.");
            JSONObject users = users();
            if (users.has(username)) throw error("UsernameExistsException", "User already exists.");
            checkPassword(password);
            JSONObject attributes = new JSONObject();
            if (userAttributes != null) for (Map.Entry<String, String> e : userAttributes.entrySet()) attributes.put(e.getKey(), e.getValue());
            attributes.put("sub", UUID.randomUUID().toString());
            if (attributes.has("email")) attributes.put("email_verified", "false");
            if (attributes.has("phone_number")) attributes.put("phone_number_verified", "false");
            JSONObject user = new JSONObject()
                    .put("password", password)
                    .put("confirmed", false)
                    .put("identityId", REGION + ":" + UUID.randomUUID())
                    .put("attributes", attributes)
                    .put("codes", new JSONObject());
            users.put(username, user);
            UserCodeDeliveryDetails delivery = sendCode(users, username, "signup", "confirmation code");
            return new SignUpResult(false, delivery);
        });
    }

    public void confirmSignUp(String username, String signUpChallengeResponse, Callback<SignUpResult> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            JSONObject user = user(users, username);
            if (user.getBoolean("confirmed")) {
                throw error("NotAuthorizedException", "User cannot be confirmed. Current status is CONFIRMED");
            }
            checkCode(user, "signup", signUpChallengeResponse);
            user.put("confirmed", true);
            JSONObject attributes = user.getJSONObject("attributes");
            if (attributes.has("email")) attributes.put("email_verified", "true");
            save(users);
            return new SignUpResult(true, null);
        });
    }

    public void resendSignUp(String username, Callback<SignUpResult> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            JSONObject user = user(users, username);
            if (user.getBoolean("confirmed")) throw error("InvalidParameterException", "User is already confirmed.");
            return new SignUpResult(false, sendCode(users, username, "signup", "confirmation code"));
        });
    }

    /** Checks the password; an unconfirmed user can't sign in (UserNotConfirmedException). */
    public void signIn(String username, String password, Map<String, String> validationData,
                       Callback<SignInResult> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            if (username == null || !users.has(username)) throw error("UserNotFoundException", "User does not exist.");
            JSONObject user = users.getJSONObject(username);
            if (!user.getString("password").equals(password)) {
                throw error("NotAuthorizedException", "Incorrect username or password.");
            }
            if (!user.getBoolean("confirmed")) throw error("UserNotConfirmedException", "User is not confirmed.");
            prefs().edit().putString("signed_in", username).commit();
            return new SignInResult();
        });
    }

    /** The signed-in user's name, or null. */
    public String getUsername() {
        synchronized (this) {
            return context == null ? null : signedIn();
        }
    }

    /** The signed-in user's identity id ("ap-south-1:<uuid>"), or null when no one is signed in. */
    public synchronized String getIdentityId() {
        try {
            String name = context == null ? null : signedIn();
            return name == null ? null : users().getJSONObject(name).getString("identityId");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The signed-in user's tokens: the ID token's claims are the user's attributes (email, sub, ...). */
    public synchronized Tokens getTokens() throws Exception {
        JSONObject user = signedInUser();
        Map<String, String> claims = attributes(user);
        claims.put("cognito:username", signedIn());
        return new Tokens(new Token(claims));
    }

    public synchronized Map<String, String> getUserAttributes() throws Exception {
        return attributes(signedInUser());
    }

    public void signOut() {
        synchronized (this) {
            if (context != null) prefs().edit().remove("signed_in").commit();
        }
    }

    public void signOut(SignOutOptions signOutOptions, Callback<Void> callback) {
        answer(callback, () -> {
            prefs().edit().remove("signed_in").commit();
            return null;
        });
    }

    /** Starts a password reset: a reset code is written to the log. */
    public void forgotPassword(String username, Callback<ForgotPasswordResult> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            user(users, username);
            resetUser = username;
            return new ForgotPasswordResult(sendCode(users, username, "reset", "password reset code"));
        });
    }

    /** Ends the reset that forgotPassword started: the new password takes the old one's place. */
    public void confirmForgotPassword(String password, String forgotPasswordChallengeResponse,
                                      Callback<ForgotPasswordResult> callback) {
        answer(callback, () -> {
            if (resetUser == null) throw error("InvalidParameterException", "No password reset was started.");
            JSONObject users = users();
            JSONObject user = user(users, resetUser);
            checkCode(user, "reset", forgotPasswordChallengeResponse);
            checkPassword(password);
            user.put("password", password);
            save(users);
            resetUser = null;
            return new ForgotPasswordResult(null);
        });
    }

    /** Sends (logs) a code that verifies the signed-in user's attribute (e.g. "email"). */
    public void verifyUserAttribute(String attributeName, Callback<UserCodeDeliveryDetails> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            String name = signedIn();
            if (name == null) throw error("NotAuthorizedException", "No user is signed in.");
            return sendCode(users, name, "verify:" + attributeName, attributeName + " verification code");
        });
    }

    public void confirmVerifyUserAttribute(String attributeName, String updateUserAttributeChallengeResponse,
                                           Callback<Void> callback) {
        answer(callback, () -> {
            JSONObject users = users();
            String name = signedIn();
            if (name == null) throw error("NotAuthorizedException", "No user is signed in.");
            JSONObject user = users.getJSONObject(name);
            checkCode(user, "verify:" + attributeName, updateUserAttributeChallengeResponse);
            user.getJSONObject("attributes").put(attributeName + "_verified", "true");
            save(users);
            return null;
        });
    }

    // --- the state on this machine ---

    /** Runs op now (in order with the other calls) and hands its result or failure to the callback on the main looper. */
    private <R> void answer(Callback<R> callback, Op<R> op) {
        R result;
        Exception failure = null;
        synchronized (this) {
            R r = null;
            try {
                r = op.run();
            } catch (Exception e) {
                failure = e;
            }
            result = r;
        }
        Exception f = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (f == null) callback.onResult(result);
            else callback.onError(f);
        });
    }

    private SharedPreferences prefs() {
        if (context == null) throw new IllegalStateException("AWSMobileClient is not initialized: call initialize first");
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String signedIn() {
        return prefs().getString("signed_in", null);
    }

    private JSONObject users() throws JSONException {
        return new JSONObject(prefs().getString("users", "{}"));
    }

    private void save(JSONObject users) {
        prefs().edit().putString("users", users.toString()).commit();
    }

    private static JSONObject user(JSONObject users, String username) throws Exception {
        if (username == null || !users.has(username)) throw error("UserNotFoundException", "Username/client id combination not found.");
        return users.getJSONObject(username);
    }

    private JSONObject signedInUser() throws Exception {
        String name = signedIn();
        if (name == null) throw error("NotAuthorizedException", "No user is signed in.");
        return users().getJSONObject(name);
    }

    private static Map<String, String> attributes(JSONObject user) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONObject a = user.getJSONObject("attributes");
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, a.getString(k));
        }
        return map;
    }

    /** Makes a new code of the given kind for the user, keeps it, writes it to the log and says where it "went". */
    private UserCodeDeliveryDetails sendCode(JSONObject users, String username, String kind, String what) throws JSONException {
        JSONObject user = users.getJSONObject(username);
        String code = String.format("%06d", random.nextInt(1_000_000));
        user.getJSONObject("codes").put(kind, code);
        save(users);
        JSONObject attributes = user.getJSONObject("attributes");
        String attribute = kind.startsWith("verify:") ? kind.substring(7) : attributes.has("email") ? "email" : "phone_number";
        String destination = mask(attributes.optString(attribute, username));
        Log.i(TAG, "The " + what + " for user " + username + " is " + code + " (sent to " + destination + ")");
        return new UserCodeDeliveryDetails(destination);
    }

    private static void checkCode(JSONObject user, String kind, String code) throws Exception {
        JSONObject codes = user.getJSONObject("codes");
        if (code == null || !code.trim().equals(codes.optString(kind, null))) {
            throw error("CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        codes.remove(kind);
    }

    /** The pool's password policy: 8 characters or more, with a lower-case and an upper-case letter, a digit and a symbol. */
    private static void checkPassword(String password) throws Exception {
        if (password == null || password.length() < 8 || !password.matches(".*[a-z].*") || !password.matches(".*[A-Z].*")
                || !password.matches(".*[0-9].*") || !password.matches(".*[^A-Za-z0-9].*")) {
            throw error("InvalidPasswordException", "Password did not conform with policy.");
        }
    }

    private static String mask(String address) {
        int at = address.indexOf('@');
        if (at > 0) return address.charAt(0) + "***" + address.substring(at);
        if (address.length() > 4) return address.substring(0, 1) + "*******" + address.substring(address.length() - 4);
        return address;
    }

    private static Exception error(String code, String message) {
        return new Exception(message + " (Service: AmazonCognitoIdentityProvider; Error Code: " + code + ")");
    }
}
