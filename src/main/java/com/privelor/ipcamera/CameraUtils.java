package com.privelor.ipcamera;

import android.content.Context;
import android.widget.Toast;

import com.privelor.auramaster.R;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Cloud cameras (Tuya category "sp"). ipcProcess tells whether the device is one and takes it
 * over: the app has no camera panel, so it says so instead of opening a control sheet.
 */
public class CameraUtils {

    private static final String CATEGORY_CAMERA = "sp";

    private CameraUtils() {
    }

    /** True when devId is a camera (then handled here), false for any other device. */
    public static boolean ipcProcess(Context context, String devId) {
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null || !CATEGORY_CAMERA.equals(deviceBean.getCategory())) {
            return false;
        }
        Toast.makeText(context, context.getString(R.string.classes_camera_unavailable, deviceBean.getName()), Toast.LENGTH_SHORT).show();
        return true;
    }
}
