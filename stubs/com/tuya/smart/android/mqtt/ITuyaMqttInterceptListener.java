// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.android.mqtt;

/** onMessageIntercept decides whether this listener takes a message; when it does, onMessageReceived follows. */
public interface ITuyaMqttInterceptListener {
    boolean onMessageIntercept(MqttMessageBean messageBean);

    void onMessageReceived(MqttMessageBean messageBean);
}
