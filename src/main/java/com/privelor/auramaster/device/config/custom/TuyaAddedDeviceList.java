/*
 * Runs a timed waiting screen: the launch button places FirstFragmnet in the content area and
 * starts a ten-second countdown. Each second the countdown pushes the remaining time, a rotating
 * hint and a step number into the activity-scoped DataModel. When the countdown ends, the fragment
 * is removed and the timer state is reset. The device id passed in the launching intent under
 * "deviceID" is kept in a field.
 */
package com.privelor.auramaster.device.config.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.privelor.auramaster.device.config.R;
import com.privelor.auramaster.resource.viewModel.DataModel;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.concurrent.TimeUnit;

public class TuyaAddedDeviceList extends AppCompatActivity {

    /**
     * Hints shown in turn, one per tick.
     */
    String[] strings = {"Power on the device", "Keep the network stable", "Make sure your device is near the router"};

    DataModel dataModel;
    private FirstFragmnet first;
    Fragment second;
    /**
     * Counts down by one on each tick; it is compared with 8 and 5 to move the step indicator and
     * is reset to 10 only in removeFragment.
     */
    int time = 10;
    CountDownTimer countDownTimer;
    int messageCount = strings.length;
    /**
     * Starts at -1 so the first tick's increment shows strings[0].
     */
    int currentIndex = -1;
    private String deviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_added_device_list);

        dataModel = new ViewModelProvider(this).get(DataModel.class);

        first = new FirstFragmnet();
        second = new SecondFragment();
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceID");
        }
        Button button = findViewById(R.id.launch_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // android.R.id.content is the activity's root content container, so the fragment
                // is placed there rather than inside a view of the inflated layout.
                fragmentTransaction.replace(android.R.id.content, first);
                fragmentTransaction.commit();
                showTimer();
            }
        });
    }


    /**
     * Cancelling any running timer first stops repeated button presses from leaving two timers
     * writing to the DataModel.
     */
    public void showTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Subtracting the whole minutes keeps seconds below 60; with 9500 ms left, minutes
                // is 0 and seconds is 9, posted as 00:09.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                dataModel.setTime(checkDigit(minutes) + ":" + checkDigit(seconds));

                // The third tick (time 8) sets step THREE and the sixth tick (time 5) sets step
                // TWO.
                if (time == 5) {
                    dataModel.setState_number(StateProgressBar.StateNumber.TWO);
                } else if (time == 8) {
                    dataModel.setState_number(StateProgressBar.StateNumber.THREE);
                }
                time--;
                currentIndex++;

                // With three hints, successive ticks show indexes 0, 1, 2, 0 and so on.
                if (currentIndex == messageCount) {
                    currentIndex = 0;
                }

                dataModel.setDynamic_text(strings[currentIndex]);
            }

            public void onFinish() {
                removeFragment(first);
            }
        }.start();
    }
    public String checkDigit(int number) {
        // Pads to two digits: 7 gives 07, while 12 stays 12.
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even if the timer ends after the
     * activity has saved its state. The cancel call has no null check, so a timer must exist, as
     * it does when onFinish calls this.
     */
    public void removeFragment(Fragment fragmentToRemove) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragmentToRemove);
        transaction.commitAllowingStateLoss();
        time = 10;
        countDownTimer.cancel();
        countDownTimer = null;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that no tick writes to the DataModel after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
