// Stand-in for the Tuya Home SDK (com.tuya.smart.*): a device (TuyaHomeSdk.newDeviceInstance), commanded through LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import org.json.JSONException;

import java.util.Map;

/**
 * One handle per device id (newDeviceInstance gives the same one until onDestroy), holding one IDevListener: it
 * hears of the device's dp changes (onDpUpdate with the changed dps as JSON), renaming (onDevInfoUpdate) and
 * removal (onRemoved).
 */
public final class DeviceHandle implements ITuyaDevice {
    private final String devId;
    volatile IDevListener listener;

    private DeviceHandle(String devId) {
        this.devId = devId;
    }

    /**
     * Gives the one handle kept per device id, so a second registerDevListener on the same device
     * replaces the first caller's listener; in the Tuya SDK each newDeviceInstance call makes a
     * new device object with its own listener.
     */
    public static DeviceHandle of(String devId) {
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            DeviceHandle h = c.handles.get(devId);
            if (h == null) c.handles.put(devId, h = new DeviceHandle(devId));
            return h;
        }
    }

    /** dps: a JSON object of dp id to value, e.g. {"1":true}. */
    @Override
    public void publishDps(String dps, IResultCallback callback) {
        LocalCloud c = LocalCloud.get();
        String err;
        try {
            Map<String, Object> m = LocalCloud.parseDps(dps);
            err = c.issueDps(devId, m, callback::onSuccess);
        } catch (JSONException | NullPointerException e) {
            err = "dps are not a JSON object: " + dps;
        }
        if (err != null) {
            String e = err;
            c.post(() -> callback.onError("DPS_NOT_SET", e));
        }
    }

    @Override
    public void removeDevice(IResultCallback callback) {
        LocalCloud c = LocalCloud.get();
        long homeId;
        synchronized (c) {
            LocalCloud.Device d = c.ownDevice(devId);
            if (d == null) {
                c.post(() -> callback.onError("DEVICE_NOT_EXIST", "no device " + devId));
                return;
            }
            homeId = d.homeId;
            c.state().devices.remove(devId);
            c.state().homes.get(homeId).devIds.remove(devId);
            c.save();
        }
        c.post(callback::onSuccess);
        IDevListener l = listener;
        if (l != null) c.post(() -> l.onRemoved(devId));
        for (ITuyaHomeStatusListener h : c.homeListenersOf(homeId)) c.post(() -> h.onDeviceRemoved(devId));
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            LocalCloud.Device d = c.ownDevice(devId);
            if (d == null) {
                c.post(() -> callback.onError("DEVICE_NOT_EXIST", "no device " + devId));
                return;
            }
            if (name == null || name.trim().isEmpty()) {
                c.post(() -> callback.onError("NAME_EMPTY", "a device needs a name"));
                return;
            }
            d.name = name;
            c.save();
        }
        c.post(callback::onSuccess);
        IDevListener l = listener;
        if (l != null) c.post(() -> l.onDevInfoUpdate(devId));
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        this.listener = listener;
    }

    @Override
    public void unRegisterDevListener() {
        this.listener = null;
    }

    @Override
    public void onDestroy() {
        listener = null;
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            if (c.handles.get(devId) == this) c.handles.remove(devId);
        }
    }
}
