/*
 * Lists Aura controllers on the local Wi-Fi and lets the user add, cloud-sync or update them. In
 * setup modes a Timer starts a fresh looper thread every 15 seconds. That thread runs a JmDNS
 * browse for the controller service type, waits 4 seconds, and passes the IPv4 addresses gathered
 * in discoveredIps to populateUI on the UI thread. In cloud-connect mode it instead asks the
 * stored head controller for the saved location for its cluster details and lists those nodes.
 * Selecting a controller POSTs a cluster get_details request to port 9980 and merges the returned
 * nodes into the local database. An update is a POST followed by an MQTT session on port 1883,
 * whose notification topic drives the progress UI and the move to HomeActivity.
 */
package com.privelor.auramaster.addItems;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.ClusterDetailsAdapter;
import com.privelor.auramaster.Adapter.ControllerIPListAdapter;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SuccessAnimFragment;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.fragment.NoControllersFragment;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.normalBluetooth.NormalBluetoothActivity;
import com.privelor.auramaster.receiver.NetworkChangeReceiver;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.MDNSIntentService;
import com.privelor.auramaster.service.MyWorker;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.SnackBarUtils;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for both adapters, the swipe-to-refresh layout and the search button, so
 * callbacks from all of those views land in this activity's methods.
 */
public class MDNSActivity extends AppCompatActivity implements ClusterDetailsAdapter.ItemClickInterface, ControllerIPListAdapter.OnItemClickInterface, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * DNS-SD service type given to JmDNS.addServiceListener; only services of this type reach the
     * listener built in discover.
     */
    private static final String SERVICE_INFO_TYPE = "_auracontrols._udp.local.";
    private static final String TAG = "MDNSActivity";
    /**
     * Host strings indexed by list view position and read by the update flow; that flow keeps only
     * the part before the first colon, so an entry may carry a port.
     */
    private final ArrayList<String> ip_list = new ArrayList<>();
    /**
     * MAC strings parallel to ip_list: the same position selects the stored DeviceData that is
     * looked up by MAC when a list row is clicked.
     */
    private final ArrayList<String> mac_list = new ArrayList<>();
    /**
     * Subscribed together with QOS and paired by index: aura/info at QoS 0, aura/response at 1,
     * aura/notification at 2. Only aura/notification messages are acted on.
     */
    private final String[] TOPIC = {"aura/info", "aura/response", "aura/notification"};
    private final int[] QOS = {0, 1, 2};
    /**
     * checkLocationPermissions sets this to the marker value 1001 when both location permissions
     * are held; the connectivity receiver shows the SSID only when it holds that value, otherwise
     * it keeps the int default 0.
     */
    int granted;
    NetworkChangeReceiver receiver;
    SharedPreferences mPrefs;
    LinearLayoutManager linearLayoutManager;
    MDNSIntentService mdnsIntentService;
    ProgressBar progressBar;
    private TextView empty_message;
    ProgressDialog progressDialog;
    private Timer timer;
    private ControllerIPListAdapter controllerIPListAdapter;
    private ClusterDetailsAdapter clusterDetailsAdapter;
    private TextView showText, showText2, wifi_ssid, disp_msg;
    private ProgressBar pBar;
    private CountDownTimer counter;
    private ImageView updateIcon;
    private Button next;
    private ListView listView;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog = null;
    /**
     * One shared MQTT client. Each update flow tears the previous client down before replacing it,
     * and onDestroy and cancel_mqtt shut it down.
     */
    private MqttAndroidClient mqttAndroidClient = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * True only when launched with new_setup equal to from_cloud_connect. It selects the
     * cluster-list path over discovery, and the inline progressBar over progressDialog inside
     * getClusterDetails.
     */
    private boolean is_connect_to_cloud = false;
    /**
     * Launch mode from the new_setup extra; it stays null when the extra is absent. Values
     * compared are from_bluetooth, from_wifi, from_cloud_connect and from_splash_screen.
     */
    private String newSetupType;
    private final String port = ":9980";
    private DeviceData deviceData;
    private DatabaseHandler databaseHandler;
    /**
     * Nodes from the latest cluster reply. It is rebuilt on each successful reply and shown by
     * createUI in cloud mode.
     */
    private ArrayList<DeviceData> deviceDataArrayList;
    /**
     * Snapshot of stored rows. It is re-read for every node in getClusterDetails, so rows added
     * for earlier nodes of the same reply are visible to later ones.
     */
    private ArrayList<DeviceData> deviceDataModel;
    private String ip_type;
    private SnackBarUtils utils;
    private LinearLayout error_msg_layout;
    private Button search_ip;
    ConstraintLayout mdns_layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the ServiceConnection callbacks to track whether MDNSIntentService is bound.
     */
    boolean mBound = false;
    /**
     * Current JmDNS browser. discover replaces it on each cycle, and stopScan closes it and resets
     * it to null so the next cycle knows nothing is running.
     */
    private JmDNS jmdns = null;
    /**
     * IPv4 addresses resolved in the current discovery cycle. discover clears it, serviceResolved
     * fills it, and createHandler copies it after 4 seconds; a host that resolves several times is
     * kept once.
     */
    Set<String> discoveredIps = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen and picks the start path from new_setup. initView must run first
        // because initListener and the Wi-Fi receiver use the views it finds.
        // checkLocationPermissions runs before checkConnectedWifi so the receiver already sees
        // granted set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multicast_list);
        Log.i(TAG, "onCreate: ");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_new);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Devices List");
        }
        initView();
        initListener();
        checkLocationPermissions();
        checkConnectedWifi();
        Intent nIntent = getIntent();
        if (nIntent != null) {
            newSetupType = nIntent.getStringExtra("new_setup");
            Log.i(TAG, "onCreate: intent val " + newSetupType);
        }
        if (newSetupType != null) {
            // Both local setup modes warn that controller and hub must share one Wi-Fi, and they
            // hide the add-controller button.
            if (newSetupType.equalsIgnoreCase("from_bluetooth") || newSetupType.equalsIgnoreCase("from_wifi")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MDNSActivity.this, R.style.MyDialogTheme1);
                builder.setTitle("Notification");
                builder.setMessage("Aura Device and hub must be connected to same wifi network!!");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", (dialog, which) -> {
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                findViewById(R.id.new_controller_add).setVisibility(View.GONE);

            }

            // Cloud mode swaps the empty-list text for the sign-in message and sets
            // is_connect_to_cloud, which the start-path block below reads.
            if (newSetupType.equalsIgnoreCase("from_cloud_connect")) {
                empty_message.setText(R.string.sign_in_msg);

                findViewById(R.id.new_controller_add).setVisibility(View.GONE);
                is_connect_to_cloud = true;
            }
        }
        // A GONE view receives no clicks, so this opens the Bluetooth setup only in modes that
        // left the button visible.
        findViewById(R.id.new_controller_add).setOnClickListener(v -> {
            Intent mIntent = new Intent(this, NormalBluetoothActivity.class);
            startActivity(mIntent);
        });


        // Tints the progress bar that showDialog and the upgrade countdown drive.
        pBar.getProgressDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }


        // The flag is staged on the shared editor without apply(), so it reaches storage only when
        // a later apply() on that same editor runs. showDialog later replaces this listener.
        next.setOnClickListener((view -> {
            editor.putBoolean("welcomeScreenShown", true);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }));

        // A row click looks up the stored device by the MAC at the clicked position and keeps it
        // in deviceData, which the Next button set by showDialog reads.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DatabaseHandler mdb = AuraApplication.getNewDatabaseHelper();
            DeviceData instance = mdb.getIP_Port(mac_list.get(position));
            set_DeviceData(instance);

            // Splash-screen mode offers only Skip, which records welcomeScreenShown, saves it and
            // clears back to HomeActivity.
            if (newSetupType.equalsIgnoreCase("from_splash_screen")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MDNSActivity.this, R.style.MyDialogTheme1);
                builder.setTitle("Notification");
                builder.setMessage("Authentication is under process soon it will be available");
                builder.setCancelable(false);

                builder.setNegativeButton("Skip", (dialog, which) -> {
                    editor.putBoolean("welcomeScreenShown", true);
                    editor.apply();
                    dialog.cancel();

                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
                AlertDialog alert11 = builder.create();
                alert11.show();

            } else {
                if (newSetupType.equalsIgnoreCase("from_wifi")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MDNSActivity.this, R.style.MyDialogTheme1);
                    builder.setTitle(" Notification");
                    builder.setMessage("Do you want to Update!");
                    builder.setCancelable(false);


                    // Yes sends a system-update command to the controller at the clicked position,
                    // then follows the update's progress over MQTT.
                    builder.setPositiveButton("Yes ", (dialog, which) -> {

                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject configObject = new JSONObject();
                            JSONObject payloadObject = new JSONObject();
                            JSONObject backUpObject = new JSONObject();

                            // config is attached before it is filled. org.json keeps the object
                            // reference, so the later puts still appear in the sent body:
                            // {"config":{"module-name":"system","payload":{"system-update":{}}}}.
                            jsonObject.put("config", configObject);
                            configObject.put("module-name", "system");
                            configObject.put("payload", payloadObject);
                            payloadObject.put("system-update", backUpObject);

                            String ip = "http://" + ip_list.get(position) + port + "/api/0000" + "/auc";
                            Log.i(TAG, "onCreate: ip" + ip_list.get(position));

                            // 2000 ms timeout. Errors reach onErrorWithTag, which does nothing, so
                            // no MQTT session starts then.
                            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(getApplicationContext(), 2000, Request.Method.POST, ip, jsonObject.toString(), "system_update", new VolleyResponseWithTag() {
                                @Override
                                public void onResponseWithTag(String tag, String strResponse) {

                                    try {
                                        JSONObject object = new JSONObject(strResponse);
                                        // Only a body with success true moves on to MQTT. A
                                        // missing success key throws JSONException, which is
                                        // caught and logged.
                                        if (object.getBoolean("success")) {

                                            String ip = ip_list.get(position);

                                            String[] parts = ip.split(":");

                                            // The previous client is torn down first, so only one
                                            // connection with the fixed client id client2 is kept.
                                            // Any failure while tearing down is logged and
                                            // ignored.
                                            if (mqttAndroidClient != null) {
                                                try {
                                                    mqttAndroidClient.unsubscribe(TOPIC);
                                                    mqttAndroidClient.unregisterResources();
                                                    mqttAndroidClient.close();
                                                    mqttAndroidClient.disconnect();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The broker is the controller itself on port 1883,
                                            // with automatic acknowledgement of delivered
                                            // messages.
                                            mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), "tcp://" + parts[0] + ":1883", "client2", Ack.AUTO_ACK);


                                            // The callback is set before connect, so it is in
                                            // place for the first message delivered after the
                                            // subscription.
                                            new Thread(() -> {
                                                Log.i(TAG, "onStartCommand: start service");
                                                mqttAndroidClient.setCallback(new MqttCallback() {
                                                    @Override
                                                    public void connectionLost(Throwable cause) {
                                                        Log.i(TAG, "connectionLost: ");
                                                        Toast.makeText(MDNSActivity.this, "Connection lost! Trying to reconnect with Device", Toast.LENGTH_SHORT).show();

                                                    }

                                                    @Override
                                                    public void messageArrived(String topic, MqttMessage message) {
                                                        Log.i(TAG, "messageArrived: " + message.toString() + " topic " + topic);
                                                        // Handling is posted to the UI thread because it
                                                        // touches views, toasts and startActivity.
                                                        runOnUiThread(() ->
                                                        {
                                                            if (topic.equals("aura/notification")) {
                                                                try {
                                                                    JSONObject mobj = new JSONObject(message.toString());
                                                                    // A notification must carry system_event.name.
                                                                    // Anything else throws JSONException and is only
                                                                    // logged.
                                                                    String msg = mobj.getJSONObject("system_event").getString("name");

                                                                    // This toast is shown for every parsed notification,
                                                                    // before the name is checked.
                                                                    String  stst = "System update " + "is successful! ";
                                                                    Toast.makeText(MDNSActivity.this, stst, Toast.LENGTH_SHORT).show();
                                                                    // system_uptodate ends the flow: record
                                                                    // welcomeScreenShown, save it, and clear back to
                                                                    // HomeActivity.
                                                                    if (msg.equals("system_uptodate")) {
                                                                        editor.putBoolean("welcomeScreenShown", true);
                                                                        editor.apply();
                                                                        Intent intent = new Intent(MDNSActivity.this, HomeActivity.class);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(intent);
                                                                    }
                                                                    // system_upgrading shows a grey, disabled Next
                                                                    // button and a 300 s countdown with 100 ms ticks. A
                                                                    // separate delayed post shows the button again after
                                                                    // 200 s.
                                                                    if (msg.equals("system_upgrading")) {
                                                                        Toast.makeText(getApplicationContext(), "Device Rebooting Started", Toast.LENGTH_LONG).show();

                                                                        new Handler().postDelayed(() -> next.setVisibility(View.VISIBLE), 200000);
                                                                        next.setVisibility(View.VISIBLE);
                                                                        next.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                                                        next.setClickable(false);
                                                                        counter = new CountDownTimer(300000, 100) {

                                                                            @Override
                                                                            public void onTick(long millisUntilFinished) {
                                                                                // The cast binds before the division. With 300000 ms
                                                                                // left this gives 3000 - 100 = 2900, with 150000 it
                                                                                // gives 1400, and with 5000 it gives |50 - 100| =
                                                                                // 50.
                                                                                pBar.setProgress(Math.abs((int) millisUntilFinished / 100 - 100));
                                                                            }

                                                                            @Override
                                                                            public void onFinish() {

                                                                                next.setClickable(true);
                                                                                next.setVisibility(View.VISIBLE);


                                                                            }

                                                                        }.start();
                                                                    }
                                                                    // systemupdate_completed re-enables Next, hides both
                                                                    // status texts, saves welcomeScreenShown and leaves
                                                                    // for HomeActivity.
                                                                    if (msg.equals("systemupdate_completed")) {
                                                                        runOnUiThread(() -> {
                                                                            next.setClickable(true);
                                                                            next.setVisibility(View.VISIBLE);

                                                                            showText2.setVisibility(View.GONE);
                                                                            showText.setVisibility(View.GONE);
                                                                            DeviceData deviceData1 = mdb.getIP_Port(mac_list.get(position));
                                                                            editor.putBoolean("welcomeScreenShown", true);
                                                                            editor.apply();
                                                                            Intent intent = new Intent(MDNSActivity.this, HomeActivity.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            startActivity(intent);
                                                                        });
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void deliveryComplete(IMqttDeliveryToken token) {
                                                        try {
                                                            Log.i(TAG, "deliveryComplete: " + token.getMessage());
                                                        } catch (MqttException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                                try {
                                                    // connect is asynchronous, so subscription starts
                                                    // only in onSuccess, after the session exists.
                                                    mqttAndroidClient.connect(getMqttOptions(), null, new IMqttActionListener() {
                                                        @Override
                                                        public void onSuccess(IMqttToken asyncActionToken) {
                                                            Toast.makeText(getApplicationContext(), "Mqtt connected", Toast.LENGTH_LONG).show();
                                                            try {
                                                                // Subscribes to all three topics in one call. On
                                                                // success, showDialog switches the screen to the
                                                                // update view.
                                                                mqttAndroidClient.subscribe(TOPIC, QOS).setActionCallback(
                                                                        new IMqttActionListener() {
                                                                            @Override
                                                                            public void onSuccess(IMqttToken asyncActionToken) {
                                                                                Log.i("TAG", "onSuccess: topic subscribe" + asyncActionToken.getMessageId());
                                                                                showDialog();
                                                                            }

                                                                            @Override
                                                                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                                                Log.e("TAG", "onSuccess: topic failed", exception);
                                                                                exception.printStackTrace();

                                                                            }
                                                                        }
                                                                );
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                            runOnUiThread(() ->
                                                                    Log.e(TAG, "onFailure: ", exception)
                                                            );
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }).start();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorWithTag(String tag, VolleyError error) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    });

                    // Later skips the update but still marks the welcome screen as shown, saves
                    // it, and clears back to HomeActivity.
                    builder.setNegativeButton("Later", (dialog, which) -> {
                        editor.putBoolean("welcomeScreenShown", true);
                        editor.apply();
                        dialog.cancel();

                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    Log.d(TAG, "onCreate: Not implemented");
                }


            }

        });


        // Start path: cloud mode looks for a stored head controller at the saved location and
        // fetches its cluster, while setup modes start discovery.
        Log.i(TAG, "onResume: ");
        if (is_connect_to_cloud) {
            Log.i(TAG, "Connect to cloud : true ");
            ArrayList<DeviceData> storedDevices = databaseHandler.get_all();
            if (storedDevices != null && storedDevices.size() > 0) {
                Log.i(TAG, "onCreate: deviceData not null ");

                for (DeviceData data : storedDevices) {
                    // The saved location is re-read on each pass. A null location shows the
                    // snackbar once for every stored row.
                    String loc = sharedPreferences.getString("location_postion", null);

                    if (loc != null) {
                        Log.i(TAG, "onResume: current location is  " + loc);
                        // contains is case-sensitive, while the inner test ignores case. With a
                        // saved location Office, a row at Office 2 passes contains, fails equality
                        // and shows the mismatch snackbar; a row at Home is only logged.
                        if (data.getLoc().contains(loc)) {
                            if (data.getLoc().equalsIgnoreCase(loc)) {

                                // Only a row flagged head "1" triggers the fetch, and the loop
                                // stops after the first such row. The IP comes from getIP_Loc for
                                // the location, not from this row.
                                if (data.getHead().equalsIgnoreCase("1")) {
                                    Log.i(TAG, "onResume: loc in table " + data.getLoc());
                                    DeviceData instance = databaseHandler.getIP_Loc(loc);
                                    Log.i(TAG, "onResume: ip " + instance.getIp());
                                    getClusterDetails(instance.getIp());

                                    break;
                                }

                            } else {
                                runOnUiThread(() -> {
                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                utils.showBottomSnack(this, findViewById(android.R.id.content), "Location mismatched!\nPlease change the location");
                            }
                        } else {
                            Log.i(TAG, "onResume: location not matched");
                        }

                    } else {
                        runOnUiThread(() -> {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        utils.showBottomSnack(this, findViewById(android.R.id.content), "Location not found!\nPlease select the location");

                    }
                }
            } else {
                Log.i(TAG, "onCreate: deviceData is null ");
                runOnUiThread(() -> {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                utils.showBottomSnack(this, findViewById(android.R.id.content), "Device data not available!\nSetUp Device to add controller");
            }


        } else {
            Log.i(TAG, "onCreate: set up device");
            // Setup modes start periodic discovery at once; the first cycle runs with no delay.
            startMQTTDiscovery();
        }

    }

    private void checkLocationPermissions() {
        // Sets granted only when both coarse and fine location are held; otherwise granted keeps
        // its default 0.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            granted = 1001;
        }
    }

    private void checkConnectedWifi() {

        // Registers a receiver for connectivity changes that shows the current Wi-Fi name on each
        // event.
        IntentFilter filters = new IntentFilter();
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver() {
            @Override
            public void onReceive(Context context, @NonNull Intent intent) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();

                if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                    String ssid = info.getSSID();
                    if (ssid != null) {
                        // Strips one leading and one trailing quote, so a quoted "HomeNet" becomes
                        // HomeNet and an unquoted name is unchanged.
                        ssid = ssid.replaceAll("^\"|\"$", "");
                        Log.i(TAG, "onCreate: ssid " + ssid);
                        // Without the permission marker the SSID is only logged and never shown.
                        if (granted == 1001) {
                            if (ssid != null) {
                                wifi_ssid.setVisibility(View.VISIBLE);
                                wifi_ssid.setText("Connected to WIFI - " + ssid);
                            }
                        } else {
                            Log.i(TAG, "checkConnectedWifi: loc permission not granted");
                        }
                    }

                }


            }
        };
        this.registerReceiver(receiver, filters);

    }

    private void initListener() {
        // Routes the search button to onClick; search_ip must already be found by initView.
        search_ip.setOnClickListener(this);
    }

    public void closeDB() {
        // Closes the shared database helper only when it reports the database open.
        if (databaseHandler.isDbOpen()) {
            databaseHandler.close();
        }
    }

    private void initView() {
        // Finds the views and creates the helpers that every other step uses, so it must run
        // before them. Two SharedPreferences handles point at the same file: sharedPreferences is
        // read for the location and passed to ClusterDetailsAdapter, while mPrefs backs the shared
        // editor and the logged_in check.
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        progressBar = findViewById(R.id.common_progress);
        empty_message = findViewById(R.id.empty_message);
        mPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = mPrefs.edit();
        databaseHandler = AuraApplication.getNewDatabaseHelper();
        // The database is opened here, and closeDB closes it.
        databaseHandler.openDataBase();
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.controllers_rv);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        listView = findViewById(R.id.multicast_list);
        next = findViewById(R.id.next_to_home);
        pBar = findViewById(R.id.pBar);
        showText = findViewById(R.id.show_text);
        showText2 = findViewById(R.id.show_text2);
        updateIcon = findViewById(R.id.update_icon);
        disp_msg = findViewById(R.id.disp_msg);
        wifi_ssid = findViewById(R.id.wifi_name);
        utils = new SnackBarUtils();
        error_msg_layout = findViewById(R.id.error_msg_layout);
        search_ip = findViewById(R.id.search_ip);
        mdns_layout = findViewById(R.id.mdns_layout);
        progressDialog = new ProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // The search button hides the error and discovery layouts and overlays
        // NoControllersFragment. Both hides are posted to the UI thread.
        if (v.getId() == R.id.search_ip) {
            runOnUiThread(() -> {
                error_msg_layout.setVisibility(View.GONE);
                mdns_layout.setVisibility(View.GONE);
            });
            // Empty strings are passed as both factory arguments.
            loadFragment(NoControllersFragment.newInstance("", ""));
        }
    }


    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace, so each call stacks another fragment on container_view.
        // commit schedules the change; it does not run it immediately.
        transaction.add(R.id.container_view, fragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: ");

    }

    @Override
    public void onSync(String ip) {
        // Shows the progress bar before the request; cloudSync hides it on every outcome.
        progressBar.setVisibility(View.VISIBLE);
        cloudSync(ip);
    }

    @Override
    public void onLongPress(String ip) {
        // A long press offers an update for the given controller. It uses the same request and
        // MQTT flow as the list's from_wifi path, but the host is used as given, with no port
        // split off, and the toast names the event.
        AlertDialog.Builder builder = new AlertDialog.Builder(MDNSActivity.this, R.style.MyDialogTheme1);
        builder.setTitle(" Notification");
        builder.setMessage("Do you want to update the aura controller?");
        builder.setCancelable(true);


        builder.setPositiveButton("Yes ", (dialog, which) -> {

            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject configObject = new JSONObject();
                JSONObject payloadObject = new JSONObject();
                JSONObject backUpObject = new JSONObject();

                jsonObject.put("config", configObject);
                configObject.put("module-name", "system");
                configObject.put("payload", payloadObject);
                payloadObject.put("system-update", backUpObject);

                String ip1 = "http://" + ip + port + "/api/0000" + "/auc";
                Log.i(TAG, "onCreate: ip" + ip);

                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(getApplicationContext(), 2000, Request.Method.POST, ip1, jsonObject.toString(), "system_update", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String tag, String strResponse) {

                        try {
                            JSONObject object = new JSONObject(strResponse);
                            if (object.getBoolean("success")) {

                                // Tears down any earlier client, including one started from the
                                // list flow, because both flows use the same field and client id.
                                if (mqttAndroidClient != null) {
                                    try {
                                        mqttAndroidClient.unsubscribe(TOPIC);
                                        mqttAndroidClient.unregisterResources();
                                        mqttAndroidClient.close();
                                        mqttAndroidClient.disconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The broker is the pressed controller's host on port 1883.
                                mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), "tcp://" + ip + ":1883", "client2", Ack.AUTO_ACK);


                                new Thread(() -> {
                                    Log.i(TAG, "onStartCommand: start service");
                                    mqttAndroidClient.setCallback(new MqttCallback() {
                                        @Override
                                        public void connectionLost(Throwable cause) {
                                            Log.i(TAG, "connectionLost: ");
                                            Toast.makeText(MDNSActivity.this, "Connection lost! Trying to reconnect with Device", Toast.LENGTH_SHORT).show();

                                        }

                                        @Override
                                        public void messageArrived(String topic, MqttMessage message) {
                                            Log.i(TAG, "messageArrived: " + message.toString() + " topic " + topic);
                                            runOnUiThread(() ->
                                            {
                                                if (topic.equals("aura/notification")) {
                                                    try {
                                                        JSONObject mobj = new JSONObject(message.toString());
                                                        String msg = mobj.getJSONObject("system_event").getString("name");

                                                        // The toast carries the raw event name, for example
                                                        // Device is system_upgrading.
                                                        String newString1 = "Device is " + msg;
                                                        Toast.makeText(MDNSActivity.this, newString1, Toast.LENGTH_SHORT).show();
                                                        if (msg.equals("system_uptodate")) {
                                                            editor.putBoolean("welcomeScreenShown", true);
                                                            editor.apply();
                                                            Intent intent = new Intent(MDNSActivity.this, HomeActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        }
                                                        // Same countdown as the list flow: a disabled grey
                                                        // Next button, a 300 s timer and a delayed re-show
                                                        // at 200 s.
                                                        if (msg.equals("system_upgrading")) {
                                                            Toast.makeText(getApplicationContext(), "Device Rebooting Started", Toast.LENGTH_LONG).show();

                                                            new Handler().postDelayed(() -> next.setVisibility(View.VISIBLE), 200000);
                                                            next.setVisibility(View.VISIBLE);
                                                            next.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                                            next.setClickable(false);
                                                            counter = new CountDownTimer(300000, 100) {

                                                                @Override
                                                                public void onTick(long millisUntilFinished) {
                                                                    // Same mapping as the list flow: 300000 ms left
                                                                    // gives 2900 and 5000 ms left gives 50.
                                                                    pBar.setProgress(Math.abs((int) millisUntilFinished / 100 - 100));
                                                                }

                                                                @Override
                                                                public void onFinish() {

                                                                    next.setClickable(true);
                                                                    next.setVisibility(View.VISIBLE);


                                                                }

                                                            }.start();
                                                        }
                                                        // Completion re-enables Next, hides the status
                                                        // texts, saves welcomeScreenShown and leaves for
                                                        // HomeActivity.
                                                        if (msg.equals("systemupdate_completed")) {
                                                            runOnUiThread(() -> {
                                                                next.setClickable(true);
                                                                next.setVisibility(View.VISIBLE);

                                                                showText2.setVisibility(View.GONE);
                                                                showText.setVisibility(View.GONE);
                                                                editor.putBoolean("welcomeScreenShown", true);
                                                                editor.apply();
                                                                Intent intent = new Intent(MDNSActivity.this, HomeActivity.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(intent);
                                                            });
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void deliveryComplete(IMqttDeliveryToken token) {
                                            try {
                                                Log.i(TAG, "deliveryComplete: " + token.getMessage());
                                            } catch (MqttException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    try {
                                        // As in the list flow, subscription waits for connect to
                                        // succeed, and a failed connect is only logged.
                                        mqttAndroidClient.connect(getMqttOptions(), null, new IMqttActionListener() {
                                            @Override
                                            public void onSuccess(IMqttToken asyncActionToken) {
                                                Toast.makeText(getApplicationContext(), "Mqtt connected", Toast.LENGTH_LONG).show();
                                                try {
                                                    mqttAndroidClient.subscribe(TOPIC, QOS).setActionCallback(
                                                            new IMqttActionListener() {
                                                                @Override
                                                                public void onSuccess(IMqttToken asyncActionToken) {
                                                                    Log.i("TAG", "onSuccess: topic subscribe" + asyncActionToken.getMessageId());
                                                                    showDialog();
                                                                }

                                                                @Override
                                                                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                                    Log.e("TAG", "onSuccess: topic failed", exception);
                                                                    exception.printStackTrace();

                                                                }
                                                            }
                                                    );
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                runOnUiThread(() ->
                                                        Log.e(TAG, "onFailure: ", exception));
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });

        // Later leaves without updating but saves welcomeScreenShown before clearing back to
        // HomeActivity.
        builder.setNegativeButton("Later", (dialog, which) -> {
            editor.putBoolean("welcomeScreenShown", true);
            editor.apply();
            dialog.cancel();

            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts discovery in setup modes; in cloud mode it does nothing. The
        // spinner is cleared only by populateUI, which runs only when a cycle found at least one
        // address.
        if (!"from_cloud_connect".equalsIgnoreCase(newSetupType)) {
            swipeRefreshLayout.setRefreshing(true);
            // Cancelling first keeps a single timer firing; otherwise each refresh would add
            // another 15 s schedule.
            if (timer != null) {
                Log.i(TAG, "startMDNS: timer not null  ");
                stopTimer();
            }

            startMQTTDiscovery();
        }
    }

    private void stopTimer() {
        // cancel stops future runs, and purge drops cancelled tasks from the timer's queue. A
        // cycle thread that has already started still finishes its 4 s wait.
        Log.i(TAG, "stopTimer: ");
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

    }

    private void startMQTTDiscovery() {
        // Schedules a discovery cycle now and every 15 s on a new Timer. Callers stop any existing
        // timer first, because this overwrites the field and the old timer could no longer be
        // cancelled.
        Log.i(TAG, "startMQTTDiscovery: ");
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Discovery runs on its own looper thread every 15 seconds; createHandler's check
                // quits that looper, so the thread ends
                new Thread(() -> {
                    // Looper.prepare gives this thread a message queue, so createHandler can post
                    // its delayed check here. loop blocks until that check quits the looper.
                    Looper.prepare();
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "run: start mqtt discovery");
                            discover();
                            createHandler();
                        }
                    });
                    Looper.loop();
                }).start();
            }
        };
        // Period 15000 ms, so each cycle's 4 s wait ends well before the next cycle starts.
        timer.schedule(task, 0, 15000);

    }

    private void stopScan() {
        // Closes the JmDNS browser and releases the multicast lock, nulling each one so discover
        // can tell that nothing is running. Any exception is logged and swallowed.
        try {
            if (jmdns != null) {
                Log.i(TAG, "Stopping ZeroConf probe....");
                jmdns.unregisterAllServices();
                jmdns.close();
                jmdns = null;
            }
            if (multicastLock != null) {
                Log.i(TAG, "Releasing Multicast Lock...");
                // One release matches the one acquire made by discover, bringing the reference
                // count back down.
                multicastLock.release();
                multicastLock = null;
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    private void discover() {
        // Starts one browse. It drops the previous browser and lock, clears old results, acquires
        // a multicast lock, and creates JmDNS bound to the Wi-Fi address with the listener
        // attached. Results arrive asynchronously, and createHandler reads them 4 s later.
        if (jmdns != null || multicastLock != null) {
            Log.i(TAG, "startMDNS: stopping");
            stopScan();
        }


        Log.i(TAG, "discover: ");
        // Clearing here means each cycle shows only the hosts that resolve within that cycle's
        // window.
        discoveredIps.clear();
        final javax.jmdns.ServiceListener listener = new javax.jmdns.ServiceListener() {
            @Override
            public void serviceAdded(javax.jmdns.ServiceEvent event) {
                Log.i(TAG, "serviceAdded: " + event.getName());
            }

            @Override
            public void serviceRemoved(javax.jmdns.ServiceEvent event) {
                Log.i(TAG, "serviceRemoved: " + event);
            }

            @Override
            public void serviceResolved(javax.jmdns.ServiceEvent event) {
                Log.i(TAG, "serviceResolved: " + event + "%% " + event.getType() + "and");
                // Keeps each resolved host address that passes isValidIPv4, so IPv6 addresses are
                // dropped and repeats collapse in the set.
                for (int i = 0; i < event.getInfo().getHostAddresses().length; i++) {
                    Log.i(TAG, "serviceResolved: " + event.getInfo().getHostAddresses()[i]);
                    if (isValidIPv4(event.getInfo().getHostAddresses()[i])) {
                        discoveredIps.add(event.getInfo().getHostAddresses()[i]);
                        Log.i(TAG, "serviceResolved: " + i);
                    }


                }

            }
        };

        try {
            Log.i(TAG, "Starting Multicast Lock...");
            WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
            // Wi-Fi address as an InetAddress; JmDNS.create binds to it below. getHostName may do
            // a reverse lookup, and it runs here on the cycle thread, not the UI thread.
            InetAddress addr = getLocalIpAddress();
            String hostname= addr.getHostName();
            Log.i(TAG, "discover: address "+ addr + "hostname"+hostname);
            InetAddress addrs = getDeviceIpAddress(wifiMgr);
            String hostnamess= addrs.getHostName();
            Log.i(TAG, "discover: device ip add"+ addrs + "host"+hostnamess);
            // Wi-Fi filters multicast packets unless a multicast lock is held, so mDNS answers
            // need this lock while the browse runs.
            multicastLock = wifiMgr.createMulticastLock(getClass().getName());
            // Reference-counted, so each acquire needs its own release; stopScan provides it.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();

            Log.i(TAG, "Starting ZeroConf probe....");
            // If create throws IOException, the error is logged and this cycle has no browser
            // while the lock stays held until the next stopScan.
            jmdns = JmDNS.create(addr);

            // The listener receives events only for this service type.
            jmdns.addServiceListener(SERVICE_INFO_TYPE, listener);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void createHandler() {
        // Posts the check with a 4 s delay on the current thread's looper, which is the cycle
        // thread's looper. A non-empty set is shown through the UI thread; an empty one shows
        // nothing and leaves the current list as it is.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "run: called after 4secs ");
                if (discoveredIps != null && discoveredIps.size() > 0) {
                    Log.i(TAG, "run: size of set " + discoveredIps);
                    // The copy is made before the handoff, so the UI works on a fixed list while
                    // later cycles clear and refill the set.
                    ArrayList<String> myList = new ArrayList<>(discoveredIps);
                    runOnUiThread(() -> {
                        populateUI(myList);
                    });
                }
                // quitSafely lets messages that are already due run first.
                Looper.myLooper().quitSafely();
            }
        }, 4000);
    }

    private void populateUI(ArrayList<String> myList) {
        // Shows discovered IPs: it stops the refresh spinner, hides the error layout and installs
        // a new ControllerIPListAdapter. The recycler is made visible only when it is gone and the
        // empty message is showing.
        swipeRefreshLayout.setRefreshing(false);
        if (error_msg_layout.getVisibility() == View.VISIBLE) {
            error_msg_layout.setVisibility(View.GONE);
        }
        Log.i(TAG, "populateUI: " + myList.size());
        if (myList.size() > 0) {
            // A fresh adapter on each call replaces the previous list; it does not merge with it.
            controllerIPListAdapter = new ControllerIPListAdapter(this, myList);
            controllerIPListAdapter.setClickListener(this);
            runOnUiThread(() -> {
                if (recyclerView.getVisibility() == View.GONE && empty_message.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty_message.setVisibility(View.GONE);
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    // disp_msg appears when the loading bar is first replaced by results.
                    disp_msg.setVisibility(View.VISIBLE);
                }

            });
            runOnUiThread(() -> {
                recyclerView.setAdapter(controllerIPListAdapter);
                controllerIPListAdapter.notifyDataSetChanged();
            });
        } else {
            Log.i(TAG, "onReceive: list is null-------start MDNS Service again");
        }
    }

    private WifiManager.MulticastLock multicastLock;

    private boolean isValidIPv4(String ip) {
        Pattern ipPattern;
        // One octet, 0 to 255
        String zeroTo255
                = "(\\d{1,2}|(0|1)\\"
                + "d{2}|2[0-4]\\d|25[0-5])";
        String regex
                = zeroTo255 + "\\."
                + zeroTo255 + "\\."
                + zeroTo255 + "\\."
                + zeroTo255;
        // The pattern is compiled again on every call.
        ipPattern = Pattern.compile(regex);
        if (ip == null) {
            return false;
        }
        return ipPattern.matcher(ip).matches();
    }


    /**
     * WifiInfo packs the address low byte first, so the first octet is ip & 0xff: 0x1401A8C0
     * formats as 192.168.1.20. Returns null if parsing that text fails.
     */
    private InetAddress getLocalIpAddress() {

        WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        InetAddress ia = null;
        // Locale.ENGLISH keeps the digits ASCII under locales that use other numerals.
        String ipString = String.format(Locale.ENGLISH,
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        try {
            // A numeric address string is parsed without a DNS query.
            ia = InetAddress.getByName(ipString);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ia;

    }

    /**
     * Does the same byte-order conversion through a byte array; discover only logs the result.
     * getByAddress accepts any four-byte array, so its value replaces the first assignment
     * whenever the Wi-Fi info is read.
     */
    private InetAddress getDeviceIpAddress(WifiManager wifi) {
        InetAddress result = null;
        try {
            result = InetAddress.getByName("10.0.0.2");
            WifiManager wm = wifi;

            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            result = InetAddress.getByAddress(new byte[]{
                    (byte) ((ipAddress) & 0xff),
                    (byte) ((ipAddress >> 8) & 0xff),
                    (byte) ((ipAddress >> 16) & 0xff),
                    (byte) ((ipAddress >> 24) & 0xff)
            });
        } catch (UnknownHostException ex) {
            Log.w(TAG, String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
        }

        return result;
    }

    @Override
    protected void onResume() {
        // Only calls super; discovery and the cloud lookup start in onCreate.
        super.onResume();
    }

    /**
     * Used by jmdnsQuery's bindService. On connect it keeps the service instance, marks it bound,
     * and restarts the discovery timer, stopping any running timer first.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MDNSIntentService, cast the IBinder and get the service instance
            MDNSIntentService.LocalBinder binder = (MDNSIntentService.LocalBinder) service;
            mdnsIntentService = binder.getService();
            mBound = true;

            Log.i(TAG, "onResume: starting mdns");
            if (timer != null) {
                Log.i(TAG, "startMDNS: timer not null  ");
                stopTimer();
            }

            startMQTTDiscovery();
            Log.i(TAG, "onServiceConnected: ");


        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only clears the bound flag; the service reference and the running timer are left as
            // they are.
            mBound = false;
        }
    };

    /**
     * Takes the ip_ string list from a broadcast, drops duplicates through a HashSet and shows the
     * result. Order is not kept: [a, a, b] becomes two entries in set order. An empty or missing
     * list is ignored.
     */
    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> myList = intent.getStringArrayListExtra("ip_");
            if (myList != null && myList.size() > 0) {
                Log.d("onReceive", "got myList  " + myList.size());
                Set<String> set = new HashSet<>(myList);
                myList = new ArrayList<>(set);
                populateUI(myList);
            }

        }
    };

    public void jmdnsQuery() {
        Intent intent = new Intent(this, MDNSIntentService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then restarts
        // discovery.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

    }


    public void startServiceViaWorker() {
        // Enqueues MyWorker as unique periodic work named StartMyServiceViaWorker and logs each
        // change of its state.
        Log.d(TAG, "startServiceViaWorker called");
        // WorkManager raises periodic intervals below its 15-minute minimum up to that minimum, so
        // 10 s is not the real period.
        int REPEAT_INTERVAL = 10;

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(
                        MyWorker.class,
                        REPEAT_INTERVAL,
                        TimeUnit.SECONDS)
                        .build();

        WorkManager workManager = WorkManager.getInstance(this);
        // KEEP leaves any existing work of the same name in place and ignores this request.
        workManager.enqueueUniquePeriodicWork("StartMyServiceViaWorker", ExistingPeriodicWorkPolicy.KEEP, request);

        // observeForever must be called on the main thread, hence the post to the main looper. The
        // observer is not tied to this activity's lifecycle.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                workManager.getWorkInfoByIdLiveData(request.getId())
                        .observeForever(new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(@Nullable WorkInfo workInfo) {
                                if (workInfo != null) {
                                    Log.d("oneTimeWorkRequest", "Status changed to : " + workInfo.getState());

                                    if (workInfo.getState().isFinished()) {
                                        Log.i(TAG, "onChanged: work finished " +workInfo.getOutputData());
                                    }
                                }
                            }
                        });
            }
        });

    }


    private void cloudSync(String ip) {
        // Asks a controller to sync with the cloud, but only when logged_in is true; otherwise it
        // shows Cloud not connected. Every outcome hides the progress bar that onSync showed.
        if (mPrefs.getBoolean("logged_in", false)) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject configObject = new JSONObject();
                JSONObject payloadObject = new JSONObject();
                JSONObject backUpObject = new JSONObject();

                jsonObject.put("config", configObject);
                // Body becomes {"config":{"module-name":"user","payload":{"sync":{}}}}, built with
                // the same attach-then-fill order as the update request.
                configObject.put("module-name", "user");
                configObject.put("payload", payloadObject);
                payloadObject.put("sync", backUpObject);
                Log.i(TAG, "cloud_sync: " + jsonObject.toString());
                String ip1 = "http://" + ip + port + "/api/0000" + "/auc";

                // 25 s timeout. Only success true shows the confirmation snackbar; false and parse
                // failures are just logged.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(MDNSActivity.this, 25000, Request.Method.POST, ip1, jsonObject.toString(), "cloud_sync", new VolleyResponseWithTag() {
                    @Override
                    public void onErrorWithTag(String tag, VolleyError error) {
                        runOnUiThread(() -> {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Log.i(TAG, "onErrorWithTag: " + error);

                    }

                    @Override
                    public void onResponseWithTag(String tag, String strResponse) {
                        runOnUiThread(() -> {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        Log.i(TAG, "onResponseWithTag: " + strResponse);
                        try {
                            JSONObject cObj = new JSONObject(strResponse);
                            if (cObj.getBoolean("success")) {
                                utils.showBottomSnack(MDNSActivity.this, findViewById(android.R.id.content), ip + " - Cloud sync successful!");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (
                    JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            runOnUiThread(() -> {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            utils.showBottomSnack(this, findViewById(android.R.id.content), "Cloud not connected");
        }
    }


    @Override
    public void onItemSelected(String ip) {
        // Adding a controller from the list means fetching its cluster and storing the nodes.
        getClusterDetails(ip);
    }

    private void getClusterDetails(String ip) {
        // Fetches a controller's cluster and records each node. Setup modes show progressDialog
        // and cloud mode shows progressBar, and every failure path hides whichever one applies.
        JSONObject jsonObject = new JSONObject();
        JSONObject getDetailsJSON = new JSONObject();

        if (!is_connect_to_cloud) {
            progressDialog.showProgress(this, "Adding aura controller..");
        }

        try {
            jsonObject.put("general", getDetailsJSON);
            // Body becomes {"general":{"module-name":"cluster","function":"get_details"}}.
            getDetailsJSON.put("module-name", "cluster");
            getDetailsJSON.put("function", "get_details");
            String ip1 = "http://" + ip + port + "/api/0000" + "/auc";
            Log.i(TAG, "clusterDetails: MDNS Activity" + jsonObject.toString());

            // 20 s timeout. The tag add_scene is passed through to the callbacks, which do not
            // read it.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 20000, Request.Method.POST, ip1, jsonObject.toString(), "add_scene", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.i(TAG, "onErrorWithTag: MDNS Activity " + error);
                    if (is_connect_to_cloud) {
                        runOnUiThread(() -> {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        progressDialog.hideProgress();
                    }

                }

                @Override
                public void onResponseWithTag(String tag, String strResponse) {
                    try {
                        JSONObject objectTest = new JSONObject(strResponse);
                        if (objectTest.getBoolean("success")) {
                            deviceDataArrayList = new ArrayList<>();
                            // Both success true and status 0 are required; any other status goes
                            // through onErrorWithTag with a null error.
                            if (objectTest.getInt("status") == 0) {

                                JSONObject gObject = new JSONObject(strResponse);
                                Log.i(TAG, "onResponseWithTag: " + gObject);
                                JSONObject cObject = gObject.getJSONObject("clusterinfo");
                                JSONObject head = cObject.getJSONObject("head");
                                // head.ip sets each node's head flag: a node whose ip equals it,
                                // ignoring case, is stored with "1", and the others with "0".
                                String head_ip = head.getString("ip");
                                Log.i(TAG, "onResponseWithTag: head ip is " + head_ip);
                                JSONObject jsonObject1 = cObject.getJSONObject("nodes");
                                Iterator<String> keys = jsonObject1.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Only object values under nodes are read. Each must carry
                                    // every string field and is_ipv4, or JSONException ends the
                                    // loop and hides progress; nodes stored before that stay
                                    // stored.
                                    if (jsonObject1.get(key) instanceof JSONObject) {
                                        JSONObject jsonObject2 = jsonObject1.getJSONObject(key);
                                        String ip = jsonObject2.getString("ip");
                                        String wmac = jsonObject2.getString("wlanMac");
                                        String emac = jsonObject2.getString("ethMac");
                                        String loc = jsonObject2.getString("location");
                                        String sub_id = jsonObject2.getString("subId");
                                        String api_key = jsonObject2.getString("api_key");
                                        String app_rev = jsonObject2.getString("app_rev");
                                        String scenesTimestamp = jsonObject2.getString("scenes_timestamp");
                                        boolean is_ipv4 = jsonObject2.getBoolean("is_ipv4");
                                        ip_type = "ipv4";
                                        Log.i(TAG, "onResponseWithTag: ip " + ip + " wmac " + wmac + " emac " + emac + "location  " + loc);
                                        Log.i(TAG, "onResponseWithTag: get data from database if it exists ");

                                        // Cloud mode collects a list row with head "0". Setup mode
                                        // hides progress and shows the success fragment, once per
                                        // node.
                                        if (is_connect_to_cloud) {
                                            DeviceData nodeData = new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "0");
                                            deviceDataArrayList.add(nodeData);
                                        } else {
                                            progressDialog.hideProgress();
                                            DialogFragment newFragment = SuccessAnimFragment.newInstance("Aura Controller added successfully!", "");
                                            newFragment.show(getSupportFragmentManager(), TAG);
                                        }

                                        // Re-read for each node, so rows added for an earlier node
                                        // of this reply take part in the comparison.
                                        deviceDataModel = databaseHandler.get_all();


                                        if (deviceDataModel != null && deviceDataModel.size() > 0) {
                                            Log.i(TAG, "onResponseWithTag: device data not null");
                                            // Each stored row is compared in turn. A row with the
                                            // same location and the same wmac is replaced; every
                                            // other row leads to add. With three stored rows in
                                            // other locations, one node reaches add three times,
                                            // and what repeated adds store depends on
                                            // DatabaseHandler.
                                            for (DeviceData data : deviceDataModel) {
                                                if (loc.equalsIgnoreCase(data.getLoc())) {
                                                    Log.i(TAG, "onResponseWithTag: same loc");
                                                    if (wmac.equalsIgnoreCase(data.getWmac())) {
                                                        // When this row's MAC matches the saved Tuya MAC,
                                                        // the row's stored IP is recorded as the Tuya
                                                        // controller.
                                                        String headTuyaMac = HomeModel.getAuraTuyaMac(getApplicationContext());
                                                        Log.i(TAG, "onResponseWithTag: head tuya" + headTuyaMac);
                                                        if (!TextUtils.isEmpty(headTuyaMac) && headTuyaMac.trim().equalsIgnoreCase(data.getMac())) {
                                                            HomeModel.INSTANCE.setAuraTuyaController(getApplicationContext(), data.getIp());
                                                        }

                                                        if (ip.equalsIgnoreCase(head_ip)) {
                                                            Log.i(TAG, "onResponseWithTag: head");
                                                            databaseHandler.replaceData(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "1"));

                                                        } else {
                                                            Log.i(TAG, "onResponseWithTag: not head");
                                                            databaseHandler.replaceData(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "0"));

                                                        }
                                                    } else {
                                                        if (ip.equalsIgnoreCase(head_ip)) {
                                                            Log.i(TAG, "onResponseWithTag: head");

                                                            databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "1"));

                                                        } else {
                                                            Log.i(TAG, "onResponseWithTag: not head");
                                                            databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "0"));

                                                        }
                                                    }

                                                } else {
                                                    Log.i(TAG, "onResponseWithTag: diff loc");
                                                    if (ip.equalsIgnoreCase(head_ip)) {
                                                        Log.i(TAG, "onResponseWithTag: head");

                                                        databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "1"));
                                                    } else {
                                                        Log.i(TAG, "onResponseWithTag: not head");
                                                        databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "0"));

                                                    }
                                                }


                                            }

                                        } else {
                                            // When the table is empty or missing, the node is
                                            // added exactly once.
                                            Log.i(TAG, "onResponseWithTag: database null");
                                            if (ip.equalsIgnoreCase(head_ip)) {
                                                Log.i(TAG, "onResponseWithTag: head");

                                                databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "1"));
                                            } else {
                                                Log.i(TAG, "onResponseWithTag: not head");
                                                databaseHandler.add(new DeviceData(ip, ip_type, wmac, 0, emac, "", "", loc, sub_id, app_rev, scenesTimestamp, 0, "0"));
                                            }
                                        }

                                    }
                                }
                                // Runs after all nodes are processed, only in cloud mode, and only
                                // when at least one node was collected.
                                if (is_connect_to_cloud) {
                                    if (deviceDataArrayList != null && deviceDataArrayList.size() > 0) {
                                        createUI(deviceDataArrayList);
                                    }
                                }
                            } else {
                                onErrorWithTag(tag, null);
                            }
                        } else {
                            // success false: progress is hidden on the UI thread, and the nested
                            // post still runs there.
                            runOnUiThread(() -> {

                                try {
                                    if (is_connect_to_cloud) {
                                        runOnUiThread(() -> {
                                            if (progressBar.getVisibility() == View.VISIBLE) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                    } else {
                                        progressDialog.hideProgress();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        onErrorWithTag(tag, null);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createUI(ArrayList<DeviceData> deviceDataArrayList) {
        // Shows cluster nodes through ClusterDetailsAdapter, whose clicks come back to this
        // activity. An empty list is only logged.
        if (deviceDataArrayList.size() > 0) {
            clusterDetailsAdapter = new ClusterDetailsAdapter(this, deviceDataArrayList, sharedPreferences);
            clusterDetailsAdapter.setClickListener(this);
            runOnUiThread(() -> {
                if (recyclerView.getVisibility() == View.GONE && empty_message.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty_message.setVisibility(View.GONE);
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            runOnUiThread(() -> {
                recyclerView.setAdapter(clusterDetailsAdapter);
                clusterDetailsAdapter.notifyDataSetChanged();

            });

        } else {
            Log.i(TAG, "createUI: size 0");
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Shuts MQTT down only while it is connected, then cancels the timer so no new cycle
        // starts, then stops the browser.
        if (mqttAndroidClient != null) {
            if (mqttAndroidClient.isConnected()) {
                try {
                    mqttAndroidClient.close();
                    mqttAndroidClient.unsubscribe(TOPIC);
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (timer != null) {
            stopTimer();
        }
        // Off the main thread, as closing JmDNS waits for its own tasks.
        new Thread(this::stopScan).start();

        Log.i(TAG, "onDestroy: ");
        super.onDestroy();

    }

    @Override
    public boolean onNavigateUp() {

        // Both navigate-up callbacks route to back handling and report the event as consumed.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the skip menu and clears any action view on its item so it shows as a plain
        // item.
        getMenuInflater().inflate(R.menu.skip, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_skip);
        searchViewItem.setActionView(null);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Skip goes home clearing the stack and finishes this activity, without saving
        // welcomeScreenShown.
        if (item.getItemId() == R.id.menu_skip) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private MqttConnectOptions getMqttOptions() {

        // MQTT 3.1.1 with automatic reconnect. A clean session of false asks the broker to keep
        // subscriptions and queued QoS 1 and 2 messages for client2 across reconnects.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        return mqttConnectOptions;
    }

    private DeviceData get_DeviceData() {
        return deviceData;
    }

    /**
     * Holds the row picked in the list, and only the Next button set by showDialog reads it.
     */
    private void set_DeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    private void cancel_mqtt() {

        // Shuts the shared client down only while it is connected, logging any failure. The Next
        // button calls this before leaving for HomeActivity.
        if (mqttAndroidClient != null) {
            if (mqttAndroidClient.isConnected()) {
                try {
                    mqttAndroidClient.close();
                    mqttAndroidClient.unsubscribe(TOPIC);
                    mqttAndroidClient.disconnect();
                    mqttAndroidClient.unregisterResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void showDialog() {
        // Switches to the update view: status texts, progress bar and icon are shown, the list and
        // empty message are hidden, and Next stays disabled and grey for a 100 s countdown.
        showText2.setVisibility(View.VISIBLE);

        showText.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.VISIBLE);
        updateIcon.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        empty_message.setVisibility(View.GONE);

        next.setOnClickListener(view -> {
            // An update started by a long press on a discovered card has picked no stored device.
            DeviceData deviceData = get_DeviceData();
            Log.i(TAG, "showDialog: sign in state" + (deviceData != null ? deviceData.getSignin() : null));

            cancel_mqtt();
            Log.i(TAG, "showDialog: already sign in");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);


        });
        next.setVisibility(View.VISIBLE);
        next.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        next.setClickable(false);
        counter = new CountDownTimer(100000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // 100 s at 100 ms ticks: 100000 ms left gives 900, 50000 gives 400, 10000 gives 0
                // and 2000 gives 80.
                pBar.setProgress(Math.abs((int) millisUntilFinished / 100 - 100));

            }

            @Override
            public void onFinish() {
                next.setClickable(true);
                next.setVisibility(View.VISIBLE);
                // Clearing the filter restores the normal look once Next becomes usable.
                next.getBackground().setColorFilter(null);

            }

        }.start();
    }

}
