// Stand-in for the AWS IoT SDK's com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback (the AWS SDK
// is replaced here).
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttMessageDeliveryCallback {
    enum MessageDeliveryStatus {
        Success, Fail
    }

    void statusChanged(MessageDeliveryStatus status, Object userData);
}
