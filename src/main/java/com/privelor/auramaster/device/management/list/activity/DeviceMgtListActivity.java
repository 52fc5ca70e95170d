/*
 * Lists every device of the current home in one screen: onCreate builds the views and the adapter
 * once, and onResume loads the data. The "type" extra, defaulting to NORMAL_DEVICE_LIST, is read
 * once and passed to DeviceMgtAdapter with each data set. Each resume asks the home SDK for the
 * home detail and gives the adapter a new list made from its devices. A failed load shows the
 * SDK's message as a toast.
 */
package com.privelor.auramaster.device.management.list.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.management.R;
import com.privelor.auramaster.device.management.list.adapter.DeviceMgtAdapter;
import com.privelor.auramaster.device.management.list.tag.DeviceListTypePage;
import com.privelor.auramaster.resource.HomeModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;

/**
 * The devices of the current home. A tap opens the device's control screen, its infrared remotes
 * or, for a gateway, its sub-devices (DeviceMgtAdapter decides). The list reloads on every resume.
 */
public class DeviceMgtListActivity extends AppCompatActivity {
    private DeviceMgtAdapter adapter;
    /**
     * Read once in onCreate and reused on every reload.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);
        type = getIntent().getIntExtra("type", DeviceListTypePage.NORMAL_DEVICE_LIST);
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rt_device_list);
        }
        // The toolbar's navigation button closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new DeviceMgtAdapter();
        rvList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // A new ArrayList is built from the SDK's device list on each load, so the adapter
                // gets its own list every time.
                adapter.setData(new ArrayList<>(homeBean.getDeviceList()), type);
                // Redraws all rows after the data set is swapped.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the rows from the previous load stay on screen.
                Toast.makeText(DeviceMgtListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
