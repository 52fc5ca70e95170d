/*
 * Shows a device setup screen. On creation it sets the toolbar title and back arrow, then pops up
 * a dialog that tells the user to pair over Bluetooth and join the target Wi-Fi network. The
 * dialog's positive button opens the system Settings screen. The screen's Next button moves on to
 * NormalBluetoothActivity. The toolbar back arrow acts like the Back key.
 */
package com.privelor.auramaster.normalBluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;

public class BluetoothStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_start);
        Toolbar myToolBar = findViewById(R.id.common_toolbar);
        setSupportActionBar(myToolBar);
        // getSupportActionBar can return null when no action bar is present, so the title and
        // arrow are set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Device Setup Guide");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme1);
        alertDialogBuilder.setTitle("Connect to Wi-Fi and Bluetooth");
        alertDialogBuilder.setMessage("Steps to be followed to setup Aura device \n" +
                "1. Go to android Bluetooth Settings and pair with AURA:XX:XX \n" +
                "2. Go to android Wi-Fi Settings and connect your Mobile to the wifi you want Aura device to be connected");
        // With cancel disabled, Back and taps outside the dialog do not close it; only its two
        // buttons do.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Open Settings", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0));
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button nextButton = findViewById(R.id.next_to_bluetooth);
        nextButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), NormalBluetoothActivity.class)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
