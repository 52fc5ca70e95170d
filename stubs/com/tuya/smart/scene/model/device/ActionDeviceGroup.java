// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.device;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/** The devices of a home that a scene action can command. */
public class ActionDeviceGroup {
    private final List<DeviceBean> devices;

    public ActionDeviceGroup(List<DeviceBean> devices) {
        this.devices = devices;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }
}
