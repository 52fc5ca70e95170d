/*
 * Finds devices that advertise the "_auracontrols._udp.local." mDNS service on the Wi-Fi network,
 * asks them for cluster details, and then chooses a local MQTT connection or cloud status.
 * startMDNS closes any earlier scan, clears the collected addresses, arms a 3-second timer on its
 * own looper thread, and starts JmDNS while holding a multicast lock. During that window
 * serviceResolved adds IPv4 addresses to a shared synchronized set. When the timer fires, the scan
 * stops and each address is queried over HTTP; nodes whose location matches the stored one are
 * saved to the database, and the outcome either starts or checks MqttLocalService or falls back to
 * the cloud checks. Every outcome is reported through "network_status_update" broadcasts, plus
 * "SHOW_DISPLAY_STATUS" broadcasts when the caller asked for UI.
 */
package com.privelor.auramaster.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.model.DispatchGroup;
import com.privelor.auramaster.model.Example;
import com.privelor.auramaster.model.Head;
import com.privelor.auramaster.model.Nodes;
import com.privelor.auramaster.model.Nodes_Value;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.MyWorker;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both JmDNS listener interfaces so one object can be registered with
 * addServiceListener; only serviceResolved changes state, and the other callbacks only log.
 */
public class MDNSDiscovery implements ServiceTypeListener, ServiceListener {

    private static final String TAG = "MDNSDiscovery";
    private static final String SERVICE_INFO_TYPE = "_auracontrols._udp.local.";
    /**
     * Written by the JmDNS callback thread in serviceResolved and copied on the timer thread, so
     * it must stay synchronized; being a set, an address reported again by the same or another
     * service instance is stored once.
     */
    private  Set<String> ipAddresses = Collections.synchronizedSet(new HashSet<>());
    /**
     * Non-null only while a scan is running; stopScan sets it back to null, so later calls skip
     * the close.
     */
    private JmDNS jmdns = null;
    Context mcontext;
    private android.net.wifi.WifiManager.MulticastLock multicastLock;
    /**
     * Created eagerly when the class loads; getInstance hands out this one object, so all callers
     * share its scan state and fields.
     */
    private static MDNSDiscovery instance = new MDNSDiscovery();
    /**
     * Reassigned by several methods before use; the timer callback also reads it after its node
     * loop.
     */
    private  SharedPreferences sharedPref = null;
    DatabaseHandler databaseHandler;

    private MDNSDiscovery() {
    }

    //Singleton
    public static MDNSDiscovery getInstance() {
        if (instance == null) {
            instance = new MDNSDiscovery();
        }
        return instance;
    }

    /**
     * The call order matters: stopScan first, so a repeated call does not leave the previous JmDNS
     * instance and lock open, and the set is cleared before the timer starts, so the 3-second
     * window only sees new results. The timer is armed before the try block, so if anything inside
     * it throws, it still fires with an empty set and ends in checkAWSCloud.
     */
    public void startMDNS(Context context, boolean show_ui) {
        stopScan();
        ipAddresses.clear();
        this.mcontext = context;
        createHandler(context, show_ui);
        try {
            Log.i(TAG, "Starting Mutlicast Lock...");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            InetAddress inetAddress = getLocalIpAddress(context);
            Log.i(TAG, "startMDNS: ip address " + inetAddress);
            // getLocalIpAddress can return null; getHostName then throws a NullPointerException,
            // the catch below logs it, and no listener is registered.
            String hostname = inetAddress.getHostName();
            Log.i(TAG, "startMDNS: addr " + inetAddress + "hostname" + hostname);
            // Builds the same Wi-Fi address from raw bytes; here it is used only for logging.
            InetAddress deviceIpAddress = getDeviceIpAddress(wifiManager);
            Log.i(TAG, "startMDNS: deviceipadd" + deviceIpAddress + "host" + deviceIpAddress.getHostName());

            // Multicast packets, including mDNS replies, are only delivered while this lock is
            // held; stopScan releases it when the window closes.
            multicastLock = wifiManager.createMulticastLock(getClass().getName());
            multicastLock.acquire();
            multicastLock.setReferenceCounted(true);

            Log.i(TAG, "Starting ZeroConf probe....");
            // Binds JmDNS to the Wi-Fi address and registers this object, so serviceResolved is
            // called for each resolved instance of SERVICE_INFO_TYPE.
            jmdns = JmDNS.create(inetAddress);
            jmdns.addServiceListener(SERVICE_INFO_TYPE, this);

        } catch (Exception e) {
            System.out.println("exception");
            Log.i(TAG, e.getMessage(), e);
        }
    }


    /**
     * Runs a dedicated thread with its own Looper so the delayed task, which makes network
     * requests and uses Thread.sleep on some paths, runs off the main thread; after the single
     * task runs, the looper quits and the thread ends.
     */
    private void createHandler(Context context, boolean show_ui) {

        new Thread() {
            @Override
            public void run() {
                // A Handler built with the no-argument constructor needs a Looper on the current
                // thread, so prepare must come first.
                Looper.prepare(); //Initialise the Looper
                final Handler handler = new Handler();
                // After 3 seconds, query the cluster details of all resolved addresses
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Takes a snapshot before stopScan, so addresses resolved while the scan
                        // shuts down cannot change the list being queried.
                        ArrayList<String> ips = new ArrayList<>(ipAddresses);
                        stopScan();
                        if (ips.size() > 0) {
                            getClusterDetails(context,ips, new ResultHandler<Set<String>>() {
                                @Override
                                public void onSuccess(Map<String, Example> dataMap) {
                                    // The map is empty when every request failed, returned
                                    // nothing, or could not be parsed, or when no response named a
                                    // head.
                                    if (dataMap != null && dataMap.size() > 0) {
                                        String localHeadIp = null;

                                        // Entries are keyed by head IP, so several discovered
                                        // nodes of the same cluster collapse into one entry, and
                                        // only the last response stored for that head is used.
                                        for (Map.Entry<String, Example> headdetails : dataMap.entrySet()) {
                                            Nodes subset = headdetails.getValue().getClusterinfo().getNodes();
                                            String head_key_ip = headdetails.getKey();
                                            Log.i(TAG, "onSuccess: head ip " + head_key_ip);
                                            Log.i(TAG, "getClusterDetails: " + headdetails.getValue().getClusterinfo().getNodes().getData().entrySet());

                                            // Only nodes whose location equals the stored
                                            // "location_postion" (case-insensitive) are saved; if
                                            // no location is stored, equalsIgnoreCase(null) is
                                            // false for every node and the flow ends in
                                            // checkAWSCloud.
                                            for (Map.Entry<String, Nodes_Value> value : subset.getData().entrySet()) {
                                                String loc = value.getValue().getLocation();
                                                Log.i(TAG, "getClusterDetails: loc " + value.getValue().getLocation() + "  " + "ip " + value.getValue().getIp());
                                                // Preferences are loaded and the database is opened
                                                // again for every node in the loop.
                                                sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                                databaseHandler = AuraApplication.getNewDatabaseHelper();
                                                databaseHandler.openDataBase();

                                                String stored_location = sharedPref.getString("location_postion", null);
                                                Log.i(TAG, "onSuccess: " + stored_location);
                                                if (loc.equalsIgnoreCase(stored_location)) {
                                                    Log.i(TAG, "onSuccess: loc matched ");
                                                    String mqtt_ip = sharedPref.getString("mqtt_ip", null);
                                                    Log.i(TAG, "onResponseWithTag: mqtt ip   " + mqtt_ip + " head ip  " + head_key_ip);
                                                    String auraTuyaMac = HomeModel.getAuraTuyaMac(context);
                                                    Log.i(TAG, "onResponseWithTag: head tuya" + auraTuyaMac);
                                                    // The Tuya controller is updated only when a
                                                    // non-empty stored MAC, after trimming, equals this
                                                    // node's WLAN MAC (case-insensitive).
                                                    if (!TextUtils.isEmpty(auraTuyaMac) && auraTuyaMac.trim().equalsIgnoreCase(value.getValue().getWlanMac())){
                                                        HomeModel.INSTANCE.setAuraTuyaController(context, value.getValue().getWlanMac());

                                                    }
                                                    // The last DeviceData argument marks the cluster
                                                    // head with "1" and every other matched node with
                                                    // "0"; both kinds are written through replaceData.
                                                    if (head_key_ip.equalsIgnoreCase(value.getValue().getIp())) {
                                                        Log.i(TAG, "onSuccess: HEAD IP"+ value.getValue().getIp());
                                                        Log.i(TAG, "onResponseWithTag: head ip matched...update db and connect mqtt");
                                                        DeviceData deviceData = new DeviceData(value.getValue().getIp(), check_ipType(value.getValue().getIsIpv4()), value.getValue().getWlanMac(), 0, value.getValue().getEthMac(), "","", value.getValue().getLocation(), value.getValue().getSubId(), value.getValue().getAppRev(), value.getValue().getScenesTimestamp(), 0, "1");
                                                        databaseHandler.replaceData(deviceData);
                                                    } else {
                                                        DeviceData deviceData = new DeviceData(value.getValue().getIp(), check_ipType(value.getValue().getIsIpv4()), value.getValue().getWlanMac(), 0, value.getValue().getEthMac(), "","", value.getValue().getLocation(), value.getValue().getSubId(), value.getValue().getAppRev(), value.getValue().getScenesTimestamp(), 0, "0");
                                                        databaseHandler.replaceData(deviceData);

                                                    }
                                                    // Set for every cluster that has a matching node; if
                                                    // several clusters match, the one visited last in
                                                    // HashMap order wins.
                                                    localHeadIp = head_key_ip;
                                                }
                                                 else {
                                                    Log.i(TAG, "onSuccess: location did not match ");

                                                }

                                            }
                                        }
                                        if (localHeadIp == null) {
                                            checkAWSCloud(context, show_ui);
                                        } else if (MqttLocalService.isMqttConnected() && localHeadIp.equalsIgnoreCase(sharedPref.getString("mqtt_ip", null))) {
                                            checkMqtt(context, show_ui);
                                        } else {
                                            startMqtt(localHeadIp, context, show_ui);
                                        }

                                    } else {
                                        checkAWSCloud(context, show_ui);

                                    }
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    Log.i(TAG, "onFailure: " + error);
                                    checkAWSCloud(context, show_ui);
                                }
                            });
                        } else {
                            Log.i(TAG, "run: ip null -- check cloud");
                            checkAWSCloud(context, show_ui);
                        }

                        // Runs as soon as getClusterDetails returns, not when its responses
                        // arrive; quitting the looper lets the thread finish.
                        handler.removeCallbacks(this);
                        // Stop the thread
                        Objects.requireNonNull(Looper.myLooper()).quit();
                    }
                }, 3000);

                Looper.loop(); //Starts the Message Looper

            }
        }.start();


    }




    /**
     * Sends the same cluster get_details request to port 9980 of each address. The DispatchGroup
     * counts pending requests: enter once per request, leave once per response or error. notify
     * then passes the collected map to the callback.
     */
    private void getClusterDetails(Context context,ArrayList<String> ip, final ResultHandler<Set<String>> finalCallback) {
        JSONObject jsonObject = new JSONObject();
        JSONObject general = new JSONObject();
        DispatchGroup dispatchGroup = new DispatchGroup();
        Map<String, Example> dataMap = new HashMap<>();

        try {
            // JSONObject keeps a reference to general, so the fields put into general afterwards
            // still appear in the serialized body.
            jsonObject.put("general", general);
            general.put("module-name", "cluster");
            general.put("function", "get_details");
            for (int i = 0; i < ip.size(); i++) {
                dispatchGroup.enter();
                String url = "http://" + ip.get(i) + ":9980/api/0000/auc";
                Log.i(TAG, "clusterDetails: " + jsonObject);
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(context, 5000, 1, url, jsonObject.toString(), "get_details", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {
                        Log.i(TAG, "onError: "+ error);
                        dispatchGroup.leave();
                    }

                    @Override
                    public void onResponseWithTag(String tag, String response) {
                        // A null response adds nothing, but the code still reaches the leave
                        // below.
                        if (response != null) {

                            try {
                                JSONObject json = new JSONObject(response);
                                Log.i(TAG, "onResponseWithTag: json response " + response);
                                // Read only for logging; if clusterinfo, head or ip is missing,
                                // JSONException skips the Jackson parse, so no entry is added for
                                // this response.
                                String head_ip = json.getJSONObject("clusterinfo").getJSONObject("head").getString("ip");
                                Log.i(TAG, "onResponseWithTag: head ip " + head_ip);

                                ObjectMapper objectMapper = new ObjectMapper();
                                Example value = objectMapper.readValue(response, Example.class);
                                if (value != null) {
                                    Log.i(TAG, "onResponseWithTag: cluster info  " + value.getClusterinfo());
                                    Head headInfo = value.getClusterinfo().getHead();
                                    if (headInfo != null) {
                                        // Keyed by the head's IP from the response, not by the
                                        // address that was queried.
                                        dataMap.put(headInfo.getIp(), value);
                                    }
                                }

                            } catch (JsonProcessingException | JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Called exactly once per request on every path, including parse failures,
                        // so the group's count can reach zero and notify runs.
                        dispatchGroup.leave();
                    }

                });
            }
            // Registered after the loop has entered once per address, so the callback gets the map
            // only once all requests have left.
            dispatchGroup.notify(() -> {
                finalCallback.onSuccess(dataMap);
            });

        } catch (JSONException e) {
            e.printStackTrace();
            dispatchGroup.leave();
            finalCallback.onFailure(e);

        }
    }

    /**
     * Has three outcomes: signed in with both "subscribed" and "iotconnection" true sends a
     * cloud-connected broadcast; signed in otherwise goes to showStatus; not signed in goes to
     * SignInStatus.
     */
    private void checkAWSCloud(Context context, boolean show_ui) {
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            boolean signedIn = sharedPref.getBoolean("logged_in", false);
            if (signedIn) {
                Log.i(TAG, "onCreate: logged in connect cloud");
                boolean subscribed = sharedPref.getBoolean("subscribed", false);
                // iotconnection can only be true when subscribed is true.
                boolean iotconnection = subscribed && sharedPref.getBoolean("iotconnection", false);
                if (subscribed && iotconnection) {
                    Log.i(TAG, "checkAWSCloud: already connected to cloud");
                    Intent intent = new Intent();
                    intent.setAction("network_status_update");
                    // Receivers of "network_status_update" tell the states apart by the extra key:
                    // "Cloud_connection", "Local_connection" or "No_connection".
                    intent.putExtra("Cloud_connection", "connected");
                    context.sendBroadcast(intent);
                    Log.i(TAG, "checkAWSCloud: "+show_ui);
                    if (show_ui) {
                        Intent intent_main = new Intent("SHOW_DISPLAY_STATUS");
                        intent_main.putExtra("notify", "CLOUD_CONNECTED");
                        context.sendBroadcast(intent_main);
                    }

                } else {
                    showStatus(context,  show_ui);
                }
            } else {
                SignInStatus(context, show_ui);
            }



    }

    /**
     * Reports that neither the local nor the cloud connection is available; the NO_CONNECTION
     * display broadcast is sent only when show_ui is true.
     */
    private void showStatus(Context context, boolean show_ui) {
        Log.i(TAG, "showStatus: no connection ");
        Intent intent = new Intent();
        intent.setAction("network_status_update");
        intent.putExtra("No_connection", "disconnected");
        context.sendBroadcast(intent);
        if (show_ui) {
            Log.i(TAG, "showStatus: boolean true");
            Intent intent_main = new Intent("SHOW_DISPLAY_STATUS");
            intent_main.putExtra("notify", "NO_CONNECTION");
            context.sendBroadcast(intent_main);


        }
    }

    /**
     * Sends the same broadcasts as showStatus; with UI, a second CLOUD_SIGN_IN display broadcast
     * follows NO_CONNECTION.
     */
    private void SignInStatus(Context context, boolean show_ui) {
        Log.i(TAG, "showStatus: no connection ");
        Intent intent = new Intent();
        intent.setAction("network_status_update");
        intent.putExtra("No_connection", "disconnected");
        context.sendBroadcast(intent);
        if (show_ui) {
            Log.i(TAG, "showStatus: boolean true");
            Intent intent_main = new Intent("SHOW_DISPLAY_STATUS");
            intent_main.putExtra("notify", "NO_CONNECTION");
            context.sendBroadcast(intent_main);
            Intent signin_intent = new Intent("SHOW_DISPLAY_STATUS");
            signin_intent.putExtra("notify", "CLOUD_SIGN_IN");
            context.sendBroadcast(signin_intent);


        }
    }


    /**
     * Queues MyWorker with the addresses under the "getDetails" input key, to run only while the
     * device is charging and on an unmetered network. When the work finishes, its "array_response"
     * output is only logged.
     */
    private void startWorkerThread(Context context, ArrayList<String> ips) {
        androidx.work.Constraints constraints = new Constraints.Builder().setRequiresCharging(true).setRequiredNetworkType(NetworkType.UNMETERED).build();
        Data.Builder data = new Data.Builder();
        String[] myStringArray = ips.toArray(new String[0]);
        Log.i(TAG, "startWorkerThread: size of array " + ips.size());
        Log.i(TAG, "startWorkerThread: string array of ip " + myStringArray.length);
        data.putStringArray("getDetails", myStringArray);
        final OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class).setConstraints(constraints).setInputData(data.build()).build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(oneTimeWorkRequest);
        // LiveData.observeForever must be called on the main thread, so the registration is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                workManager.getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo != null) {

                            Log.d("oneTimeWorkRequest", "Status changed to : " + workInfo.getState());
                            if (workInfo.getState().isFinished()) {
                                Log.i(TAG, "onChanged: work finished " + workInfo.getOutputData());
                                String[] resultArray = workInfo.getOutputData().getStringArray("array_response");
                                if (resultArray != null && resultArray.length > 0) {
                                    Log.i(TAG, "onChanged: string array "+Arrays.toString(resultArray));
                                }

                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Frees both scan resources: JmDNS first, then the multicast lock. Once both fields are null,
     * later calls do nothing, and a failure is logged rather than thrown to startMDNS or the
     * timer.
     */
    private void stopScan() {
        // Close the mDNS listener
        try {
            if (jmdns != null) {
                Log.i(TAG, "Stopping ZeroConf probe....");
                jmdns.unregisterAllServices();
                jmdns.close();
                jmdns = null;
            }
            // Release the multicast lock
            if (multicastLock != null) {
                Log.i(TAG, "Releasing Mutlicast Lock...");
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    //Check if a service is running
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        Log.i("TAG", "isMyServiceRunning: " + serviceClass.getName());
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Saves head_ip as "mqtt_ip" before starting the service; apply updates the in-memory
     * preferences at once and writes them to disk later. A running service is stopped, and then
     * started again after a 100 ms pause so it picks up show_ui.
     */
    public void startMqtt(String head_ip, Context context, boolean show_ui) {
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mqtt_ip", head_ip);
        editor.apply();


        if (isMyServiceRunning(MqttLocalService.class, context)) {
            Log.i(TAG, " mqtt service is running, stopped n restarted");
            try {
                context.stopService(new Intent(context, MqttLocalService.class));
                // Blocks the calling thread for 100 ms; from the discovery flow, that is the timer
                // thread, not the main thread.
                Thread.sleep(100);
                Intent intent = new Intent(context, MqttLocalService.class);
                intent.putExtra("show_ui", show_ui);
                context.startService(intent);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } else {
            Log.i(TAG, " mqtt service not running, started service");

            try {
                Intent intent = new Intent(context, MqttLocalService.class);
                intent.putExtra("show_ui", show_ui);
                context.startService(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Does not touch the stored address: if MQTT is connected, it only broadcasts local status;
     * otherwise it stops and restarts MqttLocalService with the same 100 ms pause as startMqtt.
     */
    public void checkMqtt(Context context, boolean show_ui) {
        if (MqttLocalService.isMqttConnected()) {
            Log.i(TAG, "onResponseWithTag: mqtt is connected");
            showLocalConnected(context, show_ui);
        } else {
            Log.i(TAG, "onResponseWithTag: mqtt is not connected");

            try {
                context.stopService(new Intent(context, MqttLocalService.class));
                Thread.sleep(100);
                Intent intent = new Intent(context, MqttLocalService.class);
                intent.putExtra("show_ui", show_ui);
                context.startService(intent);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Local counterpart of the cloud-connected broadcasts, using the "Local_connection" extra and
     * the LOCAL_CONNECTED notify value.
     */
    private void showLocalConnected(Context context, boolean showUi) {

        Intent intent = new Intent();
        intent.setAction("network_status_update");
        intent.putExtra("Local_connection", "connected");
        context.sendBroadcast(intent);
        if (showUi) {
            Intent intent_main = new Intent("SHOW_DISPLAY_STATUS");
            intent_main.putExtra("notify", "LOCAL_CONNECTED");
            context.sendBroadcast(intent_main);

        }
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        Log.i(TAG, "serviceTypeAdded: " + event);
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
        Log.i(TAG, "subTypeForServiceTypeAdded: " + event);
    }

    private boolean isValidIPv4(String address) {
        Pattern pattern = Pattern.compile("(\\d{1,2}|(0|1)\\" +
                "d{2}|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])");
        if (address == null) {
            return false;
        }
        return pattern.matcher(address).matches();
    }

    private InetAddress getLocalIpAddress(Context context) {
        WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int local_ip = wiFiManager.getConnectionInfo().getIpAddress();

        InetAddress address = null;
        try {
            address = InetAddress.getByName(String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                    (local_ip & 0xff),
                    (local_ip >> 8 & 0xff),
                    (local_ip >> 16 & 0xff),
                    (local_ip >> 24 & 0xff)));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Converts the same little-endian int as getLocalIpAddress, but through a byte array;
     * getByAddress performs no name lookup.
     */
    private InetAddress getDeviceIpAddress(WifiManager wifi) {
        InetAddress result = null;
        try {
            result = InetAddress.getByName("10.0.0.2");

            // figure out our wifi address
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int intaddr = wifiinfo.getIpAddress();
            // The byte order matches the string conversion in getLocalIpAddress, so both methods
            // produce the same address.
            byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
            result = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException ex) {
            Log.w(TAG, String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
        }

        return result;
    }


    @Override
    public void serviceAdded(ServiceEvent event) {
        Log.i(TAG, "serviceAdded: " + event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Log.i(TAG, "serviceRemoved: " + event);
    }


    /**
     * Adds each IPv4 host address of the resolved instance to the shared set and skips the others.
     * This only happens while JmDNS is open, which is the 3-second window before the timer's
     * stopScan.
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
        Log.i(TAG, "serviceResolved: " + event + "%% " + event.getType() + "and");
        for (int i = 0; i < event.getInfo().getHostAddresses().length; i++) {
            Log.i(TAG, "serviceResolved: " + event.getInfo().getHostAddresses()[i]);
            if (isValidIPv4(event.getInfo().getHostAddresses()[i])) {
                ipAddresses.add(event.getInfo().getHostAddresses()[i]);
                Log.i(TAG, "serviceResolved: " + ipAddresses.size());
            }
        }

    }

    /**
     * Converts the node's isIpv4 flag into the "ipv4" or "ipv6" string stored in DeviceData.
     */
    private String check_ipType(boolean isipv4) {
        if (isipv4) {
            return "ipv4";
        } else {
            return "ipv6";
        }
    }


}
