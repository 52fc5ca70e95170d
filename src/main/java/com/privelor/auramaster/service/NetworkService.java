package com.privelor.auramaster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.network.GlobalVariables;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.ReadWrite;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tells the app how it can reach the house. A foreground service that, when started, every
 * CHECK_PERIOD_SECONDS and whenever the phone's network changes, checks:
 * local: the picked location's controller (its row in the device table, else preference "mqtt_ip") answers
 * {"general":{"function":"ping"}} on http://&lt;ip&gt;:9980/api/0000/auc with "success": true; while
 * its MQTT client isn't connected, ReadGlobalVariable.checkMqtt starts MqttLocalService again; when the status
 * turns local on a controller other than "mqtt_ip", ReadGlobalVariable.startMqtt starts it on that controller
 * (the previous check's status is kept in the preferences, so this holds across the process's end too);
 * cloud: the user is signed in (preference "logged_in") and the internet answers.
 * Each change is broadcast as "network_status_update" with one extra, as HomeFragment and
 * HomeActivity read it: "Local_connection"="connected", else "Cloud_connection"="connected" or
 * "disconnected" (signed in), else "No_connection"="disconnected"; each report follows a
 * "SHOW_DISPLAY_STATUS" with notify "Connecting...". Losing every network is also
 * shown through "SHOW_DISPLAY_STATUS" with notify "NO_WIFI_INTERNET".
 * GlobalVariables.isNetworkConnected follows whether the phone has a network.
 */
public class NetworkService extends Service {

    private static final String TAG = NetworkService.class.getSimpleName();
    private static final int NOTIFY_ID = 1003;
    private static final String CHANNEL_ID = "network_service";
    private static final int CHECK_PERIOD_SECONDS = 30;
    private static final int TIMEOUT_MS = 3000;

    static final String LOCAL = "local";
    static final String CLOUD = "cloud";
    static final String CLOUD_DOWN = "cloud_down";
    static final String NONE = "none";
    private static final String LAST_FOUND = "network_last_found"; // the previous check's status, kept past the process

    private ScheduledExecutorService executor;
    private ConnectivityManager.NetworkCallback networkCallback;
    private String lastStatus;
    private Boolean lastNetwork;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFY_ID, buildNotification());
        executor = Executors.newSingleThreadScheduledExecutor();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    checkSoon();
                }

                @Override
                public void onLost(Network network) {
                    checkSoon();
                }
            };
            try {
                cm.registerDefaultNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                Log.e(TAG, "onCreate: network callback " + e);
                networkCallback = null;
            }
        }
        executor.scheduleWithFixedDelay(this::check, 0, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start (the app opened again, a reboot) reports the state afresh.
        lastStatus = null;
        checkSoon();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                Log.e(TAG, "onDestroy: " + e);
            }
        }
        if (executor != null) executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkSoon() {
        if (executor != null && !executor.isShutdown()) {
            try {
                executor.execute(this::check);
            } catch (RuntimeException e) {
                Log.e(TAG, "checkSoon: " + e);
            }
        }
    }

    /** Runs on the executor: works out the status and broadcasts it when it changed. */
    private void check() {
        try {
            boolean network = hasNetwork();
            GlobalVariables.isNetworkConnected = network;
            if (!network && !Boolean.FALSE.equals(lastNetwork)) {
                Intent show = new Intent(GlobalVariables.SHOW_DISPLAY_STATUS);
                show.putExtra(GlobalVariables.NOTIFY, GlobalVariables.NO_WIFI_INTERNET);
                send(show);
            }
            lastNetwork = network;
            SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String status;
            DeviceData picked = AuraApplication.getNewDatabaseHelper().getIP_Loc(prefs.getString(GlobalVariables.location_selected, ""));
            String ip = picked != null ? picked.getIp() : prefs.getString(GlobalVariables.mqtt_ip, null);
            String lastFound = prefs.getString(LAST_FOUND, null);
            if (network && controllerAnswers(ip)) {
                status = LOCAL;
                if (lastFound != null && !LOCAL.equals(lastFound) && !ip.equals(prefs.getString(GlobalVariables.mqtt_ip, null))) {
                    // the picked controller is back at an address other than the broker's: its broker, as a pick
                    ReadGlobalVariable.getInstance().startMqtt(ip, this, false);
                } else if (lastStatus != null && !MqttLocalService.isMqttConnected()) {
                    // not at a start's first check, while MqttLocalService may still be connecting
                    ReadGlobalVariable.getInstance().checkMqtt(this, false);
                }
            } else if (prefs.getBoolean(GlobalVariables.logged_in, false)) {
                status = network && ReadWrite.isDataAvailable(this) ? CLOUD : CLOUD_DOWN;
            } else {
                status = NONE;
            }
            if (!status.equals(lastFound)) prefs.edit().putString(LAST_FOUND, status).apply();
            if (!status.equals(lastStatus)) {
                // "Connecting..." comes before each report: HomeActivity shows the result that follows it
                Intent connecting = new Intent(GlobalVariables.SHOW_DISPLAY_STATUS);
                connecting.putExtra(GlobalVariables.NOTIFY, GlobalVariables.Connecting);
                send(connecting);
                lastStatus = status;
                Log.i(TAG, "check: " + status);
                send(statusIntent(status));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "check: " + e);
        }
    }

    static Intent statusIntent(String status) {
        Intent intent = new Intent(GlobalVariables.ACTION_NETWORK_STATUS);
        switch (status) {
            case LOCAL:
                intent.putExtra(GlobalVariables.Connected_to_Local, "connected");
                break;
            case CLOUD:
                intent.putExtra(GlobalVariables.Connected_to_Cloud, "connected");
                break;
            case CLOUD_DOWN:
                intent.putExtra(GlobalVariables.Connected_to_Cloud, "disconnected");
                break;
            default:
                intent.putExtra(GlobalVariables.Not_connected, "disconnected");
                break;
        }
        return intent;
    }

    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True when the controller at ip answers the ping with "success": true. */
    private boolean controllerAnswers(String ip) {
        if (ip == null || ip.trim().isEmpty()) return false;
        try {
            String answer = post(ip.trim(), new JSONObject().put("general", new JSONObject().put("function", "ping")));
            return answer != null && new JSONObject(answer).optBoolean("success", false);
        } catch (Exception e) {
            Log.i(TAG, "controllerAnswers: " + ip + " " + e);
            return false;
        }
    }

    /** Posts body to the controller's API at ip; its answer, or null when it gives none. */
    static String post(String ip, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + ip + ":9980/api/0000/auc").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString("username:password".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.i(TAG, "post: " + ip + " " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Network Service", NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("AuraSmart Service")
                .setContentText("Checking the connection to your Aura controller")
                .setSmallIcon(R.drawable.notification)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }
}
