// Stand-in for the AWS IoT SDK's com.amazonaws.mobileconnectors.iot.AWSIotMqttManager (the AWS SDK is replaced
// here): the device shadow's topics travel for real through the served paho client and an MQTT broker on this
// machine, whose URI the system property "auramaster.iot.broker" names (default tcp://127.0.0.1:1883, the
// controller stand-in's broker); the endpoint that the app passes is not used. Connecting needs a user signed in
// to the AWSMobileClient stand-in. Status, message and delivery callbacks run on the main looper.
// Only the members that the app calls.
package com.amazonaws.mobileconnectors.iot;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class AWSIotMqttManager {
    private static final String TAG = "AWSIotMqttManager";
    /** System property naming the broker that stands in for the AWS IoT endpoint. */
    public static final String BROKER_PROPERTY = "auramaster.iot.broker";

    /** The live client of each client id: a broker keeps one connection per id, so a new manager retires the old one. */
    private static final java.util.Map<String, MqttAsyncClient> LIVE = new java.util.HashMap<>();

    private final String clientId;
    private int keepAlive = 300;
    private MqttAsyncClient client;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
    }

    public void setKeepAlive(int seconds) {
        keepAlive = seconds;
    }

    /** Connects to the broker: the callback hears Connecting, then Connected (or ConnectionLost with the cause). */
    public void connect(CognitoCachingCredentialsProvider credentialsProvider, AWSIotMqttClientStatusCallback statusCallback) {
        status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        // Unlike the SDK, which uses these credentials to sign the connection, this stub only
        // checks that an identity id exists and never passes credentials to the broker.
        if (credentialsProvider.getIdentityId() == null) {
            status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost,
                    new IllegalStateException("NotAuthorizedException: no signed-in identity"));
            return;
        }
        String broker = System.getProperty(BROKER_PROPERTY, "tcp://127.0.0.1:1883");
        try {
            MqttAsyncClient c = new MqttAsyncClient(broker, clientId, new MemoryPersistence());
            synchronized (this) {
                client = c;
            }
            MqttAsyncClient old;
            synchronized (LIVE) {
                old = LIVE.put(clientId, c);
            }
            // Unlike the SDK, connecting here forcibly closes and drops whatever client an earlier
            // manager opened under the same client id, which the static LIVE map tracks across
            // instances.
            if (old != null && old != c) {
                try {
                    old.disconnectForcibly(0, 1000);
                    old.close();
                } catch (MqttException | RuntimeException e) {
                    Log.w(TAG, "retiring the previous client " + clientId, e);
                }
            }
            c.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    if (reconnect) status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting, cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setKeepAliveInterval(keepAlive);
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.i(TAG, "connected to " + broker + " as " + clientId);
                    status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            status(statusCallback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, e);
        }
    }

    /** Disconnects this manager's client; no reconnect follows. */
    public boolean disconnect() {
        MqttAsyncClient c;
        synchronized (this) {
            c = client;
            client = null;
        }
        if (c == null) return true;
        synchronized (LIVE) {
            LIVE.remove(clientId, c);
        }
        try {
            c.disconnectForcibly(0, 1000);
            c.close();
        } catch (MqttException | RuntimeException e) {
            Log.w(TAG, "disconnecting " + clientId, e);
        }
        return true;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        try {
            connected().subscribe(topic, qos.value, (t, message) -> {
                byte[] payload = message.getPayload();
                onMain(() -> callback.onMessageArrived(t, payload));
            });
        } catch (MqttException e) {
            throw new IllegalStateException("Error subscribing to " + topic, e);
        }
    }

    public void unsubscribeTopic(String topic) {
        try {
            connected().unsubscribe(topic);
        } catch (MqttException e) {
            throw new IllegalStateException("Error unsubscribing from " + topic, e);
        }
    }

    public void publishData(byte[] data, String topic, AWSIotMqttQos qos) {
        publishData(data, topic, qos, null, null);
    }

    /** Publishes; the delivery callback (if any) hears Success or Fail. */
    public void publishData(byte[] data, String topic, AWSIotMqttQos qos, AWSIotMqttMessageDeliveryCallback callback,
                            Object userData) {
        try {
            connected().publish(topic, data, qos.value, false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (callback != null) onMain(() -> callback.statusChanged(
                            AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    if (callback != null) onMain(() -> callback.statusChanged(
                            AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Fail, userData));
                }
            });
        } catch (MqttException e) {
            throw new IllegalStateException("Error publishing to " + topic, e);
        }
    }

    private synchronized MqttAsyncClient connected() {
        // The SDK throws AmazonClientException when not connected; this stub throws
        // IllegalStateException instead, so a caller catching only AmazonClientException will not
        // catch it.
        if (client == null || !client.isConnected()) throw new IllegalStateException("Client is disconnected or not yet connected.");
        return client;
    }

    private static void status(AWSIotMqttClientStatusCallback callback, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status,
                               Throwable throwable) {
        onMain(() -> callback.onStatusChanged(status, throwable));
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
