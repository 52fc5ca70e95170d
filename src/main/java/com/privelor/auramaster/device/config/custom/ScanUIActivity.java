/*
 * Activity that pairs a Wi-Fi device through the Tuya SDK in EZ mode. It reads ssid and pass from
 * the launching intent and fetches an activator token for the current home. On success it starts a
 * countdown with rotating tips and a new multi activator using those credentials. Activator steps
 * advance the three-state progress bar, activation success opens AddedDeviceFragment, and token or
 * activation errors stop the countdown and offer a Try Again that reruns startEZSearch. The cancel
 * button, the confirmed close item and the countdown's end each close the screen, and onDestroy
 * stops the countdown and activator.
 */
package com.privelor.auramaster.device.config.custom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.HomeModel;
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

public class ScanUIActivity extends AppCompatActivity {

    public static final String TAG=ScanUIActivity.class.getSimpleName();
    /**
     * Wi-Fi name and password from the intent extras; they stay null if the intent lacks them and
     * are passed to the builder as they are.
     */
    private String strSSID,strPass;
    private Button cancel;
    /**
     * Current activator; startEZSearch stops and destroys any earlier one before replacing it.
     */
    private ITuyaActivator mTuyaActivator;

      /**
       * At most one countdown runs at a time, since showTimer cancels the previous one before
       * creating another.
       */
      CountDownTimer countDownTimer;
    private StateProgressBar stateProgressBar;
     private TextSwitcher simpleTextSwitcher;
    private TextView textView;

    String[] descriptionData = {"Scanning","Cloud","Finished"};
    /**
     * Tips shown in turn, one per countdown tick.
     */
    String[] strings={"Power on the device","Keep the network stable","Make sure your device is near the router"};
    int messageCount=strings.length;
    /**
     * Starts at -1 so the first tick advances it to 0 and shows the first tip.
     */
    int currentIndex=-1;
    /**
     * Timeout passed to setTimeOut when the builder is made. It drops by one on every tick and is
     * reset to 100 after an error, so a retry passes 100 minus however many ticks ran before the
     * new token arrived.
     */
    int time=50;

    private ArrayList<DeviceBean> device_list = new ArrayList<DeviceBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.circularprogress);
        Intent intent=getIntent();
       // The extras can still be null even when the intent exists.
       if(intent!=null){
           strSSID  = intent.getStringExtra("ssid");
           strPass = intent.getStringExtra("pass");
       }






        Toolbar toolbar = findViewById(R.id.no_home_bar);
        // The toolbar becomes the action bar so the menu from onCreateOptionsMenu appears in it;
        // the up arrow and title are switched off.
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        stateProgressBar = (StateProgressBar) findViewById(R.id.your_state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(descriptionData);
        simpleTextSwitcher = (TextSwitcher) findViewById(R.id.dynamic_text);
        // Must be in place before the first setText in showTimer, because the switcher creates its
        // two TextViews from this factory.
        simpleTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // create a centered TextView for the switcher
                TextView myText = new TextView(ScanUIActivity.this);
                myText.setGravity(Gravity.CENTER);
                return myText;
            }
        });
        textView=findViewById(R.id.timer_text);
        cancel=findViewById(R.id.cancel_button_config);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activator and timer are stopped before finishing so neither calls back into
                // the closing screen; onDestroy runs the same checks again.
                if (mTuyaActivator!=null){
                    mTuyaActivator.stop();
                }
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                countDownTimer=null;
                finish();
            }
        });

         Animation in = AnimationUtils.loadAnimation(ScanUIActivity.this,
                R.anim.text_slide_in);
        Animation out = AnimationUtils.loadAnimation(this,
                R.anim.text_slide_out);

        simpleTextSwitcher.setInAnimation(in);
        simpleTextSwitcher.setOutAnimation(out);
        // The token request starts right away on creation; the countdown only starts once the
        // token arrives.
        startEZSearch();


    }

    /**
     * Zero-pads to two digits for the mm:ss display: 5 gives "05", while 12 stays "12".
     */
    public String checkDigit(int number) {

        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // icon_menu supplies the action_close item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.icon_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_close) {
                // Closing asks for confirmation first: Cancel only closes the dialog and leaves
                // pairing running, while OK stops the countdown and finishes, after which
                // onDestroy stops the activator.
                SweetAlertDialog closeDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Warning")
                        .setContentText("Do You Want To Cancel the Addition Process")
                        .setCancelText("Cancel")
                        .setConfirmText("OK")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();


                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                if (countDownTimer!=null){
                                    countDownTimer.cancel();
                                }
                                countDownTimer=null;
                                finish();



                            }
                        });
                closeDialog.setCancelButtonBackgroundColor(Color.RED);
                closeDialog.setConfirmButtonBackgroundColor(Color.BLUE);
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // a button.
                closeDialog.setCancelable(false);
                closeDialog.show();
                return true;

        }
        return false;

    }

    public void showTimer(){
        // Cancelling the old timer first keeps a single timer ticking, so time is not decremented
        // twice per second.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Runs 100000 ms with a tick every 1000 ms, so the display counts down from about 01:40.
        countDownTimer= new CountDownTimer(100000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Seconds are the remainder after whole minutes: at 75000 ms, toSeconds gives 75
                // and toMinutes gives 1, and 75 - 60 leaves 15, so the text reads 01:15.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                int minutes=(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

                textView.setText(checkDigit(minutes) + ":" + checkDigit(seconds));
                time-=1;
                // Advances the tip index and wraps at messageCount: with three tips it goes 0, 1,
                // 2, then back to 0, and the index carries over when a new timer starts.
                currentIndex+=1;

                if(currentIndex==messageCount){
                    currentIndex=0;
                }
                simpleTextSwitcher.setText(strings[currentIndex]);

            }

            // If the countdown expires without being cancelled, the screen closes, whatever state
            // pairing is in.
            public void onFinish() {
                finish();
            }
        }.start();
    }



    public void  startEZSearch(){

        // The activator token is requested for the home id that HomeModel reports as current.
        long mHomeId= HomeModel.getCurrentHome(this);
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(mHomeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {

                Log.i(TAG, "onSuccess: ");
                // The countdown starts only after the token arrives, so a token failure on the
                // first attempt leaves countDownTimer null.
                showTimer();

                // EZ-mode configuration built from the intent's credentials, the current value of
                // time and the fresh token.
                ActivatorBuilder builder = new ActivatorBuilder()
                        .setSsid(strSSID)
                        .setContext(getApplicationContext())
                        .setPassword(strPass)
                        .setActivatorModel(ActivatorModelEnum.TY_EZ)
                        .setTimeOut(time)
                        .setToken(token)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {

                                Log.i(TAG, "onError: ");
                                // The countdown is stopped so its onFinish cannot close the screen
                                // while the error dialog is showing, and time is set to 100 for
                                // the next attempt.
                                countDownTimer.cancel();
                                countDownTimer=null;
                                time=100;

                               // Cancel only closes the dialog, leaving the screen with no
                               // countdown; Try Again restarts the countdown and requests a new
                               // token.
                               SweetAlertDialog errorDialog= new SweetAlertDialog(ScanUIActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Error")
                                        .setContentText(errorMsg)
                                        .setCancelText("Cancel")
                                        .setConfirmText("Try Again")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();


                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                                // The timer restarts here and again inside
                                                // onSuccess, where showTimer cancels this one first.
                                                showTimer();
                                                startEZSearch();

                                            }
                                        });
                              errorDialog.setCancelButtonBackgroundColor(Color.RED);
                              errorDialog.setConfirmButtonBackgroundColor(Color.BLUE);
                              errorDialog.setCancelable(false);
                              errorDialog.show();
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                Log.i(TAG, "onStep: "+devResp.name);
                                // The countdown is not cancelled here, so its onFinish still
                                // closes this activity when time runs out.
                                new AddedDeviceFragment().show(getSupportFragmentManager(),"added");

                            }

                            @Override
                            public void onStep(String step, Object data) {
                                Log.i(TAG, "onStep: "+step);

                                // device_find with String data moves the bar to state TWO,
                                // labelled Cloud; device_bind_success with a DeviceBean marks
                                // every state done; any other step is only logged.
                                switch (step){
                                    case "device_find":
                                        if(data instanceof String){
                                            Log.i(TAG, "onStep: device_find"+data);
                                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                                        }
                                        break;

                                    case "device_bind_success":
                                        if(data instanceof DeviceBean){
                                            Log.i(TAG, "onStep: device_bind"+data);
                                            stateProgressBar.setAllStatesCompleted(true);
                                        }
                                        break;
                                }



                            }
                        });

                // An activator left from an earlier attempt is stopped and destroyed before being
                // replaced, so a retry does not leave the old one running.
                if (mTuyaActivator!=null){
                    mTuyaActivator.stop();
                    mTuyaActivator.onDestroy();
                }
                mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(builder);
                mTuyaActivator.start();

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.i(TAG, "onFailure: ");
                // The null check matters here because the countdown only starts in onSuccess, so
                // it may not exist yet.
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                countDownTimer=null;
                time=100;

                // Same choices as the activation error dialog: Cancel leaves the screen idle, and
                // Try Again restarts the timer and the token request.
                SweetAlertDialog errorDialog2= new SweetAlertDialog(ScanUIActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(errorMsg)
                        .setCancelText("Cancel")
                        .setConfirmText("Try Again")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();


                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                showTimer();

                                startEZSearch();

                            }
                        });
                errorDialog2.setCancelButtonBackgroundColor(Color.RED);
                errorDialog2.setConfirmButtonBackgroundColor(Color.BLUE);
                errorDialog2.setCancelable(false);
                errorDialog2.show();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown and activator are stopped so neither calls back into the destroyed
        // activity.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        if (mTuyaActivator!=null){
            mTuyaActivator.stop();
            mTuyaActivator.onDestroy();
        }


    }





}
