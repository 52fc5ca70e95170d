package com.privelor.auramaster.device.config.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.Scenes.TuyaHomeActivity;

/**
 * The device configuration block of the Tuya main screen: a row that opens the Tuya home screen.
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
        // The current home's devices and scenes, whose menu adds devices and scenes; without a
        // current home that screen opens the home list first.
        rootView.findViewById(R.id.tvAddDevice).setOnClickListener(v ->
                v.getContext().startActivity(new Intent(v.getContext(), TuyaHomeActivity.class)));
    }
}
