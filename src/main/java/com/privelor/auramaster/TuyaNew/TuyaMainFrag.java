/*
 * Hosts the main screen. It inflates a layout, stacks three function widgets into a container,
 * opens a user info screen on tap, and runs a device sync against a controller on the local
 * network when the sync icon is tapped. The sync builds a JSON request for the tuya module with an
 * empty get-devices payload, posts it through a shared Volley helper, and parses the reply with
 * Jackson into a Response. The icon spins from the tap until three seconds after the outcome. The
 * attach flag gates the success toast, and onResume refreshes the home widget that loadView
 * creates.
 */
package com.privelor.auramaster.TuyaNew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.TuyaNew.user.UserInfoActivity;
import com.privelor.auramaster.device.config.Dialog.MessageDialog;
import com.privelor.auramaster.device.config.main.DeviceConfigFuncWidget;
import com.privelor.auramaster.device.management.main.DeviceMgtFuncWidget;
import com.privelor.auramaster.home.main.HomeFuncWidget;
import com.privelor.auramaster.model.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

public class TuyaMainFrag extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = TuyaMainFrag.class.getSimpleName();
    /**
     * Created in loadView and refreshed in onResume; that works because onViewCreated, which calls
     * loadView, always runs before onResume.
     */
    public HomeFuncWidget homeFuncWidget;
    /**
     * Target of the rotate animation; assigned in onCreateView and used by startRotatingAnim and
     * by the delayed clear in stopRotatingAnimation.
     */
    ImageView sync;
    MessageDialog messageDialog;
    private String mParam1;
    private String mParam2;
    private boolean isShow;
    private Activity activity;
    private AlertDialog alertDialog = null;
    /**
     * Controller address from the "IP" argument, used by the sync click only when no address is
     * stored in preferences.
     */
    String controller_ip;
    SharedPreferences sharedPreferences;
    /**
     * True between onAttach and onDetach; the sync reply checks it before calling requireContext,
     * which throws when the fragment is not attached.
     */
    boolean attach;


    public TuyaMainFrag() {
    }

    /**
     * Arguments set here survive fragment recreation, unlike constructor parameters, which is why
     * the no-argument constructor stays empty.
     */
    public static TuyaMainFrag newInstance(String param1, String param2) {
        TuyaMainFrag fragment = new TuyaMainFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tuya_main, container, false);
        messageDialog = new MessageDialog(getActivity());
        sync = view.findViewById(R.id.sync);
        // The file name comes from a string resource; the sync click reads the key
        // tuya_controller_ip from this same file.
        sharedPreferences = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // newInstance never writes this key, so controller_ip stays null unless the caller put
            // "IP" into the arguments bundle itself.
            controller_ip = bundle.getString("IP");
            if (controller_ip != null) {
                Log.i(TAG, "onCreateView: ip " + controller_ip);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadView(view);

    }

    public void loadView(View view) {

        View textView = view.findViewById(R.id.tvUserInfo);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), UserInfoActivity.class));
            }
        });

        // Looks up the same view object that onCreateView stored in the field sync; the listener
        // is set on it here, while the animation methods use the field.
        ImageView sync = view.findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Begin Animation
                startRotatingAnim();

                // The stored preference address wins over the argument address; when both are null
                // the tap only starts the spin and no request is sent.
                String ip = sharedPreferences.getString("tuya_controller_ip", null);
                Log.i(TAG, "getDevices: ");
                //Begin Sync
                if (ip != null) {
                    getDevices(ip);
                } else if (controller_ip != null) {
                    getDevices(controller_ip);
                }
            }
        });


        LinearLayout llFunc = view.findViewById(R.id.llFunc);

        /*
        1. Home
        */
        homeFuncWidget = new HomeFuncWidget();
        // Widgets are added in this order, so the container holds home, then device configuration,
        // then device management.
        llFunc.addView(homeFuncWidget
                .render(requireContext()));
        /*
        2. Device Configuration
        */
        DeviceConfigFuncWidget deviceConfigFuncWidget = new DeviceConfigFuncWidget();
        llFunc.addView(deviceConfigFuncWidget.render(requireContext()));


        /*
        3. Manage Device
        */
        DeviceMgtFuncWidget deviceMgtFuncWidget = new DeviceMgtFuncWidget();
        llFunc.addView(deviceMgtFuncWidget.render(requireContext()));
    }

    private void getDevices(String ip) {
        String host = "http://" + ip + ":9980";
        String url = host + "/api/0000/auc";
        Log.i(TAG, "get devices: url " + url);

        //Begin sync
        try {
            JSONObject body = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject payload = new JSONObject();
            JSONObject getDevices = new JSONObject();

            // The nested objects are put into their parents before they are filled; org.json keeps
            // the references, so the final body reads
            // {"config":{"module-name":"tuya","payload":{"get-devices":{}}}}.
            body.put("config", config);
            config.put("module-name", "tuya");
            config.put("payload", payload);
            payload.put("get-devices", getDevices);
            Log.i(TAG, "getDevices: " + body);

            // The body is sent as a string, and the tag tuya_signin_from_app is handed back to
            // both callbacks, which do not use it.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext()
                    , 10000
                    , Request.Method.POST
                    , url
                    , body.toString()
                    , "tuya_signin_from_app"
                    , new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            //Stop animation
                            Log.i(TAG, "onErrorWithTag: ");
                            // On a network or HTTP error the spin is stopped and nothing is shown
                            // to the user.
                            stopRotatingAnimation();
                        }

                        @Override
                        public void onResponseWithTag(String tag, String responses) {
                            try {
                                // The reply is parsed twice: with org.json only to log it, then
                                // with Jackson into Response; a malformed reply throws from either
                                // and lands in the catch below.
                                JSONObject jsonObject = new JSONObject(responses);
                                Log.i(TAG, "onResponseWithTag: " + jsonObject);

                                ObjectMapper objectMapper = new ObjectMapper();
                                Response response = objectMapper.readValue(responses, Response.class);
                                Log.i(TAG, "onResponseWithTag: " + response.status_msg);

                                //Stop animation
                                stopRotatingAnimation();

                                // Skips the toast once detached because requireContext would
                                // throw; the stop of the spin is already scheduled above.
                                if (attach) {
                                    if (response.isSuccess()) {
                                        Toast.makeText(requireContext(), "Sync successful!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A reply that does not report success is only logged,
                                        // with no message on screen.
                                        Log.i(TAG, "onResponseWithTag: " + response.status_msg);
                                    }
                                }

                            } catch (JSONException | JsonProcessingException jsonException) {
                                // A reply that cannot be parsed still stops the spin.
                                jsonException.printStackTrace();
                                //Stop animation
                                stopRotatingAnimation();
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached only if building the JSON body throws, in which case no request is sent.
            e.printStackTrace();
            //Stop animation
            stopRotatingAnimation();
        }
    }

    //Start the animation
    private void startRotatingAnim() {
        // Loads R.anim.rotate on each tap and starts it on the field sync, replacing any animation
        // already running on that view.
        Animation rotateAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate);
        sync.startAnimation(rotateAnimation);
    }

    //Stop the animation after some time
    private void stopRotatingAnimation() {
        // Stop the animation after 3 seconds
        new Handler().postDelayed(() -> {
            // Runs 3000 ms later on the looper of the thread that created the Handler; each call
            // posts its own clear, so with repeated taps an earlier clear can end a newer spin
            // before its reply arrives.
            sync.clearAnimation();
        }, 3000);
    }

    public void dismissDialog() {
        // Dismisses only a dialog that exists and is showing, then resets the flag that isShowing
        // reports.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isShow = false;
        }
    }

    public boolean isShowing() {
        return isShow;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attach = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attach = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the home widget shows current
        // data.
        homeFuncWidget.refresh();
    }
}
