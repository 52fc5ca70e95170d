package com.privelor.auramaster.ui.Activity.SIP;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;

/**
 * Entry of the intercom set-up ("SetUp Sip" in LoadModulesActivity). It shows what is set up so far
 * and leads on: create an extension on a controller (CreateUserActivity), register this phone's
 * SIP account (SipRegistration), and, once an account is registered, change it (EditSipActivity).
 */
public class SipSetUp extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sharedPreferences;
    private TextView status;
    private Button edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_setup);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("SIP set-up");
        }
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        status = findViewById(R.id.sip_setup_status);
        findViewById(R.id.create_sip_user).setOnClickListener(this);
        findViewById(R.id.register_sip).setOnClickListener(this);
        edit = findViewById(R.id.edit_sip);
        edit.setOnClickListener(this);
    }

    /** Read again on return, after the screens below have changed the preferences. */
    @Override
    protected void onResume() {
        super.onResume();
        String text;
        if (sharedPreferences.getBoolean("sip_create_user", false)) {
            text = "Extension " + sharedPreferences.getString("extension", "") + " on " + sharedPreferences.getString("ip_address", "");
        } else {
            text = "No extension created";
        }
        boolean registered = sharedPreferences.getBoolean("SIP_REGISTRATION", false);
        if (registered) {
            text += "\nRegistered as " + sharedPreferences.getString("sip-username", "") + "@" + sharedPreferences.getString("sip-domain", "");
        } else {
            text += "\nNot registered";
        }
        status.setText(text);
        edit.setVisibility(registered ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_sip_user) {
            startActivity(new Intent(this, CreateUserActivity.class));
        } else if (v.getId() == R.id.register_sip) {
            startActivity(new Intent(this, SipRegistration.class));
        } else if (v.getId() == R.id.edit_sip) {
            startActivity(new Intent(this, EditSipActivity.class));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
