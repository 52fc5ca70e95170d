/*
 * Receives Firebase Cloud Messaging events and links them to Tuya push registration and to local
 * scene control over MQTT. onNewToken stores the new token through HomeModel and registers it with
 * Tuya push only when a Tuya user is logged in. onMessageReceived reads the message data as JSON
 * and looks up the device and its schema by devId. When the first dpCode is doorcontact_state, it
 * runs one scene through executeScene, which publishes an activate command to the "aura/api" MQTT
 * topic. showNotification posts a high-importance notification that reopens HomeActivity; it is
 * not called within this class.
 */
package com.privelor.auramaster.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.service.MqttLocalService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageReceiver";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("newToken", s);
        // The token is saved before the login check, so it is kept even when Tuya registration is
        // skipped.
        HomeModel.INSTANCE.setCurrentFCM(getApplicationContext(), s);
        if (TuyaHomeSdk.getUserInstance().isLogin())
            TuyaHomeSdk.getPushInstance().registerDevice(s, "fcm",
                    new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Log.e(TAG, "onError: " + code + "error:" + error);
                        }

                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "onSuccess: Tuya fcm registered");
                        }
                    });
    }

    public static String getToken_2(Context context) {
        // Reads the key "fb" from the preferences file named "_" and returns "empty" when the key
        // is absent; nothing in this class writes that key.
        return context.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", "empty");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "FCM message received" + message.getData());

        try {
            // getData is a String-to-String map, so nested values such as dpCode arrive here as
            // plain text.
            JSONObject jsonObject = new JSONObject(message.getData());
            if (jsonObject.has("devId")) {
                Log.i(TAG, "onMessageReceived: jsonObject" + jsonObject.getString("devId"));
                String devId = jsonObject.getString("devId");
                // The device bean and schema come from the SDK's local data for devId; each schema
                // entry's id keys into the bean's dps map.
                DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                Map<String, SchemaBean> dataMap = TuyaHomeSdk.getDataInstance().getSchema(devId);
                Collection<SchemaBean> dataSet = dataMap.values();
                if (deviceBean != null) {
                    // The dpCode check does not depend on item. The loop stops after the first
                    // scene is run, so one message runs at most one scene.
                    for (SchemaBean item : dataSet) {
                        // Current value of this data point, looked up by schema id; it is null
                        // when the bean has no entry for it.
                        Object value = deviceBean.getDps().get(item.getId());
                        Log.i(TAG, "onMessageReceived: " + value);

                        // If dpCode is absent, get throws JSONException, which ends handling in
                        // the catch below.
                        boolean jsonType = jsonObject.get("dpCode") instanceof JSONArray;
                        boolean strType = jsonObject.get("dpCode") instanceof String;
                        Log.i(TAG, "onMessageReceived: dpCode" + jsonObject.getString("dpCode"));
                        // dpCode is a string that holds a JSON array, so it is parsed again and
                        // only element 0 is checked. For example, the text ["doorcontact_state"]
                        // yields doorcontact_state, which matches ignoring case.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("dpCode"));
                        Log.i(TAG, "onMessageReceived: json a" + jsonArray.get(0));
                        if (jsonArray.getString(0).equalsIgnoreCase("doorcontact_state")) {
                            Log.i(TAG, "onMessageReceived: inside" + value);
                            // One fixed device id selects the motion scene whatever the value's
                            // type; any other device needs a Boolean value to run the door scene.
                            if(devId.equalsIgnoreCase("d71d8a83c303847cf5fpww")) {
                                executeScene("sid-Expo-motion");
                                break;
                            } else if (value instanceof Boolean) {
                                executeScene("sid-Expo-door");
                                break;
                            }
                        } else {
                            // The dpCode check gives the same result on every pass, so on a
                            // mismatch this logs once for each schema entry.
                            Log.i(TAG, "onMessageReceived: not match dpcodes");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "onMessageReceived: ", e);
            e.printStackTrace();
        }
    }

    private void executeScene(String sceneID) {
        String publishTopic = "aura/api";
        // Each call tags its request with a new random uuid.
        String uuid = UUID.randomUUID().toString();
        String sceneIDSend = sceneID;

        try {
            JSONObject payload = new JSONObject();
            JSONObject control = new JSONObject();
            JSONObject scene = new JSONObject();

            // Builds {"uuid":…,"control":{sceneID:{"function":"activate"}}}. control and scene are
            // nested by reference, so values put into them after insertion still appear in the
            // final string.
            payload.put("uuid", uuid);
            payload.put("control", control);
            control.put(sceneIDSend, scene);
            scene.put("function", "activate");
            String message = payload.toString();
            Log.i(TAG, "executeScene: " + message);
            // If any put throws JSONException, the stack trace is printed and nothing is
            // published.
            MqttLocalService.publishMqtt(publishTopic, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String title, String message) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; request code 0 is shared by every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id must match the channel created below, which is required on Android 8 and
        // later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notification_channel")
                .setSmallIcon(R.drawable.aura_logo)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        // Title and text are added to the base builder; the small icon is set a second time with
        // the same drawable.
        notificationBuilder = notificationBuilder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.aura_logo);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists again does not change it, so this is safe to
            // repeat on each call.
            notificationManager.createNotificationChannel(new NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH));
        }

        // The notification id is fixed at 0, so each call replaces the previous notification from
        // this method.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
