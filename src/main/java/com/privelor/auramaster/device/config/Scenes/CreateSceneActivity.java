/*
 * Presents the kinds of scene a user can start and opens SceneAdditionActivity with a scene_type
 * extra naming the chosen kind. The five rows differ only in that value: TAP_TO_RUN,
 * DEVICE_STATUS, SCHEDULE, WEATHER_CHANGE or LOCATION_CHANGE. No scene_name extra is sent from
 * here.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.HomeModel;

public class CreateSceneActivity extends AppCompatActivity {

    private static final String TAG = "CreateSceneActivity";
    long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Create Scene");
        }

        // The current home id is only logged here and is not passed on to the next screen.
        homeId = HomeModel.getCurrentHome(CreateSceneActivity.this);
        Log.i(TAG, "onCreate: home id "+homeId);

        // Set after setSupportActionBar, so the toolbar's navigation icon finishes this screen
        // directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This screen is not finished on launch, so backing out of SceneAdditionActivity returns
        // here to pick another kind.
        findViewById(R.id.tap_to_run).setOnClickListener(view -> {
            Intent i = new Intent(CreateSceneActivity.this, SceneAdditionActivity.class);
            i.putExtra("scene_type","TAP_TO_RUN");
            startActivity(i);
        });

        // DEVICE_STATUS is the same value that AddConditionBottomSheet and AllDevicesActivity use
        // for device-status scenes.
        findViewById(R.id.device_status).setOnClickListener(view -> {
            Intent i = new Intent(CreateSceneActivity.this, SceneAdditionActivity.class);
            i.putExtra("scene_type","DEVICE_STATUS");
            startActivity(i);
        });

        findViewById(R.id.schedule).setOnClickListener(view -> {
            Intent i = new Intent(CreateSceneActivity.this,SceneAdditionActivity.class);
            i.putExtra("scene_type","SCHEDULE");
            startActivity(i);
        });

        findViewById(R.id.weather).setOnClickListener(view -> {
            Intent i = new Intent(CreateSceneActivity.this,SceneAdditionActivity.class);
            i.putExtra("scene_type","WEATHER_CHANGE");
            startActivity(i);
        });

        findViewById(R.id.location).setOnClickListener(view -> {
            Intent i=new Intent(CreateSceneActivity.this,SceneAdditionActivity.class);
            i.putExtra("scene_type","LOCATION_CHANGE");
            startActivity(i);
        });
    }
}
