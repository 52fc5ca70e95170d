/*
 * Lists the devices of the current home so that one can be picked for a scene, then hands the
 * choice to SelectFunctionActivity. onCreate reads the home id and the scene_type, additionType
 * and scene_name extras. The additionType value chooses whether the view model's condition list or
 * action list of devices is observed. Each list emission builds a new DevicesListAdapter with this
 * activity as the click listener, so taps arrive in onItemClick, which forwards the device id and
 * closes this screen.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.DevicesListAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ViewModel.DevicesListViewModel;
import com.privelor.auramaster.device.config.callbacks.OnDeviceClickListener;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class AllDevicesActivity extends AppCompatActivity implements OnDeviceClickListener {

    DevicesListAdapter adapter;
    long homeId;
    private static final String TAG = "AllDevicesActivity";
    RecyclerView recyclerView;
    OnDeviceClickListener clickListener;
    String sceneName;
    private DevicesListViewModel viewModel;

    String intent_task,sceneAddnType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_devices);
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("All Devices");
        }

        // Read once at creation; changing the current home later does not reload this list.
        homeId  = HomeModel.getCurrentHome(AllDevicesActivity.this);

        Log.i(TAG, "onCreateView: "+homeId);

        intent_task = getIntent().getStringExtra("scene_type");
        sceneAddnType = getIntent().getStringExtra("additionType");
        sceneName = getIntent().getStringExtra("scene_name");

        recyclerView = findViewById(R.id.devicesList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        clickListener = this;

        viewModel = new ViewModelProvider(this).get(DevicesListViewModel.class);

        // Only an additionType equal to condition, ignoring case, gives the condition list; any
        // other value or a missing extra gives the action list. Example: AddConditionBottomSheet
        // sends condition, so taps coming from it show condition devices.
        if (sceneAddnType != null) {
            if (sceneAddnType.equalsIgnoreCase("condition")) {
                getAllConditionDev();
            } else {
                getAllActionDev();
            }
        } else {
            getAllActionDev();
        }

    }



    private void getAllConditionDev() {
        Log.i(TAG, "getAllConditionDev: ");
        // Observed with this activity as lifecycle owner, so updates stop when it is destroyed;
        // every emission swaps in a whole new adapter instead of updating the old one.
        viewModel.getConditionDeviceDetails(homeId).observe(this, new Observer<List<DeviceBean>>() {
            @Override
            public void onChanged(List<DeviceBean> deviceDetailsBean) {
                adapter = new DevicesListAdapter(AllDevicesActivity.this,clickListener,deviceDetailsBean);
                recyclerView.setAdapter(adapter);
            }
        });

    }

    private void getAllActionDev() {
        Log.i(TAG, "getAllActionDev: ");
        viewModel.getActionDeviceDetails(homeId).observe(this, new Observer<List<DeviceBean>>() {
            @Override
            public void onChanged(List<DeviceBean> deviceDetailsBean) {
                adapter = new DevicesListAdapter(AllDevicesActivity.this,clickListener,deviceDetailsBean);
                recyclerView.setAdapter(adapter);

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so both exits share the same finishing path.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(int position, String devId) {
        if (sceneAddnType != null) {
            if (sceneAddnType.equalsIgnoreCase("condition")) {
                Intent i=new Intent(AllDevicesActivity.this, SelectFunctionActivity.class);
                i.putExtra("device_id",devId);
                i.putExtra("scene_type","DEVICE_STATUS");
                i.putExtra("additionType","condition");
                i.putExtra("scene_name",sceneName);
                startActivity(i);
                // Finishing removes the list, so backing out of the function screen skips past it.
                finish();
            }
            else {
                Intent i=new Intent(AllDevicesActivity.this, SelectFunctionActivity.class);
                i.putExtra("device_id",devId);
                // FLAG_ACTIVITY_FORWARD_RESULT makes SelectFunctionActivity return its result to
                // whoever started this activity for a result, because this one finishes at once;
                // setFlags replaces any other flags on the intent.
                i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
                finish();
            }
        }
        else {
            Intent i=new Intent(AllDevicesActivity.this, SelectFunctionActivity.class);
            i.putExtra("device_id",devId);
            i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
