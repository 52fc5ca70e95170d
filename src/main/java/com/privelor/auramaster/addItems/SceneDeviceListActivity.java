/*
 * Lists the endpoints the caller passes in and lets the user build a scene through
 * LampBottomFragment sheets, which report back through confirmClick. Leaving by back or up sets no
 * result, so the caller then gets a cancelled result instead of 1002.
 */
package com.privelor.auramaster.addItems;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.LampBottomFragment;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

/**
 * Shows the names of the endpoints passed in "endpoints_list". Each lamp's sheet adds its action
 * to scene_array_list, and confirm returns that list under "RETURN_List" with result code 1002.
 */
public class SceneDeviceListActivity extends AppCompatActivity implements OnConfirmListener {

    /**
     * Holds every endpoint reported by confirmClick in arrival order; entries are never removed or
     * de-duplicated.
     */
    private final ArrayList<Endpoints> scene_array_list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_device_list);
        final Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Devices List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView=findViewById(R.id.scene_list_add);
        Button button = findViewById(R.id.scene_confirm);
        Intent i = getIntent();
        if (i != null) {
            ArrayList<Endpoints> end_list= i.getParcelableArrayListExtra("endpoints_list");
            // Names are added in end_list order, so a list position indexes straight back into
            // end_list.
            ArrayList<String> list = new ArrayList<>();
            // Without an "endpoints_list" extra, no adapter is set, but confirm still works and
            // returns an empty list.
            if (end_list != null) {
                list.clear();
                for(Endpoints endpoints : end_list){
                    list.add(endpoints.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.setting_lv_child, R.id.single_list, list));
                listView.setOnItemClickListener((adapterView, view, position, l) -> {
                    // Only endpoints whose type is "light" (in any case) open a sheet; tapping any
                    // other endpoint does nothing.
                    if (end_list.get(position).getType().equalsIgnoreCase("light")) {
                        Log.i("TAG", "onCreate: " +end_list.get(position).getController_id());

                        LampBottomFragment.newInstance(end_list.get(position),"scene add").show(getSupportFragmentManager(), "LampFragment");
                    }
                });
            }
        }
        button.setOnClickListener(view -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("RETURN_List", scene_array_list);
            // The caller must check for code 1002 rather than RESULT_OK.
            setResult(1002, resultIntent);
            finish();
        });
    }

    @Override
    public void confirmClick(ArrayList<Endpoints> endpoints, int position) {
        // position is ignored; each call appends every endpoint it is given.
        scene_array_list.addAll(endpoints);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
