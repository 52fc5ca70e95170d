/*
 * Shows a zoom-out logo animation at launch, then opens the home screen or the login screen based
 * on saved preferences and stored devices. onCreate loads the preferences first, because the cloud
 * client setup and the service checks both read them. It then starts the network service, and
 * starts the SIP service when full credentials are stored, but only if that service isn't already
 * running. onResume plays the animation, and the animation's end callback picks the next activity.
 * Static helpers test for an active network and for real internet access with an HTTP probe.
 */
package com.privelor.auramaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.login.LoginActivity;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.normalBluetooth.BluetoothStartActivity;
import com.privelor.auramaster.service.NetworkService;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Read from preferences in onCreate and only written to the log in load_Activity.
     */
    private boolean welcomeScreenShown;
    final String welcomeScreenShownPref = "welcomeScreenShown";
    SharedPreferences mPrefs;
    /**
     * In load_Activity, true sends a signed-in user to HomeActivity and false sends them to
     * BluetoothStartActivity.
     */
    public boolean bluetooth;
    DatabaseHandler databaseHandler;
    public static final String ACTION_NETWORK_STATUS = "network_status_update";
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Every flag and credential this activity reads comes from this private preferences file,
        // which is named by a string resource.
        mPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);


        imageView=(ImageView)findViewById(R.id.imageView);
        // Must run after mPrefs is assigned, because initializeAWSClient reads the logged_in flag
        // from it.
        initializeAWSClient();

        try {
            if (!isMyServiceRunning(NetworkService.class)) {
                // From API 26 the app must start a background service with startForegroundService,
                // and the service must then call startForeground soon after. Older versions use
                // plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(new Intent(getBaseContext(), NetworkService.class));
                } else {
                    startService(new Intent( getBaseContext(), NetworkService.class));
                }
            }
        } catch (Exception e) {
            // A failure to start the service is printed and ignored so the splash flow still
            // reaches onResume.
            e.printStackTrace();
        }

        try {
            if (!isMyServiceRunning(LinphoneService.class)) {

                String username = mPrefs.getString("sip-username", null);
                String password = mPrefs.getString("sip-password", null);
                String domain = mPrefs.getString("sip-domain", null);

                // All three SIP values must be present and non-empty before the service starts. A
                // missing value and an empty value are logged as separate cases.
                if (username != null && password != null && domain != null) {
                    if (!username.isEmpty() && !password.isEmpty() && !domain.isEmpty()) {
                        Log.i(TAG, "onCreate: not empty");
                        Intent linphone = new Intent(getApplicationContext(), LinphoneService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getApplicationContext().startForegroundService(linphone);
                        } else {
                            getApplicationContext().startService(linphone);
                        }
                    } else {
                        Log.i(TAG, "onCreate: it is empty ");
                    }


                } else {
                    Log.i(TAG, "onCreate: username psk and domain is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets up the AWS mobile client only when logged_in is true. The callback runs later, and on
     * SIGNED_IN it asks ReadGlobalVariable to check cloud status with the application context.
     * Every other user state is only logged, and errors are printed.
     */
    public void initializeAWSClient() {
        boolean loggedIn = mPrefs.getBoolean("logged_in", false);
        if (loggedIn) {
            Log.i(TAG, "onCreate: logged in connect cloud");
            AWSMobileClient.getInstance().initialize(SplashActivity.this
                    , new Callback<UserStateDetails>() {
                        @Override
                        public void onResult(UserStateDetails result) {
                            Log.d(TAG, "onResult: "+result.getDetails());
                            Log.d(TAG, "onResult: "+result.getUserState());
                            if (result.getUserState() == UserState.SIGNED_IN) {
                                ReadGlobalVariable.getInstance().checkCloudStatus(
                                        getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }


    /**
     * The animation starts on each resume, so returning to this activity replays it and runs the
     * routing again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final   Animation animZoomOut=AnimationUtils.loadAnimation(this,R.anim.zoom_out);
        imageView.startAnimation(animZoomOut);

        animZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPrefs.edit().apply();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checks run in this order: home_screen_appeared, then logged_in, then whether any
                // device is stored; any match opens HomeActivity and finishes the splash. For
                // example, a fresh install with no flags and no devices ends on LoginActivity with
                // type "from_splash_screen". That branch doesn't call finish, so the splash stays
                // on the back stack.
                boolean home_screen_appeared = mPrefs.getBoolean("home_screen_appeared", false);
                Intent intent;
                if(home_screen_appeared){
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if(mPrefs.getBoolean("logged_in",false)) {
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The database is opened only on this fallback path, when neither preference
                    // flag is set.
                    databaseHandler = AuraApplication.getNewDatabaseHelper();
                    ArrayList<DeviceData> devices = databaseHandler.get_all();
                    if(devices != null && devices.size() > 0) {
                        intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("type", "from_splash_screen");
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Compares fully qualified class names against the running-service list. From API 26 that list
     * holds only this app's own services, which is enough for these checks.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i(TAG, "isMyServiceRunning: yes ");
                return true;
            }
        }
        Log.i(TAG, "isMyServiceRunning:  no");
        return false;
    }


    /**
     * Any non-null active network counts as available; connection state isn't consulted.
     * isDataAvailable does the reachability test.
     */
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Sets up the client and branches on the user state. SIGNED_IN attaches the IoT policy in the
     * background and opens the home or Bluetooth screen depending on bluetooth. SIGNED_OUT opens
     * login with type "new_login". Invalid tokens or UNKNOWN sign the user out and stay on this
     * screen.
     */
    private void load_Activity() {
        AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                Log.i("INIT", "onResult: " + userStateDetails.getUserState());
                switch (userStateDetails.getUserState()){
                    case SIGNED_IN:
                        Log.d("Local Comm", "Checking user state" + welcomeScreenShown);
                        Log.i(TAG, "onResult: bluetooth state"+bluetooth);
                        // attachPolicy makes a blocking network call, so it runs on its own named
                        // thread. The navigation below doesn't wait for it to finish.
                        Thread thread = new Thread(() -> {
                            AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest();
                            attachPolicyRequest.setPolicyName("fleet1policy");
                            // Attaches the policy to the current Cognito identity id, which lets
                            // that identity use IoT.
                            attachPolicyRequest.setTarget(AWSMobileClient.getInstance().getIdentityId());
                            AWSIotClient mqttManager = new AWSIotClient(AWSMobileClient.getInstance());
                            // The IoT client is pinned to a fixed region instead of taking one
                            // from configuration.
                            mqttManager.setRegion(Region.getRegion("ap-south-1"));
                            mqttManager.attachPolicy(attachPolicyRequest);
                            Log.d("Attach", "Policy attached");
                        }, "Attach Policy");
                        thread.start();
                        if(bluetooth)
                        {
                         final String username = AWSMobileClient.getInstance().getUsername();
                          ReadGlobalVariable.getInstance().setUsername(username);
                          Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                          startActivity(i);
                        }
                        else
                        {
                            Intent i = new Intent(SplashActivity.this, BluetoothStartActivity.class);
                            startActivity(i);
                        }

                        finish();
                        break;
                    case SIGNED_OUT:
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        i.putExtra("type", "new_login");
                        startActivity(i);
                        finish();
                        break;
                    case SIGNED_OUT_FEDERATED_TOKENS_INVALID:
                    case UNKNOWN:
                    case SIGNED_OUT_USER_POOLS_TOKENS_INVALID:
                        // Nothing navigates after the sign-out, so the user stays on the splash
                        // unless something else reacts.
                        AWSMobileClient.getInstance().signOut();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("INIT", "Initialization error.", e);
            }
        });

    }

    /**
     * Does network I/O, so it must not run on the main thread, or the platform throws
     * NetworkOnMainThreadException. It returns true only for status 204 with an empty body. A
     * captive portal that answers 200 with a login page therefore returns false.
     */
    public static boolean isDataAvailable(Context con) {
        try {
            if(isNetworkAvailable(con)) {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                try {
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // Only the connect timeout is set to 1.5 s; reading the response uses the
                    // default timeout.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    return (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0);
                } finally {
                    // Runs on every exit from the try, including the return above, so the
                    // connection is always released.
                    urlc.disconnect();
                }
            } else {
                Log.d("LOG_TAG", "No network available!");
                return false;
            }
        } catch (IOException e) {
            // Timeouts and other I/O errors fall through to the false below.
            Log.e("LOG_TAG", "Error checking internet connection", e);
        }
        return false;

    }

}
