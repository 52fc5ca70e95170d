/*
 * Shows the activity_add_geo_location layout when it is created and defines no other behaviour of
 * its own.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.R;

public class AddGeoLocation extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_geo_location);
    }
}
