/*
 * Hosts the screen for recording IR codes. The fragment depends on the "protocol" extra: "tv"
 * loads TvRecordFragment, "ac" loads AcRecordFragment, and any other value only logs. The id, IP
 * and MAC come from the "data" string list, and type comes from the "type" extra. The list and
 * type are passed to the chosen fragment as arguments "param1" and "param2". Back and Up both
 * finish the activity.
 */
package com.privelor.auramaster.ui.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.fragment.AcRecordFragment;
import com.privelor.auramaster.fragment.TvRecordFragment;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.LoadingDialog;

import java.util.ArrayList;

public class IRRecordActivity extends AppCompatActivity {

    private String TAG = IRRecordActivity.class.getSimpleName();
    private LoadingDialog loadingDialog;
    private Boolean isAttach;
    private AlertDialog dialog;
    private SendToControllerApi sendToControllerApi;
    private DatabaseHandler mDb;
    private String id, ip, mac_id, type, pro;
    private boolean power_state = false;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private DeviceData deviceData;
    private Button confirm;
    private ArrayList<String> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_r_record);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Record IR");
        }

        Intent intent = getIntent();
        if (intent != null) {

            // This activity reads the list from the "data" extra, while IRMoreActivity reads its
            // list from "data1".
            data = intent.getStringArrayListExtra("data");

            // A non-empty list needs at least three entries, or the index reads throw.
            if (data != null && data.size() > 0) {
                id = data.get(0);
                ip = data.get(1);
                mac_id = data.get(2);
            }
            type = intent.getStringExtra("type");
            pro = intent.getStringExtra("protocol");

            // When no protocol extra is present, no fragment is loaded and the frame stays empty.
            if (pro != null) {
                if (pro.equalsIgnoreCase("tv")) {
                    loadFragment(new TvRecordFragment(), "tv_record_fragment");
                } else if (pro.equalsIgnoreCase("ac")) {
                    loadFragment(new AcRecordFragment(), "ac_record_fragment");
                } else {
                    Log.i(TAG, "onCreate: not found");
                }
            }

        }

    }

    /**
     * Sets the data list as "param1" and type as "param2" on the fragment. It then replaces
     * whatever is in record_layout_frame inside a transaction recorded on the back stack under the
     * given tag.
     */
    private void loadFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = IRRecordActivity.this.getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("param1", data);
        bundle.putString("param2", type);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // With the entry on the back stack, super.onBackPressed pops the fragment first. The
        // finish call in onBackPressed then closes the activity anyway.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.record_layout_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        super.onBackPressed();
        // finish runs after the superclass has handled the press, so one back press always ends
        // the activity, even when a fragment was popped.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Log.i(TAG, "onSupportNavigateUp: ");
        onBackPressed();
        // onBackPressed has already called finish, so the result returned here only reports
        // whether the superclass handled Up.
        return super.onSupportNavigateUp();
    }
}
