/*
 * Shows a bottom sheet for one door endpoint: it plays the endpoint's video stream with LibVLC,
 * lets the user place a SIP audio call to the endpoint's extension, and sends an unlock command.
 * onCreate reads the Endpoints argument and stored preferences, then on a background thread
 * registers a SIP profile (posted back to the UI thread) and looks up the device's IP in the local
 * database into deviceData. executeMethod posts the command to that IP over HTTP and, if the
 * request fails, publishes the same command to the device shadow over MQTT. onCreateView creates
 * the media player, onResume attaches it and starts playback, onPause stops and detaches it, and
 * onDestroy releases the player, the library, the receiver, any call and the SIP profile.
 */
package com.privelor.auramaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.service.SipService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Create it through newInstance: onCreate only reads preferences, registers SIP and looks up the
 * device when arguments are present, and the click handlers and onResume read mParam1.
 */
public class VDB_BottomSheetFrag extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
   /**
    * Passed to attachViews in onResume: false draws video on a SurfaceView rather than a
    * TextureView, and true enables subtitle rendering.
    */
   private static boolean USE_TEXTURE_VIEW = false;
   private static boolean ENABLE_SUBTITLES = true;
    private static final String TAG = "VDB_BottomSheetFrag";
    /**
     * Created in onCreateView and released in onDestroy, after the player that depends on it.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer;
    private Endpoints mParam1;
    private String mParam2;
    private VLCVideoLayout videoLayout;
    SipService sipService = new SipService();
    TextView update_status;
    ImageView end_call, make_call;
    HomeActivity homeActivity;
    /**
     * Subscription id from the "sub" preference; publishIot uses it as the thing name in the
     * shadow topic.
     */
    private String sub_id;
    private DatabaseHandler mDb;
    /**
     * Appended to the device IP to form the local control URL.
     */
    private String port = ":9980";
    /**
     * Written by the background thread in onCreate and read on the UI thread in executeMethod; it
     * stays null until that lookup finishes or when the database has no entry, and executeMethod
     * then shows "Appliance not found".
     */
    DeviceData deviceData;
    SharedPreferences sharedPref;

    private SipManager sipManager = null;
    private SipProfile sipProfile = null;
    /**
     * Set only when makeAudioCall is reached in initiateCall; ended and closed in onDestroy.
     */
    private SipAudioCall call;
    private static final String OUTGOING_CALL = "com.privelor.auramaster.OUTGOING_CALL";
    /**
     * Broadcast when a call is established; the receiver registered in onResume listens for this
     * action.
     */
    private static final String NOTIFI_CHANGE = "com.privelor.auramaster.NOTIFI_CHANGE";
    BroadcastReceiver broadcastReceiver;
    /**
     * Set in onAttach and cleared in onDetach; the Volley callbacks check it before touching the
     * context or falling back to MQTT.
     */
    private boolean isAttach;
    private ImageButton lock_image;

    public VDB_BottomSheetFrag() {
        // Required empty public constructor
    }

    /**
     * Leaves ARG_PARAM2 unset, so mParam2 reads as null in onCreate.
     */
    public static VDB_BottomSheetFrag newInstance(Endpoints param1) {
        VDB_BottomSheetFrag fragment = new VDB_BottomSheetFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static VDB_BottomSheetFrag newInstance(Endpoints param1, String param2) {
        VDB_BottomSheetFrag fragment = new VDB_BottomSheetFrag();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            sharedPref = requireContext().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            try {
                sub_id = sharedPref.getString("sub", null);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Runs off the UI thread because the database lookup happens here; only the SIP setup
            // is posted back to the UI thread.
            new Thread(() -> {
                String sipUser = sharedPref.getString("sip_username", null);
                String sipPw = sharedPref.getString("sip_passsword", null);
                String sipIP = sharedPref.getString("sip_ip", null);

// SIP is set up only when all three credentials are stored; otherwise sipProfile stays null and
// the call button does nothing.
if(sipUser!=null && sipPw!=null && sipIP!=null) {
    Log.i(TAG, "onStartCommand: " + sipUser);
    requireActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            setupSip(sipUser, sipPw, sipIP);
        }
    });
}
                // The endpoint's MAC id is the key for the local IP lookup.
                String macId = mParam1.getMac_id();
                Log.i(TAG, "run: " + macId);
                mDb = AuraApplication.getNewDatabaseHelper();

                deviceData = mDb.getIP_Port(macId);
                // The if covers only the log line; deviceData is assigned either way.
                if (deviceData != null)

                    Log.i(TAG, "run: ip" + deviceData.getIp());


            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs once the dialog is shown, when the container has been measured, so its height can
        // be used as the peek height.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            CoordinatorLayout bottomSheet = d.findViewById(R.id.bottom_s);
            ConstraintLayout bottomSheetUXContainer = d.findViewById(R.id.bottom_ux);
            BottomSheetBehavior bottomSheetBehavior =  BottomSheetBehavior.from(bottomSheetUXContainer);
            /**
             * This will prevent the bottom sheet from being hidden by dragging
             **/
            bottomSheetBehavior.setHideable(false);
            if (bottomSheet != null) {
                // Both the dialog's own sheet (the parent of bottom_s) and the inner container get
                // the same peek height, so the sheet opens at the full height of its content.
                BottomSheetBehavior.from((View) bottomSheet.getParent()).setPeekHeight(bottomSheetUXContainer.getHeight());
                bottomSheetBehavior.setPeekHeight(bottomSheetUXContainer.getHeight());
                ((View) bottomSheet.getParent()).requestLayout();
            }
        });
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_call, container, false);
        videoLayout = view.findViewById(R.id.videoLayout);
        update_status = view.findViewById(R.id.update_status);
        make_call = view.findViewById(R.id.make_call);
        // Clicks are ignored until setupSip has built a profile.
        make_call.setOnClickListener(v -> { if (sipProfile != null) initiateCall(mParam1.getPropertiesModel().getExtension()); });
        lock_image = view.findViewById(R.id.lock_image);
        // Sends the unlock through executeMethod, which chooses between local HTTP and MQTT.
        lock_image.setOnClickListener(v -> executeMethod("door-lock", mParam1.getId(), "unlock"));

        //initialize VLC
        ArrayList<String> options = new ArrayList<>();

        // Setup libVLC
        options.add("--no-drop-late-frames");
        // Together with --no-drop-late-frames, this keeps every decoded frame instead of skipping
        // late ones.
        options.add("--no-skip-frames");
        // Forces RTSP to run over TCP.
        options.add("--rtsp-tcp");
        // Turns on verbose LibVLC logging.
        options.add("-vvv");

        mLibVLC = new LibVLC(requireContext(), options);

        // One player per view; onResume attaches it to videoLayout and gives it the media.
        mMediaPlayer = new MediaPlayer(mLibVLC);

        return view;
    }

    /**
     * Builds {"control":{app_id:{"function":function,"value":value}}}; for example
     * executeMethod("door-lock", "42", "unlock") sends
     * {"control":{"42":{"function":"door-lock","value":"unlock"}}}.
     */
    public void executeMethod(String function, String app_id, String value
    ) {
        JSONObject holderJson = new JSONObject();
        JSONObject control = new JSONObject();
        JSONObject appId = new JSONObject();
        JSONObject mQDesired = new JSONObject();

        try {
            // The nested objects are inserted before they are filled; this works because
            // JSONObject keeps the references, so later puts still show up in toString.
            holderJson.put("control", control);
            control.put(app_id, appId);
            appId.put("function", function);
            appId.put("value", value);


            Log.d(TAG, "controlJson: " + holderJson.toString());
            String body = holderJson.toString();

            if (deviceData != null) {
                // The URL is the looked-up IP, then port 9980, then the fixed /api/0000/auc path.
                String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                /**
                 * using volley send control to device
                 **/

                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), 1, url, body, new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError error) {

                                // On a local HTTP error the same command goes to the cloud shadow
                                // instead, but only while the fragment is still attached.
                                if (isAttach) {
                                    publishIot(app_id, value, function);

                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (isAttach) {
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // getBoolean throws JSONException when "success" is
                                        // missing or not a boolean; that is caught below and only
                                        // printed.
                                        boolean success = res.getBoolean("success");

                                        if (success) {
                                            Log.i(TAG, "onResponse: success");
                                        } else {
                                            // Only an explicit false shows "failed"; a true result
                                            // is just logged.
                                            Toast.makeText(requireContext(), "failed", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            } else {
                // Reached when the background lookup has not set deviceData.
                Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }


    /**
     * Publishes {"state":{"desired":{"control":{app_id:{"function":"door-lock","value":value}}}}};
     * the function in the payload is fixed to "door-lock", whatever app_type holds.
     */
    private void publishIot(String app_id, String value, String app_type
    ) {
        Log.d("iotstatus", "can publish");
        // Starts empty, so if JSON building throws JSONException, the publish below still goes out
        // with an empty payload.
        byte[] data = new byte[0];
        try {

            Log.i("usersub", "usersub is" + sub_id);

            try {
                JSONObject finaldesiredJson1 = new JSONObject();
                JSONObject state1 = new JSONObject();
                JSONObject controldata = new JSONObject();
                JSONObject desired = new JSONObject();
                JSONObject control = new JSONObject();
                JSONObject finaldesiredJson = new JSONObject();


                try {

                    controldata.put(app_id, control);
                    control.put("function", "door-lock");
                    control.put("value", value);

                    desired.put("control", controldata);
                    state1.put("desired", desired);
                    finaldesiredJson1.put("state", state1);

                    Log.d("testing", "publishiot: " + finaldesiredJson1);

                    // getBytes("utf-8") can throw UnsupportedEncodingException, which skips the
                    // JSONException catch and lands in the outer catch, so nothing is published.
                    data = finaldesiredJson1.toString().getBytes("utf-8");
                    Log.d("testing", "publishiot: " + data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // AWS IoT device shadow update topic for the thing named by sub_id; a null sub_id
                // becomes the text "null" through string concatenation.
                String updateTopic = "$aws/things/" + sub_id + "/shadow/update";


                // QoS 0 sends at most once with no acknowledgement, so a lost message is not
                // retried.
                HomeActivity.mqttManager.publishData(data, updateTopic, AWSIotMqttQos.QOS0);


            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the given object directly as the desired state: {"state":{"desired":control}}.
     */
    private void publishErrorIot(JSONObject control
    ) {
        Log.d("iotstatus", "can publish");
        byte[] data = new byte[0];
        try {

            Log.i("usersub", "usersub is" + sub_id);

            try {
                JSONObject finaldesiredJson1 = new JSONObject();
                JSONObject state1 = new JSONObject();

                JSONObject finaldesiredJson = new JSONObject();


                try {
                    state1.put("desired", control);
                    finaldesiredJson1.put("state", state1);

                    Log.d("testing", "publishiot: " + finaldesiredJson1);

                    data = finaldesiredJson1.toString().getBytes("utf-8");
                    Log.d("testing", "publishiot: " + data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String updateTopic = "$aws/things/" + sub_id + "/shadow/update";


                HomeActivity.mqttManager.publishData(data, updateTopic, AWSIotMqttQos.QOS0);


            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setupSip(String id, String pw, String ip) {

// The manager is created once and reused if setupSip runs again.
if(sipManager==null){
    sipManager = SipManager.newInstance(requireActivity());
}


        SipProfile.Builder builder;
        try {
            // SipProfile.Builder throws ParseException for an unparsable user or domain; the catch
            // then leaves sipProfile unset and the call button stays inactive.
            builder = new SipProfile.Builder(id, ip);
            builder.setPassword(pw);
            sipProfile = builder.build();
            // No registration listener is passed, so initiateCall checks isRegistered and isOpened
            // itself before dialing.
            sipManager.open(sipProfile, null, null);
        } catch (ParseException | SipException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires sipProfile to be set; the make_call listener checks this. For user "101" the target
     * becomes "sip:101@" followed by the profile's SIP domain.
     */
    public void initiateCall(String user) {
        Log.i(TAG, "initiateCall: Start ");
        String sipAddress = "sip:" + user + "@" + sipProfile.getSipDomain();

        try {
            Log.i(TAG, "onReceive: Broadcast receiving");
            SipAudioCall.Listener listener = new SipAudioCall.Listener() {
                // Much of the client's interaction with the SIP Stack will
                // happen via listeners.  Even making an outgoing call, don't
                // forget to set up a listener to set things up once the call is established.
                @Override
                public void onCalling(SipAudioCall call) {
                    super.onCalling(call);
                    Log.i(TAG, "onCalling: ");
                }

                @Override
                public void onCallEstablished(SipAudioCall call) {
                    // Start other communication  paths; connect the call to enable audio
                    call.startAudio();
                    call.setSpeakerMode(true);
                    // The mute state is flipped only when the call starts muted, so the call ends up unmuted.
                    if (call.isMuted()) {
                        call.toggleMute();
                    }

                    // updateStatus posts to the UI thread, so it can be called from this listener
                    // callback.
                    updateStatus("Call connected : " + user);
                    Intent intentAction = new Intent();
                    intentAction.setAction(NOTIFI_CHANGE);
                    // Tells any NOTIFI_CHANGE receiver that the call is connected.
                    requireContext().sendBroadcast(intentAction);
                    Log.i(TAG, "onCallEstablished: ");
                    super.onCallEstablished(call);

                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    super.onCallEnded(call);
                    Log.i(TAG, "onCallEnded: ");

                }

                @Override
                public void onReadyToCall(SipAudioCall call) {
                    super.onReadyToCall(call);
                    Log.i(TAG, "onReadyToCall: ");


                }
            };
            Log.i(TAG, "initiateCall: to sip address " + sipAddress);

            // The call is placed only when the profile is both registered and open; otherwise only
            // the logs run. The last argument is a 30-second timeout.
            if(sipManager.isRegistered(sipProfile.getUriString()) && sipManager.isOpened(sipProfile.getUriString())) {
                call = sipManager.makeAudioCall(sipProfile.getUriString(), sipAddress, listener, 30);
            }
            Log.i(TAG, "initiateCall: calling username: " + sipProfile.getUriString());

        } catch (Exception e) {
            Log.i("SipService/InitiateCall", "Error when trying to close manager.", e);
            // Closes the call object if it was created before the exception.
            if (call != null) {
                call.close();
            }
        }
    }



    // Updates the status box at the top of the UI with a messege of your choice.
    public void updateStatus(final String status) {

        // requireActivity throws IllegalStateException once the fragment is detached.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Make sure the TextView is visible
                    update_status.setVisibility(View.VISIBLE);

                update_status.setText(status);
            }
        });

    }


    // Shows the connected peer in the status box.

    public void updateStatus(SipAudioCall call) {

        // Uses the peer's display name when there is one, otherwise the user name, followed by "@"
        // and the domain.
        String useName = call.getPeerProfile().getDisplayName();
        if (useName == null) {
            useName = call.getPeerProfile().getUserName();
        }
        updateStatus("Call Connected ..." + useName + "@" + call.getPeerProfile().getSipDomain());

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();

        // Views are attached before the media is set and played; onPause undoes this with
        // detachViews.
        mMediaPlayer.attachViews(videoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
        try {
            Log.i(TAG, "onResume: " + mParam1.getPropertiesModel().getUrl());
            final Uri uri0 = Uri.parse(mParam1.getPropertiesModel().getUrl());
            final Media media0 = new Media(mLibVLC, uri0);
            // Hardware decoding is enabled but not forced (second argument false).
            media0.setHWDecoderEnabled(true, false);
            // A 150 ms network cache, with clock jitter and synchronisation set to 0, keeps the
            // live stream delay low.
            media0.addOption(":network-caching=150");
            media0.addOption(":clock-jitter=0");
            media0.addOption(":clock-synchro=0");

            mMediaPlayer.setMedia(media0);
            // The media can be released once it is set, because the player keeps its own
            // reference.
            media0.release();
            mMediaPlayer.play();

        } catch (Exception e) {
            e.printStackTrace();
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFI_CHANGE);

        // onResume can run many times, but the receiver is created and registered only once;
        // onDestroy unregisters it.
        if (broadcastReceiver == null) {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        requireContext().registerReceiver(broadcastReceiver, filter);
        }

    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
        Log.i(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
        Log.i(TAG, "onDetach: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping and detaching frees the video surface while the sheet is paused; onResume
        // attaches the views again and reloads the stream.
        mMediaPlayer.stop();
        mMediaPlayer.detachViews();
        Log.i(TAG, "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was created from.
        mMediaPlayer.release();
        mLibVLC.release();
        requireContext().unregisterReceiver(broadcastReceiver);
        if (call != null) {
            try {
                // The call is ended before it is closed, so the remote side gets a hang-up before
                // local resources are freed.
                call.endCall();
                call.close();
            } catch (SipException e) {
                e.printStackTrace();
            }
        }

        if (sipManager != null && sipProfile != null) {
            try {
                // Closing by URI releases the SIP profile that setupSip opened.
                sipManager.close(sipProfile.getUriString());
            } catch (SipException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "onDestroy: ");
    }
}
