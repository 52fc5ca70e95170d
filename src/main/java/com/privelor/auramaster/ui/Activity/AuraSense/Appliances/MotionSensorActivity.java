/*
 * Shows the motion sensor screen by inflating its layout, with no controls, listeners or state of
 * its own.
 */
package com.privelor.auramaster.ui.Activity.AuraSense.Appliances;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.R;

public class MotionSensorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_sensor2);
    }
}
