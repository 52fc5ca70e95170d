/*
 * Runs a three-step flow. loadDevices lists bonded devices, connect opens the RFCOMM socket on a
 * worker thread, and showWifi swaps the device list for the Wi-Fi form. The socket, its
 * ConnectedThread and the main-thread handler are kept in SocketSingleton, where sendWifi finds
 * the thread again. The handler turns the thread's messages into steps: a write ends the flow
 * through done(), a read shows the controller's text, and a toast report goes back to the device
 * list. onDestroy cancels the thread and clears the singleton.
 */
package com.privelor.auramaster.normalBluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privelor.auramaster.Adapter.BleAdapter;
import com.privelor.auramaster.Adapter.ListViewAdapter;
import com.privelor.auramaster.Interface.Constants;
import com.privelor.auramaster.R;
import com.privelor.auramaster.addItems.MDNSActivity;
import com.privelor.auramaster.network.GlobalVariables;
import com.privelor.auramaster.supporting.ConnectedThread;
import com.privelor.auramaster.supporting.SocketSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Gives a new controller the house's Wi-Fi over Bluetooth. The user picks the controller among the
 * phone's paired devices (AURA:XX:XX), the app opens a serial (RFCOMM) link to it, and the SSID and
 * password typed in are sent as {"ssid","password","security"}. Then, or on skip, MDNSActivity
 * looks for the controller on the Wi-Fi ("from_bluetooth" / "from_wifi").
 */
public class NormalBluetoothActivity extends AppCompatActivity {
    private static final String TAG = "NormalBluetooth";
    /**
     * The standard Serial Port Profile UUID; the controller must offer its serial service under it
     * for the RFCOMM connect to succeed.
     */
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int REQUEST_BLUETOOTH = 11;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * devices and names are filled together in loadDevices, so row i of the list view is
     * devices.get(i); the two lists must keep the same length and order.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private BleAdapter bleAdapter;
    private TextView status;
    private ProgressBar progressBar;
    private View devicesLayout, wifiLayout;
    /**
     * Set on the first MESSAGE_WRITE. After that, further writes and toast reports are ignored, so
     * done() and the switch to MDNSActivity run once.
     */
    private boolean sent;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages from the connection thread can still arrive while the activity is closing;
            // touching views or starting MDNSActivity is skipped then.
            if (isFinishing() || isDestroyed()) return;
            if (msg.what == Constants.MESSAGE_WRITE && !sent) {
                sent = true;
                done();
            } else if (msg.what == Constants.MESSAGE_READ) {
                // arg1 is used as the count of valid bytes, so only that prefix of the buffer is
                // decoded as UTF-8.
                status.setText(new String((byte[]) msg.obj, 0, msg.arg1, StandardCharsets.UTF_8));
            } else if (msg.what == Constants.MESSAGE_TOAST && !sent) {
                Toast.makeText(NormalBluetoothActivity.this, msg.getData().getString(Constants.TOAST), Toast.LENGTH_SHORT).show();
                // Before the Wi-Fi has been sent, a toast report hides the form and reloads the
                // device list so the user can pick again.
                showDevices();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_bluetooth);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Controller Wi-Fi setup");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        status = findViewById(R.id.bt_status);
        progressBar = findViewById(R.id.bt_progress);
        devicesLayout = findViewById(R.id.bt_devices_layout);
        wifiLayout = findViewById(R.id.wifi_layout);
        ListView devicesList = findViewById(R.id.bt_devices_list);
        bleAdapter = new BleAdapter(this, names);
        devicesList.setAdapter(bleAdapter);
        devicesList.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        findViewById(R.id.bt_refresh).setOnClickListener(v -> loadDevices());
        Button send = findViewById(R.id.wifi_send);
        send.setOnClickListener(v -> sendWifi());
        // Skip goes straight to MDNSActivity with from_wifi and leaves Bluetooth untouched.
        findViewById(R.id.bt_skip).setOnClickListener(v -> next("from_wifi"));

        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        // With no adapter, refresh is disabled and the device list is not loaded, since the later
        // steps call bluetoothAdapter.
        if (bluetoothAdapter == null) {
            status.setText("Bluetooth is not available on this phone");
            findViewById(R.id.bt_refresh).setEnabled(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH);
        } else {
            loadDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLUETOOTH) {
            // grantResults can be empty when the request is interrupted, and that is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadDevices();
            else status.setText("Bluetooth permission is needed to reach the controller");
        }
    }

    @SuppressLint("MissingPermission")
    private void loadDevices() {
        // Both lists are cleared even when Bluetooth is off, so devices from an earlier load are
        // not offered.
        devices.clear();
        names.clear();
        if (!bluetoothAdapter.isEnabled()) {
            status.setText("Turn Bluetooth on, pair with the controller (AURA:XX:XX), then refresh");
        } else {
            // Only already paired devices are listed; no discovery scan is started here.
            devices.addAll(bluetoothAdapter.getBondedDevices());
            for (BluetoothDevice device : devices)
                names.add(device.getName() == null ? device.getAddress() : device.getName());
            status.setText(devices.isEmpty() ? "No paired device: pair with the controller (AURA:XX:XX) in the phone's Bluetooth settings" : "Choose your controller");
        }
        bleAdapter.notifyDataSetChanged();
    }

    @SuppressLint("MissingPermission")
    private void connect(BluetoothDevice device) {
        progressBar.setVisibility(View.VISIBLE);
        status.setText("Connecting to " + device.getName() + "...");
        // socket.connect blocks until it succeeds or fails, so it runs off the main thread, and
        // its results come back through runOnUiThread.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                // An ongoing discovery slows a connection attempt, so it is cancelled first.
                bluetoothAdapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(SERIAL);
                socket.connect();
                // The socket and thread are stored before the form appears, so sendWifi, which
                // reads SocketSingleton, finds them.
                SocketSingleton.setSocket(socket);
                SocketSingleton.setHandler(handler);
                ConnectedThread thread = new ConnectedThread(socket, handler);
                SocketSingleton.setConnectedThread(thread);
                thread.start();
                runOnUiThread(this::showWifi);
            } catch (IOException e) {
                Log.e(TAG, "connect: " + e);
                // socket is null when creating it failed; otherwise the half-open socket is closed
                // before the user tries again.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                        Log.e(TAG, "close: " + closeError);
                    }
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    status.setText("Could not connect to " + device.getName() + ", try again");
                });
            }
        }, "Bluetooth connect").start();
    }

    private void showWifi() {
        progressBar.setVisibility(View.GONE);
        status.setText("Connected. Enter your home Wi-Fi");
        // ListViewAdapter keeps the typed values in static fields, so they are cleared first, or
        // values from an earlier setup would be sent.
        ListViewAdapter.ssid = null;
        ListViewAdapter.password = null;
        ListView wifiList = findViewById(R.id.wifi_list);
        // The security row offers only WPA/WPA2, the same fixed value that sendWifi writes.
        wifiList.setAdapter(new ListViewAdapter(this, Arrays.asList("SSID", "Security", "Password"),
                new ArrayList<>(Arrays.asList("WPA/WPA2"))));
        devicesLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.VISIBLE);
    }

    private void showDevices() {
        progressBar.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.GONE);
        devicesLayout.setVisibility(View.VISIBLE);
        loadDevices();
    }

    private void sendWifi() {
        String ssid = ListViewAdapter.ssid;
        // The literal text "null" counts as no name, just like a null value.
        if (ssid == null || ssid.equals("null")) {
            Toast.makeText(this, "Please enter the Wi-Fi name", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty password is sent as "" rather than left out, e.g.
        // {"ssid":"Home","password":"","security":"WPA/WPA2"}.
        String password = ListViewAdapter.password == null || ListViewAdapter.password.equals("null") ? "" : ListViewAdapter.password;
        ConnectedThread thread = SocketSingleton.getConnectedThread();
        try {
            JSONObject wifi = new JSONObject();
            wifi.put("ssid", ssid);
            wifi.put("password", password);
            wifi.put("security", "WPA/WPA2");
            progressBar.setVisibility(View.VISIBLE);
            // No thread, or a false return from write, sends the user back to the device list. On
            // success the progress bar stays visible until the handler's MESSAGE_WRITE calls
            // done().
            if (thread == null || !thread.write(wifi.toString().getBytes(StandardCharsets.UTF_8))) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "The controller is not connected", Toast.LENGTH_SHORT).show();
                showDevices();
            }
        } catch (JSONException e) {
            Log.e(TAG, "sendWifi: " + e);
        }
    }

    private void done() {
        progressBar.setVisibility(View.GONE);
        // Records in the app's preference file, under GlobalVariables.bluetooth_setup, that this
        // step finished.
        getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit()
                .putBoolean(GlobalVariables.bluetooth_setup, true).apply();
        Toast.makeText(this, "Wi-Fi details sent to the controller", Toast.LENGTH_SHORT).show();
        next("from_bluetooth");
    }

    private void next(String setupType) {
        Intent intent = new Intent(this, MDNSActivity.class);
        intent.putExtra("new_setup", setupType);
        // CLEAR_TOP brings back an MDNSActivity already in the task and closes everything above
        // it, rather than adding another; finish then removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This also runs after next() finishes the activity, so the link is closed once
        // MDNSActivity takes over.
        ConnectedThread thread = SocketSingleton.getConnectedThread();
        if (thread != null) {
            thread.cancel();
            SocketSingleton.setConnectedThread(null);
            SocketSingleton.setSocket(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
