/*
 * Lists the current home's devices that are SIG mesh or Bluetooth mesh gateways with Wi-Fi. Search
 * stays disabled until a row is tapped; the tap shows the chosen gateway's name and enables the
 * button. Search then runs the shared pairing of PairingActivity with no activator model and
 * without the Wi-Fi check.
 */
package com.privelor.auramaster.device.config.mesh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.device.config.Adapter.MeshGatewayAdapter;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.PairingActivity;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.callbacks.RecyclerViewClickListener;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import java.util.ArrayList;

/**
 * Pairing of a Bluetooth mesh device: the home's mesh gateways (SIG mesh or Bluetooth mesh with
 * Wi-Fi) are listed, one is chosen, and the search starts once the device is in pairing mode.
 */
public class DeviceConfigMeshActivity extends PairingActivity implements RecyclerViewClickListener {
    /**
     * MeshGatewayAdapter holds this same list, so it is refilled in place and the adapter is
     * notified.
     */
    private final ArrayList<DeviceBean> gateways = new ArrayList<>();
    private MeshGatewayAdapter adapter;
    private TextView contentTv;
    private View btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentTv = findViewById(R.id.content_tv);
        contentTv.setText(R.string.device_config_choose_gateway);
        btnSearch = findViewById(R.id.btnSearch);
        // The button stays disabled until a gateway row is tapped.
        btnSearch.setEnabled(false);
        btnSearch.setOnClickListener(v -> startPairing());
        RecyclerView rvGateway = findViewById(R.id.rvGateway);
        rvGateway.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeshGatewayAdapter(gateways, this, this);
        rvGateway.setAdapter(adapter);
        TuyaHomeSdk.newHomeInstance(HomeModel.getCurrentHome(this)).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // The list is cleared before the refill so that a repeated result doesn't
                // duplicate rows.
                gateways.clear();
                for (DeviceBean device : homeBean.getDeviceList()) {
                    if (device.isSigMeshWifi() || device.isBlueMeshWifi()) {
                        gateways.add(device);
                    }
                }
                adapter.notifyDataSetChanged();
                // With no gateway there is no row to tap, so search stays disabled and the text
                // says so.
                if (gateways.isEmpty()) {
                    contentTv.setText(R.string.device_config_no_gateway);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The error message is shown in a dialog, and the list stays empty.
                messageDialog.showMessage(DeviceConfigMeshActivity.this, "Error", errorMsg);
            }
        });
    }

    @Override
    public void onClickListner(int position, RecyclerView.ViewHolder viewHolder) {
        // Taps on a row that is no longer bound to a position are ignored.
        if (position == RecyclerView.NO_POSITION) return;
        contentTv.setText(getString(R.string.device_config_gateway_chosen, gateways.get(position).getName()));
        btnSearch.setEnabled(true);
    }

    @Override
    public void onLongClick(int position, RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    protected int layout() {
        // This layout also holds rvGateway, which the shared pairing layout doesn't use.
        return R.layout.device_config_sub_activity;
    }

    @Override
    protected String title() {
        return getString(R.string.device_config_mesh_title);
    }

    @Override
    protected ActivatorModelEnum model() {
        return null;
    }
}
