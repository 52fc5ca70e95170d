/*
 * Runs a sign-up screen. It binds the form views first, then waits for the AWS mobile client to
 * initialize before wiring listeners, and on submit checks the fields locally and sends username,
 * password, email and an international phone number to the client's signUp call. One ShowPopUp
 * instance holds five password-rule flags, which the text watcher, the info button and the
 * password field's focus handler each recompute from the current text. The signUp call runs on a
 * new thread. Its view changes go through runOnUiThread, except on the unconfirmed path, which
 * starts EnterOtpActivity with the username and the code destination.
 */
package com.privelor.auramaster.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.privelor.auramaster.R;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click, checked-change and focus listener, so each handler branches on
 * the view id to tell its sources apart.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    CountryCodePicker ccp;
    private EditText eUsername, eMobile_no, eEmail_address, ePassword;
    private Button bSign_up;
    /**
     * Stays null until intiViews binds it, which is why intiListner checks it before attaching the
     * listener.
     */
    private CheckBox cShow_password = null;
    private CheckBox checkBoxView = null;
    private TextView already_account_link, tCountry_code;
    private LinearLayout progress_layout;
    private boolean selected = false;
    private Button infoPassword;
    /**
     * Shared rule tracker created in intiViews: the setCheck_ calls set its flags, checkAll is
     * asked whether the text is accepted, and showPasswordPopup and dismissPasswordLayout open and
     * close its popup.
     */
    private ShowPopUp showPopUp;
    private ImageView image_verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setSupportActionBar((Toolbar) findViewById(R.id.common_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0);
        }


        // Views must be bound before initialization starts, because the success callback calls
        // intiListner, which dereferences these fields.
        intiViews();

        // Listeners are attached only after the client reports success, so if initialization fails
        // the sign-up button never responds and the user sees only the error message.
        AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails result) {
                intiListner();
            }

            @Override
            public void onError(Exception e) {
                Log.e("TAG", "initialize: ", e);
                runOnUiThread(() -> new ShowPopUp("Sign up is unavailable right now, please try again later", SignUpActivity.this));
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled the same way as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void intiListner() {


        bSign_up.setOnClickListener(this);
        if (null != cShow_password) {
            cShow_password.setOnCheckedChangeListener(this);
        }
        infoPassword.setOnClickListener(this);
        ePassword.setOnFocusChangeListener(this);
        ePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The verified tick is hidden on every change and shown again only when every rule
                // passes.
                image_verified = findViewById(R.id.image_verified);
                image_verified.setVisibility(View.GONE);
                // Each rule flag is recomputed from the whole current text; for example "Abc1!xyz"
                // has 8 characters, the symbol '!', 'A', lower case letters and '1', so all five
                // flags become true.
                if (ePassword.getText().toString().length() > 0) {

                    if (hasLength(ePassword.getText().toString())) {
                        showPopUp.setCheck_length(true);
                    } else {
                        showPopUp.setCheck_length(false);
                    }

                    if (hasSymbol(ePassword.getText().toString())) {
                        showPopUp.setCheck_symbol(true);
                    } else {
                        showPopUp.setCheck_symbol(false);
                    }

                    if (hasUpperCase(ePassword.getText().toString())) {
                        showPopUp.setCheck_upper(true);
                    } else {
                        showPopUp.setCheck_upper(false);
                    }

                    if (hasLowerCase(ePassword.getText().toString())) {
                        showPopUp.setCheck_lower(true);
                    } else {
                        showPopUp.setCheck_lower(false);
                    }

                    if (hasDigit(ePassword.getText().toString())) {
                        showPopUp.setCheck_number(true);
                    } else {
                        showPopUp.setCheck_number(false);
                    }

                    // When every rule passes, the rule popup closes and the tick appears; the text
                    // color is set to white on both branches.
                    if (showPopUp.checkAll()) {

                        showPopUp.dismissPasswordLayout();
                        ePassword.setTextColor(Color.WHITE);
                        image_verified.setVisibility(View.VISIBLE);
                    } else {
                        ePassword.setTextColor(Color.WHITE);
                        image_verified.setVisibility(View.GONE);
                    }

                } else {
                    // Empty text clears every flag and closes the popup.
                    showPopUp.setCheck_number(false);
                    showPopUp.setCheck_length(false);
                    showPopUp.setCheck_symbol(false);
                    showPopUp.setCheck_upper(false);
                    showPopUp.setCheck_lower(false);
                    showPopUp.dismissPasswordLayout();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds every view field and creates the ShowPopUp that the listeners later share.
     */
    private void intiViews() {
        eUsername = findViewById(R.id.username);
        eMobile_no = findViewById(R.id.mobile_no);
        eEmail_address = findViewById(R.id.user_email);
        ePassword = findViewById(R.id.password);
        bSign_up = findViewById(R.id.sign_up);
        cShow_password = findViewById(R.id.check_box_signup);
        already_account_link = findViewById(R.id.already_account_link);
        progress_layout = findViewById(R.id.sign_up_progress);
        showPopUp = new ShowPopUp();
        infoPassword = findViewById(R.id.info_pass);
        ccp = findViewById(R.id.ccp);
        // Links the picker to the mobile field so getFullNumberWithPlus can later join the chosen
        // country code with the typed number.
        ccp.registerCarrierNumberEditText(eMobile_no);
        checkBoxView = findViewById(R.id.checkBox1);
        // The consent label is HTML with a link, and LinkMovementMethod makes that link tappable
        // inside the checkbox text.
        checkBoxView.setText(Html.fromHtml("I agree to the <a href='https://www.vexon.example/terms-of-use' > Terms of Use </a>"));
        checkBoxView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_pass) {
            Log.i("TAG", "onClick: Info button clicked");

            // Opens the rule popup anchored to the password field, then fills its flags the same
            // way the text watcher does.
            showPopUp.showPasswordPopup(SignUpActivity.this, ePassword);
            if (ePassword.getText().toString().length() > 0) {

                showPopUp.setCheck_length(hasLength(ePassword.getText().toString()));
                showPopUp.setCheck_symbol(hasSymbol(ePassword.getText().toString()));
                showPopUp.setCheck_upper(hasUpperCase(ePassword.getText().toString()));
                showPopUp.setCheck_lower(hasLowerCase(ePassword.getText().toString()));
                showPopUp.setCheck_number(hasDigit(ePassword.getText().toString()));

            } else {
                showPopUp.setCheck_number(false);
                showPopUp.setCheck_length(false);
                showPopUp.setCheck_symbol(false);
                showPopUp.setCheck_upper(false);
                showPopUp.setCheck_lower(false);
            }
        }

        if (v.getId() == R.id.sign_up) {
            Log.i("TAG", "onClick: sign up clicked");
            // All four fields must be non-empty and the terms box checked; otherwise the else
            // branch reports only the first missing item.
            if (checkBoxView.isChecked() && eUsername.getText().toString().length() > 0 && eMobile_no.getText().toString().length() > 0
                    && eEmail_address.getText().toString().length() > 0 && ePassword.getText().toString().length() > 0) {
                Log.d("TAG", "onClick: " + eUsername.getText().toString() + " mobile " + eMobile_no + " password " + ePassword);

                // Each failing format gets its own error text, but the request below is sent only
                // when the mobile and email checks both pass.
                if (!isValidMobile(eMobile_no.getText().toString())) {
                    eMobile_no.setError("Invalid Mobile Number Format");
                }
                if (!isEmailValid(eEmail_address.getText().toString())) {
                    eEmail_address.setError("Invalid Email Address Format");
                }

                if (!isValidPassword(ePassword.getText().toString())) {
                    ePassword.setError("Invalid Password Format");
                }
                if (isValidMobile(eMobile_no.getText().toString()) && isEmailValid(eEmail_address.getText().toString())) {

                    // The button is hidden while the request runs. It comes back on error, on a
                    // confirmed result, on the validation-failure paths and in onPause.
                    bSign_up.setVisibility(View.GONE);
                    progress_layout.setVisibility(View.VISIBLE);
                    Map<String, String> attributes = new HashMap<>();
                    // The country code and typed number, joined in international form with a
                    // leading plus.
                    String FullNumberWithPlus = ccp.getFullNumberWithPlus();
                    Log.i("TAG", "onClick: " + FullNumberWithPlus);

                    attributes.put("email", eEmail_address.getText().toString());
                    attributes.put("phone_number", FullNumberWithPlus);

                    // The form fields are read again inside the callbacks, so the username passed
                    // to the OTP screen is whatever the field holds when the result arrives.
                    new Thread(() -> AWSMobileClient.getInstance().signUp(eUsername.getText().toString(), ePassword.getText().toString(), attributes, null,
                            new Callback<SignUpResult>() {
                                @Override
                                public void onResult(SignUpResult result) {
                                    System.out.println("user details" + result.getUserCodeDeliveryDetails().getDestination());
                                    // An unconfirmed result means a code was sent, so the user
                                    // moves to EnterOtpActivity with the username and delivery
                                    // destination; the button stays hidden until onPause restores
                                    // it.
                                    if (!result.getConfirmationState()) {
                                        try {
                                            Intent intent = new Intent(SignUpActivity.this, EnterOtpActivity.class);
                                            intent.putExtra("username", eUsername.getText().toString());
                                            intent.putExtra("destination", result.getUserCodeDeliveryDetails().getDestination());
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // An already confirmed result only restores the button and
                                        // hides the progress view.
                                        runOnUiThread(() -> {
                                            bSign_up.setVisibility(View.VISIBLE);
                                            progress_layout.setVisibility(View.GONE);
                                        });
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        // checkAwsError turns the message into display text and
                                        // can set focus and field errors, so it runs here inside
                                        // the UI-thread block.
                                        new ShowPopUp(checkAwsError(e), SignUpActivity.this);
                                        bSign_up.setVisibility(View.VISIBLE);
                                        progress_layout.setVisibility(View.GONE);
                                    });

                                }

                            })).start();

                } else {
                    // Reached when mobile or email fails; the button was never hidden on this
                    // path, so these calls just keep the form idle.
                    bSign_up.setVisibility(View.VISIBLE);
                    progress_layout.setVisibility(View.GONE);

                    if (!isValidMobile(eMobile_no.getText().toString())) {
                        eMobile_no.setError("Invalid Mobile Number format");
                    }
                    if (!isEmailValid(eEmail_address.getText().toString())) {
                        eEmail_address.setError("Invalid Email Address format");
                    }

                }


            } else {

                // Checked in form order, so only the first empty field, or else the unchecked
                // terms box, gets a message.
                if (eUsername.getText().toString().isEmpty()) {

                    eUsername.setError("Username field cannot be empty");
                    Log.e("TAG", "onClick: user field empty ");

                } else if (eMobile_no.getText().toString().length() == 0) {
                    eMobile_no.setError("Mobile number field cannot be empty");
                } else if (eEmail_address.getText().toString().length() == 0) {
                    eEmail_address.setError("Email field cannot be empty");
                } else if (ePassword.getText().toString().length() == 0) {
                    ePassword.setError("Password field cannot be empty");
                } else if (!checkBoxView.isChecked()) {
                    new ShowPopUp("Please agree to the Terms of Use", SignUpActivity.this);

                }
                bSign_up.setVisibility(View.VISIBLE);
                progress_layout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Restoring the button on pause covers the OTP hand-off, where the signUp result starts
     * another activity without resetting these views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bSign_up.setVisibility(View.VISIBLE);
        progress_layout.setVisibility(View.GONE);
    }

    /**
     * Switches the password field between masked and plain text, but changes the transformation
     * only when the field already has text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.check_box_signup) {
            if (cShow_password.isChecked()) {
                Log.i("TAG", "onCheckedChanged: showpassword");
                if (!ePassword.getText().toString().isEmpty()) {

                    ePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            } else {
                if (!ePassword.getText().toString().isEmpty()) {

                    ePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        }

    }

    /**
     * Rejects all-letter input and lengths outside 9 to 13 characters, then requires the platform
     * PHONE pattern to match; for example "5551234" has 7 characters and fails on length before
     * the pattern is tried.
     */
    public static boolean isValidMobile(String phone) {
        if (Pattern.matches("[a-zA-Z]+", phone) || (phone.length() < 9) || (phone.length() > 13)) {
            return false;
        }

        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        CharSequence inputStr = email;

        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(regExpn);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }


    /**
     * Lookaheads require at least one lower case letter, one upper case letter, one digit and one
     * listed special character, and the whole string must be 6 to 99 non-whitespace characters.
     */
    public static boolean isValidPassword(String s) {

        Pattern PASSWORD_PATTERN = null;
        PASSWORD_PATTERN
                = Pattern.compile("^" +
                "(?=.*[a-z])" +      //at least 1 lower case letter
                        "(?=.*[A-Z])" +      //at least 1 upper case letter
                        "(?=.*[0-9])" +      //at least 1 digit
                        "(?=.*[\\^$*.\\[\\]{}\\(\\)?\\-“!@#%&/,><\\’:;|_~`])" +     //at least 1 special character
                        "\\S{6,99}" +        //6 characters minimum and 99 characters maximum
                        "$");
        Matcher matcher = PASSWORD_PATTERN.matcher(s);
        return matcher.matches();


    }


    /**
     * Maps the exception message to display text by substring match, where the first matching
     * branch wins. A null message comes back as null, and any unmatched message becomes a generic
     * support text. Some branches also move focus or set a field error, so callers run it on the
     * UI thread.
     */
    public String checkAwsError(Exception e) {
        String message = e.getMessage();

        if (e.getMessage() != null) {

            if (e.getMessage().contains("UsernameExistsException")) {
                eUsername.requestFocus();
                eUsername.setError("Username already Exists");
                message = "Username already Exists";
            } else if (e.getMessage().contains("ResourceNotFoundException")) {
                message = "Resource not found";
            } else if (e.getMessage().contains("ResourceConflictException")) {
                message = "Resource conflict error";
            } else if (e.getMessage().contains("InvalidParameterException")) {
                message = "Invalid Parameter";
            } else if (e.getMessage().contains("UserNotConfirmedException")) {
                message = "User not confirmed";

            } else if (e.getMessage().contains("UserNotFoundException")) {
                message = "User not found";
                eUsername.requestFocus();
                eUsername.setError("Username already Exists");

            } else if (e.getMessage().contains("InvalidPasswordException")) {
                message = "Invalid Password Format";
                ePassword.requestFocus();

            } else if (e.getMessage().contains("NotAuthorizedException")) {
                message = "Invalid Username or Password";

            } else if (e.getMessage().contains("AliasExistsException")) {
                message = "An account with the phone_number already exists";
            } else if (e.getMessage().contains("CodeMismatchException")) {
                message = "Invalid verification code provided, please try again.";
            } else {
                message = "Please Contact Vexon's Support Team";
            }
        }
        return message;
    }

    /**
     * When the password field gains focus, the rule popup opens and its flags are filled from the
     * current text; when it loses focus, the popup closes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        if (v.getId() == R.id.password) {
            if (ePassword.hasFocus()) {
                showPopUp.showPasswordPopup(SignUpActivity.this, eEmail_address);
                if (ePassword.getText().toString().length() > 0) {

                    showPopUp.setCheck_length(hasLength(ePassword.getText().toString()));
                    showPopUp.setCheck_symbol(hasSymbol(ePassword.getText().toString()));
                    showPopUp.setCheck_upper(hasUpperCase(ePassword.getText().toString()));
                    showPopUp.setCheck_lower(hasLowerCase(ePassword.getText().toString()));
                    showPopUp.setCheck_number(hasDigit(ePassword.getText().toString()));

                } else {
                    showPopUp.setCheck_number(false);
                    showPopUp.setCheck_length(false);
                    showPopUp.setCheck_symbol(false);
                    showPopUp.setCheck_upper(false);
                    showPopUp.setCheck_lower(false);

                }

            } else {

                showPopUp.dismissPasswordLayout();
            }
        }
    }


    // password validation code from here
    private static boolean hasLength(CharSequence charSequence) {
        // The popup's length rule passes at 8 characters or more.
        return String.valueOf(charSequence).length() >= 8;
    }

    private static boolean hasSymbol(CharSequence charSequence) {
        // The leading and trailing .* make matches() act as a contains test, so any one of the
        // bracketed symbols anywhere passes.
        return Pattern.matches("(.*[:?!@#$%^&*()].*)", charSequence.toString());
    }

    private static boolean hasUpperCase(CharSequence charSequence) {
        return Pattern.matches("(.*[A-Z].*)", charSequence.toString());
    }

    private static boolean hasLowerCase(CharSequence charSequence) {
        return Pattern.matches("(.*[a-z].*)", charSequence.toString());
    }

    private static boolean hasDigit(CharSequence charSequence) {
        // In Java, \d matches only ASCII digits by default.
        return Pattern.matches("(.*\\d.*)", charSequence.toString());
    }


}
