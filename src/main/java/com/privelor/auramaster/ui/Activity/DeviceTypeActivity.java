/*
 * Displays the activity_device_type layout with no listeners, requests or state of its own.
 */
package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.R;

public class DeviceTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_type);
    }
}
