/*
 * Lists the names of the Schedule events passed in under "events" and, when one is tapped, opens
 * SelectEventValues with that event's values, its name, the whole list, an aid and the type. Names
 * are added in list order, so a tapped position indexes events_list directly.
 */
package com.privelor.auramaster.ui.Activity.AuraSense;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.Schedule;

import java.util.ArrayList;

public class SelectSensorEvents extends AppCompatActivity {

    ArrayList<Schedule> events_list = new ArrayList<>();
    ArrayList<String> event_name = new ArrayList<>();
    ListView listView;
    private String aid;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sensor_events);
        Toolbar common_toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(common_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select Event");
        }

        Intent intent = getIntent();
        events_list = intent.getParcelableArrayListExtra("events");
        type = intent.getStringExtra("type");
        // Each pass overwrites aid, so the last event's aid is the one sent on, whichever row is
        // tapped.
        for (Schedule schedule : events_list) {
            event_name.add(schedule.getName());
            aid = schedule.getAid();
            Log.i("TAG", "onCreate:inside first loop " + schedule.getEvent_value());
        }
        Log.i("TAG", "onCreate: " + event_name.size());
        listView = findViewById(R.id.list_events);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.setting_lv_child, event_name);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            String itemValue = adapter.getItem(i);
            Log.i("TAG", "onCreate: " + itemValue);
            Intent intent1 = new Intent(this, SelectEventValues.class);
            // The row position matches events_list because names were added in the same order; the
            // type extra is the one this screen received, the same for every row.
            intent1.putExtra("event_values", events_list.get(i).getEvent_value());
            intent1.putExtra("event_name", itemValue);
            intent1.putExtra("events_list", events_list);
            intent1.putExtra("aid", aid);
            intent1.putExtra("type", type);
            startActivity(intent1);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();

    }
}
