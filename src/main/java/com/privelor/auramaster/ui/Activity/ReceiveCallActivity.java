package com.privelor.auramaster.ui.Activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.privelor.auramaster.R;
import com.privelor.auramaster.ui.Activity.SIP.LinphoneService;
import com.privelor.auramaster.ui.Activity.SIP.VideoActivity;

/**
 * Full-screen incoming intercom call, opened by the content and full-screen intent of
 * LinphoneService's call notification with the caller in "sip_caller". Answer goes on to
 * VideoActivity with the same extra, as the notification's answer button does; Decline sends
 * HANG_UP to the service, as its decline button does. When the caller hangs up first, the service
 * broadcasts ACTION_DECLINE and this screen closes.
 */
public class ReceiveCallActivity extends AppCompatActivity {
    private TextView callerName;
    private String caller;

    private final BroadcastReceiver callEnded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown over the lock screen and wakes the display, like the call screen it leads to.
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_call);

        callerName = findViewById(R.id.caller_name);
        Button answer = findViewById(R.id.answer_call);
        Button decline = findViewById(R.id.decline_call);
        showCaller(getIntent());

        answer.setOnClickListener(v -> {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("sip_caller", caller);
            startActivity(intent);
            finish();
        });
        decline.setOnClickListener(v -> {
            Intent hangup = new Intent(LinphoneService.HANG_UP);
            hangup.setPackage(getPackageName());
            sendBroadcast(hangup);
            finish();
        });

        ContextCompat.registerReceiver(this, callEnded, new IntentFilter(LinphoneService.ACTION_DECLINE), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** The notification is single-top: a newer call brings its caller here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCaller(intent);
    }

    private void showCaller(Intent intent) {
        caller = intent.getStringExtra("sip_caller");
        callerName.setText(caller != null ? caller : "Unknown caller");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(callEnded);
        super.onDestroy();
    }
}
