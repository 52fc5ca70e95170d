/*
 * Shows the IR setup layout and adds no behavior of its own beyond the activity lifecycle.
 */
package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.R;

public class IRSetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_r_setup);
    }
}
