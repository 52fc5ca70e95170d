/*
 * Lets the user pick one of six device pairing modes, each of which opens its own configuration
 * screen. onCreate installs the toolbar titled Add Devices, and then initView wires the six rows.
 * Every row runs the same check when tapped. A current home id of 0 only shows the please_set_home
 * message, and any other value starts the matching configuration activity.
 */
package com.privelor.auramaster.device.config.Scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.ap.DeviceConfigAPActivity;
import com.privelor.auramaster.device.config.ble.DeviceConfigBleAndDualActivity;
import com.privelor.auramaster.device.config.ez.DeviceConfigEZActivity;
import com.privelor.auramaster.device.config.mesh.DeviceConfigMeshActivity;
import com.privelor.auramaster.device.config.zigbee.gateway.DeviceConfigZbGatewayActivity;
import com.privelor.auramaster.device.config.zigbee.sub.DeviceConfigZbSubDeviceActivity;
import com.privelor.auramaster.resource.HomeModel;

public class AddTuyaDevicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tuya_devices);
        Toolbar actionBar = findViewById(R.id.topAuraBar);

        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it for the title calls below.
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Add Devices");
        }


        initView();

    }

    /**
     * Each handler reads the current home at tap time rather than when the screen opens, so a home
     * chosen elsewhere in the meantime is picked up on the next tap.
     */
    private void initView() {
        findViewById(R.id.tvEzMode)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with current home 0 the toast shows and nothing starts; with
                        // any nonzero id the EZ configuration screen opens on top of this one,
                        // which stays in the back stack.
                        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                            // getString resolves the message from resources, so it follows the
                            // device language.
                            Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigEZActivity.class));
                        }
                    }
                });

        // Same home check, then the AP-mode configuration screen.
        findViewById(R.id.tvApMode)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                            Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigAPActivity.class));
                        }
                    }
                });

        // Same home check, then DeviceConfigBleAndDualActivity.
        findViewById(R.id.tv_ble)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                            Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigBleAndDualActivity.class));
                        }
                    }
                });

        // Same home check, then DeviceConfigZbGatewayActivity.
        findViewById(R.id.tv_zigBee_gateway)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                            Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigZbGatewayActivity.class));
                        }
                    }
                });

        // Same home check, then DeviceConfigZbSubDeviceActivity.
        findViewById(R.id.tv_zigBee_subDevice)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                            Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigZbSubDeviceActivity.class));
                        }
                    }
                });

        // Same home check, then DeviceConfigMeshActivity; the Toast uses this activity as its
        // context, while the launch uses the tapped view's context.
        findViewById(R.id.tv_mesh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                    Toast.makeText(AddTuyaDevicesActivity.this, getString(R.string.please_set_home), Toast.LENGTH_LONG).show();
                } else {
                    v.getContext().startActivity(new Intent(v.getContext(), DeviceConfigMeshActivity.class));
                }
            }
        });

    }

    /**
     * Up navigation closes this screen directly with finish() before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
