// Stand-in for the AWS IoT SDK's com.amazonaws.mobileconnectors.iot.AWSIotMqttQos (the AWS SDK is replaced here).
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0(0), QOS1(1);

    final int value;

    AWSIotMqttQos(int value) {
        this.value = value;
    }
}
