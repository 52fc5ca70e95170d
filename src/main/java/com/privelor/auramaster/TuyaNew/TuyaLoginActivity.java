package com.privelor.auramaster.TuyaNew;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.Interface.Communicator;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.SelectControllerFragment;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * Entry of the Tuya account. Once the account is signed in and a controller holds it (pref
 * tuya_controller_ip), it shows TuyaMainFrag, whose sync asks that controller for the account's
 * devices. Otherwise it shows TuyaLoginFragment over the whole content area for the controller in
 * the "IP" and "mac" extras, or, without them, SelectControllerFragment (KEY "tuya"), whose Next
 * puts TuyaLoginFragment there for the picked controller. The login fragment opens registration
 * and password reset in the same place; once the account and the controller are signed in, it
 * calls respond and goes back.
 */
public class TuyaLoginActivity extends AppCompatActivity implements Communicator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            Bundle args = new Bundle();
            if (getIntent().getStringExtra("IP") != null) {
                args.putString("IP", getIntent().getStringExtra("IP"));
                args.putString("mac", getIntent().getStringExtra("mac"));
            }
            if (TuyaHomeSdk.getUserInstance().isLogin() && getSharedPreferences(getString(R.string.preference_file_key),
                    MODE_PRIVATE).getString("tuya_controller_ip", null) != null) {
                fragment = new TuyaMainFrag();
            } else if (args.containsKey("IP")) {
                fragment = new TuyaLoginFragment();
            } else {
                fragment = new SelectControllerFragment();
                args.putString("KEY", "tuya");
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
