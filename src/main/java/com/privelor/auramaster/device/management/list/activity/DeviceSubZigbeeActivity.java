/*
 * Serves two list levels from one screen, chosen by whether the "deviceId" extra is present.
 * gatewayId is read once in onCreate and then decides the title, the filter applied to the home's
 * devices and the page type passed to DeviceMgtAdapter. Each resume fetches the home detail from
 * the SDK, filters it into a new list and swaps that list into the adapter. A failed load shows
 * the SDK's message as a toast.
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
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;

/**
 * Zigbee gateways and their sub-devices. Opened with a "deviceId" extra it lists that gateway's
 * sub-devices (a tap opens their control screens); without one it lists the home's Zigbee
 * gateways (a tap opens this screen again for that gateway). The list reloads on every resume.
 */
public class DeviceSubZigbeeActivity extends AppCompatActivity {
    private DeviceMgtAdapter adapter;
    /**
     * Null means gateway-list mode; otherwise it is the gateway's device id, compared with each
     * device's parent id.
     */
    private String gatewayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_mgt_activity_list);
        gatewayId = getIntent().getStringExtra("deviceId");
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title follows the same null test as the filter and the page type.
            getSupportActionBar().setTitle(gatewayId == null ? R.string.rt_zb_gateway_list : R.string.rt_zb_sub_device_list);
        }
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
                // A new list on each load, so rows from an earlier resume are replaced rather than
                // appended to.
                ArrayList<DeviceBean> list = new ArrayList<>();
                for (DeviceBean device : homeBean.getDeviceList()) {
                    // Gateway mode keeps devices for which isZigBeeWifi is true. Sub-device mode
                    // keeps devices whose parent id equals gatewayId. For gatewayId "abc", a
                    // device with parent "abc" is kept, while the gateway itself is dropped unless
                    // its own parent id is "abc". Calling equals on gatewayId means a device with
                    // a null parent id simply fails the match.
                    if (gatewayId == null ? device.isZigBeeWifi() : gatewayId.equals(device.getParentDevId())) {
                        list.add(device);
                    }
                }
                // The page type matches the filter used above, which the adapter receives with the
                // rows.
                adapter.setData(list, gatewayId == null ? DeviceListTypePage.ZIGBEE_GATEWAY_LIST : DeviceListTypePage.ZIGBEE_SUB_DEVICE_LIST);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The previous rows stay on screen after a failed load.
                Toast.makeText(DeviceSubZigbeeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
