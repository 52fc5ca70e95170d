/*
 * Shows the password visibility toggle of EditSipActivity only while its password field holds at
 * least one character.
 */
package com.privelor.auramaster.ui.Activity.SIP;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {

    final EditSipActivity activity;

    PasswordTextWatcher(EditSipActivity activity) {
        this.activity = activity;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the activity's password field directly rather than the s argument, so the attached
        // field is not what decides visibility.
        if (activity.password.getText().length() > 0) {
            activity.toggle.setVisibility(View.VISIBLE);
        } else {
            activity.toggle.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
