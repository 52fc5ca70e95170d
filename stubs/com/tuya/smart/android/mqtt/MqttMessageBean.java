// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.mqtt;

/** One message of the retained channel: the JSON text that the stand-in pushes when a device's dps change. */
public class MqttMessageBean {
    private final String data;

    public MqttMessageBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
