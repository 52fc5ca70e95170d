/*
 * Each subclass calls super.onCreate, which inflates layout() and sets up the toolbar, the
 * DataModel and both fragments, and then wires its own button to checkWifi and startPairing.
 * startPairing clears earlier results, shows FirstFragmnet, starts the countdown, and only then
 * asks for a token for the current home and starts a multi activator with it. Progress steps, the
 * time, the hints and the found devices all reach the screen through DataModel. An error, a token
 * failure or the end of the countdown removes the progress fragment, and onDestroy stops both the
 * timer and the activator.
 */
package com.privelor.auramaster.device.config.custom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.privelor.auramaster.device.config.Dialog.MessageDialog;
import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.viewModel.DataModel;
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
 * The pairing run that the pairing modes share, after DeviceConfigEZActivity: a token for the
 * current home, an activator run of 100 seconds, FirstFragmnet with the countdown and hints while
 * it runs, SecondFragment with the devices found. A mode gives its layout, title and activator
 * model; the Wi-Fi name and password are read from etSsid and etPassword where its layout has them.
 */
public abstract class PairingActivity extends AppCompatActivity {
    private static final String TAG = "Pairing";
    /**
     * TIMEOUT serves both as the activator's time-out and as the countdown length in seconds: 100
     * gives 100 000 ms, ticking once a second.
     */
    static final int TIMEOUT = 100;
    /**
     * The hints rotate one per tick.
     */
    private final String[] hints = {"Power on the device", "Keep the network stable", "Make sure your device is near the router"};
    private final ArrayList<DeviceBean> deviceList = new ArrayList<>();
    /**
     * These stay null when a mode's layout has no such field; checkWifi and startPairing then skip
     * them.
     */
    protected EditText etSsid, etPassword;
    protected MessageDialog messageDialog;
    private DataModel dataModel;
    private FirstFragmnet first;
    private SecondFragment second;
    private ITuyaActivator activator;
    private CountDownTimer countDownTimer;
    /**
     * The index starts at -1 so that the first tick shows hints[0].
     */
    private int hintIndex = -1;

    protected abstract int layout();

    protected abstract String title();

    /** The model given to the activator; null where the run needs none. */
    protected abstract ActivatorModelEnum model();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls here and in the subclasses, so
        // each subclass calls super.onCreate first.
        setContentView(layout());
        Toolbar toolbar = findViewById(R.id.topAuraBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title());
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        // The ViewModel is scoped to this activity and is the channel through which the run
        // reports its time, hint, step and devices.
        dataModel = new ViewModelProvider(this).get(DataModel.class);
        // Both fragments are made once and reused for every run, which the isAdded checks below
        // rely on.
        first = new FirstFragmnet();
        second = new SecondFragment();
        messageDialog = new MessageDialog(this);
        etSsid = findViewById(R.id.etSsid);
        etPassword = findViewById(R.id.etPassword);
    }

    /**
     * Checks the Wi-Fi fields where the layout has them; true when the run may start.
     */
    protected boolean checkWifi() {
        // A layout without an SSID field passes at once. Otherwise the first empty field gets the
        // error and stops the run, and the password is checked only when its field exists.
        if (etSsid == null) return true;
        if (TextUtils.isEmpty(etSsid.getText().toString())) {
            etSsid.setError("Field required");
            return false;
        }
        if (etPassword != null && TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.setError("Field required");
            return false;
        }
        return true;
    }

    /** Shows the progress fragment, then asks for a token and starts the run and its countdown. */
    protected void startPairing() {
        // The list is cleared so that a second run doesn't list the devices of the previous one.
        deviceList.clear();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, first);
        transaction.commit();
        // The countdown starts before the token arrives, so the wait for the token counts toward
        // the 100 seconds.
        showTimer();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(HomeModel.getCurrentHome(this), new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                ActivatorBuilder builder = new ActivatorBuilder()
                        .setContext(getApplicationContext())
                        .setActivatorModel(model())
                        .setTimeOut(TIMEOUT)
                        .setToken(token)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                fail(errorMsg);
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean device) {
                                // Found devices accumulate in one list, and the same list object
                                // is handed to DataModel each time.
                                deviceList.add(device);
                                dataModel.setDeviceBean(deviceList);
                                // Only the first device found swaps in SecondFragment; later
                                // devices only update DataModel.
                                if (!second.isAdded()) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.replace(android.R.id.content, second);
                                    transaction.commit();
                                }
                            }

                            @Override
                            public void onStep(String step, Object data) {
                                if ("device_find".equals(step)) {
                                    dataModel.setState_number(StateProgressBar.StateNumber.TWO);
                                } else if ("device_bind_success".equals(step)) {
                                    dataModel.setState_number(StateProgressBar.StateNumber.THREE);
                                }
                                Log.i(TAG, "onStep: " + step);
                            }
                        });
                if (etSsid != null) {
                    builder.setSsid(etSsid.getText().toString());
                }
                if (etPassword != null) {
                    builder.setPassword(etPassword.getText().toString());
                }
                // The activator of an earlier run is stopped and released before the new one is
                // made, so searching again doesn't leave two running.
                if (activator != null) {
                    activator.stop();
                    activator.onDestroy();
                }
                activator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(builder);
                activator.start();
            }

            @Override
            public void onFailure(String code, String msg) {
                fail(msg);
            }
        });
    }

    private void showTimer() {
        // Example: with 75 000 ms left, minutes is 1 and seconds is 75 % 60 = 15, which shows
        // "01:15".
        countDownTimer = new CountDownTimer(TIMEOUT * 1000L, 1000) {
            public void onTick(long millisUntilFinished) {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                dataModel.setTime(String.format("%02d:%02d", minutes, seconds));
                // With three hints the index runs -1→0, 1, 2, 0 and so on.
                hintIndex = (hintIndex + 1) % hints.length;
                dataModel.setDynamic_text(hints[hintIndex]);
            }

            public void onFinish() {
                removeProgress();
            }
        }.start();
    }

    /**
     * This runs both when the countdown ends and from fail. It commits with state loss allowed
     * because the callbacks can arrive after the activity state was saved.
     */
    private void removeProgress() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The isAdded check skips the removal when FirstFragmnet isn't shown, e.g. after
        // SecondFragment replaced it.
        if (first.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(first).commitAllowingStateLoss();
        }
    }

    private void fail(String message) {
        removeProgress();
        // No dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            messageDialog.showMessage(this, "Error", message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and the activator both outlive the screen unless they are stopped here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (activator != null) {
            activator.stop();
            activator.onDestroy();
        }
    }
}
