/*
 * Lets the user enter the hub address and saves it as "mqtt_ip" in the same preferences file that
 * ManageDevicesActivity reads. It then starts MqttLocalService, or stops and restarts it if it is
 * already running, and closes the screen. The running check compares class names against what
 * ActivityManager reports.
 */
package com.privelor.auramaster.addItems;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privelor.auramaster.R;
import com.privelor.auramaster.service.MqttLocalService;

public class MqttSetUpActivity extends AppCompatActivity {
    private static final String TAG = "MqttSetUpActivity";
    Button connect, disconnect;
    EditText edit_ip;
    TextView connection;
    Intent startService = null;
    SharedPreferences sharedPreferences;
    /**
     * Created here only so its class can be used for the Intent and for the running check.
     */
    MqttLocalService service;
    Boolean isREMEMBERED = false;
    private boolean granted =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: started");
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        isREMEMBERED = sharedPreferences.getBoolean("REMEMBER", false);
        edit_ip = findViewById(R.id.edit_ip);
        connect = findViewById(R.id.connect);
        disconnect = findViewById(R.id.disconnect);
        connection = findViewById(R.id.error);
        service = new MqttLocalService();
        startService = new Intent(this, service.getClass());
        // When "setup_connected" is set, both buttons are made visible; otherwise they keep the
        // visibility the layout gives them.
        if (sharedPreferences.getBoolean("setup_connected", false)) {
            connect.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
            Log.i(TAG, "onCreate: connected");
        }
        String ip = sharedPreferences.getString("mqtt_ip", null);
        if (ip != null)
            edit_ip.setText(ip);
        connect.setOnClickListener(v -> {
            Log.i(TAG, "onCreate: button clickd do nothing");
            // An empty field shows an error and leaves both the preferences and the service
            // untouched.
            if (TextUtils.isEmpty(edit_ip.getText().toString())) {
                edit_ip.setError(" Field is empty");

            }
            else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("mqtt_ip",edit_ip.getText().toString());
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                // Each branch sleeps 100 ms on the UI thread before starting the service. In the
                // running case the service is stopped first so that it is started again. The
                // activity finishes only if the sleep is not interrupted.
                if (!isMyServiceRunning(service.getClass())) {
                    try {
                        Thread.sleep(100);
                        startService(startService);
                        finish();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                else{
                    try {
                        stopService(startService);
                        Thread.sleep(100);
                        startService(startService);
                        finish();
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        });

        disconnect.setOnClickListener(v -> {
        });
    }

    /**
     * Matches the full class name against each running service. On a match it also enables the
     * disconnect button, as a side effect of the check.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                disconnect.setEnabled(true);
                return true;
            }
        }
        Log.i("Service status", "Not running");
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same order as onNavigateUp: back handling first, then the default support up handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
