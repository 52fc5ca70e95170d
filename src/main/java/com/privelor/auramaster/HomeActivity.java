/*
 * Hosts the app's main screen: four tab pages in a ViewPager, a full-screen background photo read
 * from app-private storage, and a status button driven by two broadcast receivers. The receivers
 * are built in an instance initializer, registered in onCreate and unregistered in onDestroy. They
 * share the isShowing flag with the show* methods, so a "Connecting..." message must come first
 * for a later result to animate. When the aura_app preference is set, onCreate also POSTs a sync
 * request to one or more device addresses on port 9980. Each response writes per-endpoint
 * appliance state into the database that onCreate opened.
 */
package com.privelor.auramaster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.supporting.SnackBarUtils;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.material.tabs.TabLayout;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    private final String TAG = HomeActivity.class.getSimpleName();
    public static AWSIotMqttManager mqttManager;
    /**
     * Directory path with a trailing slash, set in onCreate. loadImageFromStorage and loadBitmap
     * both append "profile.jpg" to it, so it must be assigned before either runs.
     */
    private String filePath;
    private TabLayout tabLayout;
    private View view;
    private RealtimeBlurView realtimeBlurView;
    private ViewPager viewPager;
    /**
     * Indexed by tab position in setupTabIcons, so its order must follow the order of addFrag
     * calls in setupViewPager. A fifth page without a fifth icon would throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] tabIcons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.scenes_icon,
            R.drawable.ic_notifications_black_24dp,
            R.drawable.ic_settings_black_24dp};
    TextView sts_btn;
    TextView button;
    ProgressBar progressBar3;
    /**
     * Gate between showConnecting and the result methods. showConnecting sets it to true, and
     * showNotConnected, showCloudConnected and showLocalConnected each clear it after animating
     * once. While it is false, a result does nothing.
     */
    boolean isShowing = false;
    /**
     * Listens for "network_status_update" broadcasts. Each one may carry Cloud_connection,
     * Local_connection or No_connection extras.
     */
    public BroadcastReceiver NetworkStateReceiver;
    private SharedPreferences sharedPref;
    private DatabaseHandler databaseHandler;
    /**
     * Filled by syncGlobalState only to test whether the table already has rows.
     */
    ArrayList<ViewAllData> viewAllDataModel;
    /**
     * Filled by checkStatus with every device row before it scans for the current location.
     */
    ArrayList<DeviceData> deviceDataModel;
    ImageView image;
    /**
     * Created in onCreate before the receivers are registered, because StatusReceiver calls it as
     * soon as a broadcast arrives.
     */
    SnackBarUtils snackBarUtils;
    public BroadcastReceiver StatusReceiver;

    {
        // Both receivers are created in an instance initializer so they exist before onCreate
        // registers them. onDestroy unregisters the same instances.
        NetworkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive: NetworkStateReceiver from service");
                // The three extras are checked one after another, not as alternatives. Because the
                // first show* call that runs clears isShowing, only the first matching extra has a
                // visible effect. For example, Cloud_connection="connected" plus
                // No_connection="disconnected" shows cloud-connected, and the not-connected call
                // is skipped.
                if (intent != null) {
                    if (intent.getStringExtra("Cloud_connection") != null) {
                        // Matching ignores case. Any value other than "connected" or
                        // "disconnected" leaves the status button unchanged.
                        if (intent.getStringExtra("Cloud_connection").equalsIgnoreCase("connected")) {
                            Log.i(TAG, "onReceive: set_Cloud_Connected  ");
                            if (isShowing) {
                                showCloudConnected();
                            }
                        } else if (intent.getStringExtra("Cloud_connection").equalsIgnoreCase("disconnected")) {
                            Log.i(TAG, "onReceive: set_Cloud_DisConnected  ");
                            if (isShowing) {
                                showNotConnected();
                            }
                        }
                    }
                    // Only "connected" is handled for the local extra. A local disconnect is
                    // reported here only through No_connection or the cloud extra.
                    if (intent.getStringExtra("Local_connection") != null) {
                        if (intent.getStringExtra("Local_connection").equalsIgnoreCase("connected")) {
                            Log.i(TAG, "onReceive: set_Local_connection  ");
                            if (isShowing) {
                                showLocalConnected();
                            }
                        }
                    }
                    if (intent.getStringExtra("No_connection") != null) {
                        if (intent.getStringExtra("No_connection").equalsIgnoreCase("disconnected")) {
                            Log.i(TAG, "onReceive: No_connection  ");
                            if (isShowing) {
                                showNotConnected();
                            }
                        }
                    }
                }
            }
        };
        // Listens for "SHOW_DISPLAY_STATUS" broadcasts and maps the "notify" extra to status
        // changes and snackbars. Snackbars show every time, but the status button changes only if
        // an earlier "Connecting..." armed isShowing, because the show* methods check it
        // themselves.
        StatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //From Broadcast from Snack
                if (intent == null || intent.getStringExtra("notify") == null) {
                    return;
                }
                Log.i(TAG, "onReceive: from snack " + intent.getStringExtra("notify"));
                String string = intent.getStringExtra("notify");
                if (string == null) {
                    return;
                }
                // "Connecting..." is the only message that arms isShowing. Every branch after it
                // either shows a result or only a snackbar.
                if (string.equalsIgnoreCase("Connecting...")) {
                    showConnecting();
                } else if (string.equalsIgnoreCase("LOCAL_CONNECTED")) {
                    //to show the connected snack
                    snackBarUtils.showBottomSnack(HomeActivity.this
                            , findViewById(android.R.id.content), "Connected!!  You can control devices locally");
                    //to show the connected status button
                    showLocalConnected();
                } else if (string.equalsIgnoreCase("CLOUD_CONNECTED")) {
                    //to show the connected snack
                    snackBarUtils.showBottomSnack(HomeActivity.this
                            , findViewById(android.R.id.content), "Connected to Aura Cloud");
                    //to show the connected status button
                    showCloudConnected();
                } else if (string.equalsIgnoreCase("NO_CONNECTION")) {
                    //to show the not-connected status button
                    showNotConnected();
                } else if (string.equalsIgnoreCase("NO_WIFI_INTERNET")) {
                    //to show the not-connected status button
                    showNotConnected();
                    //to show wifi settings snack
                    snackBarUtils.showSnackWithAction(HomeActivity.this, findViewById(android.R.id.content),
                            "WIFI or Cellular data not available ", "SETTINGS", "WIFI_SETTINGS");
                } else if (string.equalsIgnoreCase("CLOUD_SIGN_IN")) {
                    //to show the not-connected status button
                    showNotConnected();
                    //to show cloud log in snack
                    snackBarUtils.showSnackWithAction(HomeActivity.this, findViewById(android.R.id.content),
                            "Not Signed-in, Please login to use Aura Cloud feature", "LOGIN", "LoginActivity");
                } else if (string.equalsIgnoreCase("INTERNET_SLOW")) {
                    //to show the not connected button
                    showNotConnected();
                    //to show weak connection snack
                    snackBarUtils.showBottomSnack(HomeActivity.this, findViewById(android.R.id.content),
                            "Sorry! Weak Internet Connection ");
                } else if (string.equalsIgnoreCase("NO_DEVICE_DATA_AVAILABLE")) {
                    //to show no device data   to redirect to MdnsActivity
                    snackBarUtils.showSnackWithAction(HomeActivity.this, findViewById(android.R.id.content),
                            "Device data not found\n Click to SetUpDevice", "CLICK", "MDNSActivity");
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.i(TAG, "onCreate: ");
        // Preferences read by this activity: aura_app, mqtt_ip, location_changed and
        // location_postion. Other screens may write them.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Runs on a new thread. It sets the full-screen layout flag, reads the display size in
        // pixels and decodes new_background scaled to exactly that width and height with
        // filtering. The scaled bitmap stays in a local variable inside the thread.
        new Thread(() -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.new_background
            ), width, height, true);
        }).start();
        // A stored home id of 0 means no home is selected, so the Tuya detail request is skipped.
        // Both of its callbacks take no action here.
        long homeId = HomeModel.getCurrentHome(HomeActivity.this);
        if (homeId != 0l) {
            TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {

                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        }

        image = findViewById(R.id.full_view_image);
        // app_imageDir, where SettingsFragment saves the background photo
        filePath = getDir("imageDir", Context.MODE_PRIVATE) + "/";
        // Loads the saved photo once at creation. onResume loads it again, so a photo changed on
        // another screen shows up on return.
        loadImageFromStorage(filePath);
        databaseHandler = AuraApplication.getNewDatabaseHelper();
        // The database is opened before the sync requests below, because their response callbacks
        // write through databaseHandler.
        databaseHandler.openDataBase();
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.pageviewer);
        realtimeBlurView = findViewById(R.id.glass_effect);
        view = findViewById(R.id.overlay_view);
        // The blur layer starts visible. The tab listener later switches between it and the plain
        // overlay, depending on the page.
        realtimeBlurView.setVisibility(View.VISIBLE);
        progressBar3 = findViewById(R.id.processing);
        button = findViewById(R.id.update_btn);
        sts_btn = findViewById(R.id.connected_sts);
        snackBarUtils = new SnackBarUtils();

        // Get network status from service
        registerReceiver(NetworkStateReceiver, new IntentFilter("network_status_update"));
        //for dynamic updates of snack with status of connection
        registerReceiver(StatusReceiver, new IntentFilter("SHOW_DISPLAY_STATUS"));

        // One-shot sync flag. When it is true, requests are sent and the flag is reset to false
        // right away, before any response arrives. The next onCreate therefore skips the sync even
        // if these requests fail.
        boolean is_reset = sharedPref.getBoolean("aura_app", false);
        if (is_reset) {
            // A stored mqtt_ip gets a single request. Without one, every IP that get_ip returns
            // from the database is tried.
            String mdns_ip = sharedPref.getString("mqtt_ip", null);
            if (mdns_ip != null) {
                syncGlobalApplianceState(mdns_ip);
            } else {
                syncGlobalApplianceState();
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("aura_app", false);
            editor.apply();
        }

        // The order matters. The adapter must exist before setupWithViewPager builds one tab per
        // page, and setupTabIcons must run after that, or getTabCount would be 0 and no icons
        // would be set.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                supportInvalidateOptionsMenu();
                Log.d(TAG, "onTabSelected: " + tab.getPosition());
                runOnUiThread(() -> {
                    // Home (0) and Scenes (1) hide the blur and show the overlay. Notification (2)
                    // and Settings (3) show the blur with radius 15 and make the tab bar
                    // transparent. The first two branches don't set the tab bar color back, so it
                    // stays transparent after a later tab has been chosen.
                    if (tab.getPosition() == 0) {
                        realtimeBlurView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    } else if (tab.getPosition() == 1) {
                        realtimeBlurView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        realtimeBlurView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                        realtimeBlurView.setBackground(getApplicationContext().getDrawable(R.drawable.glass_effect));
                        realtimeBlurView.setBlurRadius(15);
                        tabLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Shows the red "not connected" state, but only after showConnecting has run. Fade-in, text
     * and tint change, and fade-out happen in sequence, with delays of 1000 ms and 2000 ms posted
     * to the status button (3 s in all). It clears isShowing at once, so later results are ignored
     * until the next "Connecting...".
     */
    private void showNotConnected() {
        Log.i(TAG, "showNotConnected: ");
        // The same fade_in Animation instance is given to both the progress bar and the update
        // button, so they animate together.
        if (isShowing) {
            Animation animFIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            progressBar3.setAnimation(animFIn);
            button.setAnimation(animFIn);
            sts_btn.postDelayed(() -> {
                Animation buttonfadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_in);
                sts_btn.setAnimation(buttonfadein);
                sts_btn.setText(R.string.not_connected);
                sts_btn.setBackgroundTintList(ColorStateList.valueOf(getApplicationContext().getColor(android.R.color.holo_red_light)));
                sts_btn.postDelayed(() -> {
                    Animation buttonFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_out);
                    sts_btn.setAnimation(buttonFadeout);
                }, 2000);
            }, 1000);
            // Cleared synchronously, before the posted runnables fire. A second result that
            // arrives within the 3 s animation is ignored.
            isShowing = false;
        }
    }

    /**
     * Same timed sequence as showNotConnected: a 1000 ms delay, then the text and tint change,
     * then a fade-out 2000 ms later. Here the text is cloud_connected and the tint is orange. It
     * runs only when isShowing is true.
     */
    private void showCloudConnected() {
        Log.i(TAG, "showCloudConnected: ");
        if (isShowing) {
            Animation animFIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            progressBar3.setAnimation(animFIn);
            button.setAnimation(animFIn);
            sts_btn.postDelayed(() -> {
                Animation buttonfadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_in);
                sts_btn.setAnimation(buttonfadein);
                sts_btn.setText(R.string.cloud_connected);
                sts_btn.setBackgroundTintList(ColorStateList.valueOf(getApplicationContext().getColor(android.R.color.holo_orange_light)));
                sts_btn.postDelayed(() -> {
                    Animation buttonFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_out);
                    sts_btn.setAnimation(buttonFadeout);
                }, 2000);
            }, 1000);
            isShowing = false;
        }
    }

    /**
     * Same timed sequence and isShowing gate as the other result methods, with green tint and a
     * literal padded "Connected" label.
     */
    private void showLocalConnected() {
        Log.i(TAG, "showLocalConnected: ");
        if (isShowing) {
            Animation animFIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            progressBar3.setAnimation(animFIn);
            button.setAnimation(animFIn);
            sts_btn.postDelayed(() -> {
                Animation buttonfadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_in);
                sts_btn.setAnimation(buttonfadein);
                sts_btn.setText("  Connected  ");
                sts_btn.setBackgroundTintList(ColorStateList.valueOf(getApplicationContext().getColor(android.R.color.holo_green_light)));
                sts_btn.postDelayed(() -> {
                    Animation buttonFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_out);
                    sts_btn.setAnimation(buttonFadeout);
                }, 2000);
            }, 1000);
            isShowing = false;
        }
    }

    /**
     * Arms isShowing so that the next status result animates. It makes the progress bar and update
     * button visible with one shared fade-in animation.
     */
    private void showConnecting() {
        isShowing = true;
        Log.i(TAG, "showConnecting: ");
        progressBar3.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        Animation buttonfadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_fade_in);
        button.setAnimation(buttonfadein);
        progressBar3.setAnimation(buttonfadein);
    }

    private void setupTabIcons() {
        // Runs once for each tab that setupWithViewPager created. getTabAt is non-null for every
        // index below getTabCount.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);

    }

    /**
     * The order of addFrag calls fixes the page positions 0 to 3. The tab listener and
     * loadNotificationFrag (position 2) depend on that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new HomeFragment(), "Home");
        adapter.addFrag(new ScenesFrag(), "Scenes");
        adapter.addFrag(new NotificationsFragment(), "Notification");
        adapter.addFrag(new SettingsFragment(), "Settings");
        viewPager.setAdapter(adapter);
    }

    /**
     * Static, so the adapter holds no reference to the activity. The two lists run in parallel:
     * addFrag appends to both, so index i in each refers to the same page.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager. FragmentPagerAdapter calls this only
            // when the fragment for that position is not already in the manager.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Builds a body of
     * {"general":{"function":"sync_global_doc","module-name":"db","payload":{"doc_name":"appliances_state"}}}.
     * Putting generalJSON into jsonObject before filling it still works, because the nested object
     * is stored by reference and only serialized at toString.
     */
    private void syncGlobalApplianceState(String ip) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject generalJSON = new JSONObject();
            JSONObject payloadJSON = new JSONObject();
            jsonObject.put("general", generalJSON);
            generalJSON.put("function", "sync_global_doc");
            generalJSON.put("module-name", "db");
            generalJSON.put("payload", payloadJSON);
            payloadJSON.put("doc_name", "appliances_state");
            String jsonString = jsonObject.toString();
            Log.i(TAG, "syncGlobalStateDoc: " + jsonString);
            String url = "http://" + ip + ":9980/api/0000/auc";
            // The request is asynchronous and this method returns at once. The database writes
            // happen later, in onResponse.
            VolleyUtils.getInstance().makeJsonObjectRequest(this,
                    Request.Method.POST,
                    url,
                    jsonString,
                    new VolleyResponseListener() {
                        @Override
                        public void onError(VolleyError error) {
                            Log.i(TAG, "onError: appliance_state db" + error);
                        }

                        @Override
                        public void onResponse(String response) {
                            // An empty response body is skipped without logging.
                            if (response.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The response must contain "success" set to true. Otherwise
                                    // err_code is read and logged, and if err_code is absent that
                                    // read throws a JSONException that the catch below logs.
                                    if (jsonObject.has("success")
                                            && jsonObject.getBoolean("success")) {
                                        // Every top-level key whose value is an object is treated
                                        // as a device with an "endpoints" object, while scalar
                                        // entries such as success are skipped. A device object
                                        // without "endpoints" throws, which ends the whole loop;
                                        // rows added before that point remain.
                                        Iterator<String> iterator = jsonObject.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            if (jsonObject.get(key) instanceof JSONObject) {
                                                JSONObject eachDevice = jsonObject.getJSONObject(key);
                                                Iterator<String> deviceIterator = eachDevice.getJSONObject("endpoints").keys();
                                                while (deviceIterator.hasNext()) {
                                                    String endpoint = deviceIterator.next();
                                                    if (eachDevice.getJSONObject("endpoints").get(endpoint) instanceof JSONObject) {
                                                        JSONObject eachEndpoints = eachDevice.getJSONObject("endpoints");
                                                        ContentValues values = new ContentValues();
                                                        // Each endpoint key becomes the aid, and only the
                                                        // fields present among power, level, rgbw and
                                                        // white_tuning are added. getString turns non-string
                                                        // values into text, so {"power":true,"level":80}
                                                        // stores power="true" and level="80".
                                                        values.put("aid", endpoint);
                                                        if (eachEndpoints.getJSONObject(endpoint).has("power"))
                                                            values.put("power", eachEndpoints.getJSONObject(endpoint).getString("power"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("level"))
                                                            values.put("level", eachEndpoints.getJSONObject(endpoint).getString("level"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("rgbw"))
                                                            values.put("rgbw", eachEndpoints.getJSONObject(endpoint).getString("rgbw"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("white_tuning"))
                                                            values.put("white_tuning", eachEndpoints.getJSONObject(endpoint).getString("white_tuning"));
                                                        // Always inserts through addAll. Unlike
                                                        // syncGlobalState, it doesn't check whether the aid
                                                        // already exists.
                                                        databaseHandler.addAll(values);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "onResponse: sync state db " + jsonObject.getString("err_code"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: get state db ", e);
                                    // The error is also sent to the app's own Log helper, in
                                    // addition to android.util.Log.
                                    com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
        }
    }

    /**
     * Sends the same sync request to each IP from get_ip, one after another without waiting.
     * Responses may arrive in any order, and each one writes its endpoints to the database
     * independently.
     */
    private void syncGlobalApplianceState() {
        try {
            ArrayList<DeviceData> deviceDataModel = databaseHandler.get_ip();
            if (deviceDataModel.size() > 0) {
                for (DeviceData deviceData : deviceDataModel) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject generalJSON = new JSONObject();
                    JSONObject payloadJSON = new JSONObject();
                    jsonObject.put("general", generalJSON);
                    generalJSON.put("function", "sync_global_doc");
                    generalJSON.put("module-name", "db");
                    generalJSON.put("payload", payloadJSON);
                    payloadJSON.put("doc_name", "appliances_state");
                    String jsonString = jsonObject.toString();
                    Log.i(TAG, "syncGlobalStateDoc: " + jsonString);
                    // Each device's stored IP is combined with the same port and path that the
                    // single-IP version uses.
                    String url = "http://" + deviceData.getIp() + ":9980/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequest(this,
                            Request.Method.POST,
                            url,
                            jsonString,
                            new VolleyResponseListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    Log.i(TAG, "onError: appliance_state db" + error);
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.length() > 0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.has("success")
                                                    && jsonObject.getBoolean("success")) {
                                                Iterator<String> iterator = jsonObject.keys();
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    if (jsonObject.get(key) instanceof JSONObject) {
                                                        JSONObject eachDevice = jsonObject.getJSONObject(key);
                                                        Iterator<String> deviceIterator = eachDevice.getJSONObject("endpoints").keys();
                                                        while (deviceIterator.hasNext()) {
                                                            String endpoint = deviceIterator.next();
                                                            if (eachDevice.getJSONObject("endpoints").get(endpoint) instanceof JSONObject) {
                                                                JSONObject eachEndpoints = eachDevice.getJSONObject("endpoints");
                                                                ContentValues values = new ContentValues();
                                                                values.put("aid", endpoint);
                                                                if (eachEndpoints.getJSONObject(endpoint).has("power"))
                                                                    values.put("power", eachEndpoints.getJSONObject(endpoint).getString("power"));
                                                                if (eachEndpoints.getJSONObject(endpoint).has("level"))
                                                                    values.put("level", eachEndpoints.getJSONObject(endpoint).getString("level"));
                                                                if (eachEndpoints.getJSONObject(endpoint).has("rgbw"))
                                                                    values.put("rgbw", eachEndpoints.getJSONObject(endpoint).getString("rgbw"));
                                                                if (eachEndpoints.getJSONObject(endpoint).has("white_tuning"))
                                                                    values.put("white_tuning", eachEndpoints.getJSONObject(endpoint).getString("white_tuning"));
                                                                databaseHandler.addAll(values);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.e(TAG, "onResponse: sync state db " + jsonObject.getString("err_code"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e(TAG, "onResponse: get state db ", e);
                                            com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }
                    );
                }
            } else {
                // Reached when get_ip returns no rows. No request is sent.
                Log.i(TAG, "get_state_doc--Error Found: no ip found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
        }
    }

    /**
     * Reads profile.jpg from the given directory and shows it in the full-screen ImageView. A
     * missing file is caught, leaving the current image unchanged. try-with-resources closes the
     * stream. If the bytes can't be decoded, decodeStream returns null, and setting null clears
     * the image.
     */
    private void loadImageFromStorage(String path) {
        Log.i(TAG, "loadImageFromStorage: " + path.toString());
        File f = new File(path, "profile.jpg");
        try (FileInputStream fis = new FileInputStream(f)) {
            Bitmap b = BitmapFactory.decodeStream(fis);
            image = findViewById(R.id.full_view_image);
            image.setImageBitmap(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // Both receivers were registered in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that isn't registered, so onCreate must have
        // reached its registration step.
        unregisterReceiver(NetworkStateReceiver);
        unregisterReceiver(StatusReceiver);
    }


    @Override
    protected void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
    }

    /**
     * Runs only when location_changed is true and location_postion is set. It scans all device
     * rows for that location, and for each row whose head is "1" it looks up the IP by location
     * and saves it as mqtt_ip. If several rows match, the last one wins. The flag itself is not
     * reset here.
     */
    private void checkStatus() {
        boolean loc_changed = sharedPref.getBoolean("location_changed", false);
        if (loc_changed) {
            Log.i(TAG, "select: loc changed");
            String loc = sharedPref.getString("location_postion", null);
            Log.i(TAG, "onCreateView : shared pref loc  " + loc);
            DeviceData deviceData = null;
            if (loc != null) {
                databaseHandler.openDataBase();
                deviceDataModel = databaseHandler.get_all();
                for (DeviceData model : deviceDataModel) {
                    Log.i(TAG, "onCreateView: deviceModel " + model.getLoc());
                    if (loc.equalsIgnoreCase(model.getLoc())) {
                        Log.i(TAG, "onCreateView: same loc");
                        // Only rows marked with head "1" supply the IP. Other devices at the same
                        // location are skipped.
                        if (model.getHead().equalsIgnoreCase("1")) {
                            deviceData = databaseHandler.getIP_Loc(model.getLoc());
                            Log.i(TAG, "onCreateView:ip from db " + deviceData.getIp());
                            String ip = deviceData.getIp();
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("mqtt_ip", ip);
                            editor.apply();

                        }
                    }
                }
            }
        }
    }

    private void getDoc(String ip) {
        // Passes straight through to syncGlobalState with the same ip.
        syncGlobalState(ip);
    }

    /**
     * Same request and response parsing as syncGlobalApplianceState(ip), but it updates or inserts
     * instead of always inserting. For each endpoint: if the details table has rows and the aid
     * exists, replaceAll replaces that row. Otherwise addAll inserts it, so an empty table always
     * receives inserts.
     */
    private void syncGlobalState(String ip) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject generalJSON = new JSONObject();
            JSONObject payloadJSON = new JSONObject();
            jsonObject.put("general", generalJSON);
            generalJSON.put("function", "sync_global_doc");
            generalJSON.put("module-name", "db");
            generalJSON.put("payload", payloadJSON);
            payloadJSON.put("doc_name", "appliances_state");
            String jsonString = jsonObject.toString();
            Log.i(TAG, "syncGlobalStateDoc: " + jsonString);
            String url = "http://" + ip + ":9980/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequest(this,
                    Request.Method.POST,
                    url,
                    jsonString,
                    new VolleyResponseListener() {
                        @Override
                        public void onError(VolleyError error) {
                            Log.i(TAG, "onError: appliance_state db" + error);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.length() > 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("success")
                                            && jsonObject.getBoolean("success")) {
                                        Iterator<String> iterator = jsonObject.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            if (jsonObject.get(key) instanceof JSONObject) {
                                                JSONObject eachDevice = jsonObject.getJSONObject(key);
                                                Iterator<String> deviceIterator = eachDevice.getJSONObject("endpoints").keys();
                                                while (deviceIterator.hasNext()) {
                                                    String endpoint = deviceIterator.next();
                                                    if (eachDevice.getJSONObject("endpoints").get(endpoint) instanceof JSONObject) {
                                                        JSONObject eachEndpoints = eachDevice.getJSONObject("endpoints");
                                                        ContentValues values = new ContentValues();
                                                        values.put("aid", endpoint);
                                                        if (eachEndpoints.getJSONObject(endpoint).has("power"))
                                                            values.put("power", eachEndpoints.getJSONObject(endpoint).getString("power"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("level"))
                                                            values.put("level", eachEndpoints.getJSONObject(endpoint).getString("level"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("rgbw"))
                                                            values.put("rgbw", eachEndpoints.getJSONObject(endpoint).getString("rgbw"));
                                                        if (eachEndpoints.getJSONObject(endpoint).has("white_tuning"))
                                                            values.put("white_tuning", eachEndpoints.getJSONObject(endpoint).getString("white_tuning"));
                                                        // The database is opened again before each endpoint
                                                        // is written, because this callback can run long
                                                        // after onCreate opened it.
                                                        databaseHandler.openDataBase();
                                                        if (databaseHandler != null) {
                                                            // getDetails is reloaded once per endpoint, only so
                                                            // the emptiness test below sees rows added for
                                                            // earlier endpoints in the same response.
                                                            viewAllDataModel = databaseHandler.getDetails();
                                                            if (viewAllDataModel != null && viewAllDataModel.size() > 0) {
                                                                if (databaseHandler.checkAidExists(endpoint)) {
                                                                    Log.i(TAG, "onResponse: replace");
                                                                    databaseHandler.replaceAll(values, endpoint);
                                                                } else {
                                                                    Log.i(TAG, "onResponse: adding");
                                                                    databaseHandler.addAll(values);
                                                                }
                                                            } else {
                                                                Log.i(TAG, "onResponse: db table not created---arraylist is null---add to db ");
                                                                databaseHandler.addAll(values);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "onResponse: sync state db " + jsonObject.getString("err_code"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: get state db ", e);
                                    com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
        }
    }


    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart: ");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();
    }

    /**
     * Compares class names against the services that ActivityManager reports. On newer Android
     * versions getRunningServices lists only the caller's own services, so this answers only for
     * services in this app there.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(getApplicationContext().ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i(TAG, "isMyServiceRunning: yes ");
                return true;
            }
        }
        Log.i(TAG, "isMyServiceRunning:  no");
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the photo each time the activity returns to the foreground. It relies on
        // filePath, which onCreate set first.
        loadImageFromStorage(filePath);
        Log.i(TAG, "onResume: ");
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and every activity below it in the task that
        // shares its affinity, so Back leaves the app instead of returning to an earlier screen.
        finishAffinity();
        super.onBackPressed();
        Log.i(TAG, "onBackPressed: ");
    }

    /**
     * Decodes profile.jpg, reads its EXIF orientation and rotates it upright before showing it.
     * The EXIF values 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value keeps the
     * identity matrix, and the bitmap is still copied.
     */
    private void loadBitmap() {
        Log.i(TAG, "loadBitmap: ");
        Bitmap bitmap = BitmapFactory.decodeFile(filePath + "profile.jpg");
        try {
            ExifInterface exifInterface = new ExifInterface(filePath + "profile.jpg");
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                Log.i(TAG, "loadBitmap: 6");
                matrix.postRotate(90);
            } else if (orientation == 3) {
                Log.i(TAG, "loadBitmap: 3");
                matrix.postRotate(180);
            } else if (orientation == 8) {
                Log.i(TAG, "loadBitmap: 8");
                matrix.postRotate(270);
            }
            // The filter flag smooths the rotated pixels. If the file was missing, an exception is
            // thrown before this point or here, the catch prints it, and the view gets whatever
            // bitmap was held, possibly null.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (Exception e) {
            e.printStackTrace();
        }
        image = findViewById(R.id.full_view_image);
        image.setImageBitmap(bitmap);
    }

    /**
     * When the launching intent's action is "Notification" (case ignored), the pager jumps to page
     * 2, which is the NotificationsFragment given the order in setupViewPager. viewPager must
     * already be set up.
     */
    private void loadNotificationFrag() {
        Intent intent = getIntent();
        if (intent != null) {
            String nav = intent.getAction();
            if (nav != null && nav.equalsIgnoreCase("Notification")) {
                viewPager.setCurrentItem(2);
            }
        }
    }


}
