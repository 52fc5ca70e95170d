/*
 * Collects a six-digit code typed one digit per field and submits it to AWS Cognito through
 * AWSMobileClient. The "username" extra chooses the mode: the literal "email" confirms the
 * signed-in user's email attribute, and any other value confirms the sign-up of that username.
 * Text watchers move focus forward as each field is filled, and key listeners move it back on
 * delete. A 60-second countdown keeps the resend button disabled, and each resend click restarts
 * it and requests a new code in the same mode. Network calls run on background threads, and their
 * results come back to the UI through runOnUiThread, finish, or finishAffinity.
 */
package com.privelor.auramaster.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ShowPopUp;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EnterOtpActivity extends AppCompatActivity implements View.OnClickListener{
    Button next_pressed, resend_otp;
    EditText et1, et2, et3, et4, et5, et6;
    private String username;
    private String destination1;
    /**
     * Shown when a complete code is submitted; hidden on errors and again in onDestroy, which also
     * covers the success paths that only close the activity.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so onDestroy can cancel whichever countdown is current.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
        }
        TextView textView = findViewById(R.id.destination);
        progressDialog = new ProgressDialog();
        final Intent intent = getIntent();
        resend_otp = findViewById(R.id.resend_code);

        // The countdown lasts 60000 ms and ticks every 100 ms. The label shows whole seconds plus
        // one, so 59950 ms left reads 60 and 950 ms left reads 1; it never shows 0, because
        // onFinish replaces the label.
        resendTimer = new CountDownTimer(60000, 100) {
            public void onTick(long millisUntilFinished) {
                resend_otp.setEnabled(false);
                resend_otp.setTextSize(18);
                resend_otp.setText(String.format(Locale.getDefault(), "%s (%d)", "Resend Otp in ", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

            }

            public void onFinish() {
                resend_otp.setEnabled(true);
                resend_otp.setTextSize(22);
                resend_otp.setText("Resend Otp");
            }

        }.start();

        // Submit gets its listener inside the runnable below, while resend is wired here.
        resend_otp.setOnClickListener(this);
        if (intent != null) {
            // The value "email" is a mode marker, not an account name; onClick and the resend
            // branch both test for it.
            username = intent.getStringExtra("username");
            String destination = intent.getStringExtra("destination");
            // The destination extra is only inserted into the prompt text; it is not sent
            // anywhere.
            textView.setText(getResources().getString(R.string.enter_code_send_to_your_registered_email,destination));
        }

        //handle focusing of automatically when the user enters something...
        final Thread otpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                et1 = findViewById(R.id.otp1);
                et2 = findViewById(R.id.otp2);
                et3 = findViewById(R.id.otp3);
                et4 = findViewById(R.id.otp4);
                et5 = findViewById(R.id.otp5);
                et6 = findViewById(R.id.otp6);

                // et1–et6 and next_pressed are assigned only in this runnable. Submit has no
                // listener until it has run.
                next_pressed = findViewById(R.id.submit_otp);
                next_pressed.setOnClickListener(EnterOtpActivity.this);
                //keeping track of all the edit texts
                et1.addTextChangedListener(new GenericTextWatcher(et2, et1,EnterOtpActivity.this));
                et2.addTextChangedListener(new GenericTextWatcher(et3, et2,EnterOtpActivity.this));
                et3.addTextChangedListener(new GenericTextWatcher(et4, et3,EnterOtpActivity.this));
                et4.addTextChangedListener(new GenericTextWatcher(et5, et4,EnterOtpActivity.this));
                et5.addTextChangedListener(new GenericTextWatcher(et6, et5,EnterOtpActivity.this));
                et6.addTextChangedListener(new GenericTextWatcher(null, et6,EnterOtpActivity.this));

                //hide the cursors
                et1.setCursorVisible(false);
                et2.setCursorVisible(false);
                et3.setCursorVisible(false);
                et4.setCursorVisible(false);
                et5.setCursorVisible(false);
                et6.setCursorVisible(false);

                //delete key on an empty field clears and focuses the previous one
                et1.setOnKeyListener(new GenericKeyListener(et1, null));
                et2.setOnKeyListener(new GenericKeyListener(et2, et1));
                et3.setOnKeyListener(new GenericKeyListener(et3, et2));
                et4.setOnKeyListener(new GenericKeyListener(et4, et3));
                et5.setOnKeyListener(new GenericKeyListener(et5, et4));
                et6.setOnKeyListener(new GenericKeyListener(et6, et5));

            }
        });
        // Calling run() instead of start() executes the runnable right here on the main thread, so
        // every field and the submit listener are set up before onCreate returns.
        otpThread.run();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit_otp) {
            // Joins the six fields in order. For example, fields holding 1,2,3,4,5,6 give
            // "123456".
            String otp_text = et1.getText().toString() + et2.getText().toString() + et3.getText().toString() +
                    et4.getText().toString() + et5.getText().toString() + et6.getText().toString();
            Log.d("TAG", "onClick: submit otp");
            // Every field must hold at least one character; otherwise the empty-field popup is
            // shown and nothing is sent.
            if (et1.getText().length() > 0 && et2.getText().length() > 0 && et3.getText().length() > 0 && et4.getText().length() > 0
                    && et5.getText().length() > 0 && et6.getText().length() > 0) {
                progressDialog.showProgress(EnterOtpActivity.this, "processing...");
                if(username.equals("email")) {
                    // The Cognito call runs on a new thread so the click handler returns at once.
                    new Thread(()->{
                        try {
                            Log.d("vemail", "verifying email");
                            AWSMobileClient.getInstance().confirmVerifyUserAttribute("email", otp_text, new Callback<Void>() {
                                @Override
                                public void onResult(Void result) {
                                    Log.i("TAG", "onResult: "+result);
                                    // Code has been accepted
                                    finishAffinity();
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressDialog.hideProgress();
                                    if (e.getMessage() != null) {
                                        // Popups are built on the UI thread, because this callback
                                        // may arrive on another thread.
                                        runOnUiThread(()->{
                                            // Errors are recognised by the Cognito error name in the message.
                                            if (e.getMessage().contains("CodeMismatchException")) {
                                                // Error: Code is wrong
                                                new ShowPopUp("Invalid verification code provided, please try again.", EnterOtpActivity.this);
                                            } else if (e.getMessage().contains("ExpiredCodeException")) {
                                                // Error: Code has expired
                                                new ShowPopUp("Invalid code provided, please request a code again.", EnterOtpActivity.this);
                                            }else{
                                                // Any other error message is shown to the user
                                                // unchanged.
                                                new ShowPopUp(e.getMessage(), EnterOtpActivity.this);
                                            }
                                        });

                                    } else {
                                        // Error: Something else went wrong
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e){
                            progressDialog.hideProgress();
                            e.printStackTrace();
                        }
                    }).start();
                }
                else{
                    new Thread(()->{
                        try {
                            Log.d("signup result", "confirm signup started");
                            // Confirms the sign-up of the account named by username, using the
                            // joined code.
                            AWSMobileClient.getInstance().confirmSignUp(username, otp_text, new Callback<SignUpResult>() {

                                public void onResult(final SignUpResult signUpResult) {
                                    Log.d("signup result", Boolean.toString(signUpResult.getConfirmationState()));
                                    // get the confirmation result.
                                    if (signUpResult.getConfirmationState()) {
                                        // Confirmation done.
                                        finish();
                                    } else {
                                        //  Verification error
                                        EnterOtpActivity.this.runOnUiThread(()->{
                                            progressDialog.hideProgress();
                                            new ShowPopUp("Verification failed", EnterOtpActivity.this);
                                        });
                                    }
                                }
                                public void onError(Exception e) {
                                    progressDialog.hideProgress();
                                    e.printStackTrace();
                                    //  verification error
                                    EnterOtpActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The popup text comes from VolleyUtils.checkAwsError
                                            // for the exception.
                                            new ShowPopUp(VolleyUtils.getInstance().checkAwsError(e), EnterOtpActivity.this);
                                        }
                                    });


                                }
                            });

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }).start();
                }
            }
            else{
                progressDialog.hideProgress();
                new ShowPopUp("Field cannot be empty", this);
            }
        }

        //handling the timer when the user presses "resend otp"
        if(v.getId() == R.id.resend_code) {
            // The resend button is disabled on every tick, so this click only arrives after the
            // previous countdown has finished. Replacing the field then leaves no running timer
            // behind.
            resendTimer = new CountDownTimer(60000, 100) {
                public void onTick(long millisUntilFinished) {
                    resend_otp.setEnabled(false);
                    resend_otp.setTextSize(18);
                    resend_otp.setText(String.format(Locale.getDefault(), "%s (%d)", "Resend Otp in ", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

                }

                public void onFinish() {
                    resend_otp.setEnabled(true);
                    resend_otp.setTextSize(22);
                    resend_otp.setText("Resend Otp");
                }

            }.start();
            //handles the resend otp button pressed by the user...
            try {
                // Comparing against the literal keeps this test from throwing when username is
                // null.
                if ("email".equals(username)) {
                    // In email mode this resends the email verification code. A failure is shown as a toast.
                    AWSMobileClient.getInstance().verifyUserAttribute("email", new Callback<UserCodeDeliveryDetails>() {
                        @Override
                        public void onResult(final UserCodeDeliveryDetails result) {
                            Log.i("TAG", "onResult: " + result.getDestination());
                            // The toast is posted to the UI thread because the SDK callback may
                            // run on another thread.
                            runOnUiThread(() -> Toast.makeText(EnterOtpActivity.this, "code sent to" + result.getDestination(), Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onError(final Exception e) {
                            Log.d("verify email error", e.toString());
                            runOnUiThread(() -> Toast.makeText(EnterOtpActivity.this, VolleyUtils.getInstance().checkAwsError(e), Toast.LENGTH_SHORT).show());
                        }
                    });
                } else {
                    // Otherwise this resends the sign-up code for username, and a failure is shown the same way.
                    AWSMobileClient.getInstance().resendSignUp(username, new Callback<SignUpResult>() {
                        @Override
                        public void onResult(final SignUpResult result) {
                            Log.i("TAG", "onResult: " + result.getUserCodeDeliveryDetails());
                            runOnUiThread(() -> Toast.makeText(EnterOtpActivity.this, "code sent to" + result.getUserCodeDeliveryDetails(), Toast.LENGTH_SHORT).show());

                        }

                        @Override
                        public void onError(final Exception e) {
                            Log.d("signup error", e.toString());
                            runOnUiThread(() -> Toast.makeText(EnterOtpActivity.this, VolleyUtils.getInstance().checkAwsError(e), Toast.LENGTH_SHORT).show());
                        }
                    });
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the delete key for one OTP field. When that field is already empty, the previous
     * field is cleared and takes the focus, so repeated deletes walk back through the code.
     */
    static class GenericKeyListener implements View.OnKeyListener {
        EditText current, previous;
        public GenericKeyListener(EditText current, EditText previous){
            this.current = current;
            this.previous = previous;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of a delete press acts, so each press is handled once and not
            // again on key-up.
            if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                // The first field has no previous field, so it is skipped by id.
                if(current.getId() != R.id.otp1) {
                    if(current.getText().toString().isEmpty()){
                        previous.setText("");
                        previous.requestFocus();
                    }

                }

            }
            // Returning false lets the field still handle the key in its normal way.
            return false;
        }

    }

    /**
     * Moves focus forward once a field holds exactly one character, and hides the soft keyboard
     * when the last field is filled. Despite its name, etPrev holds the field being watched and
     * etNext the field that should take focus after it.
     */
    static class GenericTextWatcher implements TextWatcher {
        private final EditText etPrev;
        private final EditText etNext;
        private final Context context;
        GenericTextWatcher(EditText etNext, EditText etPrev,Context context){
            this.etPrev = etPrev;
            this.etNext = etNext;
            this.context= context;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            // The branch is chosen by the watched field's id. The first five cases are the same
            // forward move; a length of 0, after a delete, or of more than 1 leaves focus where it
            // is.
            switch(etPrev.getId()){

                case R.id.otp1:
                    if (text.length() == 1)
                        etNext.requestFocus();
                    break;

                case R.id.otp2:
                    if (text.length() == 1)
                       etNext.requestFocus();
                    break;

                case R.id.otp3:
                    if (text.length() == 1)
                        etNext.requestFocus();
                    break;

                case R.id.otp4:
                    if (text.length() == 1)
                       etNext.requestFocus();
                    break;

                case R.id.otp5:
                    if (text.length() == 1)
                        etNext.requestFocus();
                    break;

                case R.id.otp6:
                    if (text.length() == 1){
                        //hides the keyboard...
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(etPrev.getWindowToken(), 0);
                        }
                    }
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its ticks from updating the button after the activity is
        // gone.
        progressDialog.hideProgress();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the system back action.
        onBackPressed();
        return true;
    }
}
