// Stand-in for info.mqtt.android.service.MqttAndroidClient (the Android MQTT service library is not served
// here): the served paho MqttAsyncClient (in-memory persistence) does the work; the MqttCallback and every
// IMqttActionListener are called on the main looper. An action listener set on a token after the action
// finished still hears its outcome. Only the members that the app calls.
package info.mqtt.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Runs every MQTT action directly on a paho MqttAsyncClient that keeps its state only in memory,
 * and hands each outcome and callback to the main looper through a Token. Unlike the library
 * client, no Android service is started or bound, so nothing outlives this object.
 */
public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";
    private final MqttAsyncClient client;

    /**
     * The context and ackType are never used here. The library client binds to its Android service
     * through the context. With MANUAL_ACK it also waits for the app to acknowledge each arrived
     * message, and this stub has no such step.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId, Ack ackType) {
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException("cannot create an MQTT client for " + serverURI, e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getServerURI() {
        return client.getServerURI();
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                onMain(() -> callback.connectionLost(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMain(() -> {
                    try {
                        callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        Log.e(TAG, "messageArrived on " + topic, e);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                onMain(() -> callback.deliveryComplete(token));
            }
        });
    }

    public IMqttToken connect(Object userContext, IMqttActionListener callback) throws MqttException {
        return connect(new MqttConnectOptions(), userContext, callback);
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback)
            throws MqttException {
        Token token = new Token(userContext, callback);
        token.delegate = client.connect(options, userContext, token.internal);
        return token;
    }

    public IMqttToken subscribe(String[] topic, int[] qos) throws MqttException {
        Token token = new Token(null, null);
        token.delegate = client.subscribe(topic, qos, null, token.internal);
        return token;
    }

    public IMqttToken unsubscribe(String[] topic) throws MqttException {
        Token token = new Token(null, null);
        token.delegate = client.unsubscribe(topic, null, token.internal);
        return token;
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        Token token = new Token(null, null);
        token.delegate = client.publish(topic, message, null, token.internal);
        return token;
    }

    public IMqttToken disconnect() throws MqttException {
        Token token = new Token(null, null);
        token.delegate = client.disconnect(null, token.internal);
        return token;
    }

    /**
     * Releases the client on a worker thread, so the caller's thread is not held while a connected client is
     * disconnected first.
     */
    public void close() throws MqttException {
        new Thread(() -> {
            try {
                if (client.isConnected()) client.disconnectForcibly();
            } catch (MqttException e) {
                Log.i(TAG, "close: " + e); // the app may have asked for a disconnect meanwhile
            }
            try {
                client.close(true);
            } catch (MqttException e) {
                Log.e(TAG, "close", e);
            }
        }, "mqtt-close").start();
    }

    /** The paho client holds no Android resources (no service, no receivers): nothing to release. */
    public void unregisterResources() {
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A token whose action listener hears the outcome on the main looper, even if set late. */
    private static final class Token implements IMqttDeliveryToken {
        volatile IMqttToken delegate;
        private Object userContext;
        private IMqttActionListener listener;
        private boolean done;
        private Throwable failure;

        final IMqttActionListener internal = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                complete(asyncActionToken, null);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                complete(asyncActionToken, exception);
            }
        };

        Token(Object userContext, IMqttActionListener listener) {
            this.userContext = userContext;
            this.listener = listener;
        }

        private synchronized void complete(IMqttToken t, Throwable e) {
            if (delegate == null) delegate = t;
            done = true;
            failure = e;
            if (listener != null) deliver(listener);
        }

        private void deliver(IMqttActionListener l) {
            Throwable e = failure;
            onMain(() -> {
                if (e == null) l.onSuccess(this);
                else l.onFailure(this, e);
            });
        }

        @Override
        public synchronized void setActionCallback(IMqttActionListener l) {
            listener = l;
            if (done && l != null) deliver(l);
        }

        @Override
        public synchronized IMqttActionListener getActionCallback() {
            return listener;
        }

        @Override
        public void waitForCompletion() throws MqttException {
            delegate.waitForCompletion();
        }

        @Override
        public void waitForCompletion(long timeout) throws MqttException {
            delegate.waitForCompletion(timeout);
        }

        @Override
        public boolean isComplete() {
            return delegate != null && delegate.isComplete();
        }

        @Override
        public MqttException getException() {
            return delegate == null ? null : delegate.getException();
        }

        @Override
        public IMqttAsyncClient getClient() {
            return delegate == null ? null : delegate.getClient();
        }

        @Override
        public String[] getTopics() {
            return delegate == null ? null : delegate.getTopics();
        }

        @Override
        public void setUserContext(Object userContext) {
            this.userContext = userContext;
        }

        @Override
        public Object getUserContext() {
            return userContext;
        }

        @Override
        public int getMessageId() {
            return delegate == null ? 0 : delegate.getMessageId();
        }

        @Override
        public int[] getGrantedQos() {
            return delegate == null ? null : delegate.getGrantedQos();
        }

        @Override
        public boolean getSessionPresent() {
            return delegate != null && delegate.getSessionPresent();
        }

        @Override
        public MqttWireMessage getResponse() {
            return delegate == null ? null : delegate.getResponse();
        }

        @Override
        public MqttMessage getMessage() throws MqttException {
            return delegate instanceof IMqttDeliveryToken ? ((IMqttDeliveryToken) delegate).getMessage() : null;
        }
    }
}
