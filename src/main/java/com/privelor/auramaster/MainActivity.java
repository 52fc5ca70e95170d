package com.privelor.auramaster;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Old entry point of the app. It names the wake lock that WakeLocker takes, and opening it goes
 * straight on to the launcher screen.
 */
public class MainActivity extends AppCompatActivity {
    public static final String APP_TAG = "AuraMaster:WakeLock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
