/*
 * Shows the signed-in user's username, phone and email from shared preferences, and marks the
 * email as verified or not from the "user_details" map passed in the launching intent. Tapping
 * sign out calls AWSMobileClient on a background thread. On success it wipes the stored profile
 * and login flags and restarts LoginActivity in a fresh task. Tapping an unverified email asks the
 * service to send a verification code and opens EnterOtpActivity with the delivery destination.
 * Service errors are shown through ShowPopUp on the UI thread.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.SignOutOptions;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.privelor.auramaster.R;
import com.privelor.auramaster.login.EnterOtpActivity;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;

import java.util.HashMap;
import java.util.Objects;

public class UserDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserDetailsActivity";
    private TextView t_email;
    private TextView t_mobile;
    private TextView t_username;
    private TextView signout;
    private boolean attach;
    private ReadWrite readWrite;
    /**
     * Replaced in onCreate by the "user_details" extra; checkVerifiedStatus reads only its
     * "email_verified" entry.
     */
    private HashMap<String, String> hashMap    = new HashMap<>();
    private TextView                t_verified;
    SharedPreferences sharedPref;
    private String File_name = "final.json";
    boolean message_arrived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("User Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sharedPref = this.getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        readWrite = new ReadWrite();
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is expected to be a String-to-String map, and the unchecked cast assumes
            // that.
            hashMap = (HashMap<String, String>) intent.getSerializableExtra("user_details");
        }
    }

    private void initViews() {
        t_email  = (TextView) findViewById(R.id.user_details_email);
        t_mobile = (TextView) findViewById(R.id.user_details_number);
        t_username = (TextView) findViewById(R.id.user_details_username);
        signout  = (TextView) findViewById(R.id.user_details_sign_out);
        t_verified = (TextView) findViewById(R.id.t_verified);
        signout.setOnClickListener(this);
        t_email.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Profile values are re-read on every resume, so changes made on the OTP screen show up on
        // return.
        t_username.setText(sharedPref.getString("username", null));
        t_mobile.setText(sharedPref.getString("phone", null));
        t_email.setText(sharedPref.getString("email", null));
        checkVerifiedStatus();
    }

    /**
     * Only the exact string "true" counts as verified; any other value, or none, keeps the email
     * tappable and adds an error icon on the right.
     */
    public void checkVerifiedStatus() {
        if(Objects.equals(hashMap.get("email_verified"), "true")){
            t_email.setClickable(false);
           t_verified.setVisibility(View.GONE);
           t_email.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_dialog_email,null),null,null,null);
        }
        else {
            t_email.setClickable(true);
            t_email.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_dialog_email,null),null,getResources().getDrawable(android.R.drawable.stat_notify_error,null),null);
        }
    }


    @Override
    public void onClick(View view) {

        // The two ids are checked independently, and each tap starts its own background thread for
        // the network call.
        if (view.getId() == R.id.user_details_sign_out) {
            ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.showProgress(this, "Processing...");
            new Thread(() -> {
                try {
                    AWSMobileClient.getInstance().signOut(SignOutOptions.builder().build(), new Callback<Void>() {
                        @Override
                        public void onResult(Void result) {
                            // Clears the saved identity and profile fields and resets logged_in,
                            // signinafter and location_changed. logged_in is what checkCloudStatus
                            // in SelectLocationActivity reads, and userloaded is stored as the
                            // string "false".
                            SharedPreferences sharedPref = getSharedPreferences(
                                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("sub", null);
                            editor.putString("userloaded","false");
                            editor.putString("email",null);
                            editor.putString("phone",null);
                            editor.putString("username",null);
                            editor.putString("phone_verified",null);
                            editor.putString("email_verified",null);
                            editor.putBoolean("signinafter",false);
                            editor.putBoolean("logged_in",false);
                            editor.putBoolean("location_changed",false);
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("type","new_login");
                            // NEW_TASK with CLEAR_TASK drops this screen and everything beneath
                            // it, so Back cannot return to a signed-out session.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            progressDialog.hideProgress();
                        }

                        @Override
                        public void onError(Exception e) {
                            // Hidden before the popup, which is built on the UI thread because the
                            // callback may run elsewhere.
                            progressDialog.hideProgress();
                            runOnUiThread(()->{
                                ShowPopUp showPopUp = new ShowPopUp(e.getMessage(), UserDetailsActivity.this);
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.hideProgress();
                    runOnUiThread(()->{
                        ShowPopUp showPopUp = new ShowPopUp(ex.getMessage(), UserDetailsActivity.this);
                    });
                }
            }).start();
        }
        if (view.getId() == R.id.user_details_email) {
            new Thread(() -> {
                // Asks the service to send a code for the "email" attribute; the result's
                // destination is passed on so the OTP screen can show it.
                AWSMobileClient.getInstance().verifyUserAttribute("email", new Callback<UserCodeDeliveryDetails>() {
                    @Override
                    public void onResult(final UserCodeDeliveryDetails result) {
                        Intent intent = new Intent(UserDetailsActivity.this, EnterOtpActivity.class);
                        // The "username" extra carries the attribute name "email", not a user's
                        // name.
                        intent.putExtra("username", "email");
                        intent.putExtra("destination", result.getDestination());
                        startActivity(intent);
                    }
                    @Override
                    public void onError(final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowPopUp showPopUp = new ShowPopUp(e.getMessage(), UserDetailsActivity.this);
                            }
                        });
                    }
                });
            }).start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back and reports the event as handled.
        onBackPressed();
        return true;
    }
}
