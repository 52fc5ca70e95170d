/*
 * Test screen for SIP calling through the platform SipManager. onCreate fills the username,
 * password and domain fields from shared preferences; Register (setupSip) builds a SipProfile from
 * them and opens it. A successful registration saves the fields and starts SipService when both
 * permissions are granted. Call (initiateCall) places an audio call through the same sipManager
 * and sipProfile, so Register must run first; Unregister closes the profile and stops the service.
 * The granted flag is set from the permission check in onResume or the permission result, and it
 * gates every service start.
 */
package com.privelor.auramaster.ui.Activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privelor.auramaster.R;
import com.privelor.auramaster.service.SipService;

import java.text.ParseException;

public class ExampleActivity extends AppCompatActivity {
    private static final String TAG = "ExampleActivity";
    public SipManager sipManager = null;
    public SipProfile sipProfile = null;
    /**
     * Set by initiateCall and used afterwards by showIncomingCall, answerIncomingCall and
     * rejectIncomingCall.
     */
    public SipAudioCall call = null;
    private EditText username, password, ip;
    private EditText test;
    private SharedPreferences sharedPref;
    private SipService mYourService;
    private Button unregister;
    private Intent mServiceIntent;
    /**
     * True only once USE_SIP and RECORD_AUDIO are both granted; setupSip starts SipService only
     * when it is set.
     */
    private boolean granted = false;
    private int REQUEST_CODE = 1111;
    private boolean permissionRequested = false;

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        test = (EditText) findViewById(R.id.test_text);
        unregister = findViewById(R.id.unregister);
        boolean sip_permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.USE_SIP) == PackageManager.PERMISSION_GRANTED;
        Log.i(TAG, "onCreate: " + sip_permission);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        Context context = getApplicationContext();
        sharedPref = context.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The key strings must match those written in onRegistrationDone, including the
        // "sip_passsword" spelling, or saved values never reload. The defaults are non-empty, so
        // the fields are filled even before any save.
        String user = sharedPref.getString("sip_username", "Sip");
        String pass = sharedPref.getString("sip_passsword", "sip");
        String ip_add = sharedPref.getString("sip_ip", "sip");
        if (user != null && !user.isEmpty()) {
            username.setText(user);
        }
        if (pass != null && !pass.isEmpty()) {
            password.setText(pass);
        }
        if (ip_add != null && !ip_add.isEmpty()) {
            // The test field holds the SIP domain passed to SipProfile.Builder, not an arbitrary
            // text.
            test.setText(ip_add);
        }
        findViewById(R.id.call).setOnClickListener(v -> initiateCall());

        findViewById(R.id.hang_up).setOnClickListener(v -> {

        });
        findViewById(R.id.register).setOnClickListener(v -> setupSip());
        unregister.setOnClickListener(v -> {
            closeLocalProfile();
        });


    }

    @Override
    protected void onResume() {
        // Runs on every resume. Both permissions are requested together, once per activity
        // instance, when either one is missing.
        askPermission();
        super.onResume();
    }

    private void askPermission() {
        // Either permission missing triggers a request for both, because
        // onRequestPermissionsResult reads both result slots.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.USE_SIP) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE);
            }
        } else {
            // Permission has already been granted
            granted = true;
        }
    }

    private void setupSip() {
        // The support checks are only logged; setup continues either way.
        if (SipManager.isVoipSupported(getApplicationContext())) {
            Log.d("VOIP:", "Supported!");
        } else {
            Log.d("VOIP:", "Not Supported");
        }

        if (SipManager.isApiSupported(getApplicationContext())) {
            Log.d("API:", "Supported!");
        } else {
            Log.d("API:", "NotSupported!");
        }
        if (sipManager == null) {
            sipManager = SipManager.newInstance(this);
        }
        try {
            // An invalid username or domain throws ParseException, and setup returns before
            // touching sipManager.
            SipProfile.Builder builder = new SipProfile
                    .Builder(username.getText().toString(), test.getText().toString());
            builder.setPassword(password.getText().toString());

            sipProfile = builder.build();
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // The broadcast is limited to this app's package; SipManager fires it for incoming calls
        // on the opened profile.
        Intent intent = new Intent();
        intent.setAction("com.privelor.auramaster.INCOMING_CALL");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);

        try {
            // An already registered and opened profile is not reopened; only the service start is
            // attempted.
            if (sipManager.isRegistered(sipProfile.getUriString()) && sipManager.isOpened(sipProfile.getUriString())) {
                Log.i(TAG, "setupSip: already registered");
                if (granted) {
                    mYourService = new SipService();
                    mServiceIntent = new Intent(this, mYourService.getClass());
                    // The running-service check stops a second startService for a service already
                    // active.
                    if (!isMyServiceRunning(mYourService.getClass())) {
                        startService(mServiceIntent);
                    }
                }
            } else {
                sipManager.open(sipProfile, pendingIntent, null);
                sipManager.setRegistrationListener(sipProfile.getUriString(), new SipRegistrationListener() {
                    @Override
                    public void onRegistering(String s) {
                        Log.i(TAG, "onRegistering: ");
                    }

                    @Override
                    public void onRegistrationDone(String s, long l) {
                        Log.i(TAG, "onRegistrationDone: ");
                        try {
                            // Credentials are persisted only after a successful registration, so a
                            // failed attempt leaves the earlier saved values.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("sip_username", username.getText().toString());
                            editor.putString("sip_passsword", password.getText().toString());
                            editor.putString("sip_ip", test.getText().toString());
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (granted) {
                            mYourService = new SipService();
                            mServiceIntent = new Intent(ExampleActivity.this, mYourService.getClass());
                            if (!isMyServiceRunning(mYourService.getClass())) {
                                startService(mServiceIntent);
                            }
                        }
                    }

                    @Override
                    public void onRegistrationFailed(String s, int i, String s1) {
                        Log.e(TAG, "onRegistrationFailed: " + s1 + "errorcode" + i);
                        // Only failure code -9 closes and reopens the profile with the same
                        // pending intent; any other code is just logged.
                        if (i == -9) {

                            closeLocalProfile();
                            try {
                                sipManager.open(sipProfile, pendingIntent, null);
                            } catch (SipException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
            }
        } catch (SipException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Slots 0 and 1 follow the order USE_SIP, RECORD_AUDIO used in askPermission, and both
        // must be granted.
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
    }

    /**
     * Does nothing before setupSip has created the manager. Errors from closing the profile or
     * stopping the service are logged and swallowed.
     */
    public void closeLocalProfile() {
        if (sipManager == null) {
            return;
        }
        try {
            if (sipProfile != null) {
                sipManager.close(sipProfile.getUriString());
                stopService(mServiceIntent);
            }
        } catch (Exception ee) {
            Log.d("StatusWindow/onDestroy", "Failed to close local profile.", ee);
        }
    }

    /**
     * Dials a fixed peer URI with a 30-second timeout. If Register has not run, the null manager
     * or profile throws inside the try, and the catch block handles it.
     */
    public void initiateCall() {
        updateStatus("sip:6004@192.168.0.23");
        try {
            SipAudioCall.Listener listener = new SipAudioCall.Listener() {

                @Override
                public void onCallEstablished(SipAudioCall call) {
                    // On connect, audio starts and is unmuted before the peer is shown and
                    // IncomingCallActivity opens with the local profile name.
                    call.startAudio();
                    if(call.isMuted()) {
                        call.toggleMute();
                    }
                    Log.i(TAG, "onCallEstablished: "+call.isMuted());
                    updateStatus(call);
                    Intent dialogIntent = new Intent(getApplicationContext(), IncomingCallActivity.class);
                    dialogIntent.putExtra("name",call.getLocalProfile().getProfileName());
                    startActivity(dialogIntent);
                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    updateStatus("Call Ended..");
                }

            };

            call = sipManager.makeAudioCall(sipProfile.getUriString(), "sip:6004@192.168.0.23", listener, 30);

        } catch (Exception e) {
            Log.i("WalkieTalkieActivity/InitiateCall",
                    "Error when trying to close manager.", e);
            // Any failure also closes the local profile, so Register has to run again before the
            // next call.
            if (sipProfile != null) {
                try {
                    sipManager.close(sipProfile.getUriString());
                } catch (Exception ee) {
                    Log.i("WalkieTalkieActivity/InitiateCall",
                            "Error when trying to close manager.", ee);
                    ee.printStackTrace();
                }
            }
            if (call != null) {
                call.close();
            }
        }
    }

    public void updateStatus(final String status) {
        // Make sure UI changes fire on the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Shown as a short message so the SIP domain field keeps the entered domain.
                Toast.makeText(ExampleActivity.this, status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");

        super.onDestroy();
    }

    /**
     * Falls back to the peer's user name when no display name is set: user name u with domain d
     * shows "u@d".
     */
    public void updateStatus(SipAudioCall call) {
        String useName = call.getPeerProfile().getDisplayName();
        if (useName == null) {
            useName = call.getPeerProfile().getUserName();
        }
        updateStatus(useName + "@" + call.getPeerProfile().getSipDomain());
    }

    /**
     * Compares class names against every running service (Integer.MAX_VALUE removes the count
     * limit) and returns true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                return true;
            }
        }
        Log.i("Service status", "Not running");
        return false;
    }

    /**
     * Reads the local profile from the stored call, so call must already be set.
     */
    private void showIncomingCall(Intent intent, Context context) {
        Intent dialogIntent = new Intent(context, IncomingCallActivity.class);
        dialogIntent.putExtra("name",call.getLocalProfile().getProfileName());
        context.startActivity(dialogIntent);
    }


    /**
     * Answers the stored call with a 30-second timeout, then starts audio and unmutes; any
     * exception, including a null call, is only printed.
     */
    public void answerIncomingCall() {
        try {
            call.answerCall(30);
            call.startAudio();
            if(call.isMuted()) {
                call.toggleMute();
            }


        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Ends and then closes the stored call when one exists; failures are printed.
     */
    public void rejectIncomingCall() {
        try {
            if (call!=null) {
                call.endCall();
                call.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }
}
