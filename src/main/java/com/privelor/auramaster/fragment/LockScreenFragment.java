/*
 * Shows a bottom-sheet control for one endpoint and sends a lock or power command to it over
 * whichever channel the shared preferences mark as available. onCreate reads the endpoint and mode
 * from the arguments and loads the "sub" preference. It also starts a background thread that looks
 * up the controller's stored IP by the endpoint's MAC id. onCreateView wires the lock button: when
 * "mqtt_connected" is true the command goes to the local broker through publishMqtt. Otherwise it
 * goes to the AWS IoT device shadow, but only when both "logged_in" and "iotconnection" are true.
 * executeMethod sends the same control JSON over HTTP to the stored IP and falls back to the
 * shadow on error, while isAttach gates every command and callback.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.LockSlider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Endpoint being controlled; its id keys the control JSON, its MAC id selects the stored
     * controller and its name fills the title.
     */
    private Endpoints mParam1;
    /**
     * Mode string; "nonc" (any case) makes the button send a power command instead of a door-lock
     * unlock.
     */
    private String mParam2;

    private final String TAG = "LockScreenFragment";
    private ImageButton lock;
    private DatabaseHandler mDb;
    /**
     * Written by the background thread started in onCreate, so it stays null until that lookup
     * finishes or if no row matches the MAC id.
     */
    private DeviceData deviceData;
    private SharedPreferences sharedPref;

    /**
     * True only between onAttach and onDetach; publishMqtt and the HTTP callbacks do nothing while
     * it is false.
     */
    private boolean isAttach;
    /**
     * Value of the "sub" preference, used as the thing name in the shadow update topic.
     */
    private String sub_id;

    public LockScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both the endpoint and the mode string, so the "nonc" power branch can be selected.
     */
    public static LockScreenFragment newInstance(Endpoints param1, String param2) {
        LockScreenFragment fragment = new LockScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Leaves the mode argument unset, so mParam2 is null, the "nonc" check is false and the button
     * sends the door-lock unlock.
     */
    public static LockScreenFragment newInstance(Endpoints param1) {
        LockScreenFragment fragment = new LockScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Must be set before onCreateView, because the click listeners read the connection flags
        // from it on every tap.
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        try {
            sub_id = sharedPref.getString("sub",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the database lookup off the main thread; anything reading deviceData must allow for
        // it still being null.
        Thread thread = new Thread(()-> {
            // Relies on the fragment having been built through newInstance, since mParam1 comes
            // only from the arguments.
            String macId = mParam1.getMac_id();
            Log.i(TAG, "run: " + macId);
            mDb = AuraApplication.getNewDatabaseHelper();

            deviceData = mDb.getIP_Port(macId);
            if (deviceData != null) {
                String ip = deviceData.getIp();
                Log.i(TAG, "run: ip" +ip);
            }
        });
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener runs once the dialog is shown, when constraintLayout has a measured height
        // to base the peek heights on.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;

            CoordinatorLayout bottomSheet1 = d.findViewById(R.id.bottom_s);
            ConstraintLayout constraintLayout = d.findViewById(R.id.bottom_ux);

            BottomSheetBehavior<ConstraintLayout> homeFragmentBottomSheetBehavior = BottomSheetBehavior.from(constraintLayout);
            // Keeps the inner sheet from being dragged away, so the control stays on screen.
            homeFragmentBottomSheetBehavior.setHideable(false);

            if (bottomSheet1 != null) {
                BottomSheetBehavior<View> specialFragmentBottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet1.getParent());
                // Worked example: if constraintLayout is 300 px tall, the outer sheet peeks at 300
                // px and the inner one at 310 px.
                specialFragmentBottomSheetBehavior.setPeekHeight(constraintLayout.getHeight());
                homeFragmentBottomSheetBehavior.setPeekHeight(constraintLayout.getHeight() + 10);
                // Requests a new layout pass so the changed peek heights are applied.
                bottomSheet1.getParent().requestLayout();
            }
        });

        View view = inflater.inflate(R.layout.lock_screen, container, false);
        lock = view.findViewById(R.id.lock);
        TextView tool_title = view.findViewById(R.id.tool_title);
        tool_title.setText(mParam1.getName());
        LockSlider unlock_slider = view.findViewById(R.id.slider);
        if ("nonc".equalsIgnoreCase(mParam2)) {
            lock.setOnClickListener(view1 -> {
                // The local broker takes priority; the cloud path is used only when it is
                // disconnected and both other flags are true, otherwise the tap does nothing.
                if (!sharedPref.getBoolean("mqtt_connected", false)) {
                    if (sharedPref.getBoolean("logged_in", false)) {
                        if (sharedPref.getBoolean("iotconnection", false)) {
                            try {
                                // Builds {"control":{"<id>":{"function":"power","value":"1"}}},
                                // which publishErrorIot then wraps under state.desired.
                                JSONObject controlNested = new JSONObject().put("function", "power").put("value", "1");
                                publishErrorIot(new JSONObject().put("control", new JSONObject().put(mParam1.getId(), controlNested)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }else {
                    publishMqtt("power", mParam1.getId(), "1");
                }

            });
        } else {
            lock.setOnClickListener(view1 -> {
                if (!sharedPref.getBoolean("mqtt_connected", false)) {
                    if (sharedPref.getBoolean("logged_in", false)) {
                        if (sharedPref.getBoolean("iotconnection", false)) {
                            // publishIot fixes the function to "door-lock", so only the value
                            // "unlock" is passed here.
                            publishIot(mParam1.getId(), "unlock");

                        }
                    }
                }else {
                    publishMqtt("door-lock", mParam1.getId(), "unlock");
                }
            });

        }

        unlock_slider.setUnlockSlide(() -> {

        });


        return view;
    }

    /**
     * Builds {"uuid":"1","control":{"<id>":{"function":…,"value":…}}} and publishes it on topic
     * "aura/api" through MqttLocalService; nothing is sent while detached.
     */
    private void publishMqtt(String funtion, String id, String value) {
        JSONObject controlPayload = new JSONObject();
        JSONObject controlId = new JSONObject();
        JSONObject controlJson = new JSONObject();
        JSONObject controlNested = new JSONObject();
        String controlUuid = UUID.randomUUID().toString();

        if (isAttach) {
            try {
                controlPayload.put("uuid","1");
                // The inner objects are filled after being attached, which still works because
                // org.json keeps the object references, not copies.
                controlPayload.put("control", controlId);
                controlId.put(id, controlJson);
                controlJson.put("function", funtion);
                controlJson.put("value", value);
                Log.i(TAG, "controlJson: "+ controlPayload);
                MqttLocalService.publishMqtt("aura/api", controlPayload.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    /**
     * Sends the control JSON by HTTP to the controller found in onCreate. A Volley error falls
     * back to the shadow with the same value, and a response with success true switches the button
     * to the unlocked image.
     */
    public void executeMethod(String func, String appliance_id, String val) {
        JSONObject controlPayload = new JSONObject();
        JSONObject controlId = new JSONObject();
        JSONObject controlJson = new JSONObject();

        try {
            controlPayload.put("control", controlId);
            controlId.put(appliance_id, controlJson);
            controlJson.put("function", func);
            controlJson.put("value", val);
            Log.d(TAG, "controlJson: "+ controlPayload);
            if (deviceData != null) {
                // The address comes from the stored row's IP, so a stale IP makes the request fail
                // and takes the shadow fallback.
                String url = "http://" + deviceData.getIp() + ":9980/api/0000/auc";
                VolleyUtils.getInstance().makeControlObjectRequest(requireContext(), 1, url, controlPayload.toString(), new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError e) {
                        // Skips the fallback if the fragment detached while the request was in
                        // flight.
                        if (isAttach) {
                            publishIot(appliance_id, val);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (isAttach) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getBoolean throws if "success" is missing or not boolean,
                                // landing in the catch and leaving the button unchanged.
                                Boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    Log.i(TAG, "onResponse: success");
                                    lock.setBackgroundResource(R.drawable.door_unlock);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Reached when the background lookup has not finished yet or found no stored row
                // for the MAC id.
                Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }

    }

    /**
     * Publishes
     * {"state":{"desired":{"control":{"<id>":{"function":"door-lock","value":trigger}}}}} as UTF-8
     * bytes to the device shadow update topic named by sub_id.
     */
    private void publishIot(String id, String trigger) {
        String MQTT_TOPIC;
        byte[] clientID = "".getBytes();
        try {
            Log.i("usersub", "usersub is" + sub_id);
            try {
                JSONObject statusJson = new JSONObject();
                JSONObject stateJson = new JSONObject();
                JSONObject desiredJson = new JSONObject();
                JSONObject controlJson = new JSONObject();
                JSONObject controlNested = new JSONObject();
                try {
                    controlJson.put(id, controlNested);
                    controlNested.put("function", "door-lock");
                    controlNested.put("value", trigger);
                    desiredJson.put("control", controlJson);
                    stateJson.put("desired", desiredJson);
                    statusJson.put("state", stateJson);
                    Log.d("testing", "publishiot: " + statusJson);
                    clientID = statusJson.toString().getBytes(StandardCharsets.UTF_8);
                    Log.d("testing", "publishiot: " + Arrays.toString(clientID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shadow update topic for the thing named by sub_id; QoS 0 sends at most once,
                // with no acknowledgement or retry.
                MQTT_TOPIC = "$aws/things/" + sub_id + "/shadow/update";
                ReadGlobalVariable.getInstance().getMqttManager().publishData(clientID, MQTT_TOPIC, AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iot status", "Publish error: ", e);
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller-built desired object as {"state":{"desired":…}} and publishes it to the
     * same shadow update topic as publishIot, letting the caller choose the function and value.
     */
    private void publishErrorIot(JSONObject desiredJson) {
        String MQTT_TOPIC;
        byte[] clientID = "".getBytes();

        Log.d("iot status", "can publish");
        try {
            Log.i("usersub", "usersub is" + sub_id);
            try {
                JSONObject statusJson = new JSONObject();
                JSONObject stateJson = new JSONObject();
                JSONObject controlJson = new JSONObject();
                try {
                    stateJson.put("desired", desiredJson);
                    statusJson.put("state", stateJson);
                    Log.d("testing", "publishiot: " + statusJson);
                    clientID = statusJson.toString().getBytes(StandardCharsets.UTF_8);
                    Log.d("testing", "publishiot: " + Arrays.toString(clientID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MQTT_TOPIC = "$aws/things/" + sub_id + "/shadow/update";
                ReadGlobalVariable.getInstance().getMqttManager().publishData(clientID, MQTT_TOPIC, AWSIotMqttQos.QOS0);

            } catch (Exception e) {
                Log.e("Iot status", "Publish error: ", e);
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
