package com.privelor.auramaster.ui.Activity.SIP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.PhoneCallback;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.RegistrationCallback;
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneSupport;

/**
 * Changes the registered SIP account (sip-username, sip-password, sip-domain), opened from SipSetUp.
 * The new account is registered, and stored only when the registration succeeds; a failure keeps
 * the old one. The show/hide toggle appears only while the password field holds text
 * (PasswordTextWatcher).
 */
public class EditSipActivity extends AppCompatActivity {
    EditText username;
    EditText password;
    EditText domain;
    TextView toggle;
    private TextView status;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sip);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Edit SIP account");
        }
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        username = findViewById(R.id.edit_sip_username);
        password = findViewById(R.id.edit_sip_password);
        domain = findViewById(R.id.edit_sip_domain);
        toggle = findViewById(R.id.edit_sip_toggle);
        status = findViewById(R.id.edit_sip_status);
        Button save = findViewById(R.id.edit_sip_save);

        if (!LinphoneService.isReady()) LinphoneSupport.startService(this);
        password.addTextChangedListener(new PasswordTextWatcher(this));
        username.setText(sharedPreferences.getString("sip-username", ""));
        password.setText(sharedPreferences.getString("sip-password", ""));
        domain.setText(sharedPreferences.getString("sip-domain", ""));

        toggle.setOnClickListener(v -> {
            if (toggle.getText().toString().equals(getString(R.string.show))) {
                toggle.setText(R.string.hide);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                toggle.setText(R.string.show);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            password.setSelection(password.getText().length());
        });

        LinphoneSupport.addCallback(new RegistrationCallback() {
            @Override
            public void registrationProgress() {
                runOnUiThread(() -> status.setText("Registration in Progress"));
            }

            @Override
            public void registrationOk() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sip-username", username.getText().toString());
                editor.putString("sip-password", password.getText().toString());
                editor.putString("sip-domain", domain.getText().toString());
                editor.putBoolean("SIP_REGISTRATION", true);
                editor.apply();
                runOnUiThread(() -> {
                    status.setText("Registered");
                    finish();
                });
            }

            @Override
            public void registrationFailed() {
                runOnUiThread(() -> status.setText("Registration Failed"));
            }
        }, new PhoneCallback() {
        });

        save.setOnClickListener(v -> {
            if (username.getText().toString().trim().isEmpty()) {
                username.setError("Required");
            } else if (password.getText().toString().trim().isEmpty()) {
                password.setError("Required");
            } else if (domain.getText().toString().trim().isEmpty()) {
                domain.setError("Required");
            } else {
                status.setVisibility(View.VISIBLE);
                LinphoneSupport.setAccount(username.getText().toString(), password.getText().toString(), domain.getText().toString());
                LinphoneSupport.login();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
