package com.privelor.auramaster.device.config.ap;

import android.os.Bundle;
import android.widget.TextView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.PairingActivity;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Pairing in AP mode: the device, reset to its slowly blinking state, opens its own hotspot; the
 * phone joins it and hands over the Wi-Fi name and password of the home network.
 */
public class DeviceConfigAPActivity extends PairingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.content_tv)).setText(R.string.device_config_ap_description);
        findViewById(R.id.btnSearch).setOnClickListener(v -> {
            if (checkWifi()) {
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
        return getString(R.string.device_config_ap_title);
    }

    @Override
    protected ActivatorModelEnum model() {
        return ActivatorModelEnum.TY_AP;
    }
}
