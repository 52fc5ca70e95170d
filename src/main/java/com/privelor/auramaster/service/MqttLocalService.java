/*
 * Runs a foreground service that keeps one MQTT connection to a broker on the local network, whose
 * address comes from shared preferences. Incoming messages become database rows, entries in a
 * sensors JSON file, app broadcasts and user notifications. Each start command replaces the static
 * client, then on a worker thread installs the message callback, connects and subscribes to four
 * topics. The result of subscribing drives checkStatus. It either reports a local connection or
 * falls back to a cloud check on mobile data or to mDNS discovery, sending "network_status_update"
 * broadcasts and, when show_ui is set, "SHOW_DISPLAY_STATUS" broadcasts. Other components publish
 * and query the connection through the static publishMqtt and isMqttConnected, which share the
 * same client.
 */
package com.privelor.auramaster.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.NotificationsFragment;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.MDNSDiscovery;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.supporting.ReadWrite;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started as a foreground service and also bindable. All MQTT work hangs off onStartCommand, and
 * the connection is torn down in onDestroy.
 */
public class MqttLocalService extends Service {

    private final String TAG = getClass().getSimpleName();
    /**
     * Paired with QOS index by index and passed to subscribe together, so the order and the length
     * of the two arrays must match. aura/callback gets QoS 0, aura/state and aura/response get 1,
     * and aura/info gets 2.
     */
    private final String[] TOPIC = {"aura/callback","aura/state","aura/response", "aura/info"};
    private final int[] QOS = new int[] {0,1,1,2};
    /**
     * Static so that the static publishMqtt and isMqttConnected can reach it without a service
     * instance. It is replaced on every start command that finds a broker address and set to null
     * in onDestroy.
     */
    private static MqttAndroidClient mqttAndroidClient = null;
    public static final String ACTION_MQTT_CONNECTED		= "com.example.auramaster.ACTION_MQTT_CONNECTED";
    public static final String ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED= "com.example.auramaster.ACTION_MQTT_SUBSCRIBED_FAILED";
    /**
     * Holds the same action string as ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED, so a filter or equality
     * check on either value matches both.
     */
    public static final String ACTION_MQTT_CONNECTION_FAILED= "com.example.auramaster.ACTION_MQTT_SUBSCRIBED_FAILED";
    /**
     * checkStatus compares against this exact string, ignoring case, to decide that the local
     * connection succeeded. Any other action sends it down the fallback path.
     */
    public static final String ACTION_TOPIC_SUBSCRIBED = "com.example.auramaster.ACTION_TOPIC_SUBSCRIBED";
    public static final String ACTION_MQTT_DISCONNECTED	= "com.example.auramaster.ACTION_MQTT_DISCONNECTED";
    public static final String ACTION_CONNECTION_LOST = "com.example.auramaster.ACTION_CONNECTION_LOST";
    public static final String ACTION_DATA_AVAILABLE		= "com.example.auramaster.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA				= "com.example.auramaster.EXTRA_DATA";
    public static final String EXTRA_TOPIC				= "com.example.auramaster.EXTRA_TOPIC";
    /**
     * Reassigned for every aid of each aura/state message. As fields rather than locals, they hold
     * the last handler and row list used.
     */
    DatabaseHandler databaseHandler;
    ArrayList<ViewAllData> viewAllDataModel;
    /**
     * Set lazily by generateNotification or createNotification. closeNotification does nothing
     * while it is still null.
     */
    private NotificationManager mNotificationManager;
    /**
     * Matches the action string written out literally for the per-sensor broadcast in
     * messageArrived.
     */
    public static final String NOTIFI_CALLBACK="com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK";
    ReadWrite readWrite;
    private SharedPreferences sharedPreferences;
    /**
     * Used in two ways. As a string it becomes the foreground channel id "1002", and as an int it
     * is the id createNotification posts under. The foreground notification itself uses id 1.
     */
    final int NOTIFY_ID=1002;
    /**
     * File name handed to ReadWrite. The file holds
     * {"sensors":{aid:{type,message,floor,name,value,room}}}, keeping only the latest callback for
     * each aid.
     */
    private final String sensors = "sensors.json";
    /**
     * Static so other classes can read it without binding. It is set in onCreate.
     */
    public static boolean isServiceRunning = false;
    /**
     * Copied from the latest start intent and read later by asynchronous connect and subscribe
     * callbacks. A newer start command therefore changes what earlier pending callbacks display.
     */
    private boolean show_ui = false;
    /**
     * wifiConnected and mobileConnected are written only by isNetworkAvailable. checkStatus reads
     * mobileConnected right after calling it, so that call must come first.
     */
    boolean wifiConnected = false;
    boolean mobileConnected = false;

    public MqttLocalService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder, so a component bound in the same process can call getService
        // and use this instance's public methods directly.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Hands bound clients the running service object itself, not a proxy, which works only for
     * callers in the same process.
     */
    public class LocalBinder extends Binder {
        public MqttLocalService getService() {
            return MqttLocalService.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
    @Override
    public void onCreate() {
        // startForeground runs immediately in onCreate, so the service is promoted before any
        // connection work starts. Below Android O no channel exists, so an empty Notification is
        // passed with the same id, 1.
        super.onCreate();
        isServiceRunning = true;
        Log.i(TAG, "In onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        else {
            startForeground(1, new Notification());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public void startMyOwnForeground(){
        startForeground(1, getMyActivityNotification());
    }

    /**
     * Builds the persistent foreground notification. Tapping it opens HomeActivity with its
     * declared parent stack, which is built through TaskStackBuilder. The notification lives on a
     * channel whose id is NOTIFY_ID as a string.
     */
    private Notification getMyActivityNotification() {
        Notification notification;
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE gives the mutability flag that newer Android versions require on every
        // PendingIntent. FLAG_UPDATE_CURRENT makes repeated calls reuse the request-code-0 intent
        // and refresh its extras.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);

        String channelId=String.valueOf(NOTIFY_ID);
        String channelName="Local MQTT Service";

        // IMPORTANCE_NONE together with VISIBILITY_SECRET keeps this service notice out of sight
        // as far as the platform allows. Creating a channel that already exists with the same id
        // does not duplicate it.
        NotificationChannel notificationChannel=new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notification = notificationBuilder.setOngoing(true)
                .setContentText("This is required to receive notifications/calls while in background")
                .setContentTitle("AuraSmart Service")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(pendingIntent).build();
        NotificationManagerCompat notificationManagerCompat=NotificationManagerCompat.from(this);
        // Posts under id 1, the same id startForeground uses, so this updates the one foreground
        // notification rather than adding a second.
        notificationManagerCompat.notify(1, notification);
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        show_ui = intent.getBooleanExtra("show_ui", false);
        sharedPreferences =getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String mqtt_ip = sharedPreferences.getString("mqtt_ip",null);
        if(mqtt_ip == null) {
            Log.i(TAG, "onStartCommand: no mqtt ip");
        }else {

            Log.i(TAG, "onStartCommand: mqtt ip present  " + mqtt_ip);

            // Any previous client is torn down before the static field is replaced: it is
            // disconnected if connected, and its resources are unregistered. Exceptions are
            // swallowed so a failing teardown never blocks the new connection.
            if (mqttAndroidClient != null) {
                try {
                    if (mqttAndroidClient.isConnected()) {
                        mqttAndroidClient.disconnect();
                    }
                    mqttAndroidClient.unregisterResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String clientId = "android" + UUID.randomUUID().toString();
            String serverUri = "tcp://" + mqtt_ip + ":1883";
            // Ack.AUTO_ACK lets the library acknowledge delivered messages itself, so
            // messageArrived never has to acknowledge them.
            mqttAndroidClient = new MqttAndroidClient(this, serverUri, clientId, Ack.AUTO_ACK);
            Log.i(TAG, "onCreate: " + mqttAndroidClient.getServerURI());

            if (mqttAndroidClient != null) {
                // Installing the callback and calling connect happen on a new thread instead of
                // the thread that delivered the start command.
                new Thread(() -> {
                    Log.i(TAG, "onStartCommand: start service");
                    try {
                        // The callback is installed before connect, so messages arriving right
                        // after the subscription already have a handler.
                        mqttAndroidClient.setCallback(new MqttCallback() {

                            @Override
                            public void connectionLost(Throwable cause) {
                                // Only broadcasts ACTION_CONNECTION_LOST. No reconnect is
                                // attempted here; a new start command is what builds a fresh
                                // client.
                                Log.i(TAG, "connectionLost: " + cause);
                                broadcastUpdate(ACTION_CONNECTION_LOST);
                            }

                            @Override
                            public void messageArrived(String topic, MqttMessage message) {
                                // Dispatches on the exact topic name and ignores unlisted topics.
                                // Payload bytes are decoded with the platform default charset.
                                Log.i(TAG, "messageArrived: " + message.toString() + " topic " + topic);
                               // Expects
                               // {"<aid>":{"type","message","floor","name","value","roomname"}},
                               // where floor and value must be ints. Non-object values are
                               // skipped. A missing key throws JSONException to the outer catch,
                               // which ends the loop, so later aids in the same message are not
                               // handled.
                               if(topic.equals("aura/callback")){
                                    readWrite = new ReadWrite();
                                    JSONObject callbackData = null;
                                    try {
                                        callbackData = new JSONObject(new String(message.getPayload()));
                                         Iterator<String> keys = callbackData.keys();
                                        while (keys.hasNext()) {
                                            String aid = keys.next();
                                            Log.i(TAG, "messageArrived: callback  " + aid);
                                            if (callbackData.get(aid) instanceof JSONObject) {
                                                String type = callbackData.getJSONObject(aid).getString("type");
                                                String msg = callbackData.getJSONObject(aid).getString("message");
                                                int floor = callbackData.getJSONObject(aid).getInt("floor");
                                                String name = callbackData.getJSONObject(aid).getString("name");
                                                int value = callbackData.getJSONObject(aid).getInt("value");
                                                String room = callbackData.getJSONObject(aid).getString("roomname");

                                                Log.i(TAG, "messageArrived: mqtt pulishing " + aid + " "+ msg + " " + value + " " + name + " " + room + " " + type + " " + floor);
                                                // A fresh helper is opened for each aid, and the row
                                                // is inserted before any broadcast or notification
                                                // goes out for it.
                                                DatabaseHandler databaseHelper = AuraApplication.getNewDatabaseHelper();
                                                databaseHelper.openDataBase();
                                                databaseHelper.insertData(type, msg, floor, name, room, aid, value);
                                                Log.i(TAG, "message saved in db: ");
                                                Intent callback_intent=new Intent();
                                                // Unlike the other broadcasts in this handler,
                                                // NEW_NOTIFI carries no package restriction or
                                                // extras. It only signals that a new row exists.
                                                callback_intent.setAction("com.privelor.auramaster.NEW_NOTIFI");
                                                sendBroadcast(callback_intent);

                                                // Posts the user-visible sensor alert with msg as
                                                // its text.
                                                generateNotification(topic, msg);

                                                // Receivers get the extra "callback" as a JSON
                                                // string such as {"aid":"a1","msg":"open"}. The
                                                // broadcast is limited to this app's package.
                                                JSONObject callback = new JSONObject();
                                                callback.put("aid", aid);
                                                callback.put("msg", msg);

                                                Intent i1 = new Intent();
                                                i1.putExtra("callback", callback.toString());
                                                Log.i(TAG, "messageArrived: callback"+callback);
                                                i1.setAction("com.privelor.auramaster.NOTIFI_SENSOR_CAllBACK");
                                                i1.setPackage(getPackageName());
                                                sendBroadcast(i1);

                                                // Mirrors the latest callback of each aid into
                                                // sensors.json. A missing file is created holding
                                                // only this aid. A non-empty file is updated or
                                                // extended. A file that exists but is empty gets
                                                // nothing written. The input key "roomname" is
                                                // stored as "room".
                                                File sensors_file = readWrite.getFilename(getApplicationContext(), sensors);
                                                //---------------------------------------- creating json file-------------------
                                                if (!sensors_file.exists()) {
                                                    JSONObject sensorObject = new JSONObject();
                                                    JSONObject aids_Obj = new JSONObject();
                                                    JSONObject sensor_Obj = new JSONObject();
                                                    try {
                                                        // Child objects are attached before they are filled.
                                                        // org.json keeps the object references, so the later
                                                        // puts still appear in sensorObject.toString().
                                                        sensorObject.put("sensors", aids_Obj);
                                                        aids_Obj.put(aid, sensor_Obj);
                                                        sensor_Obj.put("type", type);
                                                        sensor_Obj.put("message", msg);
                                                        sensor_Obj.put("floor", floor);
                                                        sensor_Obj.put("name", name);
                                                        sensor_Obj.put("value", value);
                                                        sensor_Obj.put("room", room);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    readWrite.writeJsonFile(sensors_file, sensorObject.toString());
                                                    Log.i(TAG, "messageArrived: " + sensorObject);
                                                } else if (sensors_file.exists() && sensors_file.length() > 0) {
                                                    // A null or empty read leaves the file unchanged.
                                                    String data = ReadWrite.read(getApplicationContext(), sensors);
                                                    if (data != null && data.length() > 0) {
                                                        // update the existing sensor entry or add a new one
                                                        try {
                                                            JSONObject sensorObject = new JSONObject(data);
                                                            // If "sensors" is missing, getJSONObject throws and
                                                            // the inner catch leaves the file unchanged.
                                                            JSONObject sensor_aids = sensorObject.getJSONObject("sensors");
                                                            // Updates only when the map already has at least one
                                                            // entry, so a file whose "sensors" object is empty
                                                            // is left as it is.
                                                            if (sensor_aids.length() > 0) {
                                                                // Example: the file holds {"sensors":{"A":{...}}}
                                                                // and a callback arrives for "B". The else branch
                                                                // adds B, and the rewrite keeps A. A second callback
                                                                // for A overwrites A's six fields in place.
                                                                if (sensor_aids.has(aid)) {
                                                                    JSONObject jsonObject2 = sensor_aids.getJSONObject(aid);
                                                                    jsonObject2.put("type", type);
                                                                    jsonObject2.put("message", msg);
                                                                    jsonObject2.put("floor", floor);
                                                                    jsonObject2.put("name", name);
                                                                    jsonObject2.put("value", value);
                                                                    jsonObject2.put("room", room);
                                                                    readWrite.writeJsonFile(sensors_file, sensorObject.toString());

                                                                }
                                                                else {
                                                                    JSONObject jsonObject2 = new JSONObject();
                                                                    sensor_aids.put(aid, jsonObject2);
                                                                    jsonObject2.put("type", type);
                                                                    jsonObject2.put("message", msg);
                                                                    jsonObject2.put("floor", floor);
                                                                    jsonObject2.put("name", name);
                                                                    jsonObject2.put("value", value);
                                                                    jsonObject2.put("room", room);
                                                                    readWrite.writeJsonFile(sensors_file, sensorObject.toString());

                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(topic.equals("aura/state")){
                                    try {
                                        JSONObject callbackData = new JSONObject(new String(message.getPayload()));
                                        JSONObject callbackData1  = callbackData.getJSONObject("state");
                                        Intent notifyIntent = new Intent();
                                        notifyIntent.putExtra("message", callbackData.toString());
                                        notifyIntent.setAction("com.privelor.auramaster.NOTIFI");
                                        notifyIntent.setPackage(getPackageName());
                                        MqttLocalService.this.sendBroadcast(notifyIntent);
                                        Iterator<String> keys = callbackData1.keys();
                                        while (keys.hasNext()) {
                                            String aid = keys.next();
                                            Log.i(TAG, "messageArrived: aid " + aid);
                                            if (callbackData1.get(aid) instanceof JSONObject) {
                                                // aid is always put. The four state columns are put
                                                // only when present in the message, so a partial
                                                // update carries only the fields the device
                                                // reported.
                                                ContentValues values = new ContentValues();
                                                values.put("aid", aid);
                                                if (callbackData1.getJSONObject(aid).has("power")) {
                                                    values.put("power", callbackData1.getJSONObject(aid).getString("power"));
                                                }
                                                if (callbackData1.getJSONObject(aid).has("level")) {
                                                    values.put("level", callbackData1.getJSONObject(aid).getString("level"));
                                                }
                                                if (callbackData1.getJSONObject(aid).has("rgbw")) {
                                                    values.put("rgbw", callbackData1.getJSONObject(aid).getString("rgbw"));
                                                }
                                                if (callbackData1.getJSONObject(aid).has("white_tuning")) {
                                                    values.put("white_tuning", callbackData1.getJSONObject(aid).getString("white_tuning"));
                                                }
                                                databaseHandler=AuraApplication.getNewDatabaseHelper();
                                                databaseHandler.openDataBase();
                                                try {
                                                    if(databaseHandler != null) {
                                                        // Chooses between update and insert. If getDetails
                                                        // returns rows, checkAidExists decides: an existing
                                                        // aid is updated, an unknown one is added. An empty
                                                        // table always takes addAll. Database errors are
                                                        // caught per aid, so later aids still run.
                                                        viewAllDataModel = databaseHandler.getDetails();
                                                        if (viewAllDataModel.size() > 0) {
                                                            boolean aidExists = databaseHandler.checkAidExists(aid);
                                                            Log.i(TAG, "messageArrived: database not null");
                                                            if (aidExists) {
                                                                Log.i(TAG, "messageArrived: aid present -- update table");
                                                                databaseHandler.updateTable(values, aid);
                                                            } else if (!aidExists) {
                                                                Log.i(TAG, "messageArrived: does not contain aid -- add to table");
                                                                databaseHandler.addAll(values);
                                                            }
                                                        } else {
                                                            Log.i(TAG, "messageArrived: size < 0 --- empty table -- add to table");
                                                            databaseHandler.addAll(values);
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                else if(topic.equals("aura/response")){
                                    // Forwards the entire payload unchanged as the "message" extra
                                    // on NOTIFI_COUNT. A payload that is not a JSON object is
                                    // dropped with only a stack trace.
                                    try {
                                        JSONObject callbackData = new JSONObject(new String(message.getPayload()));
                                        Log.i(TAG, "messageArrived: response  " + callbackData);
                                        Intent notifyIntent = new Intent();
                                        notifyIntent.putExtra("message", callbackData.toString());
                                        notifyIntent.setAction("com.privelor.auramaster.NOTIFI_COUNT");
                                        notifyIntent.setPackage(getPackageName());
                                        MqttLocalService.this.sendBroadcast(notifyIntent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(topic.equals("aura/info")){
                                    // Forwards just the "info" field, under the extra "info" on
                                    // NOTIFI_ZWAVE_COUNT. Any exception, including a missing key,
                                    // means no broadcast.
                                    try {
                                        JSONObject callbackData = new JSONObject(new String(message.getPayload()));
                                        Log.i(TAG, "messageArrived: info  " + callbackData.getString("info"));
                                        Intent notifyIntent = new Intent();
                                        notifyIntent.putExtra("info", callbackData.getString("info").toString());
                                        notifyIntent.setAction("com.privelor.auramaster.NOTIFI_ZWAVE_COUNT");
                                        notifyIntent.setPackage(getPackageName());
                                        MqttLocalService.this.sendBroadcast(notifyIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {
                                // Only logs. publishMqtt does not wait on or react to delivery.
                                try {
                                    Log.i(TAG, "deliveryComplete: " + token.getMessage());
                                } catch (MqttException ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mqttAndroidClient != null) {
                        try {
                            // connect is called only if the client is not already connected. A
                            // null options argument means the library's default connect options
                            // are used.
                            if (!mqttAndroidClient.isConnected()) {
                                mqttAndroidClient.connect(null, new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        // The static client is read again here because a later
                                        // start command may have replaced it while the connect was
                                        // pending.
                                        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                                            Log.i(TAG, "MqttClient: mqtt client is connected");
                                            try {
                                                // Subscribes to all four topics in one call using
                                                // the matching QOS array. The outcome arrives on the
                                                // action callback, not as a return value.
                                                mqttAndroidClient.subscribe(TOPIC, QOS).setActionCallback(new IMqttActionListener() {
                                                    @Override
                                                    public void onSuccess(IMqttToken token) {
                                                        Log.i(TAG, "onSuccess: topic subscribed  " + token.getMessageId());
                                                        // Success broadcasts ACTION_TOPIC_SUBSCRIBED, then
                                                        // checkStatus reports the local connection to the
                                                        // UI.
                                                        broadcastUpdate(ACTION_TOPIC_SUBSCRIBED);
                                                        checkStatus(ACTION_TOPIC_SUBSCRIBED,show_ui);
                                                    }

                                                    @Override
                                                    public void onFailure(IMqttToken token, Throwable exception) {
                                                        // A subscription rejected by the broker takes the
                                                        // same fallback route as a failed connect.
                                                        Log.e(TAG, "onSuccess: topic failed", exception);
                                                        exception.printStackTrace();
                                                        broadcastUpdate(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED);
                                                        checkStatus(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED,show_ui);
                                                    }
                                                });

                                            } catch (Exception e) {
                                                // A synchronous exception from subscribe is handled
                                                // exactly like an asynchronous subscription failure.
                                                e.printStackTrace();
                                                broadcastUpdate(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED);
                                                 checkStatus(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED,show_ui);
                                                Log.i(TAG, "onSuccess: error occurred while subscribing " + e);
                                            }
                                        } else {
                                            Log.i(TAG, "MqttClient: mqtt client is not connected");
                                        }
                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                        ThreadUtils.runOnUiThread(()->{
                                            broadcastUpdate(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED);
                                             checkStatus(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED,show_ui);
                                            Log.e(TAG, "onFailure: mqttLocal ", exception);
                                        });
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }else {
                Log.i(TAG, "onStartCommand: mqtt client is null");
            }
        }
     return START_REDELIVER_INTENT;
    }
    /**
     * Always sends "network_status_update" with Local_connection=connected. The
     * "SHOW_DISPLAY_STATUS" broadcast with LOCAL_CONNECTED goes out only when show_ui is true.
     * Neither broadcast is limited to a package.
     */
    private void showLocalConnected(Context context, boolean show_ui) {
        Intent in = new Intent();
        in.setAction("network_status_update");
        in.putExtra("Local_connection", "connected");
        context.sendBroadcast(in);
        if (show_ui) {
            Intent intent = new Intent("SHOW_DISPLAY_STATUS");
            intent.putExtra("notify", "LOCAL_CONNECTED");
            context.sendBroadcast(intent);
        }
    }
    /**
     * Decides what to report after a subscribe attempt. Example: subscription fails on mobile
     * data, so isNetworkAvailable returns true with mobileConnected true and checkForCloud runs.
     * On Wi-Fi, mDNS discovery starts instead. With no network, No_connection is broadcast, plus
     * NO_WIFI_INTERNET when show_ui is true.
     */
    private void checkStatus(String action, boolean show_ui) {
        Log.i(TAG, "checkStatus: action - " + action);
        if (action.equalsIgnoreCase("com.example.auramaster.ACTION_TOPIC_SUBSCRIBED")) {
            Log.i(TAG, "checkStatus: send local connected");
            showLocalConnected(this, show_ui);
        } else {
            Log.i(TAG, "checkStatus: ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED --- checking cloud ");
                // Must run before mobileConnected is read, because it refreshes that flag.
                if (isNetworkAvailable()) {
                    if(mobileConnected){
                        checkForCloud(show_ui);
                    }
                    else{
                    // Discovery runs on its own thread, so this method returns at once. That
                    // includes the connect-failure path, where it runs on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MDNSDiscovery.getInstance().startMDNS( MqttLocalService.this, show_ui);
                        }
                    }).start();
                   }

                } else {
                    Intent in = new Intent();
                    in.setAction("network_status_update");
                    in.putExtra("No_connection", "disconnected");
                    sendBroadcast(in);

                    if (show_ui) {
                        Intent intent2 = new Intent("SHOW_DISPLAY_STATUS");
                        intent2.putExtra("notify", "NO_WIFI_INTERNET");
                        sendBroadcast(intent2);
                    }
                }
        }
    }
    /**
     * Reads login and cloud flags from the same preferences file. If logged in and either
     * "iotconnection" or "subscribed" is true, it reports cloud connected; otherwise it reports
     * disconnected. When not logged in and show_ui is true, NO_CONNECTION is sent first and then
     * CLOUD_SIGN_IN, so receivers see that order.
     */
    private void checkForCloud(boolean show_ui){
        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("logged_in",false)){
            Log.i(TAG, "onCreate: logged in connect cloud");
            boolean iotconnection = sharedPreferences.getBoolean("iotconnection", false);
            boolean subscribed = sharedPreferences.getBoolean("subscribed", false);
            if (iotconnection || subscribed) {
                showCloudConnected(show_ui);
            }
            else{
                Intent in = new Intent();
                in.setAction("network_status_update");
                in.putExtra("No_connection", "disconnected");
                sendBroadcast(in);
                if (show_ui) {
                    Intent intent2 = new Intent("SHOW_DISPLAY_STATUS");
                    intent2.putExtra("notify", "NO_CONNECTION");
                    sendBroadcast(intent2);
                }
            }
        }
        else {
            Intent in = new Intent();
            in.setAction("network_status_update");
            in.putExtra("No_connection", "disconnected");
            sendBroadcast(in);
            if (show_ui) {
                Log.i(TAG, "showStatus: boolean true");
                Intent intentUI = new Intent("SHOW_DISPLAY_STATUS");
                intentUI.putExtra("notify", "NO_CONNECTION");
                sendBroadcast(intentUI);
                Intent intent2 = new Intent("SHOW_DISPLAY_STATUS");
                intent2.putExtra("notify", "CLOUD_SIGN_IN");
                sendBroadcast(intent2);
            }
        }
    }
  /**
   * Same pattern as showLocalConnected, but with the extra Cloud_connection=connected and the
   * CLOUD_CONNECTED display status.
   */
  private void showCloudConnected(boolean show_ui) {
        Intent in = new Intent();
        in.setAction("network_status_update");
        in.putExtra("Cloud_connection", "connected");
        sendBroadcast(in);
        if (show_ui) {
            Intent intent = new Intent("SHOW_DISPLAY_STATUS");
            intent.putExtra("notify", "CLOUD_CONNECTED");
            sendBroadcast(intent);
        }
    }
    /**
     * Returns true for any active network that is connected or connecting; Wi-Fi and mobile only
     * affect the flags and logs. Example: on Ethernet both flags become false, it still returns
     * true, and checkStatus takes the mDNS branch. With no active network the flags keep their
     * previous values.
     */
    public boolean isNetworkAvailable() {
        Log.i(TAG, "isNetworkAvailable: ");
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            wifiConnected = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            if (wifiConnected) {
                Log.i(TAG, "checkNetworkConnectionStatus: Connected with Wifi");
                return wifiConnected;
            }else if (mobileConnected) {
                Log.i(TAG, "checkNetworkConnectionStatus: Connected with Mobile Data Connection");
                return mobileConnected;
            }
                return true;
        }
        Log.i(TAG, "checkNetworkConnectionStatus: No internet connection / also when wifi changes ");

        return false;
    }
    /**
     * Publishes through the shared static client with MqttMessage's default QoS and retain
     * settings. The message bytes use the default charset. Every exception, including one from a
     * client that does not exist yet, is only printed, so the caller gets no failure signal.
     */
    public static void publishMqtt(String topic, String message) {
        try {
            mqttAndroidClient.publish(topic, new MqttMessage(message.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(service.service.getClassName())){
                Log.i(TAG, "isMyServiceRunning: yes ");
                return true;
            }
        }
        Log.i(TAG, "isMyServiceRunning:  no");
        return false;
    }
    /**
     * Calls createNotification first, which ensures channel "Notification_1" exists on Android O
     * and above and posts id 1002. It then posts a second notification on that channel under id 0.
     * Each new callback replaces both ids instead of stacking.
     */
    private void generateNotification(String topic, String message) {
        Log.i(TAG, "generateNotification: ");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(MqttLocalService.this, NotificationsFragment.class);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(MqttLocalService.this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        createNotification(message, getApplicationContext());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MqttLocalService.this, "Notification_1")
                .setSmallIcon(R.drawable.notifi_active)
                .setContentTitle("Sensor Notification")
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(message);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(0, mBuilder.build());
    }
    /**
     * Builds a high-priority alert that opens HomeActivity with action "Notification" and the
     * extra "Message". CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity at the top, which
     * then receives the intent through onNewIntent. Request code 4 with FLAG_UPDATE_CURRENT makes
     * each new message refresh the same PendingIntent's extras.
     */
    public void createNotification(String message, Context context) {

        Log.i(TAG, "createNotification: ");

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Direct callers may arrive before generateNotification has set the manager, so it is
        // resolved here from the given context.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Notification_1");
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setAction("Notification");
        intent.putExtra("Message", message);
        Log.i(TAG, "createNotification: NotificationFrag called");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent dismissIntent = PendingIntent.getActivity(this, 4, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "createNotification: >oreo");
            // The channel is created only once. A channel's sound, vibration and light cannot be
            // changed after creation, so these settings take effect only on that first call.
            if (mNotificationManager.getNotificationChannel("Notification_1") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("Notification_1", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("notification_channel");
                notificationChannel.enableVibration(true);

                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Later builder calls override earlier ones. setContentText(message) replaces "Sensor
            // notification", and setDefaults(DEFAULT_ALL) replaces DEFAULT_SOUND. From Android O
            // the channel's settings govern sound and vibration.
            mBuilder.setContentTitle("Notification")
                    .setContentText("Sensor notification")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notifi_active)
                    .setContentText(message)
                    .setSound(defaultSoundUri)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(dismissIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setTicker(message)
                    .setFullScreenIntent(dismissIntent, true)
                    .setVibrate(new long[]{100, 200, 300, 400});
        } else {
            // The pre-O branch carries the same content but uses CATEGORY_CALL. Here the builder's
            // own sound, vibration and priority values apply directly.
            mBuilder.setContentTitle("Notification ")
                    .setContentText("Sensor Notification")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notifi_active)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setSound(defaultSoundUri)
                    .setContentIntent(dismissIntent)
                    .setTicker(message)
                    .setFullScreenIntent(dismissIntent, true)
                    .setVibrate(new long[]{100, 200, 300, 400});

        }

        notification = mBuilder.build();
        // Uses NOTIFY_ID, the only id closeNotification cancels.
        MqttLocalService.this.mNotificationManager.notify(NOTIFY_ID, notification);
    }

    private final BroadcastReceiver mMQttUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                if (Objects.equals(intent.getStringExtra(EXTRA_TOPIC), "aura/notification")) {
                    System.out.println("from wifi" + intent.getStringExtra(EXTRA_DATA));
                    com.privelor.auramaster.supporting.Log.i(TAG, "OnInfoTopic:mqtt" + intent.getStringExtra(EXTRA_DATA));
                }

            }
        }
    };

    private IntentFilter makeMqttListener() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MQTT_CONNECTED);
        intentFilter.addAction(ACTION_MQTT_DISCONNECTED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_CONNECTION_LOST);
        intentFilter.addAction(ACTION_MQTT_TOPIC_SUBSCRIBED_FAILED);
        intentFilter.addAction(ACTION_TOPIC_SUBSCRIBED);
        intentFilter.addAction(EXTRA_DATA);
        intentFilter.addAction(EXTRA_TOPIC);
        return intentFilter;
    }

    private void broadcastUpdate(final String action) {
        // Sends an implicit broadcast with no extras and no package restriction. Receivers react
        // to the action string alone.
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final String message, final String topic) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, message);
        intent.putExtra(EXTRA_TOPIC, topic);
        this.sendBroadcast(intent);
    }

    public void closeNotification() {
        // Cancels only id 1002. The id-0 sensor notification and the foreground notification with
        // id 1 stay.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
    }

    public static boolean isMqttConnected() {
        // Returns false both before any client has been built and after onDestroy has cleared it.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes, disconnects, unregisters and closes only when the client is still
        // connected. The static field is set to null in every case, so publishMqtt and
        // isMqttConnected see no client afterwards.
        super.onDestroy();
        Log.i(TAG, "In onDestroy");
        if(mqttAndroidClient!=null) {
            if (mqttAndroidClient.isConnected()) {
                try {
                    mqttAndroidClient.unsubscribe(TOPIC);
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                    mqttAndroidClient.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } mqttAndroidClient = null;

        stopSelf();
    }
}
