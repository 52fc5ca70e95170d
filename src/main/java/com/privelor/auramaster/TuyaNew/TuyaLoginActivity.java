package com.privelor.auramaster.TuyaNew;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry of the Tuya account. It shows TuyaLoginFragment over the whole content area; the
 * fragment opens registration and password reset in the same place, and finishes this activity
 * once the account and the controller are signed in. The "IP" and "mac" extras, when given, are
 * handed to the fragment as its arguments.
 */
public class TuyaLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            TuyaLoginFragment fragment = new TuyaLoginFragment();
            Bundle args = new Bundle();
            if (getIntent().getStringExtra("IP") != null) {
                args.putString("IP", getIntent().getStringExtra("IP"));
                args.putString("mac", getIntent().getStringExtra("mac"));
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
