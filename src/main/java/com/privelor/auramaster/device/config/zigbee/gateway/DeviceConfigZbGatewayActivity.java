package com.privelor.auramaster.device.config.zigbee.gateway;

import android.os.Bundle;
import android.widget.TextView;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.PairingActivity;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Pairing of a wired Zigbee gateway: the gateway is on the same network as the phone by its
 * cable, so no Wi-Fi name or password is asked for.
 */
public class DeviceConfigZbGatewayActivity extends PairingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.content_tv)).setText(R.string.device_config_zb_gateway_description);
        findViewById(R.id.btnSearch).setOnClickListener(v -> startPairing());
    }

    @Override
    protected int layout() {
        return R.layout.device_config_gateway_activity;
    }

    @Override
    protected String title() {
        return getString(R.string.device_config_zb_gateway_title);
    }

    @Override
    protected ActivatorModelEnum model() {
        return null;
    }
}
