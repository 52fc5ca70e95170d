/*
 * Keeps one process-wide object that decides how the app reaches its devices: locally, through a
 * cluster head's HTTP API and a local MQTT service, or through AWS IoT and S3. getClusterDetails
 * posts a cluster query to a head IP. On success it matches each reported node against the stored
 * device table and the saved location, refreshes rows, and then either restarts the local MQTT
 * service or falls back to checkCloudConnection. On failure it starts mDNS discovery.
 * checkCloudStatus builds an AWS IoT MQTT manager; once connected, it subscribes to the user's
 * shadow topics, publishes a shadow get, and downloads a JSON file from S3 whose devices are
 * queued to WriteIntentService. Results reach the UI only as "network_status_update" and
 * "SHOW_DISPLAY_STATUS" broadcasts, and the sharedPref field is shared state that several methods
 * reassign.
 */
package com.privelor.auramaster.network;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.FullData;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.supporting.ReadWrite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose fields are written both by callers and by Volley, MQTT and S3
 * transfer callbacks, so a field can change between two reads inside one callback.
 */
public class ReadGlobalVariable {

    private static final String TAG = "ReadGlobalVariable";
    /**
     * Built when the class loads, so getInstance normally returns this object without constructing
     * another; the null check there only acts if this field were cleared.
     */
    private static ReadGlobalVariable ourInstance = new ReadGlobalVariable();
    private String username;
    /**
     * Reassigned by getClusterDetails, startMqtt, checkCloudStatus and download;
     * checkCloudConnection and the IoT status callback read whatever value was assigned last, so
     * one of those must run first.
     */
    private SharedPreferences sharedPref;
    /**
     * Set per node from its "is_ipv4" flag: true gives "ipv4", false gives "ipv6". The value is
     * then stored in that node's DeviceData row.
     */
    private String ip_type;
    /**
     * Copy of the "mqtt_ip" preference, re-read for each node in the cluster response; startMqtt
     * is the method that writes that preference.
     */
    String mqtt_ip;
    private String GlobalVar1 = "";
    /**
     * A random UUID made once per instance, so each app process uses a new MQTT client id, and
     * every AWS IoT manager built by checkCloudStatus reuses it.
     */
    public String clientId;
    /**
     * Stays null until checkCloudStatus runs. subscribeIot and unsubscribeIot wrap their use of it
     * in catch blocks, so calling them earlier only logs an error.
     */
    private AWSIotMqttManager mqttManager = null;
    private FullData data = null;
    //database creation
    DatabaseHandler databaseHandler = AuraApplication.getNewDatabaseHelper();
    /**
     * Snapshot of the device table from get_all, reloaded for every node so rows written for
     * earlier nodes in the same response are visible to later ones.
     */
    ArrayList<DeviceData> deviceDataModel;
    /**
     * Snapshot of the appliance table from getDetails, reloaded for every aid in a shadow message
     * before deciding between an insert and an update.
     */
    ArrayList<ViewAllData> viewAllDataModel;
    /**
     * Static, so it counts calls to checkCloudStatus across the process; getInstance1 returns it.
     */
    public static int counter = 0;
    /**
     * Set by download just after the transfer starts and checked by its listener once the transfer
     * completes.
     */
    private File file;
    private boolean subscribe_status = false;


    /**
     * Used both as the S3 object name under the user's sub folder and as the local file name in
     * the app's files directory.
     */
    public final String cloudJson = "cloud.json";

    public static ReadGlobalVariable getInstance() {
        if (ourInstance == null) {
            ourInstance = new ReadGlobalVariable();
        }
        return ourInstance;
    }

    /**
     * Runs once for the eager instance, fixing clientId for the life of the process.
     */
    private ReadGlobalVariable() {
        clientId = UUID.randomUUID().toString();
    }

    public String getGlobalVar1() {
        return GlobalVar1;
    }

    public void setGlobalVar1(String globalVar) {
        this.GlobalVar1 = globalVar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public FullData getData() {
        return data;
    }

    public void setData(FullData data) {
        this.data = data;
    }

    /**
     * Builds
     * {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}
     * and posts it to the URL passed in data. The callbacks map the outcome into pin[0]: the whole
     * response JSON when "success" is true, "error" when it is false, the exception message on a
     * parse failure, or checkError's string on a Volley error.
     */
    public String get_local_db(Context context, String data) throws JSONException {

        // A one-element array lets the anonymous callbacks write a result, because a captured
        // local variable must be effectively final.
        final String[] pin = {null};


        JSONObject dev_data = new JSONObject();
        JSONObject jsonGen1 = new JSONObject();
        JSONObject jsonPay1 = new JSONObject();

        // The nested objects are added before they are filled. org.json keeps the reference, so
        // the later puts still show up in dev_data.toString().
        dev_data.put("general", jsonGen1);

        jsonGen1.put("function", "get_doc");
        jsonGen1.put("module-name", "db");
        jsonGen1.put("payload", jsonPay1);
        jsonPay1.put("doc_name", "appliances");

        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(context, 20000, 1, data, dev_data.toString(), "get_doc", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String TAG, VolleyError error) {
                pin[0] = VolleyUtils.getInstance().checkError(error, context);
            }

            @Override
            public void onResponseWithTag(String TAG, String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "success" is missing or not boolean, which sends
                    // control to the catch and stores the exception message.
                    if (jObj.getBoolean("success")) {
                        pin[0] = jObj.toString();
                    } else {
                        pin[0] = "error";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pin[0] = e.getLocalizedMessage();
                }
            }
        });

        return pin[0];
    }

    /**
     * Walks username[] → data → controllers[] → master_id → slave-addresses → app_id →
     * properties.channels.<channel> → tuya_id. Example: location "home"; the entry
     * {"location":"Home","data":{"controllers":[{"M1":{"protocol":"tuya","slave-addresses":{"A7":3},"properties":{"channels":{"3":{"tuya_id":"x9"}}}}}]}};
     * app_id "A7"; master_id "M1". This returns "x9".
     */
    public String getTuyaID(String globalResponse, Context context, String app_id, String master_id) {
        String location = HomeModel.getAuraHome(context);
        // The current home comes from HomeModel; without one, the response is never parsed and the
        // result is null.
        if (TextUtils.isEmpty(location)) {
            return null;
        } else {
            if (TextUtils.isEmpty(globalResponse)) {
                return null;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(globalResponse);
                    JSONArray usernameArray = jsonObject.getJSONArray("username");

                    // Entries are scanned in order. An entry with an empty "location" ends the
                    // whole search with null, even if a later entry would match.
                    for (int z = 0; z < usernameArray.length(); z++) {
                        String getLocation = usernameArray.getJSONObject(z).getString("location");
                        Log.i(TAG, "getTuyaID: " + master_id);
                        if (TextUtils.isEmpty(getLocation)) {
                            return null;
                        } else {
                            // Locations are compared case-insensitively, so "Home" matches "home";
                            // entries for other locations are skipped.
                            if (location.equalsIgnoreCase(getLocation)) {
                                JSONArray controllersArray = usernameArray.getJSONObject(z).getJSONObject("data").getJSONArray("controllers");
                                for (int l = 0; l < controllersArray.length(); l++) {
                                    // has plus isNull treats a key mapped to JSON null the same as
                                    // a missing key, so that controller is skipped with a log
                                    // instead of throwing.
                                    if (controllersArray.getJSONObject(l).has(master_id) && !controllersArray.getJSONObject(l).isNull(master_id)) {
                                        String protocol = controllersArray.getJSONObject(l).getJSONObject(master_id).getString("protocol");
                                        // An empty protocol on a matching controller stops the
                                        // search with null instead of moving on to the next
                                        // controller.
                                        if (TextUtils.isEmpty(protocol)) {
                                            return null;
                                        } else {
                                            if (protocol.equalsIgnoreCase("tuya")) {
                                                JSONObject slaveAdressObject = controllersArray.getJSONObject(l).getJSONObject(master_id).getJSONObject("slave-addresses");
                                                if (slaveAdressObject.has(app_id) && !slaveAdressObject.isNull(app_id)) {
                                                    // The slave address is read as an int and used as a
                                                    // string key, so 3 looks up channels "3".
                                                    int channel = slaveAdressObject.getInt(app_id);

                                                    // A missing "properties", "channels" or channel key
                                                    // throws JSONException, which ends the search
                                                    // through the catch below with null.
                                                    JSONObject channel_object = controllersArray.getJSONObject(l).getJSONObject(master_id).getJSONObject("properties")
                                                            .getJSONObject("channels").getJSONObject(String.valueOf(channel));
                                                    Log.i(TAG, "getTuyaID:" + channel_object);
                                                    if (channel_object.has("tuya_id") && !channel_object.isNull("tuya_id")) {
                                                        return channel_object.getString("tuya_id");
                                                    } else {
                                                        Log.i(TAG, "getTuyaID: no tuya device id found");
                                                    }

                                                } else {
                                                    Log.i(TAG, "getTuyaID: app id not present");
                                                }
                                            } else {
                                                Log.i(TAG, "getTuyaID: protocol is not tuya");
                                            }
                                        }
                                    } else {
                                        Log.i(TAG, "getTuyaID: master_id not found");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any missing key or wrong type anywhere on the path ends up here, and the
                    // method then returns null.
                    Log.e(TAG, "getTuyaID: ", e);
                }
            }
        }
        // Reached when no entry, controller and channel combination produced a tuya_id.
        return null;
    }

    /**
     * Queries the cluster head for its details and then chooses between local MQTT, cloud status
     * and mDNS discovery. temp_bool is passed down unchanged to decide whether the
     * "SHOW_DISPLAY_STATUS" broadcasts are also sent.
     */
    public void getClusterDetails(String head_ip, Context context, boolean temp_bool) {
        final JSONObject[] responseObject = new JSONObject[1];
        responseObject[0] = null;
        JSONObject jsonGeneral = new JSONObject();
        JSONObject jsonMain = new JSONObject();
        try {
            // Assigned before the request so that the response callback and checkCloudConnection
            // find a preferences object in the field.
            sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            jsonMain.put("general", jsonGeneral);
            jsonGeneral.put("module-name", "cluster");
            jsonGeneral.put("function", "get_details");
            String url = "http://" + head_ip + ":9980/api/0000/auc";
            Log.i(TAG, "getClusterDetails: boolean show ui " + temp_bool);
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(context, 4000, 1, url, jsonMain.toString(), "get_details", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String TAG, VolleyError error) {
                    // The callback's TAG parameter shadows the field, so the class tag is named
                    // explicitly here.
                    Log.i(ReadGlobalVariable.TAG, "Could not fetch details....mdns discovery");
                    // Any Volley error, timeout included, hands over to mDNS discovery on a new
                    // thread.
                    startMDNSDiscovery(context, temp_bool);

                }

                @Override
                public void onResponseWithTag(String tag, String response) {

                    try {
                        responseObject[0] = new JSONObject(response);

                        // A reply with "success" false is treated like a failed request and also
                        // starts mDNS discovery.
                        if (responseObject[0].getBoolean("success")) {
                            JSONObject clusterinfoObject = responseObject[0].getJSONObject("clusterinfo");
                            JSONObject headObject = clusterinfoObject.getJSONObject("head");
                            // This local shadows the method's head_ip parameter, so every
                            // comparison below uses the head IP reported by the cluster, not the
                            // one that was queried.
                            String head_ip = headObject.getString("ip");
                            JSONObject nodesobjObject = clusterinfoObject.getJSONObject("nodes");
                            // Each node is handled in turn; a key whose value is not an object is
                            // skipped.
                            for (Iterator<String> iter = nodesobjObject.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                if (nodesobjObject.get(key) instanceof JSONObject) {
                                    JSONObject value = nodesobjObject.getJSONObject(key);
                                    // getString and getBoolean throw on a missing key. The catch
                                    // at the end of the callback then stops the loop, so later
                                    // nodes are not processed.
                                    String ip = value.getString("ip");
                                    String wlanMac = value.getString("wlanMac");
                                    String ethMac = value.getString("ethMac");
                                    String loc = value.getString("location");
                                    String subid = value.getString("subId");
                                    value.getString("api_key");
                                    String appRev = value.getString("app_rev");
                                    String sceneTime = value.getString("scenes_timestamp");
                                    boolean ipOPtion = value.getBoolean("is_ipv4");
                                    if (ipOPtion) {
                                        ip_type = "ipv4";
                                    } else {
                                        ip_type = "ipv6";
                                    }
                                    Log.i(TAG, "onResponseWithTag: ip" + ip + " wmac " + wlanMac + " emac " + ethMac);
                                    databaseHandler.openDataBase();
                                    if (databaseHandler != null) {
                                        // The table is re-read for every node. An empty or null
                                        // list sends this node to the cloud check instead of the
                                        // location logic.
                                        deviceDataModel = databaseHandler.get_all();
                                        if (deviceDataModel != null && deviceDataModel.size() > 0) {
                                            // Without a saved "location_postion", nothing further
                                            // happens for this node: no row update and no
                                            // connection check.
                                            String current_loc = sharedPref.getString("location_postion", null);
                                            if (current_loc != null) {
                                                Log.i(TAG, "onResponseWithTag: loc" + loc + "current_loc" + current_loc);
                                                // Both sides are trimmed and compared ignoring case,
                                                // so " Home" matches "home".
                                                if (loc.trim().equalsIgnoreCase(current_loc.trim())) {
                                                    Log.i(TAG, "onResponseWithTag: same loc");
                                                    String hhTuyaMac = HomeModel.getAuraTuyaMac(context);
                                                    Log.i(TAG, "onResponseWithTag: head tuya" + hhTuyaMac);
                                                    if (!TextUtils.isEmpty(hhTuyaMac)) {
                                                        // The stored MAC is trimmed but the node's MACs are
                                                        // not. When either node MAC matches, this node's ip
                                                        // is recorded as the controller address.
                                                        if (hhTuyaMac.trim().equalsIgnoreCase(wlanMac) ||
                                                                hhTuyaMac.trim().equalsIgnoreCase(ethMac)) {
                                                            HomeModel.INSTANCE.setAuraTuyaController(context, ip);
                                                        }
                                                    }

                                                    // Without a stored "mqtt_ip", a node in the saved
                                                    // location updates nothing and starts no connection.
                                                    mqtt_ip = sharedPref.getString("mqtt_ip", null);
                                                    Log.i(TAG, "onResponseWithTag: mqtt ip   " + mqtt_ip + " head ip  " + head_ip);
                                                    if (mqtt_ip != null) {
                                                        // When the reported head equals the last MQTT IP,
                                                        // the node's row is refreshed and the existing
                                                        // connection is checked. Otherwise startMqtt stores
                                                        // the new head and restarts the service.
                                                        if (head_ip.equalsIgnoreCase(mqtt_ip)) {
                                                            if (ip.equalsIgnoreCase(head_ip)) {
                                                                Log.i(TAG, "onResponseWithTag: head ip matched...update db and connect mqtt");
                                                                // The two replaceData rows differ only in the last
                                                                // argument: "1" when this node's ip equals the
                                                                // reported head IP, "0" for every other node.
                                                                databaseHandler.replaceData(new DeviceData(ip, ip_type, wlanMac, 0, ethMac, "", "", loc, subid, appRev, sceneTime, 0, "1"));
                                                            } else {
                                                                Log.i(TAG, "onResponseWithTag: not head----just add details to db");
                                                                databaseHandler.replaceData(new DeviceData(ip, ip_type, wlanMac, 0, ethMac, "", "", loc, subid, appRev, sceneTime, 0, "0"));
                                                            }
                                                            // Runs once for every node that reaches this branch,
                                                            // so a cluster of three matching nodes checks the
                                                            // MQTT service three times.
                                                            checkMqtt(context, temp_bool);
                                                        } else {
                                                            Log.i(TAG, "onResponseWithTag:  head ip changed , start mqtt with current ip ");
                                                            // startMqtt writes "mqtt_ip" with apply, which
                                                            // updates the in-memory preferences at once. Later
                                                            // nodes in the same loop therefore read the new
                                                            // value and take the database branch above.
                                                            startMqtt(head_ip, context, temp_bool);
                                                        }
                                                    }
                                                } else {
                                                    Log.i(TAG, "onResponseWithTag: diff loc");
                                                    // For a different location, this node is compared
                                                    // with every stored device by WLAN MAC. When no
                                                    // stored row matches, checkCloudConnection is called
                                                    // once. mqtt_ip is read from preferences here too.
                                                    boolean macMatched = false;
                                                    mqtt_ip = sharedPref.getString("mqtt_ip", null);
                                                    // The loop variable shadows the data field. Every
                                                    // stored row whose WLAN MAC matches repeats the same
                                                    // update and connection step, so duplicate rows
                                                    // repeat it too.
                                                    for (DeviceData data : deviceDataModel) {
                                                        if (data.getWmac().equalsIgnoreCase(wlanMac)) {
                                                            macMatched = true;
                                                            Log.i(TAG, "onResponseWithTag: mac matches ");
                                                            Log.i(TAG, "onResponseWithTag: mqtt ip   " + mqtt_ip + " head ip  " + head_ip);
                                                            if (mqtt_ip != null) {
                                                                if (head_ip.equalsIgnoreCase(mqtt_ip)) {
                                                                    if (ip.equalsIgnoreCase(head_ip)) {
                                                                        Log.i(TAG, "onResponseWithTag: head ip matched...update db and connect mqtt");
                                                                        databaseHandler.replaceData(new DeviceData(ip, ip_type, wlanMac, 0, ethMac, "", "", loc, subid, appRev, sceneTime, 0, "1"));
                                                                    } else {
                                                                        Log.i(TAG, "onResponseWithTag: not head----just add details to db");
                                                                        databaseHandler.replaceData(new DeviceData(ip, ip_type, wlanMac, 0, ethMac, "", "", loc, subid, appRev, sceneTime, 0, "0"));
                                                                    }
                                                                    checkMqtt(context, temp_bool);
                                                                } else {
                                                                    Log.i(TAG, "onResponseWithTag:  head ip changed , start mqtt with current ip ");
                                                                    startMqtt(head_ip, context, temp_bool);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (!macMatched) {
                                                        checkCloudConnection(context, temp_bool);
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty or null device list goes straight to the
                                            // cloud check without comparing MACs.
                                            Log.i(TAG, "onResponseWithTag: database null --- connect to cloud");
                                            checkCloudConnection(context, temp_bool);
                                        }
                                    } else {
                                        Log.i(TAG, "onResponseWithTag: database null");
                                        checkCloudConnection(context, temp_bool);
                                    }
                                }
                            }
                        } else {
                            Log.i(TAG, "onResponseWithTag: failure on response");
                            startMDNSDiscovery(context, temp_bool);
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed: no discovery, cloud check or status
                        // broadcast follows.
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes. Logged in with both "iotconnection" and "subscribed" true gives the
     * cloud-connected broadcasts. Logged in with either flag false gives "disconnected". Not
     * logged in gives "disconnected" plus a sign-in prompt. Example: logged_in true, iotconnection
     * true, subscribed false leads to "disconnected".
     */
    private void checkCloudConnection(final Context context, boolean temp_bool) {
        Log.i(TAG, "checkCloudConnection: check cloud connection");
        if (sharedPref.getBoolean("logged_in", false)) {
            Log.i(TAG, "checkCloudConnection: logged in");
            // Both flags are set true together only by the Connected status in checkCloudStatus. A
            // connection exception there sets only "iotconnection" to false.
            if (!sharedPref.getBoolean("iotconnection", false) || !sharedPref.getBoolean("subscribed", false)) {
                Intent noConnectionIntent = new Intent();
                noConnectionIntent.setAction("network_status_update");
                noConnectionIntent.putExtra("No_connection", "disconnected");
                context.sendBroadcast(noConnectionIntent);
                if (temp_bool) {
                    Intent no_connect = new Intent("SHOW_DISPLAY_STATUS");
                    no_connect.putExtra("notify", "NO_CONNECTION");
                    context.sendBroadcast(no_connect);
                }
            } else {
                showCloudConnected(context, temp_bool);
            }
        } else {
            // The "disconnected" status is always broadcast. With temp_bool true, the UI receives
            // NO_CONNECTION followed by CLOUD_SIGN_IN.
            Intent noConnectionIntent = new Intent();
            noConnectionIntent.setAction("network_status_update");
            noConnectionIntent.putExtra("No_connection", "disconnected");
            context.sendBroadcast(noConnectionIntent);
            if (temp_bool) {
                Log.i(TAG, "showStatus: boolean true");
                Intent no_connect = new Intent("SHOW_DISPLAY_STATUS");
                no_connect.putExtra("notify", "NO_CONNECTION");
                context.sendBroadcast(no_connect);

                Intent cloud_sign_in = new Intent("SHOW_DISPLAY_STATUS");
                cloud_sign_in.putExtra("notify", "CLOUD_SIGN_IN");
                context.sendBroadcast(cloud_sign_in);
            }
        }

    }

    /**
     * With temp_bool true, the UI notice CLOUD_CONNECTED is sent first; the "Cloud_connection"
     * status broadcast is sent in every case.
     */
    private void showCloudConnected(Context context, boolean temp_bool) {
        if (temp_bool) {
            Intent network_connect = new Intent("SHOW_DISPLAY_STATUS");
            network_connect.putExtra("notify", "CLOUD_CONNECTED");
            context.sendBroadcast(network_connect);
        }
        Intent cloudConnection = new Intent();
        cloudConnection.setAction("network_status_update");
        cloudConnection.putExtra("Cloud_connection", "connected");
        context.sendBroadcast(cloudConnection);
    }

    /**
     * Each call starts a new thread, so discovery does not run on the thread that delivered the
     * Volley callback; repeated failures start repeated threads.
     */
    private void startMDNSDiscovery(final Context context, final boolean temp_bool) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MDNSDiscovery.getInstance().startMDNS(context, temp_bool);
            }
        });
        thread.start();
    }

    /**
     * Matches by fully qualified class name against the running services the system reports; a
     * null ActivityManager yields false.
     */
    public static boolean isMyServiceRunning(
            Class<?> serviceClass, Context context) {
        Log.i("TAG", "isMyServiceRunning: " + serviceClass.getName());
        ActivityManager manager =
                (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The IP is saved before the service is touched, so the next cluster response compares its
     * head against this address.
     */
    public void startMqtt(String ip_add, Context context, boolean temp_bool) {
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mqtt_ip", ip_add);
        editor.apply();

        if (isMyServiceRunning(MqttLocalService.class, context)) {
            Log.i(TAG, " mqtt service is running, stopped n restarted");
            try {
                context.stopService(new Intent(context, MqttLocalService.class));
                // The calling thread blocks for 100 ms between stop and start. If the sleep is
                // interrupted, the catch skips the start, leaving the service stopped.
                Thread.sleep(100);
                Intent mqttServiceIntent = new Intent(context, MqttLocalService.class);
                // The "show_ui" extra carries temp_bool to the service so it can decide whether to
                // show status to the user.
                mqttServiceIntent.putExtra("show_ui", temp_bool);
                context.startService(mqttServiceIntent);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, " mqtt service not running, started service");
            try {
                Intent localMQTTIntent = new Intent(context, MqttLocalService.class);
                localMQTTIntent.putExtra("show_ui", temp_bool);
                context.startService(localMQTTIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the service reports a live MQTT connection, only the connected broadcasts go out.
     * Otherwise the service is stopped and restarted like in startMqtt, but the stored IP stays
     * unchanged.
     */
    public void checkMqtt(Context context, boolean temp_bool) {
        if (MqttLocalService.isMqttConnected()) {
            Log.i(TAG, "onResponseWithTag: mqtt is connected, show ui - " + temp_bool);
            showLocalConnected(context, temp_bool);
        } else {
            Log.i(TAG, "onResponseWithTag: mqtt is not connected");
            try {
                context.stopService(new Intent(context, MqttLocalService.class));
                // As in startMqtt, an interrupt during this 100 ms pause skips the restart.
                Thread.sleep(100);
                Intent mqttServiceIntent = new Intent(context, MqttLocalService.class);
                mqttServiceIntent.putExtra("show_ui", temp_bool);
                context.startService(mqttServiceIntent);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The "Local_connection" status is always broadcast first; the UI notice LOCAL_CONNECTED
     * follows only when temp_bool is true.
     */
    private void showLocalConnected(Context context, boolean temp_bool) {
        Intent mqttConnection = new Intent();
        mqttConnection.setAction("network_status_update");
        mqttConnection.putExtra("Local_connection", "connected");
        context.sendBroadcast(mqttConnection);
        if (temp_bool) {
            Intent network_connect = new Intent("SHOW_DISPLAY_STATUS");
            network_connect.putExtra("notify", "LOCAL_CONNECTED");
            context.sendBroadcast(network_connect);
        }
    }

    /**
     * Returns the static call count of checkCloudStatus, not an instance.
     */
    public int getInstance1() {
        return counter;
    }

    /**
     * Each call increments counter, disconnects the previous mqttManager and replaces it with a
     * new manager under the same clientId. subscribeIot, fetchApplianceState and getMqttManager
     * all use whichever manager was created last.
     */
    public void checkCloudStatus(final Context context) {
        // Logs the count before the increment, so the first call logs 0.
        Log.i(TAG, "checkCloudStatus: instance  " + getInstance1());
        counter++;
        // The status callback below reads this field when a status arrives, not when it was
        // registered. A later reassignment by another method is what the callback sees.
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (mqttManager != null) {
            try {
                // A failing disconnect is only logged, so the old manager is still replaced.
                mqttManager.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "checkCloudStatus: disconnect error ", e);
            }
        }
        mqttManager = new AWSIotMqttManager(clientId, endpoint);
        // Keep-alive of 30 seconds for the new connection.
        mqttManager.setKeepAlive(30);
        // Connect to AWS IOT
        try {
            // Initialize the AWS Cognito credentials provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), // context
                    AWSMobileClient.getInstance().getConfiguration()
            );

            // Credentials come from a Cognito caching provider built on the application context.
            // The status callback can fire many times as the library reconnects.
            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
                    // cases fall through to the following log statements
                    switch (status) {
                        case Connected: { // connection successful
                            Log.i(TAG, "checkCloudStatus: Connected ");
                            // Every Connected status, reconnects included, re-subscribes, rewrites
                            // both flags, re-downloads the S3 file and republishes the shadow get.
                            subscribeIot(context, sharedPref);
                            SharedPreferences.Editor editor1 = sharedPref.edit();
                            // The flags are written after subscribeIot returns, whatever its
                            // outcome, because subscribeIot catches its own errors.
                            editor1.putBoolean("subscribed", true);
                            editor1.putBoolean("iotconnection", true);
                            editor1.apply();
                            fetchData(context);
                            // Uses the manager in the field, which a later checkCloudStatus call
                            // may already have replaced.
                            fetchApplianceState(sharedPref);
                        }
                        case Connecting: {
                            Log.i(TAG, "checkCloudStatus: Connecting");
                        }
                        case ConnectionLost: {
                            Log.i(TAG, "checkCloudStatus: ConnectionLost");
                        }
                        case Reconnecting: {
                            Log.i(TAG, "checkCloudStatus: Reconnecting");
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        } catch (final Exception e) {
            // Only exceptions thrown while setting up or starting the connection land here.
            // "iotconnection" becomes false, while "subscribed" keeps its old value.
            Log.i(TAG, "checkCloudStatus - AWSConnect: Connection error " + e);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("iotconnection", false);
            editor.apply();
        }
    }

    /**
     * Subscribes with QoS 0 to "$aws/things/<sub>/shadow/+"; sub "abc" gives
     * "$aws/things/abc/shadow/+". A missing sub concatenates as the text "null".
     */
    public void subscribeIot(Context context, SharedPreferences sharedPref) {
        try {
            String user_sub1 = sharedPref.getString("sub", null);
            Log.i(TAG, "user sub is" + user_sub1);
            mqttManager.subscribeToTopic("$aws/things/" + user_sub1 + "/shadow/+", AWSIotMqttQos.QOS0,
                    new AWSIotMqttNewMessageCallback() {
                        @Override
                        public void onMessageArrived(final String topic, final byte[] data) {
                            Log.i(TAG, "onMessageArrived: topic name " + topic);
                            // The + filter matches one level below "shadow". Topics ending in
                            // "update" take this branch; every other topic is treated as a get
                            // reply.
                            if (topic.endsWith("update")) {
                                Log.i(TAG, "onMessageArrived: topic is update/accepted");
                                try {
                                    // The payload bytes are decoded as UTF-8 before JSON parsing.
                                    String message = new String(data, StandardCharsets.UTF_8);
                                    Log.i(TAG, "onMessageArrived: update/accepted  " + message);
                                    JSONObject jsonObject3 = new JSONObject(message);
                                    // This branch does not check for "state" first, so a message
                                    // without state or desired throws and is caught below; the get
                                    // branch checks "state" before reading it.
                                    if (jsonObject3.getJSONObject("state").getJSONObject("desired").has("state")) {

                                        JSONObject jo1 = jsonObject3.getJSONObject("state").getJSONObject("desired");

                                        JSONObject state_object = jsonObject3.getJSONObject("state").getJSONObject("desired").getJSONObject("state");
                                        Log.i(TAG, "onMessageArrived: " + state_object);

                                        // The whole desired object, not only its state, is
                                        // broadcast. setPackage limits delivery to receivers in
                                        // this app.
                                        Intent intent = new Intent();
                                        intent.putExtra("message", jo1.toString());
                                        Log.i(TAG, "messageArrived67: state " + jo1);
                                        intent.setAction("com.privelor.auramaster.NOTIFI");
                                        intent.setPackage(context.getPackageName());
                                        context.sendBroadcast(intent);

                                        // Each key of desired.state is an aid; values that are not
                                        // objects are skipped.
                                        for (Iterator<String> iter = state_object.keys(); iter.hasNext(); ) {
                                            String aid = iter.next();
                                            Log.i(TAG, "messageArrived: aid " + aid);
                                            if (state_object.get(aid) instanceof JSONObject) {
                                                // The row values hold "aid" plus only the keys
                                                // present. Example:
                                                // {"A1":{"power":"on","level":"40"}} gives aid A1,
                                                // power "on", level "40", with no rgbw or
                                                // white_tuning.
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("aid", aid);
                                                if (state_object.getJSONObject(aid).has("power")) {
                                                    String power = state_object.getJSONObject(aid).getString("power");
                                                    contentValues.put("power", power);
                                                }
                                                if (state_object.getJSONObject(aid).has("level")) {
                                                    String level = state_object.getJSONObject(aid).getString("level");
                                                    contentValues.put("level", level);
                                                }
                                                if (state_object.getJSONObject(aid).has("rgbw")) {
                                                    String rgbw = state_object.getJSONObject(aid).getString("rgbw");
                                                    contentValues.put("rgbw", rgbw);
                                                }
                                                if (state_object.getJSONObject(aid).has("white_tuning")) {
                                                    String whiteTuning = state_object.getJSONObject(aid).getString("white_tuning");
                                                    contentValues.put("white_tuning", whiteTuning);
                                                }
                                                databaseHandler.openDataBase();
                                                try {
                                                    boolean aidExists = false;
                                                    if (databaseHandler != null) {
                                                        viewAllDataModel = databaseHandler.getDetails();
                                                        // An empty table gets addAll without the existence
                                                        // check. Otherwise checkAidExists chooses
                                                        // updateTable for a known aid or addAll for a new
                                                        // one.
                                                        if (viewAllDataModel.size() > 0) {
                                                            aidExists = databaseHandler.checkAidExists(aid);
                                                            Log.i(TAG, "messageArrived: database not null");
                                                            if (aidExists) {
                                                                Log.i(TAG, "messageArrived: aid present -- update table");
                                                                databaseHandler.updateTable(contentValues, aid);
                                                            } else {
                                                                Log.i(TAG, "messageArrived: does not contain aid -- add to table");
                                                                databaseHandler.addAll(contentValues);
                                                            }
                                                        } else {
                                                            Log.i(TAG, "messageArrived: size < 0 --- empty table -- add to table");
                                                            databaseHandler.addAll(contentValues);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A database failure for one aid is only printed,
                                                    // and the loop goes on to the next aid.
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Handles any matched topic not ending in "update"; the body is
                                // the shadow document, whose desired.state is written to the
                                // table.
                                Log.i(TAG, "onMessageArrived: topic is get/accepted");
                                try {
                                    String message = new String(data, StandardCharsets.UTF_8);
                                    Log.i(TAG, "onMessageArrived: get/accepted " + message);
                                    JSONObject jsonObject3 = new JSONObject(message);

                                    // A reply without "state" is ignored. A "state" without
                                    // "desired" still throws and is caught below.
                                    if (jsonObject3.has("state")) {
                                        if (jsonObject3.getJSONObject("state").getJSONObject("desired").has("state")) {
                                            JSONObject state_object = jsonObject3.getJSONObject("state").getJSONObject("desired").getJSONObject("state");
                                            Log.i(TAG, "subscribe iot: message arrived " + state_object);

                                            for (Iterator<String> iter = state_object.keys(); iter.hasNext(); ) {
                                                String aid = iter.next();
                                                Log.i(TAG, "messageArrived: aid " + aid);
                                                if (state_object.get(aid) instanceof JSONObject) {
                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("aid", aid);
                                                    if (state_object.getJSONObject(aid).has("power")) {
                                                        String power = state_object.getJSONObject(aid).getString("power");
                                                        contentValues.put("power", power);
                                                    }
                                                    if (state_object.getJSONObject(aid).has("level")) {
                                                        String level = state_object.getJSONObject(aid).getString("level");
                                                        contentValues.put("level", level);
                                                    }
                                                    if (state_object.getJSONObject(aid).has("rgbw")) {
                                                        String rgbw = state_object.getJSONObject(aid).getString("rgbw");
                                                        contentValues.put("rgbw", rgbw);
                                                    }
                                                    if (state_object.getJSONObject(aid).has("white_tuning")) {
                                                        String whiteTuning = state_object.getJSONObject(aid).getString("white_tuning");
                                                        contentValues.put("white_tuning", whiteTuning);
                                                    }
                                                    boolean aidExists = false;
                                                    databaseHandler.openDataBase();

                                                    if (databaseHandler != null) {
                                                        viewAllDataModel = databaseHandler.getDetails();
                                                        // This branch also treats a null list as empty and
                                                        // inserts, then uses replaceAll where the update
                                                        // branch uses updateTable.
                                                        if (viewAllDataModel != null && viewAllDataModel.size() > 0) {
                                                            // replaceAll when a stored row has this very aid,
                                                            // addAll (once) when none has.
                                                            aidExists = databaseHandler.checkAidExists(aid);
                                                            if (aidExists) {
                                                                Log.i(TAG, "onResponse: replace");
                                                                databaseHandler.replaceAll(contentValues, aid);
                                                            } else {
                                                                Log.i(TAG, "onResponse: adding");
                                                                databaseHandler.addAll(contentValues);
                                                            }
                                                        } else {
                                                            Log.i(TAG, "onResponse: db table not created---arraylist is null---add to db ");
                                                            databaseHandler.addAll(contentValues);
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Subscription error: ", e);
        }
    }

    /**
     * Called from the IoT Connected status, so the S3 download repeats on every reconnect.
     */
    public void fetchData(Context context) {
        Log.i(TAG, "fetchData: ReadGlobal");
        download(context);
    }

    /**
     * Downloads "<sub>/cloud.json" from S3 into filesDir/cloud.json and, on completion, hands its
     * contents to writeToFile.
     */
    private void download(final Context context) {
        ReadWrite readWrite = new ReadWrite();
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Falls back to the text "null", so a missing sub gives the key "null/cloud.json";
        // subscribeIot uses a null default instead.
        String sub_id = sharedPref.getString("sub", "null");

        // The client takes its credentials from AWSMobileClient and is fixed to region ap-south-1.
        AmazonS3Client s3Client = new AmazonS3Client(AWSMobileClient.getInstance(), Region.getRegion("ap-south-1"));
        String fileToDownload = sub_id + "/" + cloudJson;
        File fileDir = context.getFilesDir();


        TransferUtility transferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(s3Client)
                .build();

        TransferObserver downloadObserver =
                transferUtility.download(
                        "YOUR_S3_BUCKET",
                        fileToDownload,
                        new File(fileDir, cloudJson));
        // Resolved through ReadWrite and checked for existence before the completed file is read.
        file = readWrite.getFilename(context, cloudJson);
        // Attach a listener to get state updates
        downloadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.d("s3", state.toString());
                // Only COMPLETED leads to further work; every other state is just logged.
                if (TransferState.COMPLETED == state) {
                    Log.i(TAG, "onStateChanged: download success ");

                    if (file.exists()) {
                        String json = ReadWrite.read(context, cloudJson);
                        Log.i(TAG, "download: json " + json);
                        // A null read result is logged and nothing is queued.
                        if (json != null) {
                            writeToFile(context, json);
                        } else {
                            Log.i(TAG, "onStateChanged: json string is null");
                        }
                    } else {
                        Log.i(TAG, "onStateChanged: file does not exist");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Example: 512 of 2048 bytes gives 25. With total 0, the float division yields NaN
                // or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
                int done = (int) ((float) current / total * 100.0F);
                Log.d("Your Activity", "   ID:" + id + "   bytesCurrent: " + current + "   bytesTotal: " + total + " " + done + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // The exception is not logged, and no status broadcast follows a failed download.
                Log.i(TAG, "onError: error while writing to file");
            }

        });
    }

    /**
     * Parses the downloaded JSON and queues each element of "devices" separately as a string
     * extra. Three devices give three work items. A missing "devices" key throws and is only
     * printed.
     */
    private void writeToFile(Context context, String value) {
        try {
            JSONObject json = new JSONObject(value);
            JSONArray devicesArray = json.getJSONArray("devices");
            if (devicesArray.length() > 0) {
                for (int i = 0; i < devicesArray.length(); i++) {
                    String response = devicesArray.getJSONObject(i).toString();
                    Bundle extras = new Bundle();
                    extras.putString("response", response);
                    Log.i(TAG, "onResponse: " + response);
                    // From Android 8.0, apps in the background may not start services freely, so
                    // the work is enqueued through WriteIntentService.enqueueWork. Older versions
                    // start the service directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.i(TAG, "writeToFile:onResponse: service started above version_N ");
                        Intent intent = new Intent(context, WriteIntentService.class);
                        intent.setAction("com.example.auramaster.service.action.FOO");
                        intent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                        WriteIntentService.enqueueWork(context, intent);
                    } else {
                        Log.i(TAG, "writeToFile:onResponse: service started version_N and below");
                        Intent intent = new Intent(context, WriteIntentService.class);
                        intent.setAction("com.example.auramaster.service.action.FOO");
                        intent.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                        context.startService(intent);
                    }
                }
            } else {
                Log.i(TAG, "writeToFile: json array length is <0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes "{}" with QoS 1 to "$aws/things/<sub>/shadow/get". The delivery status is only
     * logged, and any reply is handled by the subscription callback.
     */
    private void fetchApplianceState(SharedPreferences sharedPref) {
        final String user_sub1 = sharedPref.getString("sub", null);
        Log.i(TAG, "fetchApplianceState: " + user_sub1);
        String accepted = "$aws/things/" + user_sub1 + "/shadow/get";
        JSONObject jo1 = new JSONObject();
        mqttManager.publishData(jo1.toString().getBytes(StandardCharsets.UTF_8), accepted, AWSIotMqttQos.QOS1, new AWSIotMqttMessageDeliveryCallback() {
            @Override
            public void statusChanged(MessageDeliveryStatus status, Object userData) {
                Log.i(TAG, "statusChanged: " + status + "user" + userData);
            }
        }, null);
    }

    /**
     * Unsubscribes "$aws/things/<sub>/shadow/update/accepted" and
     * "$aws/things/<sub>/shadow/get/accepted". Either failure is logged, and the outer catch also
     * covers a null manager or preferences.
     */
    private void unsubscribeIot(SharedPreferences sharedPref) {
        try {
            String user_sub1 = sharedPref.getString("sub", null);
            Log.i(TAG, "user sub is" + user_sub1);
            String accepted = "$aws/things/" + user_sub1 + "/shadow/update/accepted";
            String rejected = "$aws/things/" + user_sub1 + "/shadow/get/accepted";
            try {
                mqttManager.unsubscribeTopic(accepted);
                mqttManager.unsubscribeTopic(rejected);
            } catch (Exception e) {
                Log.e(TAG, "Un-subscription error: ", e);
            }

        } catch (Exception e) {
            Log.e(TAG, "Publish error: ", e);
        }
    }

    /**
     * Both branches return the field as it is, so callers must handle null until checkCloudStatus
     * has run.
     */
    public AWSIotMqttManager getMqttManager() {
        if (mqttManager != null) {
            Log.i(TAG, "getMqttManager: not null");
            return mqttManager;
        } else {
            Log.i(TAG, "getMqttManager: is null");
            return null;
        }
    }

    /**
     * A callback with a boolean success result and a failure cause; package-private, so only
     * classes in this package can implement it.
     */
    interface ResultHandler<T> {
        void onSuccess(boolean handler);

        void onFailure(Exception reason);
    }

    /**
     * The AWS IoT endpoint for every manager built in checkCloudStatus. It is set during
     * construction, before any method can use it.
     */
    public final String endpoint = "YOUR_AWS_IOT_ENDPOINT";
}
