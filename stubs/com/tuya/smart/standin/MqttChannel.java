// Stand-in for the Tuya Home SDK (com.tuya.smart.*): the device message channel (TuyaHomeSdk.getMqttChannelInstance()), fed by LocalCloud.
package com.tuya.smart.standin;

import com.tuya.smart.android.mqtt.ITuyaMqttInterceptListener;

/** Each dp change of a device reaches every listener here as {"devId":..., "dps":{...}}. */
public final class MqttChannel {
    public void registerMqttRetainChannelListener(ITuyaMqttInterceptListener listener) {
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            if (!c.mqttListeners.contains(listener)) c.mqttListeners.add(listener);
        }
    }

    public void unRegisterMqttRetainChannelListener(ITuyaMqttInterceptListener listener) {
        LocalCloud c = LocalCloud.get();
        synchronized (c) {
            c.mqttListeners.remove(listener);
        }
    }
}
