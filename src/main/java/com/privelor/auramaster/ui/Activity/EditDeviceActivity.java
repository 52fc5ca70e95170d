package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.EditDeviceBottomFragment;
import com.privelor.auramaster.newModel.Endpoints;

/**
 * Edits one device, opened from the device lists (ManageDevicesFrag on a phone, ManageDeviceActivity,
 * MyItemRecyclerViewAdapter) with the endpoint in "endpoints" and its IR functions, if any, in
 * "functions". The form is EditDeviceBottomFragment, the one a tablet shows beside the list; it
 * closes this activity once the device is saved or removed.
 */
public class EditDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        Endpoints endpoints = getIntent().getParcelableExtra("endpoints");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(endpoints != null ? endpoints.getName() : "Edit device");
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edit_device_container, EditDeviceBottomFragment.newInstance(endpoints, getIntent().getStringArrayListExtra("functions")))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
