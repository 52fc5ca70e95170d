/*
 * Keeps a foreground service alive that signs in to a SIP account and turns each incoming SIP call
 * into a ringtone, a wake lock and a call notification. onCreate loads the preferences and starts
 * the service in the foreground. onStartCommand then reads the credentials from those preferences,
 * registers the two dynamic receivers once through startTimer1, and opens the profile through
 * setupSip. Opening the profile hands SipManager a PendingIntent that broadcasts INCOMING_CALL.
 * The INCOMING_CALL receiver takes the call into the static incomingCall and posts the
 * notification, and the HANG_UP receiver rejects it. Activities reach the same call through
 * getIncomingCall and answerIncomingCall, and onDestroy undoes the receivers and the profile.
 */
package com.privelor.auramaster.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privelor.auramaster.R;
import com.privelor.auramaster.receiver.HangUpReceiver;
import com.privelor.auramaster.receiver.IncomingCallReceiver;
import com.privelor.auramaster.supporting.WakeLocker;
import com.privelor.auramaster.ui.Activity.IncomingCallActivity;
import com.privelor.auramaster.ui.Activity.ReceiveCallActivity;

import java.text.ParseException;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SipService extends Service {
    private static final String TAG = SipService.class.getSimpleName();
    /**
     * Static so that activities and answerIncomingCall can reach the call without binding; it is
     * set by the INCOMING_CALL receiver after takeAudioCall succeeds.
     */
    public static SipAudioCall incomingCall;
    private static final String default_notification_channel_id = "default" ;
    private Notification.Builder builder;
    private SharedPreferences sharedPref;
    private SipService mYourService;
    private BroadcastReceiver myReceiver;
    private Activity activity;
    private Object channelId;
    private static final String HANG_UP = "com.privelor.auramaster.HANG_UP";
    private HangUpReceiver callReceiver;
    private SipAudioCall.Listener listener;
    private IncomingCallReceiver yourReceiver;
    private Timer timer;
    private NotificationCompat.Builder notificationBuilder;
    public static final int sound_notification = 1800004 ;
    private NotificationCompat.Builder notificationBuilder1;
    private Context servicecontext;
    private NotificationManager manager;
    /**
     * Channel for the incoming-call notification on Android S and later; createChannel creates it,
     * and the S+ branch of createNotification posts to it.
     */
    private String CHANNEL_ID="IncomingCalls";
    private String CHANNEL_NAME="Incoming calls";

    /**
     * Returns whatever call the INCOMING_CALL receiver last stored, which may be null before the
     * first incoming call.
     */
    public static SipAudioCall getIncomingCall() {
        return incomingCall;
    }

    public static void setIncomingCall(SipAudioCall incomingCall) {
        SipService.incomingCall = incomingCall;
    }


    private TimerTask timerTask;

    private final IBinder binder = new LocalBinder();

    /**
     * Hands out the running service instance, but onBind returns null, so no client receives this
     * binder.
     */
    public class LocalBinder extends Binder {
        SipService getService() {
            return SipService.this;
        }
    }

    /**
     * Incremented and logged once per second by the TimerTask built in startTimer.
     */
    public int counter=0;
    /**
     * Stays null until createNotification first runs; the HANG_UP receiver, onCallEnded and
     * onCallEstablished all cancel through it.
     */
    private NotificationManager notifManager= null;

    /**
     * Created once in setupSip and reused by every later onStartCommand and by takeAudioCall in
     * the INCOMING_CALL receiver.
     */
    public SipManager sipManager = null;
    /**
     * Rebuilt from the stored credentials on every setupSip call; closeLocalProfile closes it by
     * its URI string.
     */
    public SipProfile sipProfile = null;
    private int REQUEST_CODE=1111;
    public SipAudioCall call = null;
    /**
     * The same id is used to post the call notification and to cancel it, so every cancel removes
     * the one incoming-call notification.
     */
    final int NOTIFY_ID = 1002;





    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onStartCommand, which reads the SIP credentials from this preferences
        // file.
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Log.i(TAG, "onCreate: Sip service created");
        //show a permanent notification from O onwards
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else{
            startForeground(1,new Notification());
        }



    }




    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        startForeground(1, getMyActivityNotification(""));
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private Notification getMyActivityNotification(String text){
        Log.i(TAG, "getMyActivityNotification: starting sip notification");
        String CHANNEL_ID = "example.permanence";
        String CHANNEL_NAME = "SIP Service";

        // IMPORTANCE_NONE keeps the ongoing service notification silent, and it is separate from
        // the incoming-call channels.
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
         manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification notification =
                new Notification.Builder(this,CHANNEL_ID)
                        .setOngoing(true)
                        .setContentTitle("App is running in background")
                        .setContentText("Sip is running")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        return notification;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // These keys, spelled exactly as here, must match the keys that the code storing the
        // credentials uses.
        String username = sharedPref.getString("sip_username", null);
        String password = sharedPref.getString("sip_passsword",null);
        String ip = sharedPref.getString("sip_ip",null);

        if(username!=null && password!=null && ip!=null){

            Log.i(TAG, "onStartCommand: "+username);

            // The receivers are registered only on the first start with credentials; startTimer1
            // sets myReceiver, so later starts skip this branch.
            if (myReceiver == null) {
                startTimer1();
            }
            // Runs on every start, so a repeat start reopens the profile only when setupSip finds
            // it not both registered and opened.
            setupSip(username,password,ip);

        }
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not read here, so a restart with a null intent works the same.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TAG", "service onDestroy: ");

        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver);
        }

        closeLocalProfile();
        stopSelf();
    }



    /**
     * The manager is created only once. If the profile fails to parse, setup stops there.
     */
    private void setupSip(String username, String password, String ip) {
        if(sipManager==null) {
            Log.i(TAG, "setupSip: sip manager is null");
            // newInstance is a static factory, so calling it through the field works even while
            // the field is null.
            sipManager = sipManager.newInstance(this);
        }
            try {
                SipProfile.Builder builder = new SipProfile.Builder(username, ip);
                builder.setPassword(password);
                sipProfile = builder.build();
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }


        // The broadcast is limited to this package, and with RECEIVER_NOT_EXPORTED it reaches only
        // the receiver registered in startTimer1.
        Intent intent = new Intent();

        intent.setAction("com.privelor.auramaster.INCOMING_CALL");
        intent.setPackage(getPackageName());
        // From Android S on, a PendingIntent must state its mutability, so this branch passes
        // FLAG_MUTABLE there and no flag on older versions.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, pendingFlags);

        try {
            // The profile counts as already registered only when it is both registered and opened.
            // When it is not, the profile is opened with the incoming-call intent.
            if(!(sipManager.isRegistered(sipProfile.getUriString()) && sipManager.isOpened(sipProfile.getUriString()))) {
                Log.i(TAG, "setupSip:not registered" + sipProfile.getUriString());
                sipManager.open(sipProfile, pendingIntent, null);
            }else {
                Log.i(TAG, "setupSip: already registered");
            }
        }   catch (SipException e) {
                e.printStackTrace();
            }
        }

    /**
     * Builds and registers both receivers, for HANG_UP and for INCOMING_CALL, with the service as
     * their context. onStartCommand calls it before setupSip opens the profile.
     */
    public void startTimer1(){


        Log.i("TAG", "onReceive: broadcast registering");

        try {

            Log.i("TAG", "onReceive: broadcast registering" );
            IntentFilter incommingCall = new IntentFilter();
            incommingCall.addAction("com.privelor.auramaster.INCOMING_CALL");

            IntentFilter hangUpFilter = new IntentFilter();
            hangUpFilter.addAction("com.privelor.auramaster.HANG_UP");

            // Runs on a HANG_UP broadcast, which the reject action of the call notification sends.
            // It stops the ringtone and ends the call, releases the wake lock, then removes the
            // notification.
            myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    rejectIncomingCall();
                   WakeLocker.release();
                    notifManager.cancel(NOTIFY_ID);

                }
            };


            // Runs on an INCOMING_CALL broadcast from SipManager. It starts the ringtone, takes
            // the call from the intent and posts the call notification.
            yourReceiver = new IncomingCallReceiver() {
                @SuppressLint("WrongConstant")
                @Override
                public void onReceive(Context context, Intent callintent) {

                    Log.i("TAG", "onReceive: broadcast intent " + callintent.toString());

                    // A wake lock is taken for every incoming-call broadcast. It is released on
                    // hang-up, on call end, on call establishment or when taking the call fails.
                    WakeLocker.acquire(context);
                    // mp doubles as the "already ringing" flag. While it is non-null, a further
                    // INCOMING_CALL broadcast is only logged and no second call is taken. It is
                    // cleared by rejectIncomingCall, onCallEnded or onCallEstablished.
                    if(mp == null) {
                        //To play ringtone
                        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        mp = MediaPlayer.create(getApplicationContext(), sound);
                        Log.i(TAG, "onReceive: media player started "+mp.toString());
                        // The ringtone plays once and stops; the completion listener only logs.
                        mp.setLooping(false);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                Log.i(TAG, "onCompletion: ringtone completed ");
                            }
                        });
                        mp.start();

                        try {

                            Log.i(TAG, "onReceive: SipAudioCall listener");
                            // Ending or establishing the call runs the same cleanup: release the
                            // wake lock, stop and free the ringtone, clear mp, and cancel the
                            // notification.
                            listener = new SipAudioCall.Listener() {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void onRinging(SipAudioCall call, SipProfile caller) {
                                    Log.i(TAG, "onRinging: " + caller.getUriString());
                                    super.onRinging(call, caller);
                                }

                                @SuppressLint("WrongConstant")
                                @Override
                                public void onCallEnded(SipAudioCall call) {
                                    super.onCallEnded(call);
                                    WakeLocker.release();
                                    if(mp != null) {
                                        mp.stop();
                                        mp.release();
                                        mp = null;
                                    }
                                    Intent finished = new Intent();
                                    // CALL_ENDED is sent with no package or component, so any
                                    // receiver registered for that action can get it.
                                    finished.setAction("CALL_ENDED");
                                    sendBroadcast(finished);
                                    notifManager.cancel(NOTIFY_ID);
                                    Log.i("TAG", "onCallEnded: ");
                                }

                                @SuppressLint("WrongConstant")
                                @Override
                                public void onCallEstablished(SipAudioCall call) {
                                    super.onCallEstablished(call);

                                    WakeLocker.release();
                                    if(mp != null) {
                                        mp.stop();
                                        mp.release();
                                        mp = null;
                                    }
                                    Log.i(TAG, "onCallEstablished: ");

                                 notifManager.cancel(NOTIFY_ID);
                                }

                                @Override
                                public void onChanged(SipAudioCall call) {
                                    super.onChanged(call);
                                    Log.i(TAG, "onChanged: ");
                                }

                                @Override
                                public void onCallHeld(SipAudioCall call) {
                                    super.onCallHeld(call);

                                    Log.i(TAG, "onCallHeld: ");
                                }

                                @Override
                                public void onCallBusy(SipAudioCall call) {
                                    super.onCallBusy(call);

                                    Log.i(TAG, "onCallBusy: ");
                                }
                            };

                            Log.i(TAG, "onReceive: intent "+callintent.toString());
                            // takeAudioCall reads the call from the broadcast intent and attaches
                            // the listener, so the callbacks above fire for this call.
                            incomingCall = sipManager.takeAudioCall(callintent, listener);
                            Log.i(TAG, "onReceive: " + incomingCall.getPeerProfile().getUriString());
                            // Both the instance field and the static field hold the same call;
                            // rejectIncomingCall and answerIncomingCall work through the static
                            // one.
                            call = incomingCall;
                            setIncomingCall(incomingCall);
                            showIncomingCall(callintent, context);

                        } catch (Exception e) {
                            // On any failure, the wake lock and the ringtone are freed and mp is
                            // reset, so the next INCOMING_CALL broadcast is handled again rather
                            // than skipped.
                            if (incomingCall != null) {
                                incomingCall.close();
                            }
                            if (mp != null) {
                                mp.release();
                                mp = null;
                            }
                            WakeLocker.release();
                            e.printStackTrace();
                        }
                    }else {
                        Log.i(TAG, "onReceive: mp not null --- already playing ringtone");
                    }
                }
            };

            // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app, which
            // covers the PendingIntents it creates.
            ContextCompat.registerReceiver(this, myReceiver, hangUpFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, yourReceiver, incommingCall, ContextCompat.RECEIVER_NOT_EXPORTED);

        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Non-null while a ringtone is playing; the INCOMING_CALL receiver reads it to decide whether
     * to take a new call.
     */
    private MediaPlayer mp = null;
    /**
     * Only logs; this overload touches no timer.
     */
    public void stoptimertask(Context context, Intent intent){
        Log.i("TAG", "stoptimertask: called receiver");
    }

    /**
     * Precondition: getIncomingCall is non-null, which holds because the receiver calls this right
     * after storing the taken call; the notification shows the peer's user name.
     */
    private void showIncomingCall(Intent callintent, Context context) {
        createNotification(getIncomingCall().getPeerProfile().getUserName(),context);
    }

    /**
     * Logs and increments counter once per second, starting after one second, so the first tick
     * logs 0 and the third logs 2.
     */
    public void startTimer(){
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                Log.i("Count", "=========  "+ (counter++));
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancels the timer started by startTimer and clears the field, so calling it twice or before
     * startTimer does nothing.
     */
    public void stoptimertask(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Answers with a 30-second timeout, then starts audio, switches to speaker and unmutes if
     * muted. If the call starts muted, toggleMute runs once and leaves it unmuted. A SipException
     * at any step is printed and skips the remaining steps.
     */
    public static void answerIncomingCall() {
        try {
            getIncomingCall().answerCall(30);
            getIncomingCall().startAudio();
            getIncomingCall().setSpeakerMode(true);
            if (getIncomingCall().isMuted()) {
                getIncomingCall().toggleMute();
            }
        } catch (SipException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Stops the ringtone first, then ends and closes the stored call. The static field keeps
     * pointing at the closed call afterwards.
     */
    public void rejectIncomingCall() {
        if(mp!=null){
            mp.stop();
            mp.release();
            mp=null;
        }

        try {
            if(getIncomingCall()!=null) {
                Log.i(TAG, "rejectIncomingCall: "+getIncomingCall().getLocalProfile().getUriString());
                getIncomingCall().endCall();
                getIncomingCall().close();
            }else Log.i(TAG, "rejectIncomingCall: null");
        } catch (SipException e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
    }


    /**
     * Safe to call before any notification was posted, because of the null check.
     */
    public void closeNotification( ) {
        if (notifManager != null)
            notifManager.cancel(NOTIFY_ID);
    }


    /**
     * Once a channel exists, the system keeps its importance and sound. Changes made here apply
     * only when the channel is first created.
     */
    public void createChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the default notification sound, not the ringtone, with ring-stream audio
            // attributes on the IncomingCalls channel.
            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Call Notifications");

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            channel.setSound(sounduri, audioAttributes);
            NotificationManager notificationManager =
                    Objects.requireNonNull(this.getApplicationContext().
                            getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the incoming-call notification under NOTIFY_ID in one of three forms. On S and later
     * it uses a CallStyle notification, on O through R a compat notification on the default
     * channel, and before O a compat notification with no channel.
     */
    public void createNotification(String callername,Context context) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            createChannel();

        // The pre-O branch uses this builder as created here, while the O branch replaces it.
        NotificationCompat.Builder notificationcompatbuilder = new NotificationCompat.Builder(context,default_notification_channel_id);
        PendingIntent receiverIntent;

        //Intent for the hang-up receiver
        Intent intent=new Intent();
        intent.setAction(HANG_UP);

        // Request code 1 with FLAG_CANCEL_CURRENT drops any earlier HANG_UP PendingIntent, so the
        // reject action always carries this new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            receiverIntent = PendingIntent.getBroadcast(context, 1, intent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            receiverIntent = PendingIntent.getBroadcast(context, 1, intent,  PendingIntent.FLAG_CANCEL_CURRENT);


        // The full-screen and content intent opens ReceiveCallActivity with the caller name.
        // Request code 2 with FLAG_UPDATE_CURRENT replaces the extra on an existing PendingIntent.
        Intent callingActivity = new Intent(context, ReceiveCallActivity.class);
        callingActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callingActivity.putExtra("sip_caller",callername);
        PendingIntent activitypendingintent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            activitypendingintent = PendingIntent.getActivity(context, 2, callingActivity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            activitypendingintent=PendingIntent.getActivity(context, 2, callingActivity, PendingIntent.FLAG_UPDATE_CURRENT);


        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The default channel is created only if it is missing, so its settings are fixed
            // after the first call.
            NotificationChannel mChannel = notifManager.getNotificationChannel(default_notification_channel_id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(default_notification_channel_id, "Incoming Calls", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("importance");
                mChannel.setLightColor(Color.GREEN);
                notifManager.createNotificationChannel(mChannel);
            }

            // This builder posts to CHANNEL_ID (IncomingCalls) from createChannel, not to the
            // default channel created just above.
            Notification.Builder callBuilder = new Notification.Builder(context, CHANNEL_ID);
            Intent answercall = new Intent(context, IncomingCallActivity.class);
            answercall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answercall.putExtra("sip_caller", callername);

            // The answer intent opens IncomingCallActivity; request code 0 keeps it apart from the
            // full-screen intent with code 2.
            PendingIntent answer = PendingIntent.getActivity(context, 0, answercall, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

          Person  caller = new Person.Builder()
                    .setName(callername)
                    .setImportant(true)
                    .build();

            callBuilder.setContentTitle("Incoming call")
                    .setContentText("Incoming Video call")
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentText(callername)
                    .setCategory("call")
                    .setAutoCancel(false)
                    .setTicker(callername)
                    .setFullScreenIntent(activitypendingintent,true)
                    .setStyle(Notification.CallStyle.forIncomingCall(caller,receiverIntent,answer))
                    .addPerson(caller);
            notifManager.notify(NOTIFY_ID, callBuilder.build());
            // Returns early because this branch built a platform Notification, not the compat
            // builder posted at the end.
            return;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notifManager.getNotificationChannel(default_notification_channel_id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(default_notification_channel_id, "Incoming Calls", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("importance");

                mChannel.setLightColor(Color.GREEN);
                notifManager.createNotificationChannel(mChannel);
            }
            notificationcompatbuilder = new NotificationCompat.Builder(context, default_notification_channel_id);
            Intent answercall = new Intent(context, IncomingCallActivity.class);
            answercall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answercall.putExtra("sip_caller", callername);

            PendingIntent answer = PendingIntent.getActivity(context, 0, answercall, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // When a setter appears twice, the later call wins: the text shown is callername, not
            // "Incoming Video call", and the defaults end as DEFAULT_SOUND only.
            notificationcompatbuilder.setContentTitle("Incoming call")
                    .addAction(R.drawable.rectangle_288, getString(R.string.answer_call), answer)
                    .addAction(R.drawable.rectangle_288, getString(R.string.reject_call), receiverIntent)
                    .setContentText("Incoming Video call")
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentText(callername)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(false)
                    .setContentIntent(activitypendingintent)
                    .setTicker(callername)
                    .setFullScreenIntent(activitypendingintent,true);

        } else {
            Intent answercall = new Intent(context, IncomingCallActivity.class);
            answercall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answercall.putExtra("sip_caller", callername);

            PendingIntent answer = PendingIntent.getActivity(context, 0, answercall, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            notificationcompatbuilder.setContentTitle("Incoming call")
                    .addAction(R.drawable.rectangle_288, getString(R.string.answer_call), answer)
                    .addAction(R.drawable.rectangle_288, getString(R.string.reject_call), receiverIntent)
                    .setContentText("Incoming Video call")
                    .setSmallIcon(android.R.drawable.ic_menu_call)
                    .setContentText(callername)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(activitypendingintent)
                    .setTicker(callername)
                    .setFullScreenIntent(activitypendingintent,true);


        }
        // Reached only by the O-to-R and pre-O branches, which both leave their notification in
        // notificationcompatbuilder.
        Notification incomingCall = notificationcompatbuilder.build();
        notifManager.notify(NOTIFY_ID, incomingCall);
    }

    /**
     * Closes the local SipProfile
     */
    public void closeLocalProfile() {
        if (sipManager == null) {
            return;
        }
        try {
            if (sipProfile != null) {
                sipManager.close(sipProfile.getUriString());
                Log.i(TAG, "closeLocalProfile: sip profile closed");
            }
        } catch (Exception e) {
            Log.d("closeLocalProfile",
                    "Failed to close local profile.", e);
        }
    }
}
