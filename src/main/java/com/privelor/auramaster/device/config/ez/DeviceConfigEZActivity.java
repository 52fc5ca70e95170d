/*
 * Runs the Wi-Fi pairing screen: it pre-fills the SSID from the phone's current connection, warns
 * when that network is not on 2.4 GHz, and checks location permission and Bluetooth on start. The
 * search button validates SSID and password and opens a confirmation dialog. The actual pairing
 * begins only when onCallBack runs: it shows a progress fragment, asks the Tuya SDK for an
 * activator token for the current home, starts EZ-mode pairing and starts a 100-second countdown.
 * Countdown text, a rotating tip, the pairing step and the list of paired devices all go to the
 * shared DataModel. An error, a token failure or the end of the countdown removes the progress
 * fragment; a paired device brings up the second fragment.
 */
package com.privelor.auramaster.device.config.ez;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.privelor.auramaster.device.config.Dialog.LoadingDialog;
import com.privelor.auramaster.device.config.Dialog.MessageDialog;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.device.config.custom.CallBackListener;
import com.privelor.auramaster.device.config.custom.ConfirmationFragmentConfig;
import com.privelor.auramaster.device.config.custom.FirstFragmnet;
import com.privelor.auramaster.device.config.custom.SecondFragment;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.viewModel.DataModel;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click handler for the search button and as the CallBackListener whose onCallBack
 * starts pairing.
 */
public class DeviceConfigEZActivity extends AppCompatActivity  implements View.OnClickListener, CallBackListener {

    public static final String TAG = "DeviceConfigEZ";
    private final ArrayList<String> devices = new ArrayList<>();
    public Button btnSearch;
    //Dialogs
    LoadingDialog loadingDialog;
    MessageDialog messageDialog;

    String strSsid, strPassword;
    EditText etSsid, etPassword;
    private TextView mContentTv;
    private ITuyaActivator mTuyaActivator;
    private ProgressDialog progressDoalog;
    private TextInputLayout textInputLayout;
    private CountDownTimer countTimer;
    DataModel dataModel;
    Fragment second;
    private FirstFragmnet first;
    public CircularProgressIndicator cpiLoading;
    CountDownTimer countDownTimer;
    /**
     * Seconds shown in the progress dialog's message. It starts at 100 and drops by one on each
     * tick of countTimer.
     */
    int i = 100;
    /**
     * Seconds passed to ActivatorBuilder.setTimeOut. It drops by one on each countdown tick and is
     * reset to 100 on error, on failure and in removeFragment, so the value read when the token
     * arrives is used. For example, after three ticks the timeout is 97.
     */
    int time = 100;
    /**
     * Tips shown one per second in rotation through DataModel.setDynamic_text.
     */
    String[] strings = {"Power on the device","Keep the network stable","Make sure your device is near the router"};
    int messageCount = strings.length;
    /**
     * Starts at -1 so the first tick's increment shows strings[0].
     */
    int currentIndex = -1;
    /**
     * Collects every device reported by onActiveSuccess during one pairing run. startAddition
     * clears it.
     */
    private ArrayList<DeviceBean> device_list = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_config_activity);

        // Set up the toolbar and back button
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.device_config_ez_title));
        }

        // Handle back button click
        toolbar.setNavigationOnClickListener(view -> finish());

        // initView must run before checkPermission, because checkPermission uses messageDialog,
        // which initView creates.
        initView();
        checkPermission();
    }

    private void initView() {
        // Scoped to this activity, so the same DataModel instance outlives the fragment swaps
        // below.
        dataModel = new ViewModelProvider(this).get(DataModel.class);
        // Both fragments are created once and reused, so the isAdded checks and removeFragment
        // always refer to these same instances.
        first = new FirstFragmnet();
        second = new SecondFragment();
        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageDialog(this);

        etSsid = findViewById(R.id.etSsid);
        etPassword = findViewById(R.id.etPassword);
        btnSearch = findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(this);

        mContentTv = findViewById(R.id.content_tv);
        textInputLayout = findViewById(R.id.ssid_layout_textinput);

        mContentTv.setText(getString(R.string.device_config_ez_description));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            // Android reports "<unknown ssid>" when the SSID cannot be read, for example without
            // location permission. In that case the field is left for manual entry.
            if (!TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid)) {
                // Strips the surrounding double quotes Android puts on UTF-8 SSIDs, so "\"Home\""
                // becomes Home.
                ssid = ssid.replaceAll("^\"|\"$", "");
                Log.i(TAG, "onCreate: ssid " + ssid);
                int frequency = info.getFrequency();
                etSsid.setText(ssid);

                // Frequency is in MHz. 2437 passes and clears the error, while 5180 shows the 5
                // GHz error. Any value outside 2400–2500, including an unknown frequency, is
                // flagged.
                if (frequency < 2400 || frequency > 2500) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("Connected network is 5 GHz");
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            } else {
                // Only the hint changes; any text already typed in the field stays.
                etSsid.setHint("Enter SSID");
            }
        }

    }

    public void showTimer() {
        // Runs for 100 seconds and ticks once per second. Each tick updates the mm:ss text, the
        // timeout counter and the rotating tip.
        countDownTimer = new CountDownTimer(100 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {


                // Splits the remaining time into whole minutes and leftover seconds. For example,
                // 65000 ms gives 1 minute and 65 − 60 = 5 seconds, shown as "01:05".
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                dataModel.setTime(checkDigit(minutes) + ":" + checkDigit(seconds));
                time--;
                currentIndex++;

                // Wraps the tip index from 3 back to 0, so the three tips repeat.
                if (currentIndex == messageCount) {
                    currentIndex = 0;
                }

                dataModel.setDynamic_text(strings[currentIndex]);

            }

            // If nothing cancelled the countdown first, this removes the progress fragment when
            // time runs out. removeFragment also resets time to 100.
            public void onFinish() {
                removeFragment(first);


            }
        }.start();

    }

    public String checkDigit(int number) {
        // Pads one-digit values: 5 gives "05" and 10 gives "10".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    public void showProgress() {
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setCancelable(false);
        progressDoalog.setMessage("Its loading....");
        progressDoalog.setTitle("ProgressDialog bar example");

        // Cancel stops countTimer before dismissing, so no further tick rewrites the message of a
        // closed dialog.
        progressDoalog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
            countTimer.cancel();
            progressDoalog.dismiss();
            cpiLoading.setVisibility(View.GONE);

        });
        progressDoalog.show();

        // onFinish does nothing, so after 100 seconds the dialog stays open until Cancel is
        // pressed.
        countTimer = new CountDownTimer(100 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                progressDoalog.setMessage("Please wait" + i + " sec ");
                i--;


            }

            public void onFinish() {

            }
        }.start();

    }

    public void startAddition() {
        // Clearing first means each pairing run reports only the devices found in that run.
        device_list.clear();
        // The activator token is requested for the currently selected home.
        long currentHome = HomeModel.getCurrentHome(this);
        // The token arrives asynchronously, and pairing starts only inside onSuccess. strSsid and
        // strPassword must already be set by onClick.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(
                currentHome,
                new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        Log.i(TAG, "onSuccess: ");

                        // EZ mode sends the entered SSID and password to devices in pairing mode,
                        // and the token ties them to the home.
                        ActivatorBuilder builder = new ActivatorBuilder()
                                .setSsid(strSsid)
                                .setContext(getApplicationContext())
                                .setPassword(strPassword)
                                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                                .setTimeOut(time)
                                .setToken(token)
                                .setListener(new ITuyaSmartActivatorListener() {
                                    @Override
                                    public void onError(String errorCode, String errorMsg) {
                                        Log.i(TAG, "onError: ");
                                        // An error tears down the progress fragment and the
                                        // countdown, and sets time back to 100 for the next
                                        // attempt.
                                        removeFragment(first);
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        time = 100;

                                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DeviceConfigEZActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Error")
                                                .setContentText(errorMsg)
                                                .showCancelButton(false)
                                                .setConfirmText("OK")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }
                                                });
                                        sweetAlertDialog.setConfirmButtonBackgroundColor(Color.BLUE);
                                        // Not cancelable, so only the OK button closes the error
                                        // alert.
                                        sweetAlertDialog.setCancelable(false);
                                        sweetAlertDialog.show();

                                    }

                                    @Override
                                    public void onActiveSuccess(DeviceBean device) {
                                        Log.i(TAG, "onActiveSuccess: " + devices.size());
                                        // Each activated device is appended and the whole list is
                                        // posted again, so observers always receive the cumulative
                                        // list.
                                        device_list.add(device);
                                        dataModel.setDeviceBean(device_list);

                                        // The isAdded guard stops a second or later device from
                                        // replacing the fragment again.
                                        if (!second.isAdded()) {
                                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(android.R.id.content, second);
                                            fragmentTransaction.commit();
                                        }


                                    }

                                    @Override
                                    public void onStep(String step, Object data) {

                                        // Maps SDK steps to progress-bar stages: "device_find"
                                        // sets stage two, and "device_bind_success" with String
                                        // data sets stage three. Any other step leaves the stage
                                        // unchanged.
                                        switch (step) {
                                            case "device_find":
                                                dataModel.setState_number(StateProgressBar.StateNumber.TWO);
                                                break;
                                            case "device_bind_success":
                                                if (data instanceof String) {
                                                    dataModel.setState_number(StateProgressBar.StateNumber.THREE);
                                                }

                                                break;
                                            default:


                                        }


                                        Log.i(TAG, "onStep: " + data.getClass());
                                        if (data instanceof DeviceBean) {
                                            Log.i(TAG, "onStep: " + ((DeviceBean) data).schema);
                                        } else if (data instanceof String) {
                                            Log.i(TAG, "onStep: " + data);
                                        }
                                    }

                                });
                        // Stops and destroys any earlier activator before building a new one, so a
                        // repeated attempt does not leave two pairing sessions running.
                        if (mTuyaActivator != null) {
                            mTuyaActivator.stop();
                            mTuyaActivator.onDestroy();
                        }
                        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(builder);
                        mTuyaActivator.start();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.i(TAG, "onFailure: ");
                        // A token failure gets the same teardown and error alert as a pairing
                        // error, but shows the token request's message.
                        removeFragment(first);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        time = 100;
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DeviceConfigEZActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error")
                                .setContentText(msg)
                                .showCancelButton(false)
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                });
                        sweetAlertDialog.setConfirmButtonBackgroundColor(Color.BLUE);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();

                    }
                });
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick: ");

        // Both fields are read before the id check and kept in fields, because startAddition reads
        // them later from its token callback.
        strSsid = etSsid.getText().toString();
        strPassword = etPassword.getText().toString();

        if (v.getId() == R.id.btnSearch) {
            // Only the first empty field gets an error. An empty password is rejected, so a
            // network without a password cannot pass this check.
            if (TextUtils.isEmpty(strSsid)) {
                etSsid.setError("Field required");
            } else if (TextUtils.isEmpty(strPassword)) {
                etPassword.setError("Field required");
            } else {
                Log.i(TAG, "onClick: ");
                // Only opens the confirmation dialog; pairing itself starts in onCallBack.
                ConfirmationFragmentConfig fragment2 = new ConfirmationFragmentConfig();
                fragment2.show(getSupportFragmentManager(), "hhd");

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and stops the activator so that neither sends callbacks to this
        // activity after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
            mTuyaActivator.onDestroy();
        }
    }

    @Override
    public void onCallBack() {
        // Shows the progress fragment over the whole content area, then starts the token request
        // and the countdown together.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, first);
        fragmentTransaction.commit();
        startAddition();
        showTimer();
    }

    /**
     * Replaces the whole content area with the given fragment using a normal commit.
     */
    public void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        // The isAdded check skips the transaction when the fragment is not attached.
        // commitAllowingStateLoss lets this run from timer or SDK callbacks even after the
        // activity state is saved.
        if (fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // The timeout reset and timer cancel happen whether or not the fragment was attached.
        time = 100;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    private void checkPermission() {
        // Both location permissions are requested together if either one is missing, under request
        // code 1001.
        if ((ContextCompat.checkSelfPermission(DeviceConfigEZActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) || (ContextCompat.checkSelfPermission(DeviceConfigEZActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    DeviceConfigEZActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    1001
            );
        }


        // A null default adapter means the phone has no Bluetooth; the toast only reports it and
        // the screen stays usable.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            // Device does not support Bluetooth.
            Toast.makeText(this, "Does not support Bluetooth", Toast.LENGTH_SHORT).show();
        }

        if (btAdapter != null) {

            // If Bluetooth is not currently enabled,
            if (!btAdapter.isEnabled()) {
                // ask the user to enable it
                messageDialog.showMessage(this, "Bluetooth not turned ON","Please enable bluetooth to continue");
            }


        }
    }

}
