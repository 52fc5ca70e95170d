/*
 * Runs an Android service that owns a single Linphone Core, keeps itself in the foreground, and
 * logs into a SIP account taken from shared preferences on every start request. The static
 * coreListener turns registration and call state changes into calls on two swappable static
 * callbacks. On an incoming call it also posts a call notification with answer and decline
 * buttons. The decline button sends a package-targeted HANG_UP broadcast, which the receiver
 * registered in onStartCommand turns into declineCall plus notification removal. The static call,
 * microphone and audio-route helpers all reach the core through getLc, which reads the instance
 * set in onCreate, so they only work between onCreate and onDestroy.
 */
package com.privelor.auramaster.ui.Activity.SIP;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privelor.auramaster.R;
import com.privelor.auramaster.ui.Activity.ReceiveCallActivity;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.PhoneCallback;
import com.privelor.auramaster.ui.Activity.SIP.callbacks.RegistrationCallback;
import com.privelor.auramaster.ui.Activity.SIP.linphone.LinphoneSupport;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.linphone.core.Account;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.RegistrationState;
import org.linphone.core.VideoActivationPolicy;

/**
 * A started, unbound service: onBind returns null, so other components talk to it through its
 * static methods and broadcasts.
 */
public class LinphoneService extends Service {

    /**
     * Created in onCreate and stopped in onDestroy; static helpers reach it only through getLc.
     */
    private Core core;
    /**
     * Used only for the low-importance foreground channel; incoming-call notifications go through
     * notifManager instead.
     */
    private NotificationManager manager;

    /**
     * Starts as a no-op implementation, so listener events before any UI registers still have a
     * target. Only one callback is held at a time, and the last one added wins.
     */
    private static PhoneCallback sPhoneCallback = new PhoneCallback() {};
    private static RegistrationCallback sRegistrationCallback = new RegistrationCallback() {};
    /**
     * Non-null from the end of onCreate until onDestroy; isReady, getLc and the listener all
     * dereference it.
     */
    private static LinphoneService instance;
    private static final String TAG ="LinphoneService" ;

    /**
     * Fetched lazily on the first incoming-call notification; until then closeNotification does
     * nothing.
     */
    private NotificationManager notifManager=null;
    /**
     * Used by createChannel. The incoming-call notification itself is posted to the separate
     * "default" channel.
     */
    private String CHANNEL_ID="IncomingSipCalls";
    private String CHANNEL_NAME="Sip calls";

    /**
     * A single fixed id, so a new incoming-call notification replaces the previous one and
     * closeNotification cancels it by this id. It differs from the foreground notification's id 1.
     */
    final int NOTIFY_ID=1002;

    /**
     * Broadcast with no package set when a call reaches End.
     */
    public static final String ACTION_DECLINE = "com.privelor.auramaster.decline";
    /**
     * Action of the decline button's broadcast; myReceiver listens for it.
     */
    public static final String HANG_UP = "com.privelor.auramaster.END_CALL";

    /**
     * Opened in onCreate, which runs before onStartCommand, so login can read the sip-username,
     * sip-password and sip-domain keys from it.
     */
    private SharedPreferences sharedPref;
    CallParams remoteParams = null;
    /**
     * The core's configuration; createAndStartCore forces the early-media and auto-start flags on
     * in it.
     */
    public Config config;
    public boolean autoStart;
    /**
     * Replaced on every start request and unregistered in onDestroy.
     */
    public BroadcastReceiver myReceiver;

    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    AudioAttributes playbackAttributes;

    /**
     * Created in createRingtonePlayer on Android 8 and later; the focus-loss listener schedules
     * the player release on it.
     */
    private Handler handler;
    AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Set to 1 when a connected call's remote parameters report video; this class only ever writes
     * 1 to it.
     */
    public static int video_enabled;


    /**
     * True only between the end of onCreate and onDestroy, which is the window in which getLc can
     * return a core.
     */
    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Static, so it outlives any single service object; each branch compares the state by equality
     * and ignores states it does not list.
     */
    public static CoreListener coreListener = new CoreListenerStub(){
        @Override
        public void onAccountRegistrationStateChanged(@NonNull Core lc, @NonNull Account account, RegistrationState state, @NonNull String smessage) {
            super.onAccountRegistrationStateChanged(lc, account, state, smessage);

            // Each of the five registration states maps to exactly one callback method; any other
            // state is dropped without a callback.
            if (state == RegistrationState.None) {
                Log.i(TAG, "onAccountRegistrationStateChanged: registration none ");
                sRegistrationCallback.registrationNone();

            } else if (state == RegistrationState.Progress) {
                sRegistrationCallback.registrationProgress();
                Log.i(TAG, "onAccountRegistrationStateChanged: registration in progress");

            } else if (state == RegistrationState.Failed) {
                sRegistrationCallback.registrationFailed();
                Log.i(TAG, "onAccountRegistrationStateChanged: failed");

            } else if (state == RegistrationState.Cleared) {
                sRegistrationCallback.registrationCleared();
                Log.i(TAG, "onAccountRegistrationStateChanged: cleared");

            } else if (state == RegistrationState.Ok) {
                //The registration is successful, we can now receive call on this account.
                sRegistrationCallback.registrationOk();
                Log.i(TAG, "onAccountRegistrationStateChanged: OK ");
            }
        }

        @Override
        public void onCallStateChanged(@NonNull Core lc, @NonNull Call call, Call.State cstate, @NonNull String smessage) {
            super.onCallStateChanged(lc, call, cstate, smessage);

            Log.i(TAG, "onCallStateChanged: state " +cstate);
            // The notification is posted before the phone callback hears of the call, so it
            // appears even while the callback is still the no-op default.
            if (cstate == Call.State.IncomingReceived) {

                Log.i(TAG, "onCallStateChanged: "+lc.getRingDuringIncomingEarlyMedia());
                    Log.i(TAG, "onCallStateChanged: incoming call received");
                    call.getCurrentParams().enableVideo(true);
                    // Relies on instance being set; the caller's display name is both the
                    // notification text and the sip_caller extra.
                    instance.showIncomingCall(call.getRemoteAddress().getDisplayName(),instance.getApplicationContext());
                    Log.i(TAG, "onCallStateChanged: username "+call.getRemoteAddress().getDisplayName());

                sPhoneCallback.incomingCall(call);
            }
            if (cstate == Call.State.IncomingEarlyMedia){
                Log.i(TAG, "onCallStateChanged: IncomingEarlyMedia");
            }
            if (cstate== Call.State.EarlyUpdating){
                Log.i(TAG, "onCallStateChanged: EarlyUpdating");
            }
            // Answering removes the incoming-call notification. requireNonNull throws if the call
            // has no remote parameters.
            if (cstate == Call.State.Connected) {
                Log.i(TAG, "onCallStateChanged: connected");
                instance.closeNotification();
                sPhoneCallback.callConnected();

                if (Objects.requireNonNull(call.getRemoteParams()).videoEnabled()) {
                    Log.i(TAG, "onCallStateChanged: video true");
                    video_enabled = 1;

                } else {
                    Log.i(TAG, "onCallStateChanged: video false");
                }
            }

            if (cstate == Call.State.StreamsRunning){

                Log.i(TAG, "onCallStateChanged: streaming");
            }
            if (cstate == Call.State.Error) {
                Log.i(TAG, "onCallStateChanged: call error");
                sPhoneCallback.error();
            }
            // An ended call is announced both app-wide through ACTION_DECLINE and through callEnd;
            // the notification itself is cleared on Released.
            if (cstate == Call.State.End) {
                Log.i(TAG, "onCallStateChanged: call end");
                Intent i=new Intent(ACTION_DECLINE);
                instance.sendBroadcast(i);
                sPhoneCallback.callEnd();
            }
            // Closing here too covers calls that end without ever reaching Connected, such as
            // declined or missed calls.
            if(cstate == Call.State.Released){
                Log.i(TAG, "onCallStateChanged: released");
                instance.closeNotification();
                sPhoneCallback.callReleased();

            }
            if(cstate == Call.State.OutgoingInit){
                sPhoneCallback.outgoingInit();
            }
            if(cstate==Call.State.Idle){
                Log.i(TAG, "onCallStateChanged: Idle ");
            }

            if (cstate == Call.State.PushIncomingReceived) {
                Log.i(TAG, "onCallStateChanged: push incoming received ");
            }
            if (cstate == Call.State.Pausing) {
                Log.i(TAG, "onCallStateChanged: pausing ");

            }
        }

        @Override
        public void onAudioDeviceChanged(@NonNull Core lc, @NonNull AudioDevice audioDevice) {
            super.onAudioDeviceChanged(lc, audioDevice);
        }

        @Override
        public void onAudioDevicesListUpdated(@NonNull Core lc) {
            super.onAudioDevicesListUpdated(lc);
        }
    };


    @Override
    public void onCreate() {
        // Order matters: go foreground first, then build the core, then publish instance. isReady
        // therefore never reports true before a core exists.
        super.onCreate();
        Log.i(TAG, "onCreate: service running");
        // Below Android 8 no channel is needed, so an empty Notification with the same id 1 is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
        createAndStartCore();

        // The static field is assigned through this; getLc called earlier in onCreate would find
        // it null.
        this.instance = this;

        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Log.i(TAG, "onCreate: Sip service created");

    }


    /**
     * Uses id 1, matching the pre-Android-8 branch, so either path leaves one foreground
     * notification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        startForeground(1, getMyActivityNotification());

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private Notification getMyActivityNotification() {
        Log.i(TAG, "getMyActivityNotification: starting sip notification");
        // This local shadows the field, so the foreground channel "1003" stays separate from both
        // incoming-call channels.
        String CHANNEL_ID = "1003";

        // IMPORTANCE_NONE keeps this channel's notifications out of the shade while still
        // satisfying the foreground requirement.
        @SuppressLint("WrongConstant") NotificationChannel channel =
                new NotificationChannel(CHANNEL_ID, "SIP_Phone Service",
                        NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager =
                (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        // Creating a channel that already exists does not duplicate it, so repeated starts are
        // harmless.
        manager.createNotificationChannel(channel);
        Notification.Builder mBuilder =
                new Notification.Builder(
                        this, CHANNEL_ID)
                        .setOngoing(true)
                        .setContentText(
                                "This is required to receive notifications/calls while in background")
                        .setContentTitle("AuraSmart Service")
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.notification)
                ;
        return mBuilder.build();
    }



    /**
     * Builds the core with video capture, display and automatic video acceptance turned on, rings
     * during incoming early media, and persists two flags in the core configuration. It does not
     * add coreListener itself.
     */
    private void createAndStartCore() {
        Factory factory = Factory.instance();
        factory.setDebugMode(true,"LinphoneManager");
        // No config file paths are given; the service is passed as the Android context.
        core = factory.createCore(null,null,this);
        // The policy object is changed and then written back, since the core only takes the change
        // through setVideoActivationPolicy.
        VideoActivationPolicy videoActivationPolicy = core.getVideoActivationPolicy();
        videoActivationPolicy.setAutomaticallyAccept(true);
        core.setVideoActivationPolicy(videoActivationPolicy);

        core.enableVideoCapture(true);
        core.enableVideoDisplay(true);
        core.setRingDuringIncomingEarlyMedia(true);
        config = core.getConfig();
        // Read, then set to true only when false. Once stored as true, later starts just log, so
        // the flag can only go from false to true here.
        boolean earlyMedia =config.getBool("sip", "incoming_calls_early_media", false);


        if(!earlyMedia)
        {
            config.setBool("sip", "incoming_calls_early_media", true);
        }else
        {
            Log.i(TAG, "createAndStartCore: its true early media");
        }



       // Same one-way pattern as early media: auto_start is stored as true on the first run and
       // only logged afterwards.
       autoStart =config.getBool("app", "auto_start", false);

        if(!autoStart)
        {
            config.setBool("app", "auto_start", true);
        }else
        {
            Log.i(TAG, "createAndStartCore: its true auto start on reboot ");
        }

    }

    /**
     * Synchronization guards only this read. Called before onCreate or after onDestroy, instance
     * is null and this throws NullPointerException.
     */
    public static synchronized Core getLc() {
        return instance.core;
    }


    /**
     * Requires a current call with remote parameters: the second log line passes both through
     * requireNonNull, which throws NullPointerException before anything is accepted.
     */
    public static void acceptIncomingCall() {
        Log.i(TAG, "acceptIncomingCall: ");
        Log.i(TAG, "acceptIncomingCall: "+ Objects.requireNonNull(Objects.requireNonNull(getLc().getCurrentCall()).getRemoteParams()).videoEnabled());
        // Parameters are derived from the current call, then video is forced on whatever the
        // remote side offered.
        CallParams params = getLc().createCallParams(getLc().getCurrentCall());
        if (params != null) {
            Log.i(TAG, "acceptIncomingCall: not null ");
            params.enableVideo(true);
            Objects.requireNonNull(getLc().getCurrentCall()).acceptWithParams(params);
        }
        else {
            Log.i(TAG, "acceptIncomingCall: remote param is null");
        }
    }


    /**
     * With no calls it returns at once. Otherwise it ends the current call, or, when none is
     * current (for example a call still ringing), the first call in the core's list.
     */
    public static void declineCall() {
        if (getLc().getCallsNb() == 0) {
            Log.i(TAG, "declineCall: return 0");
            return;}
        if (getLc().getCurrentCall() != null) {
            Log.i(TAG, "declineCall: not null ");
            getLc().getCurrentCall().terminate();
        }
        else {
            Log.i(TAG, "declineCall: null ");
            getLc().getCalls()[0].terminate();
        }
    }

    public static boolean isMicEnabled() {
        return getLc().micEnabled();
    }

    /**
     * The argument is the wanted state, not a toggle: true turns the microphone on.
     */
    public static void toggleMicro(boolean isMicrophoneOn) {
        getLc().enableMic(isMicrophoneOn);
    }

    /**
     * Passing true mutes the current call's playback. A current call is required; the log line's
     * requireNonNull throws without one.
     */
    public static void set_speakermuted(boolean isspeakeron)
    {
        Log.i(TAG, "speaker muted : " + Objects.requireNonNull(getLc().getCurrentCall()).getSpeakerMuted());
        getLc().getCurrentCall().setSpeakerMuted(isspeakeron);
    }
    /**
     * Every Speaker-type device is applied in turn, so with several the last one listed wins. Does
     * nothing when there is no current call.
     */
    public static void setSpeakerMode() {
        if (getLc().getCurrentCall() != null) {
            for (AudioDevice audioDevice : getLc().getAudioDevices()) {
                if (audioDevice.getType() == AudioDevice.Type.Speaker) {
                    getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                }
            }
        }
    }

    /**
     * Later matching devices override earlier ones. With devices [Earpiece, Bluetooth] output ends
     * on Bluetooth; with [Bluetooth, Earpiece] it ends on the earpiece. Speaker devices are
     * skipped.
     */
    public static void removeSpeakerMode() {
        if (getLc().getCurrentCall() != null) {
            for (AudioDevice audioDevice : getLc().getAudioDevices()) {

                if (audioDevice.getType() == AudioDevice.Type.Earpiece) {
                    Log.i(TAG, "toggleSpeaker: ear piece");
                    getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                }
                else if (audioDevice.getType() == AudioDevice.Type.Bluetooth) {
                    Log.i(TAG, "toggleSpeaker: connected to bluetooth");
                    getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                }
                else if (audioDevice.getType() == AudioDevice.Type.Headphones) {
                    Log.i(TAG, "toggleSpeaker: connected to headphone");
                    getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                }
                else if (audioDevice.getType() == AudioDevice.Type.Headset) {
                    Log.i(TAG, "toggleSpeaker: connected to headset");
                    getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                }

            }
        }
    }

    /**
     * Returns false when there is no current call, which callers cannot tell apart from an unmuted
     * call.
     */
    public static boolean isSpeakerMuted() {
        if (getLc().getCurrentCall() != null) {
            Log.i(TAG, "isSpeakerMuted "+Objects.requireNonNull(getLc().getCurrentCall()).getSpeakerMuted());
            if (getLc().getCurrentCall().getSpeakerMuted()) {
                Log.i(TAG, "isSpeakerMuted: true ");
                return true;
            }
            else {
                Log.i(TAG, "isSpeakerMuted: false");
                return false;
            }

        }
        else {
            Log.i(TAG, "isSpeakerMuted: current call is null ");
        }
        return false;
    }

    /**
     * True only when the current output device type is Speaker; earpiece, Bluetooth or headset
     * output all give false.
     */
    public static boolean isSpeakerEnabled() {
        Call currentCall = getLc().getCurrentCall();
        if (currentCall != null) {
            boolean isInSpeaker = Objects.requireNonNull(getLc().getCurrentCall()).getOutputAudioDevice().getType() == AudioDevice.Type.Speaker;
            Log.i(TAG, "isSpeakerEnabled: "+isInSpeaker);
            return isInSpeaker;

                } else {
            Log.e(TAG, "isSpeakerEnabled: not on call ");
            return false;
        }
    }


    /**
     * enableSpeaker=true routes output to the speaker; false routes it to the earpiece or a
     * connected Bluetooth, headphone or headset device, later devices overriding earlier ones.
     * Returns true when output was set to the speaker.
     */
    public static boolean enabled(boolean enableSpeaker) {
    // Tracks the last device applied. With enableSpeaker=true and devices [Earpiece, Speaker], the
    // earpiece is skipped, the speaker is set and the result is true. With no Speaker device the
    // output is left unchanged and the result is false.
    boolean onSpeaker = false;
    if (getLc().getCurrentCall() != null) {
        for (AudioDevice audioDevice : getLc().getAudioDevices()) {
            if (!enableSpeaker && audioDevice.getType() == AudioDevice.Type.Earpiece) {
                Log.i(TAG, "toggleSpeaker: ear piece");
                getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                onSpeaker = false;
            } else if (enableSpeaker && audioDevice.getType() == AudioDevice.Type.Speaker) {
                Log.i(TAG, "toggleSpeaker: in speaker mode");
                getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                onSpeaker = true;

            } else if (!enableSpeaker && audioDevice.getType() == AudioDevice.Type.Bluetooth) {
                Log.i(TAG, "toggleSpeaker: connected to bluetooth");
                getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                onSpeaker = false;
            } else if (!enableSpeaker && audioDevice.getType() == AudioDevice.Type.Headphones) {
                Log.i(TAG, "toggleSpeaker: connected to headphone");
                getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                onSpeaker = false;
            } else if (!enableSpeaker && audioDevice.getType() == AudioDevice.Type.Headset) {
                Log.i(TAG, "toggleSpeaker: connected to headset");
                getLc().getCurrentCall().setOutputAudioDevice(audioDevice);
                onSpeaker = false;

            }
        }

    }

        return onSpeaker;
}

    /**
     * Logs in only when username, password and domain are all non-null and non-empty. Any
     * exception thrown by the account setup is reported as a registration failure.
     */
    private void login() {

        try {
            String username;
            String psk;
            String domain;
            username = sharedPref.getString("sip-username",null);
            psk = sharedPref.getString("sip-password",null);
            domain = sharedPref.getString("sip-domain",null);


            // The null check comes first so equalsIgnoreCase is never called on null. Missing or
            // empty credentials skip login without any callback.
            if (username == null || psk == null || domain == null){
                Log.i(TAG, "login: username psk and doamin null");
            }else {
                if (username.equalsIgnoreCase("")||psk.equalsIgnoreCase("")||domain.equalsIgnoreCase("")){
                    Log.i(TAG, "login: null");
                }else {
                    // Credentials are handed to LinphoneSupport before its login is requested.
                    LinphoneSupport.setAccount(username, psk, domain);
                    LinphoneSupport.login();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            sRegistrationCallback.registrationFailed();
        }

    }


    /**
     * Runs on every start request, so login repeats and the hang-up receiver is replaced each time
     * the service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        try {

            // The foreground call repeats only when ActivityManager does not list this service;
            // onCreate has already gone foreground on the first start.
            boolean checkservice = isMyServiceRunning(LinphoneService.class);
            if (!checkservice) {
                Log.i(TAG, "onStartCommand: check service ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i(TAG, "onStartCommand: not running-- startforeground >o");
                    startMyOwnForeground();
                } else {
                    Log.i(TAG, "onStartCommand: not running-- startforeground <o");
                    startForeground(1, new Notification());
                }
            }

            // Any exception from login or receiver setup is printed and swallowed, so the start
            // request still returns normally.
            login();

            startListner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default Service result, which asks the system to recreate the service after it is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * Unregistering the old receiver first keeps exactly one HANG_UP receiver however often the
     * service is started.
     */
    private void startListner() {

        Log.i(TAG, "startListner: ");
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(HANG_UP);

        myReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive: from hang up ");
                // Ends the call first, then drops the notification whose decline button sent this
                // broadcast.
                declineCall();
                closeNotification();
            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which the
        // package-targeted hang-up intent satisfies.
        ContextCompat.registerReceiver(instance, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }



    /**
     * Replaces the current callback. It must be non-null, since the listener calls it without a
     * null check.
     */
    public static void addPhoneCallback(PhoneCallback firstFragment) {
        sPhoneCallback= firstFragment;
    }

    /**
     * Resets to a no-op rather than null, so later call events still have a target.
     */
    public static void removePhoneCallback() {
        if (sPhoneCallback != null) {
            sPhoneCallback =new PhoneCallback() {};
        }

    }

    /**
     * Replaces the registration callback; like the phone callback, it must be non-null.
     */
    public static void addRegistrationCallback(RegistrationCallback firstFragment) {
        sRegistrationCallback= firstFragment;
    }

    /**
     * Afterwards, registration events from the core reach a callback that does nothing.
     */
    public static void removeRegistrationCallback() {
        if (sRegistrationCallback != null) {
            sRegistrationCallback =new RegistrationCallback() {};
        }
    }
    /**
     * Called from onDestroy so no UI callback outlives the service.
     */
    public void removeAllCallback(){
        removePhoneCallback();
        removeRegistrationCallback();
    }




    /**
     * Called from the core listener on IncomingReceived with the caller's display name.
     */
    public void showIncomingCall(String username,Context context) {

        createNotification(username,context);

    }


    /**
     * The Android 12+ and Android 8+ branches build the same notification; the oldest branch only
     * skips channel creation. The request codes 2, 0 and 1 keep the content, answer and hang-up
     * PendingIntents from replacing each other.
     */
    public void createNotification(String username,Context context)
    {
       // Creates the "IncomingSipCalls" channel, although the notification below posts to
       // "default".
       createChannel();
        CharSequence myText= username;
        RemoteViews mNotificationView =new RemoteViews(getPackageName(), R.layout.custom_call_notification);
        mNotificationView.setTextViewText(R.id.callers_name,myText);

        Log.i(TAG, "createNotification: callers_name "+username);

        Intent notificationIntent = new Intent(context, ReceiveCallActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("sip_caller",username);
        // FLAG_UPDATE_CURRENT refreshes the sip_caller extra for each new caller; Android 12
        // requires a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Notification n;
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }


        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The "default" channel is created only when absent, so importance changes the user makes
        // to it afterwards are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Log.i(TAG, "createNotification: >=S");
            if (notifManager.getNotificationChannel("default") == null) {
                NotificationChannel mChannel =
                        new NotificationChannel("default", "Incoming SIP Calls", importance);

                mChannel.setDescription("importance");
                mChannel.setLightColor(Color.GREEN);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");


            Intent anwerIntent = new Intent(context, VideoActivity.class);
            anwerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            anwerIntent.putExtra("sip_caller", username);
            PendingIntent anwserPendingIntent = PendingIntent.getActivity(context, 0, anwerIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

            Intent hangupIntent=new Intent();
            hangupIntent.setAction(HANG_UP);
            hangupIntent.setPackage(context.getPackageName());
            // FLAG_CANCEL_CURRENT discards the previous hang-up PendingIntent each time.
            // setPackage makes the broadcast explicit to this app, so the not-exported receiver
            // gets it.
            PendingIntent hangUpPIntent = PendingIntent.getBroadcast(context,1, hangupIntent, PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_CANCEL_CURRENT );

            builder.setContentTitle("Incoming call")
                    .setSmallIcon(android.R.drawable.ic_menu_call)
                    .setContentText(username)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setTicker(username)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(mNotificationView)
                    .setCustomBigContentView(mNotificationView)
                    .setFullScreenIntent(contentIntent, true)
                    ;

            // The builder holds this RemoteViews object, so click actions added before build() are
            // still included.
            mNotificationView.setOnClickPendingIntent(R.id.btnAnswer, anwserPendingIntent);
            mNotificationView.setOnClickPendingIntent(R.id.btnDecline, hangUpPIntent);

            n = builder.build();


        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "createNotification: >=o");

            if (notifManager.getNotificationChannel("default") == null) {
                NotificationChannel mChannel =
                        new NotificationChannel("default", "Incoming SIP Calls", importance);
                mChannel.setDescription("importance");
                mChannel.setLightColor(Color.GREEN);
                notifManager.createNotificationChannel(mChannel);
            }


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");


            Intent anwerIntent = new Intent(context, VideoActivity.class);
            anwerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            anwerIntent.putExtra("sip_caller", username);
            PendingIntent anwserPendingIntent = PendingIntent.getActivity(context, 0, anwerIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

            Intent hangupIntent=new Intent();
            hangupIntent.setAction(HANG_UP);
            hangupIntent.setPackage(context.getPackageName());
            PendingIntent hangUpPIntent = PendingIntent.getBroadcast(context,1, hangupIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT  );
            mNotificationView.setOnClickPendingIntent(R.id.btnAnswer, anwserPendingIntent);
            mNotificationView.setOnClickPendingIntent(R.id.btnDecline, hangUpPIntent);


            builder.setContentTitle("Incoming call")
                    .setSmallIcon(android.R.drawable.ic_menu_call)
                    .setContentText(username)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setTicker(username)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(mNotificationView)
                    .setCustomBigContentView(mNotificationView)
                    .setFullScreenIntent(contentIntent, true)

            ;

            n = builder.build();


        } else {
            Log.i(TAG, "createNotification: <o");

            // Below Android 8, NotificationCompat ignores the channel id, so no channel is
            // created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");


            Intent anwerIntent = new Intent(context, VideoActivity.class);
            anwerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            anwerIntent.putExtra("sip_caller", username);
            PendingIntent anwserPendingIntent = PendingIntent.getActivity(context, 0, anwerIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

            Intent hangupIntent=new Intent();
            hangupIntent.setAction(HANG_UP);
            hangupIntent.setPackage(context.getPackageName());
            PendingIntent hangUpPIntent = PendingIntent.getBroadcast(context,1, hangupIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT  );
            mNotificationView.setOnClickPendingIntent(R.id.btnAnswer, anwserPendingIntent);
            mNotificationView.setOnClickPendingIntent(R.id.btnDecline, hangUpPIntent);

            builder.setContentTitle("Incoming call")
                    .setSmallIcon(android.R.drawable.ic_menu_call)
                    .setContentText(username)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setContentIntent(contentIntent)
                    .setTicker(username)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(mNotificationView)
                    .setCustomBigContentView(mNotificationView)
                    .setFullScreenIntent(contentIntent, true)


            ;

            n = builder.build();


        }


        // Posting under the fixed id replaces any earlier incoming-call notification.
        notifManager.notify(NOTIFY_ID, n);

    }



    /**
     * Picks an alert from the ringer mode. Silent does nothing; vibrate loops a pattern; normal
     * loops the default ringtone once audio focus is granted. Exceptions are printed and
     * swallowed.
     */
    private void createRingtonePlayer() {

        try {
            boolean playRingtone = false;
            boolean isvibrate = false;

            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Log.e("Service!!", "vibrate mode");
                        isvibrate = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        playRingtone = true;
                        break;
                }
            }


            if (playRingtone) {
                Runnable delayedStopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        releaseMediaPlayer();
                    }
                };
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            // Pause playback on focus loss and release the player after 30 seconds.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            handler.postDelayed(delayedStopRunnable, TimeUnit.SECONDS.toMillis(30));
                        }
                    }
                };

                @SuppressLint("WrongConstant") KeyguardManager km = (KeyguardManager) getSystemService("keyguard");
                mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
                mediaPlayer.setLooping(true);

//Request audio focus for playback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    handler = new Handler();
                    playbackAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    AudioFocusRequest focusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                    .setAudioAttributes(playbackAttributes)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(afChangeListener, handler)
                                    .build();
                    // Playback starts only when focus is granted at once.
                    int res = audioManager.requestAudioFocus(focusRequest);
                    if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mediaPlayer.start();
                    }
                } else {
                    // Request audio focus for playback
                    int result = audioManager.requestAudioFocus(afChangeListener,

// Use the music stream.

                            AudioManager.STREAM_MUSIC,
                            // Request transient focus.
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mediaPlayer.start();
                    }


                }

            } else if (isvibrate) {
                // Alternating off and on durations in milliseconds, starting with an immediate
                // buzz of 250 ms. A repeat index of 0 loops the whole pattern until cancel is
                // called.
                long[] pattern = {0, 250, 200, 250, 150, 150, 75, 150, 75, 150};
                mvibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                mvibrator.vibrate(pattern, 0);
                Log.e("Service!!", "vibrate mode start");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Set only in vibrate mode; releaseVibration cancels it and clears the reference.
     */
    Vibrator mvibrator;
    /**
     * stop, reset and release run only while the player is playing; the reference is cleared
     * either way.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                mediaPlayer = null;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Cancels only on hardware that reports a vibrator, then drops the reference so a second call
     * does nothing.
     */
    public void releaseVibration() {
        try {
            if (mvibrator != null) {
                if (mvibrator.hasVibrator())
                    mvibrator.cancel();
                mvibrator = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing below Android 8. Creating the same channel id again updates its name and
     * description instead of adding a channel.
     */
    public void createChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = CHANNEL_NAME;
            String description = "Call Notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            NotificationManager notificationManager = Objects.requireNonNull(this.getApplicationContext().getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(mChannel);
        }

    }



    /**
     * Cancels only the incoming-call notification; the foreground notification with id 1 stays.
     */
    public void closeNotification()
    {
        Log.i(TAG, "closeNotification: ");
        if(notifManager!=null) {
            notifManager.cancel(NOTIFY_ID);
     }
    }
    /**
     * Compares class names against ActivityManager's running-service list. From Android 8 that
     * list covers only the caller's own services, which include this one.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i(TAG, "isMyServiceRunning: yes ");
                return true;
            }
        }Log.i(TAG, "isMyServiceRunning:  no");
        return false;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Callbacks are reset first so events raised while the core stops reach no-ops. The core is
     * stopped through getLc before instance is cleared, because getLc needs instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"LinphoneService onDestroy execute");
        removeAllCallback();
        if(myReceiver!=null) {
            unregisterReceiver(myReceiver);
        }
        getLc().stop();
        instance = null;

    }
}
