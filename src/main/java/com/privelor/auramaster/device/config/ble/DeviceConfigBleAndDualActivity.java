package com.privelor.auramaster.device.config.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.widget.TextView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.PairingActivity;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Pairing of Bluetooth LE and dual-mode (Bluetooth and Wi-Fi) devices. Bluetooth must be on; a
 * dual-mode device is given the Wi-Fi name and password over the same run.
 */
public class DeviceConfigBleAndDualActivity extends PairingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.content_tv)).setText(R.string.device_config_ble_description);
        findViewById(R.id.btnSearch).setOnClickListener(v -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                messageDialog.showMessage(this, "Bluetooth not turned ON", "Please enable bluetooth to continue");
            } else if (checkWifi()) {
                startPairing();
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.device_config_activity;
    }

    @Override
    protected String title() {
        return getString(R.string.device_config_ble_title);
    }

    @Override
    protected ActivatorModelEnum model() {
        return null;
    }
}
