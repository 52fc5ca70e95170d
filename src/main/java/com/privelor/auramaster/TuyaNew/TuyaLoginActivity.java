package com.privelor.auramaster.TuyaNew;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.Interface.Communicator;

/**
 * Entry of the Tuya account. It shows TuyaLoginFragment over the whole content area; the
 * fragment opens registration and password reset in the same place. Once the account and the
 * controller are signed in, the fragment calls respond and then goes back, which closes this
 * activity. The "IP" and "mac" extras, when given, are handed to the fragment as its arguments.
 */
public class TuyaLoginActivity extends AppCompatActivity implements Communicator {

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

    /**
     * Called by TuyaLoginFragment after the controller sign-in succeeds; a caller that started
     * this screen for a result gets RESULT_OK.
     */
    @Override
    public void respond(int i) {
        setResult(RESULT_OK);
    }
}
