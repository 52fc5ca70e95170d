package com.privelor.auramaster.ui.Activity.AuraSense;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.SelectActionAdapter;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.TypesModel;

import java.util.ArrayList;

/**
 * First step of a sense's action, opened by SenseSummaryActivity with "location_name": the kind of
 * action that triggers the sense. SelectActionAdapter opens the next screen by row: 0 a power
 * appliance (SenseDevicesTypeActivity, sense_type 11), 1 a sensor (sense_type 12), 2 a schedule
 * (AddSchedule), so the rows keep this order.
 */
public class SelectActionType extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action_type);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select action type");
        }
        String location = getIntent().getStringExtra("location_name");

        ArrayList<TypesModel> types = new ArrayList<>();
        types.add(new TypesModel("Power appliance"));
        types.add(new TypesModel("Sensor"));
        types.add(new TypesModel("Schedule"));

        RecyclerView recyclerView = findViewById(R.id.action_type_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter starts the next screens with this activity as context, so no new task is needed.
        recyclerView.setAdapter(new SelectActionAdapter(this, types, location));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
