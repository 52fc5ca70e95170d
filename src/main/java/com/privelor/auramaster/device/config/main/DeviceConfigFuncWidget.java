package com.privelor.auramaster.device.config.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.Scenes.AddTuyaDevicesActivity;
import com.privelor.auramaster.resource.HomeModel;

/**
 * The device configuration block of the Tuya main screen: a row that opens the pairing modes.
 */
public class DeviceConfigFuncWidget {

    /**
     * The view is inflated without a parent, so the caller must attach the returned view itself.
     */
    public final View render(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.device_config_view_func, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.tvAddDevice).setOnClickListener(v -> {
            // Pairing needs a current home: its token is asked for that home.
            if (HomeModel.getCurrentHome(v.getContext()) == 0) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                return;
            }
            v.getContext().startActivity(new Intent(v.getContext(), AddTuyaDevicesActivity.class));
        });
    }
}
