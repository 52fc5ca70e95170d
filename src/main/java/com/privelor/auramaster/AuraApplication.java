/*
 * Acts as the process-wide application object: it saves a static context, opens two SQLite
 * helpers, and initialises Firebase messaging, the Tuya home SDK and SpUtils. It then starts the
 * network, MQTT and SIP background services when they are not already running and their stored
 * settings allow it. Other classes reach the context and both database helpers through static
 * getters, and addOrUpdateDB writes device state into the "devices" database. onTerminate resets
 * and closes both helpers and stops the MQTT service.
 */
package com.privelor.auramaster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.device.config.util.sp.SpUtils;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.service.MyWorker;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuraApplication extends Application {

    public static final String TAG = AuraApplication.class.getSimpleName();

    /**
     * Opened on the "devicemanager.db" file at schema version 29; the static field outlives any
     * activity and is set to null in onTerminate.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseHandler mDbHelper;
    /**
     * Opened on the "devices" database at version 29 and used by addOrUpdateDB to store per-device
     * state keyed by "aid".
     */
    private static DatabaseHandler mNewDbHelper;

    /**
     * Holds the application context so static helpers such as hideKeyboard and getCountryDialCode
     * can work without being passed one.
     */
    private static Context context;

    SharedPreferences sharedPreferences;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before anything calls getAppContext, including the Firebase
        // initialisation on the next line.
        context = getApplicationContext();

        FirebaseApp.initializeApp(AuraApplication.getAppContext());
        // The token fetch is asynchronous; a failed task is ignored and a successful one is only
        // logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.i(TAG, "onComplete: token" + task.getResult());

            }
        });
        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mNewDbHelper = new DatabaseHandler(this,"devices",null,29);
        mDbHelper = new DatabaseHandler(this,"devicemanager.db",null,29);
        try {

            // The returned cursor is only used for its row count in the log and is then closed.
            Cursor cursor = mNewDbHelper.setAllFalse();

            Log.i(TAG, "onCreate: making all mac to 0"+cursor.getCount());
            cursor.close();

            // An IOException from these calls is printed and startup continues, so mDbHelper may
            // be left unopened while still non-null.
            mDbHelper.createDataBase();
            mDbHelper.openDataBase();
        } catch (IOException e) {

            e.printStackTrace();
        }


        // Records a flag in the shared preference file before the background services are started.
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putBoolean("aura_app",true);
        editor.apply();
        initialize();
        // Each service is started in its own try block, so a failure starting one does not prevent
        // the others. From API 26 on a foreground start is used, as background starts are
        // restricted there.
        try {
            if (!isMyServiceRunning(NetworkService.class)){
                Log.i(TAG, "onCreate: network service not running");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(new Intent(getBaseContext(), NetworkService.class));
                } else {
                    startService(new Intent(getBaseContext(), NetworkService.class));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (!isMyServiceRunning(MqttLocalService.class)){
                sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String ip = sharedPreferences.getString("mqtt_ip",null);
                // The MQTT service is started only once a broker address has been stored under
                // "mqtt_ip".
                if (ip!=null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(new Intent(getBaseContext(), MqttLocalService.class));
                    } else {
                        startService(new Intent(getBaseContext(), MqttLocalService.class));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (!isMyServiceRunning(LinphoneService.class)){
                sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
                String USERNAME = sharedPreferences.getString("sip-username", null);
                String PASSWORD = sharedPreferences.getString("sip-password", null);
                String DOMAIN = sharedPreferences.getString("sip-domain", null);
                // The SIP service needs all three stored values to be present and non-empty; a
                // null value and an empty value are logged differently.
                if (USERNAME!=null && PASSWORD!=null && DOMAIN!=null){
                    if (!USERNAME.isEmpty() && !PASSWORD.isEmpty() && !DOMAIN.isEmpty()){
                        Log.i(TAG, "onCreate: not empty");
                        Intent intent = new Intent(getApplicationContext(), LinphoneService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            getApplicationContext().startForegroundService(intent);}
                        else {
                            getApplicationContext().startService(intent);
                        }

                    }else {
                        Log.i(TAG, "onCreate: it is empty ");
                    }
                }else {
                    Log.i(TAG, "onCreate: null");
                }
            }
        }catch (Exception e ){
            e.printStackTrace();
        }



        if(isExternalStorageWritable()) {
            File appDirectory = new File( Environment.getExternalStorageDirectory() + "/AuraApplication" );
            File logDirectory = new File( appDirectory + "/logs" );
            File logFile = new File( logDirectory, "logcat_" + System.currentTimeMillis() + ".txt" );

            // mkdir creates only one level, so the app directory must be made before the logs
            // directory inside it.
            if ( !appDirectory.exists() ) appDirectory.mkdir();
            if ( !logDirectory.exists() ) logDirectory.mkdir();

        } else if (isExternalStorageReadable()) {
            // only readable
        } else {
            // not accessible
        }



    }
    /**
     * Any failure, such as the context not yet being set or a view with no window token, is
     * silently swallowed.
     */
    public static void hideKeyboard(View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) AuraApplication.getAppContext().getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
        }catch (Exception e){
        }

    }


    /**
     * Looks up the first locale's country code in the DialingCountryCode array, whose entries must
     * have the form "dialcode,country". For example, with locale country "GB" and an entry
     * "44,GB", the second field matches after trimming and "44" is returned. Returns null when no
     * entry matches.
     */
    public static String getCountryDialCode() {
        String contryid = null;
        String contryDialCode = null;

        TelephonyManager telephonyManager = (TelephonyManager) AuraApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        contryid = AuraApplication.getAppContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        String[] arrContryCode = AuraApplication.getAppContext().getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < arrContryCode.length; i++) {
            String[] arrDial = arrContryCode[i].split(",");
            if (arrDial[1].trim().equals(contryid.trim())) {
                contryDialCode = arrDial[0];
                break;
            }
        }
        return contryDialCode;
    }


    /**
     * Called from onCreate after the databases are opened; the need-login callback only logs and
     * takes no action. The secret is logged only as set or missing.
     */
    public void initialize() {
        TuyaHomeSdk.init(this,"YOUR_TUYA_APP_KEY","YOUR_TUYA_APP_SECRET");
        TuyaHomeSdk.setDebugMode(true);
        TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(Context context) {
                Log.i(TAG, "onNeedLogin: ");
            }
        });
        Log.i(TAG, "initialize: "+ TuyaSmartSdk.getAppkey());
        Log.i(TAG, "initialize: "+ (TuyaSmartSdk.getAppSecret() != null ? "app secret set" : "app secret missing"));
        SpUtils.getInstance().initSp(this);


    }

    /**
     * The 16-minute period is above WorkManager's 15-minute minimum. With the KEEP policy, calling
     * this again while work of this name is already enqueued leaves the existing schedule in place
     * instead of replacing it.
     */
    public void startServiceViaWorker() {
        String UNIQUE_WORK_NAME = "StartMyServiceViaWorker";
        Log.d(TAG, "startServiceViaWorker called");
        WorkManager workManager = WorkManager.getInstance(this);

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(MyWorker.class, 16, TimeUnit.MINUTES)
                        .build();


        workManager.enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request);

    }


    /**
     * Each top-level key whose value is a JSON object becomes a row with "aid" set to the key,
     * plus whichever of power, level, rgbw and white_tuning are present. Other values are skipped.
     * For example, {"12":{"power":"on"},"v":1} updates or inserts row "12" with power "on" and
     * ignores "v". A parse error stops processing of any remaining keys.
     */
    public static void addOrUpdateDB(String dbJson) {
        try {

            JSONObject jsonObject = new JSONObject(dbJson);
            Iterator<String> temp = jsonObject.keys();
            while (temp.hasNext()) {
                String key = temp.next();
                if (jsonObject.get(key) instanceof JSONObject) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("aid", key);
                    if (jsonObject.getJSONObject(key).has("power")) {
                        // getString turns numeric or boolean values into their string form, so the
                        // columns always receive text.
                        contentValues.put("power", jsonObject.getJSONObject(key).getString("power"));
                    }
                    if (jsonObject.getJSONObject(key).has("level")) {
                        contentValues.put("level", jsonObject.getJSONObject(key).getString("level"));
                    }
                    if (jsonObject.getJSONObject(key).has("rgbw")) {
                        contentValues.put("rgbw", jsonObject.getJSONObject(key).getString("rgbw"));
                    }
                    if (jsonObject.getJSONObject(key).has("white_tuning")) {
                        contentValues.put("white_tuning", jsonObject.getJSONObject(key).getString("white_tuning"));
                    }
                    // The helper is null before onCreate runs and after onTerminate, in which case
                    // the row is only logged and dropped.
                    if (mNewDbHelper != null) {
                        // An existing row for the key is updated in place; otherwise all gathered
                        // columns are inserted as a new row.
                        ArrayList<ViewAllData> list = mNewDbHelper.checkIsDataExistsInTable(key);
                        if (list != null && list.size() > 0) {
                            Log.i(TAG, "addOrUpdateDB: update table");
                            mNewDbHelper.updateTable(contentValues, key);
                        } else {
                            Log.i(TAG, "addOrUpdateDB: adding to table");
                            mNewDbHelper.addAll(contentValues);
                        }

                    } else {
                        Log.i(TAG, "addOrUpdateDB: database is null ");
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before onCreate and after onTerminate.
     */
    public static DatabaseHandler getDatabaseHelper() {
        return mDbHelper;
    }

    public static DatabaseHandler getNewDatabaseHelper() {
        return mNewDbHelper;
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate: ");
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, not on production
        // devices. Here both helpers are closed and then set to null, so the static getters return
        // null afterwards.
        Cursor cursor = mDbHelper.setAllFalse();
        Log.i(TAG, "onTerminate: "+cursor.getCount());
        cursor.close();
        mDbHelper.close();
        mNewDbHelper.close();
        mNewDbHelper= null;
        mDbHelper = null;
        if (isMyServiceRunning(MqttLocalService.class)) {
            stopService(new Intent(this,MqttLocalService.class));
        }

    }

    public static Context getAppContext() {
        return context;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Compares fully qualified class names against every running service the ActivityManager
     * reports and returns on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("Service status", "Running");

                return true;
            }
        }
        Log.i ("Service status", "Not running");
        return false;
    }
}
