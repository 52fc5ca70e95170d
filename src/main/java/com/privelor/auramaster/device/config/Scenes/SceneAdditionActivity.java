/*
 * Screen where the user names a new scene, by typing or by picking one of five preset names from a
 * drop-down, before going on to the next step of scene creation. The scene type arrives in
 * onCreate as the "scene_type" intent extra. When Next is tapped, that type decides which screen
 * opens: SceneSummaryActivity for tap-to-run scenes, AllDevicesActivity for the other known types.
 * The entered name goes to either screen as the "scene_name" extra.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.config.R;

public class SceneAdditionActivity extends AppCompatActivity implements View.OnClickListener {
  String sceneType;
  AutoCompleteTextView scene_name;
  ArrayAdapter arrayAdapter1;
  /**
   * Preset names offered by the drop-down; the user may still type a name that is not in this
   * list.
   */
  private static final String[] scenes=new String[]{
    "Good Morning","Good Afternoon","Good Evening","Good Night","Movie Time"};
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scene_addition);
    Toolbar toolbar = (Toolbar) findViewById(R.id.topAuraBar);
    sceneType = getIntent().getStringExtra("scene_type");

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    scene_name=findViewById(R.id.auto_scene_name);
    // Tapping the field opens the full preset list through onClick, so the choices appear before
    // any letter is typed.
    scene_name.setOnClickListener(this);
    scene_name.setEnabled(true);
    scene_name.setFocusableInTouchMode(true);
    arrayAdapter1 = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, scenes);
    scene_name.setAdapter(arrayAdapter1);
    findViewById(R.id.next).setOnClickListener(view -> {
      // An empty name stops here with a toast, so neither next screen opens without a scene name.
      if (TextUtils.isEmpty(scene_name.getText().toString())) {
        Toast.makeText(this, "Please select or enter a scene name", Toast.LENGTH_SHORT).show();
      } else {
        // Matching ignores case, so "tap_to_run" also takes this branch.
        if (sceneType.equalsIgnoreCase("TAP_TO_RUN")) {
          Intent intent = new Intent(SceneAdditionActivity.this, SceneSummaryActivity.class);
          intent.putExtra("scene_name",scene_name.getText().toString());
          intent.putExtra("scene_type",sceneType);
          // CLEAR_TOP with SINGLE_TOP reuses an existing SceneSummaryActivity in the back stack
          // and closes the screens above it, instead of stacking a new copy.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        }
        else if(sceneType.equalsIgnoreCase("DEVICE_STATUS"))
        {
          Intent intent = new Intent(SceneAdditionActivity.this, AllDevicesActivity.class);
          // SCHEDULE, WEATHER_CHANGE and LOCATION_CHANGE send the same extras here:
          // "DEVICE_STATUS" as the scene type and "condition" as the addition type, so only the
          // name differs. A scene type matching none of the five branches opens nothing.
          intent.putExtra("scene_type","DEVICE_STATUS");
          intent.putExtra("additionType","condition");
          intent.putExtra("scene_name",scene_name.getText().toString());
          startActivity(intent);
        }
        else if(sceneType.equalsIgnoreCase("SCHEDULE"))
        {
          Intent intent = new Intent(SceneAdditionActivity.this, AllDevicesActivity.class);
          intent.putExtra("scene_type","DEVICE_STATUS");
          intent.putExtra("additionType","condition");
          intent.putExtra("scene_name",scene_name.getText().toString());
          startActivity(intent);
        }
        else if(sceneType.equalsIgnoreCase("WEATHER_CHANGE"))
        {
          Intent intent = new Intent(SceneAdditionActivity.this, AllDevicesActivity.class);
          intent.putExtra("scene_type","DEVICE_STATUS");
          intent.putExtra("additionType","condition");
          intent.putExtra("scene_name",scene_name.getText().toString());
          startActivity(intent);
        }
        else if(sceneType.equalsIgnoreCase("LOCATION_CHANGE"))
        {
          Intent intent = new Intent(SceneAdditionActivity.this, AllDevicesActivity.class);
          intent.putExtra("scene_type","DEVICE_STATUS");
          intent.putExtra("additionType","condition");
          intent.putExtra("scene_name",scene_name.getText().toString());
          startActivity(intent);
        }


      }
    });

  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation goes through onBackPressed, which finishes this screen.
    onBackPressed();
    return super.onSupportNavigateUp();
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if(view.getId()==R.id.auto_scene_name){
      scene_name.showDropDown();
    }
  }
}
