/*
 * Hosts the password-reset screen by placing a ForgotPasswordFragment into the layout's fragment
 * container on first creation. On recreation the fragment that the system restored is kept and no
 * new one is added.
 */
package com.privelor.auramaster.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.ForgotPasswordFragment;

public class ForgotPasswordActivity extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // savedInstanceState is null only on a fresh start; after recreation it is non-null and
        // the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            setFragment();
        }
    }

    /**
     * This runs only on the first onCreate, so after recreation the fragment the
     * FragmentManager restored is kept.
     */
    protected void setFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        transaction
                .replace(R.id.fragment_container, forgotPasswordFragment);
        // commit schedules the transaction, so the fragment is attached afterwards and not during
        // this call.
        transaction.commit();
    }
}
