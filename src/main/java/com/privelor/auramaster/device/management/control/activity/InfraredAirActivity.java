/*
 * Opens a screen that only inflates the activity_infrared_air layout, with no other behaviour in
 * this class.
 */
package com.privelor.auramaster.device.management.control.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.device.management.R;

public class InfraredAirActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared_air);
    }
}
