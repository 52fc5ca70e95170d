/*
 * Shows a screen where the user enters the address they signed up with and asks the AWS mobile
 * client to resend the sign-up confirmation code. onCreate sets up the toolbar, initializes the
 * shared AWSMobileClient singleton and wires the button. Each press sends one resend request. On
 * success, the entered text and the delivery destination reported in the result are passed to
 * EnterOtpActivity. On failure, a message built by VolleyUtils.checkAwsError is shown as a toast.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.login.EnterOtpActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_confirmation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Confirmation Code");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
        }

        AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails result) {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        final EditText email = (EditText) findViewById(R.id.email);
        View get_confirmation_btn = findViewById(R.id.get_confirmation_code_btn);

        get_confirmation_btn.setOnClickListener(v -> {

            if (email.getText().toString().isEmpty()) {
                email.setError("Field cannot be empty");
            }
            try {
                // The trimmed text is sent as the username, and the outcome arrives later through
                // exactly one of the two callbacks below.
                AWSMobileClient.getInstance().resendSignUp(email.getText().toString().trim(), new Callback<SignUpResult>() {
                    @Override
                    public void onResult(final SignUpResult signUpResult) {
                        Log.i("TAG", "onResult: " + signUpResult.getUserCodeDeliveryDetails().getDestination());
                        Intent intent = new Intent(GetConfirmationActivity.this, EnterOtpActivity.class);
                        intent.putExtra("username", email.getText().toString());
                        // The destination comes from the code delivery details of the result and
                        // tells EnterOtpActivity where the code was sent.
                        intent.putExtra("destination", signUpResult.getUserCodeDeliveryDetails().getDestination());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("signup error", e.toString());
                        // The toast goes through runOnUiThread because a Toast must be shown from
                        // the main thread, and this callback is not guaranteed to run there.
                        runOnUiThread(() -> Toast.makeText(GetConfirmationActivity.this, VolleyUtils.getInstance().checkAwsError(e), Toast.LENGTH_SHORT).show());
                    }
                });
            } catch (Exception e) {
                // This only catches exceptions thrown while the request is being started; failures
                // reported by the service arrive through onError instead.
                e.printStackTrace();
            }


        });

    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        CharSequence inputStr = email;

        // The pattern is compiled again on every call; nothing is cached between calls.
        Pattern pattern = Pattern.compile(regExpn);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }

}
