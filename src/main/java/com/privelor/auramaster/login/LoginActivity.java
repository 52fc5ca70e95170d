/*
 * Presents a sign-in screen whose behaviour is chosen by the "type" extra of the launching intent.
 * For "device_login" the button posts the stored username and the typed password as nested JSON to
 * port 9980 of the device named by the "ip" extra, and opens HomeActivity two seconds after a true
 * "success" field. Any other type signs in through AWSMobileClient, copies ID token claims into
 * the named preference file, attaches an IoT policy on a background thread and then routes onward
 * by type. While a request runs, the button is hidden and the progress layout shown, and the
 * failure paths swap them back. download and writeToFile are public helpers: download fetches the
 * user's cloud.json from S3 under the stored "sub", and writeToFile hands each entry of its
 * "devices" array to WriteIntentService.
 */
package com.privelor.auramaster.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.GetConfirmationActivity;

import java.io.File;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity: signs the user in through AWS Cognito, or into a local aura device
 * when opened for device login.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Default preference store, separate from sharedPref; here it is read only for the
     * "bluetooth_setup" flag.
     */
    SharedPreferences mPrefs;
    /**
     * The "type" extra; it picks device or cloud sign-in and, after cloud sign-in, the next
     * screen. It is null when the extra is absent.
     */
    private String intent_message;
    private TextView forgot_password, sign_up, skip_for_now;
    private LinearLayout procesing_layout, layout;
    private ProgressBar progressBar;
    private EditText password;
    private EditText username;
    /**
     * True while the password is shown as plain text; the touch listener on the password field
     * flips it on each toggle.
     */
    private boolean selected = false;
    /**
     * Named preference file that holds the signed-in user's details; download reassigns it from
     * the context it is given.
     */
    private SharedPreferences sharedPref;
    /**
     * Assigned in download and checked for existence by its transfer listener once the transfer
     * completes.
     */
    private File file;
    private Button button;
    private ShowPopUp showPopUp;
    /**
     * Local file name under the app's files directory, also used as the last part of the S3 object
     * key.
     */
    String cloudJson = "cloud.json";
    /**
     * Loaded in init but only written to the log after sign-in.
     */
    private boolean bluetooth;
    /**
     * Device address for the local sign-in URL; null when the extra is missing.
     */
    private String ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showPopUp = new ShowPopUp();

        Intent intent = getIntent();

        // All setup, init included, sits inside this check, so with no intent the views get no
        // listeners.
        if (intent != null) {
            intent_message = intent.getStringExtra("type");
            ip = intent.getStringExtra("ip");
            Log.i(TAG, "onCreate: login   " + intent_message);
            Log.i(TAG, "onCreate: ip = " + ip + " ,type = " + intent_message);
            // The toolbar with a back arrow is set up only when not opened from the splash screen;
            // onSupportNavigateUp handles taps on that arrow.
            if (!"from_splash_screen".equalsIgnoreCase(intent_message)) {
                Toolbar toolbar2 = findViewById(R.id.common_toolbar);
                setSupportActionBar(toolbar2);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
                }
            }

            // The initialization callbacks only log; makeSignIn later uses the same singleton
            // client.
            AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.i(TAG, "onResult: " + userStateDetails);
                }

                @Override
                public void onError(Exception e) {
                    Log.i(TAG, "onError: " + e);
                }
            });

            // init must run before the next check because it is what assigns sharedPref.
            init();

            // Once the stored "home_screen_appeared" flag is true, the skip link is hidden for
            // good.
            if (sharedPref.getBoolean("home_screen_appeared", false)) {
                skip_for_now.setVisibility(View.GONE);
            }


        }
    }

    private void init() {
        layout = findViewById(R.id.login_layout);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        bluetooth = mPrefs.getBoolean("bluetooth_setup", false);

        // initializing shared preference
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // initializing editTexts
        this.password = findViewById(R.id.editText_password);
        this.username = findViewById(R.id.editText);

        // initializing buttons
        this.button = findViewById(R.id.button);

        // initialing layouts
        this.procesing_layout = findViewById(R.id.login_progress_layout);
        this.progressBar = findViewById(R.id.login_progress);

        // initializing span layouts
        this.forgot_password = findViewById(R.id.forgot_password);
        this.sign_up = findViewById(R.id.textView5);
        this.skip_for_now = findViewById(R.id.skip_now);

        // initialingTextView
        TextView header = findViewById(R.id.login_header);
        TextView body = findViewById(R.id.login_message);

        // Turns the sign-up TextView into "First time here? Sign Up" with only the last two words
        // clickable.
        setSpan(sign_up);

        // Device login reuses the stored account, so the forgot-password and sign-up links are
        // hidden and focus goes to the password field.
        if (intent_message != null && intent_message.equalsIgnoreCase("device_login")) {
            // custom message for re_signin and device signin
            forgot_password.setVisibility(View.GONE);
            sign_up.setVisibility(View.GONE);
            header.setText(R.string.device_login);
            body.setText(R.string.re_enter_username_password);
            // Prefills the stored username, falling back to "No User" when none is saved.
            username.setText(sharedPref.getString("username", "No User"));
            password.requestFocus();
            password.setFocusableInTouchMode(true);
        }

        // setting onClickListener for the buttons
        button.setOnClickListener(v -> {
            // The keyboard is dismissed before validation, so it closes whether or not the fields
            // pass.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(layout.getWindowToken(), 0);

            // Username is checked before password, so a tap with both fields empty flags only the
            // username.
            if (TextUtils.isEmpty(username.getText().toString())) {
                username.setError("Username Field is empty");
            } else if (TextUtils.isEmpty(password.getText().toString())) {
                password.setError("Password field is empty");
            } else {
                // Swaps the button for the progress layout; every failure path below restores the
                // button.
                if (procesing_layout.getVisibility() == View.GONE) {
                    button.setVisibility(View.GONE);
                    procesing_layout.setVisibility(View.VISIBLE);
                }

                // Needs the exact lowercase "device_login"; every other value goes to the cloud
                // sign-in in makeSignIn.
                if (intent_message != null && intent_message.length() > 0 && intent_message.equals("device_login")) {

                    // check intent_message for device login
                    Log.i(TAG, " device login ");
                    // The field is overwritten with the stored username, so the request always
                    // sends that name (empty when nothing is stored) rather than what was typed.
                    String username_ = sharedPref.getString("username", "");
                    username.setText(username_);
                    // Builds
                    // {"config":{"module-name":"user","payload":{"signin":{"username":...,"password":...}}}}.
                    // The inner objects can be filled after being put because the parent holds
                    // references to them and serializes at toString time.
                    JSONObject auc = new JSONObject();
                    JSONObject config = new JSONObject();
                    JSONObject payload = new JSONObject();
                    JSONObject signin_object = new JSONObject();
                    try {
                        auc.put("config", config);
                        config.put("module-name", "user");
                        config.put("payload", payload);
                        payload.put("signin", signin_object);
                        signin_object.put("username", username.getText().toString());
                        signin_object.put("password", password.getText().toString());
                        String url = "http://" + ip + ":9980/api/0000/auc";
                        Log.i(TAG, "init: url " + url);
                        Log.i(TAG, "init: sending device sign-in request");
                        // The "sign_in_local" tag is passed back to both callbacks.
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 8000, 1, url, auc.toString(), "sign_in_local", new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                // On a network error the button returns and checkError turns the
                                // VolleyError into the popup text.
                                button.setVisibility(View.VISIBLE);
                                procesing_layout.setVisibility(View.GONE);
                                showPopUp.showPopUp(LoginActivity.this, username, VolleyUtils.getInstance().checkError(error, LoginActivity.this));
                            }

                            @Override
                            public void onResponseWithTag(String tag, String response) {
                                try {
                                    JSONObject device_auc_response = new JSONObject(response);
                                    // getBoolean throws when "success" is missing or not a
                                    // boolean, which lands in the catch below and restores the
                                    // button.
                                    boolean isSuccess = device_auc_response.getBoolean("success");
                                    if (isSuccess) {
                                        showPopUp.showPopUp(LoginActivity.this, username, "Successfully signed in aura device");

                                        // After the success popup, waits 2000 ms before opening
                                        // HomeActivity and finishing, so the back key cannot
                                        // return to this screen.
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                                            startActivity(i);
                                            finish();
                                        }, 2000);

                                    } else {
                                        // A false "success" restores the button without any
                                        // message.
                                        button.setVisibility(View.VISIBLE);
                                        procesing_layout.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    button.setVisibility(View.VISIBLE);
                                    procesing_layout.setVisibility(View.GONE);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    makeSignIn();
                }
            }
        });

        // toggles password visibility when the right-hand drawable is touched
        password.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable, in left, top, right,
            // bottom order.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                password.requestFocus();
                runOnUiThread(() -> {
                    // A touch toggles visibility only when its x is within the drawable's width of
                    // the field's right edge; for example, with right at 1000 and a 60 px icon, x
                    // of 940 or more toggles.
                    if (event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (!selected) {
                            // Shows the "visible" icon and removes the dots; the else branch
                            // restores the "hidden" icon and the password transformation.
                            password.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_visibility), null);
                            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            selected = true;
                            password.requestFocus();
                        } else {
                            password.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_visibility_off), null);
                            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            selected = false;
                            password.requestFocus();
                        }
                    }
                });
                // Every ACTION_DOWN is consumed, which stops the EditText's own touch handling;
                // that is why focus is requested by hand above.
                return true;
            }
            return false;
        });

        // set onClickListener for skip for now button TextView
        this.skip_for_now.setOnClickListener(v -> {
            // Finishing after the jump keeps back from returning to the login screen.
            startActivity(new Intent(this, NormalBluetoothActivity.class));
            finish();
        });

        // set onClickListener for resetting password
        this.forgot_password.setOnClickListener(v -> {
            // This activity stays on the stack, so back from the reset screen returns here.
            Intent intent12 = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            startActivity(intent12);
        });
    }

    private void setSpan(TextView view) {
        // "First time here? " is 17 characters and "Sign Up" is 7, so the span set below covers
        // indices 17 to 24.
        SpannableString string = new SpannableString("First time here? " + "Sign Up");

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                // NO_HISTORY keeps the sign-up screen out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Draws the link underlined and in the app's blue instead of the default link
                // style.
                ds.setColor(getResources().getColor(R.color.blue, null));
            }
        };

        runOnUiThread(() -> {
            string.setSpan(span, ("First time here? ").length(), ("First time here? ").length() + "Sign Up".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(string);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
            // is not clickable.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    /**
     * Cloud sign-in with the typed credentials. The result callbacks post their UI work to the
     * main thread.
     */
    private void makeSignIn() {
        Log.i(TAG, "makeSignIn: " + intent_message);
        button.setVisibility(View.GONE);
        procesing_layout.setVisibility(View.VISIBLE);

        try {

            // The null argument passes no extra validation data with the sign-in.
            AWSMobileClient.getInstance().signIn(username.getText().toString(), password.getText().toString(), null, new Callback<SignInResult>() {
                @Override
                public void onResult(final SignInResult signInResult) {

                    try {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The name is read back from the client instead of the field and is stored
                        // both globally and in preferences.
                        String username = AWSMobileClient.getInstance().getUsername();
                        ReadGlobalVariable.getInstance().setUsername(username);

                        // Each claim comes from the ID token; if any token call throws, the catch
                        // below signs out and restores the button.
                        String email = AWSMobileClient.getInstance().getTokens().getIdToken().getClaim("email");
                        String phone = AWSMobileClient.getInstance().getTokens().getIdToken().getClaim("phone_number");
                        String sub = AWSMobileClient.getInstance().getTokens().getIdToken().getClaim("sub");
                        String phone_verified = AWSMobileClient.getInstance().getTokens().getIdToken().getClaim("phone_number_verified");
                        String email_verified = AWSMobileClient.getInstance().getTokens().getIdToken().getClaim("email_verified");

                        Log.d("userState", "onResult: signIn complete" + username + " email " + email + "phone" + phone);
                        editor.putString("email", email);
                        editor.putString("sub", sub);
                        editor.putString("phone", phone);
                        editor.putString("username", username);
                        editor.putString("phone_verified", phone_verified);
                        editor.putString("email_verified", email_verified);
                        // These flags record a completed sign-in for other screens; apply writes
                        // them asynchronously.
                        editor.putBoolean("signinafter", true);
                        editor.putBoolean("logged_in", true);
                        editor.putString("userloaded", "true");
                        editor.apply();

                        Log.i(TAG, "onResult: inside login bluetooth state " + bluetooth);

                        // attachPolicy is a blocking network call, so it runs on its own thread; a
                        // failure is only logged and does not stop the navigation below.
                        new Thread(() -> {
                            try {
                                AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest();
                                attachPolicyRequest.setPolicyName("fleet1policy");
                                // The policy is attached to the Cognito identity id of the user
                                // who just signed in.
                                attachPolicyRequest.setTarget(AWSMobileClient.getInstance().getIdentityId());

                                AWSIotClient mIotAndroidClient = new AWSIotClient(AWSMobileClient.getInstance());
                                mIotAndroidClient.setRegion(Region.getRegion("ap-south-1"));
                                mIotAndroidClient.attachPolicy(attachPolicyRequest);
                                Log.d("Attach", "Policy attached");
                            } catch (Exception ex) {
                                Log.e("Attach", "Policy attach failed", ex);
                            }
                        }, "Attach Policy").start();

                        ReadGlobalVariable.getInstance().checkCloudStatus(getApplicationContext());


                        // Exactly one of these routes can match; a type matching none leaves this
                        // screen showing the progress layout.
                        if (intent_message != null && intent_message.length() > 0 && intent_message.equalsIgnoreCase("from_splash_screen")) {
                            runOnUiThread(() -> {
                                Intent intent1 = new Intent(LoginActivity.this, NormalBluetoothActivity.class);
                                startActivity(intent1);
                                finish();
                            });

                        }

                        if (intent_message != null && intent_message.length() > 0 && intent_message.equalsIgnoreCase("from_cloud_connect")) {
                            runOnUiThread(() -> {
                                Intent intentMdns = new Intent(LoginActivity.this, MDNSActivity.class);
                                intentMdns.putExtra("new_setup", "from_cloud_connect");
                                startActivity(intentMdns);
                                finish();
                            });

                        }

                        // "new_login" and "password" take the same route as "from_cloud_connect",
                        // with the same "new_setup" extra.
                        if (intent_message != null && intent_message.length() > 0 && (intent_message.equalsIgnoreCase("new_login") || intent_message.equalsIgnoreCase("password"))) {
                            runOnUiThread(() -> {
                                Intent intentMdns = new Intent(LoginActivity.this, MDNSActivity.class);
                                intentMdns.putExtra("new_setup", "from_cloud_connect");
                                startActivity(intentMdns);
                                finish();
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AWSMobileClient.getInstance().signOut();
                        runOnUiThread(() -> {
                            new ShowPopUp(e.getMessage(), LoginActivity.this);
                            button.setVisibility(View.VISIBLE);
                            procesing_layout.setVisibility(View.GONE);
                        });
                    }
                }

                @Override
                public void onError(final Exception e) {
                    Log.e("userState", "onError: ", e);
                    // The runnable is posted to the main looper because it changes views.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = () -> {
                        procesing_layout.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        // An unconfirmed account is recognised by the exception text; it shows the
                        // confirm button, which onResume hides again.
                        if (e.getMessage() != null && e.getMessage().contains("UserNotConfirmedException")) {
                            findViewById(R.id.confirm_user).setVisibility(View.VISIBLE);
                            findViewById(R.id.confirm_user).setOnClickListener(view -> {
                                Intent i = new Intent(LoginActivity.this, GetConfirmationActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(i);
                            });
                        } else {
                            // Any other failure is turned into popup text by checkAwsError.
                            String error_message = VolleyUtils.getInstance().checkAwsError(e);
                            new ShowPopUp(error_message, LoginActivity.this);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        } catch (Exception exception) {
            // Exceptions thrown by the signIn call itself are only logged.
            Log.i(TAG, "makeSignIn: exception  " + exception);
        }
    }

    // Downloads the user's cloud.json from S3 and passes its devices on to writeToFile
    public void download(Context context) {

        ReadWrite readWrite = new ReadWrite();

        // Reloads the preference file from the given context, replacing the field set in init.
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The object key is "<sub>/cloud.json"; with no stored sub the default gives
        // "null/cloud.json".
        String sub = sharedPref.getString("sub", "null");
        AmazonS3Client s3Client = new AmazonS3Client(AWSMobileClient.getInstance(), Region.getRegion("ap-south-1"));

        //Downloading cloud.json here
        String filename = sub + "/cloud.json";
        // The download target is cloud.json directly under the app's files directory.
        File cloudfile = new File(context.getFilesDir(), cloudJson);
        TransferObserver observer = TransferUtility.builder().context(context).awsConfiguration
                (AWSMobileClient
                        .getInstance().getConfiguration()).s3Client(s3Client).build().download
                ("aurabucket2", filename, cloudfile);

        file = readWrite.getFilename(context, cloudJson);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.d("s3", state.toString());
                // Only COMPLETED triggers reading the file; every other state is just logged.
                if (TransferState.COMPLETED == state) {
                    Log.i(TAG, "onStateChanged: download success ");
                    if (file.exists()) {
                        // The downloaded text is read back by name and, if not null, passed to
                        // writeToFile.
                        String json = ReadWrite.read(context, cloudJson);
                        Log.i(TAG, "download: json " + json);
                        if (json != null) {
                            writeToFile(context, json);
                        } else {
                            Log.i(TAG, "onStateChanged: json string is null");
                        }
                    } else {
                        Log.i(TAG, "onStateChanged: file does not exist");
                    }

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For example, 512 of 2048 bytes logs 25%. When bytesTotal is 0, float division
                // gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                int proP = (int) ((float) bytesCurrent / bytesTotal * 100);
                Log.d("Your Activity", "   ID:" + id + "   bytesCurrent: " + bytesCurrent + "   bytesTotal: " + bytesTotal + " " + proP + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // Transfer errors are only logged; nothing is retried or shown to the user.
                Log.i(TAG, "onError: error while writing to file");
            }
        });
    }

    /**
     * Expects a top-level object with a "devices" array; a missing key or bad JSON throws
     * JSONException, which is printed and ends the method.
     */
    public void writeToFile(Context context, String data) {

        try {
            Log.i(TAG, "writeToFile: ");
            JSONObject obj = new JSONObject(data);
            JSONArray array = obj.getJSONArray("devices");
            if (array.length() > 0) {
                // Each device object is serialized on its own and sent as a separate service
                // request, in array order.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String serializedObject = object.toString();
                    Bundle inputBundle = new Bundle();
                    inputBundle.putString("response", serializedObject);
                    Log.i(TAG, "onResponse: " + serializedObject);
                    // From Android 8.0 the platform restricts starting background services, so
                    // work goes through enqueueWork there and through startService on older
                    // versions; both carry the same action and extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Here we can be sure that this code is definitely run on Android Oreo and higher
                        Log.i(TAG, "writeToFile:onResponse: service started above version_N ");
                        Intent serviceIntent = new Intent(context, WriteIntentService.class);
                        serviceIntent.setAction("com.example.auramaster.service.action.FOO");
                        serviceIntent.putExtra("com.example.auramaster.service.extra.PARAM1", serializedObject);
                        WriteIntentService.enqueueWork(context, serviceIntent);
                    } else {
                        // Else you can start the service here
                        Log.i(TAG, "writeToFile:onResponse: service started version_N and below");
                        Intent serviceIntent = new Intent(context, WriteIntentService.class);
                        serviceIntent.setAction("com.example.auramaster.service.action.FOO");
                        serviceIntent.putExtra("com.example.auramaster.service.extra.PARAM1", serializedObject);
                        context.startService(serviceIntent);
                    }
                }
            } else {
                // An empty "devices" array only logs; no service is started.
                Log.i(TAG, "writeToFile: json array length is <0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the confirm button on every resume, including the return from
        // GetConfirmationActivity, until another unconfirmed-user error shows it again.
        findViewById(R.id.confirm_user).setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation runs first, then the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
