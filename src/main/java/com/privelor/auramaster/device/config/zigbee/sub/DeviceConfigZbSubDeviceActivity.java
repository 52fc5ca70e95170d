/*
 * Lists the current home's Zigbee gateways and lets the user pick one before the pairing search
 * from PairingActivity can run. onCreate wires the views, disables the search button and asks the
 * home SDK for the home detail. The callback fills the shared gateways list that the adapter draws
 * from. A row tap stores the chosen DeviceBean in gateway and enables the button, so the button
 * only starts pairing after a gateway has been picked. Errors from the home lookup are shown
 * through the inherited messageDialog.
 */
package com.privelor.auramaster.device.config.zigbee.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.PairingActivity;
import com.privelor.auramaster.device.config.zigbee.adapter.ZigBeeGatewayListAdapter;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import java.util.ArrayList;

/**
 * Pairing of a Zigbee sub-device: the home's Zigbee gateways are listed, one is chosen, and the
 * search starts once the sub-device is in pairing mode. Without a gateway the search stays off.
 */
public class DeviceConfigZbSubDeviceActivity extends PairingActivity implements RecyclerViewClickListener {
    /**
     * The adapter is built on this same list object, so the callback clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private final ArrayList<DeviceBean> gateways = new ArrayList<>();
    private ZigBeeGatewayListAdapter adapter;
    private TextView contentTv;
    private View btnSearch;
    /**
     * Null until a row is tapped; onClickListner sets it.
     */
    private DeviceBean gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentTv = findViewById(R.id.content_tv);
        contentTv.setText(R.string.device_config_choose_gateway);
        btnSearch = findViewById(R.id.btnSearch);
        // Stays disabled until onClickListner records a gateway.
        btnSearch.setEnabled(false);
        btnSearch.setOnClickListener(v -> startPairing());
        RecyclerView rvGateway = findViewById(R.id.rvGateway);
        rvGateway.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZigBeeGatewayListAdapter(gateways, this, this);
        rvGateway.setAdapter(adapter);
        // The lookup is asynchronous, so the list stays empty until onSuccess runs.
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // Clearing first keeps a repeated callback from duplicating rows.
                gateways.clear();
                for (DeviceBean device : homeBean.getDeviceList()) {
                    if (device.isZigBeeWifi()) {
                        gateways.add(device);
                    }
                }
                adapter.notifyDataSetChanged();
                // No row can be tapped, so the search button stays disabled and only this message
                // is left.
                if (gateways.isEmpty()) {
                    contentTv.setText(R.string.device_config_no_gateway);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                messageDialog.showMessage(DeviceConfigZbSubDeviceActivity.this, "Error", errorMsg);
            }
        });
    }

    @Override
    public void onClickListner(int position, RecyclerView.ViewHolder viewHolder) {
        // position indexes gateways, the list the adapter was built on; tapping the third row
        // gives gateways.get(2).
        gateway = gateways.get(position);
        contentTv.setText(getString(R.string.device_config_gateway_chosen, gateway.getName()));
        // A later tap on another row just replaces gateway and the prompt text.
        btnSearch.setEnabled(true);
    }

    @Override
    public void onLongClick(int position, RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    protected int layout() {
        return R.layout.device_config_sub_activity;
    }

    @Override
    protected String title() {
        return getString(R.string.device_config_zb_sub_title);
    }

    @Override
    protected ActivatorModelEnum model() {
        return null;
    }
}
