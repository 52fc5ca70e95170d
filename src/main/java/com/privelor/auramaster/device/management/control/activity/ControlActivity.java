/*
 * Activity that only inflates the activity_control layout, with no state, listeners or behaviour
 * of its own beyond the framework defaults.
 */
package com.privelor.auramaster.device.management.control.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.device.management.R;

public class ControlActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
    }
}
