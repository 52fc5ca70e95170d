package com.privelor.auramaster.ui.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.FloorRoomSummary;
import com.privelor.auramaster.fragment.SelectAuraControllerFrag;

/**
 * Entry of the KNX add flow ("KNX" in LoadModulesActivity, or SelectControllerFragment with the
 * picked controller in "IP"). The steps are fragments that replace each other in
 * container_addition and go on the back stack. Without a KNX IP interface yet (no
 * knx_controller_id) it starts at SelectAuraControllerFrag, which registers one and goes on to
 * SelectFloorRoomFrag, AddFloorRoomFrag, DeviceAddLayoutFrag and AddKNXDeviceFrag. With one, it
 * starts at FloorRoomSummary, the KNX devices of the controller by floor and room, from which
 * devices are added, edited and removed.
 */
public class AddDevicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("KNX devices");
        }
        if (savedInstanceState != null) return;

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String knx_controller_id = sharedPreferences.getString("knx_controller_id", null);
        String ip = getIntent().getStringExtra("IP");
        if (ip == null) ip = sharedPreferences.getString("mqtt_ip", null);

        Fragment first;
        if (knx_controller_id != null && ip != null) {
            first = FloorRoomSummary.newInstance(ip, sharedPreferences.getString("knx_ip", null));
        } else {
            first = SelectAuraControllerFrag.newInstance(null, null);
        }
        // The first step is not on the back stack, so Back from it leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_addition, first).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
