/*
 * Test screen for one device: a toggle switches the device's power, and a done button moves on to
 * the floor/room summary. A click on the toggle first loads the stored power level from the
 * database to set the toggle's state, then sends the opposite command. That command goes over the
 * local MQTT service when the preferences say it is connected, otherwise to the AWS IoT device
 * shadow when the user is logged in and the IoT connection flag is set. Preferences and the shadow
 * thing name are loaded in onCreateView, and onAttach/onDetach keep a flag that gates local
 * publishing.
 */
package com.privelor.auramaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.ViewAllData;
import com.privelor.auramaster.service.MqttLocalService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TestDeviceFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String TAG = "TestDeviceFragment";
    /**
     * Device id, used both as the database lookup key and as the key inside control payloads.
     */
    String aid;
    String type;
    ImageView toggle_iv;
    LinearLayout curtain_layout;
    SharedPreferences sharedPref;
    /**
     * Thing name read from the "sub" preference in onCreateView; it forms the shadow update topic.
     */
    String sub_id;
    private DatabaseHandler mDb;
    private String controller_ip;
    private String controller_name;
    TextView status;
    Button next;
    ArrayList<ViewAllData> viewAllDataArrayList = new ArrayList<>();
    /**
     * True between onAttach and onDetach; publishMqtt sends nothing while it is false.
     */
    boolean isAttach;

    public TestDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Key order differs from parameter order: the controller IP goes under param2 and the type
     * under param3.
     */
    public static TestDeviceFragment newInstance(String param1, String type, String controller_ip) {
        TestDeviceFragment fragment = new TestDeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, controller_ip);
        args.putString(ARG_PARAM3, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            aid = getArguments().getString(ARG_PARAM1);
            controller_ip = getArguments().getString(ARG_PARAM2);
            type = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_test_device, container, false);

        next = root.findViewById(R.id.btn_done);
        next.setOnClickListener(this);

        status = root.findViewById(R.id.status);

        curtain_layout = root.findViewById(R.id.curtain_layout);

        toggle_iv = root.findViewById(R.id.power_toggle);
        toggle_iv.setOnClickListener(this);

        mDb = AuraApplication.getNewDatabaseHelper();

        // Preferences are read only here, so sharedPref and sub_id are set once the view exists,
        // and the click handlers depend on that.
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        try {
            sub_id = sharedPref.getString("sub", null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return root;
    }


    /**
     * Syncs the toggle to the stored power level of aid. Each row with power "0" deselects the
     * toggle and shows power_off, and any other non-null value selects it and shows power_on. Null
     * values are skipped, so with several rows the last non-null one decides. The view changes
     * only when its state differs, and with no rows the toggle stays as it is.
     */
    private void setStateUpdate(String aid) {

        if (mDb != null) {
            viewAllDataArrayList = mDb.getPowerLevel(aid);
            if (viewAllDataArrayList != null) {

                for (ViewAllData v : viewAllDataArrayList) {
                    String power_status = v.getPower();
                    Log.i(TAG, "setStateUpdate: " + power_status);
                    if (power_status != null) {
                        if (power_status.equalsIgnoreCase("0")) {
                            Log.i(TAG, "setState: power is 0");
                            // Activity.runOnUiThread runs the action at once when called on the UI
                            // thread, as it is from onClick, so the toggle is already updated when
                            // onClick reads it.
                            requireActivity().runOnUiThread(() -> {
                                if (toggle_iv.isSelected()) {
                                    toggle_iv.setSelected(false);
                                    status.setText(R.string.power_off);
                                }
                            });
                        } else {
                            Log.i(TAG, "setState: power is 1");
                            requireActivity().runOnUiThread(() -> {
                                if (!toggle_iv.isSelected()) {
                                    toggle_iv.setSelected(true);
                                    status.setText(R.string.power_on);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private void loadFragment(Fragment fragment, String tag) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.container_addition, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Each popBackStack call queues one pop, so a count of 3 queues three pops and the whole stack
     * is removed.
     */
    public void clearBackStack() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        int backStackCount = manager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                // The stack is cleared before the summary is added, so Back from the summary does
                // not return through the earlier setup screens.
                clearBackStack();
                loadFragment(FloorRoomSummary.newInstance(controller_ip), "FloorRoomSummary");
                break;
            case R.id.power_toggle:
                if (aid != null && type != null) {
                    // The command sent is the opposite of the stored state; for example, a stored
                    // "0" deselects the toggle, so a Light is sent power "1". The toggle itself is
                    // changed only by stored data, not by sending.
                    setStateUpdate(aid);
                    if (!toggle_iv.isSelected()) {
                        // Only Light and Switch_scene send power commands; any other type sends
                        // nothing.
                        if (type.equalsIgnoreCase("Light") || type.equalsIgnoreCase("Switch_scene"))
                            sendPowerOn(aid);
                    } else {
                        if (type.equalsIgnoreCase("Light") || type.equalsIgnoreCase("Switch_scene"))
                            sendPowerOff(aid);
                        else if (type.equalsIgnoreCase("Curtain")) {

                        }
                    }
                }
                break;

        }
    }


    /**
     * The local MQTT path takes priority; the cloud path is used only when it is not connected and
     * both logged_in and iotconnection are true, and otherwise nothing is sent.
     */
    private void sendPowerOff(String aid) {
        Log.i(TAG, "onToggleSwitchClicked: checked false");
        if (sharedPref.getBoolean("mqtt_connected", false)) {
            String value = "0";
            String function = "power";
            publishMqtt(aid, value, function);
        } else {
            if (sharedPref.getBoolean("logged_in", false)) {
                if (sharedPref.getBoolean("iotconnection", false)) {
                    String value = "0";
                    String function = "power";
                    publishIot(aid, value, function);
                }
            }
        }
        Log.i(TAG, "onToggleSwitchClicked: 0");
    }

    private void sendPowerOn(String aid) {
        if (sharedPref.getBoolean("mqtt_connected", false)) {
            Log.i("TestDeviceFragment", "onControlClick: aid " + aid);

            String value = "1";
            String function = "power";

            publishMqtt(aid, value, function);

        } else if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
            String value = "1";
            String function = "power";

            publishIot(aid, value, function);
        } else {
            Log.i(TAG, "onToggleSwitchClicked: mqtt not connected");
        }

    }

    /**
     * Builds the local control message and sends it only while the fragment is attached.
     */
    private void publishMqtt(String aid, String value, String function) {

        JSONObject top = new JSONObject();
        JSONObject middle = new JSONObject();
        JSONObject bottom = new JSONObject();
        String uuid = UUID.randomUUID().toString();


        String controlJson;

        if (isAttach) {
            try {
                // The uuid field is the fixed string "1"; with aid "12", function "power" and
                // value "1" the message carries
                // {"uuid":"1","control":{"12":{"function":"power","value":"1"}}}.
                top.put("uuid", "1");
                top.put("control", middle);
                middle.put(aid, bottom);
                bottom.put("function", function);
                bottom.put("value", value);

                controlJson = top.toString();
                Log.i(TAG, "controlJson: " + top);
                // Published to topic aura/api through the local MQTT service.
                MqttLocalService.publishMqtt("aura/api", controlJson);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }
    }

    private void publishIot(String aid, String value, String function) {
        // Starts empty and stays empty if building the JSON throws; the publish below still runs
        // with it.
        byte[] jsonPayload = new byte[0];
        try {
            Log.i(TAG, "publishIot: sub id " + sub_id);
            try {
                JSONObject top = new JSONObject();
                JSONObject top2 = new JSONObject();
                JSONObject middle2 = new JSONObject();
                JSONObject middle = new JSONObject();
                JSONObject bottom = new JSONObject();


                try {

                    // shadow update: {"state":{"desired":{"control":{aid:{function, value}}}}}
                    middle.put(aid, bottom);
                    bottom.put("function", function);
                    bottom.put("value", value);
                    middle2.put("control", middle);
                    top2.put("desired", middle2);
                    top.put("state", top2);

                    Log.d("testing", "publish iot: " + top);

                    // Encoded as UTF-8 bytes, since publishData takes a byte payload.
                    jsonPayload = top.toString().getBytes(StandardCharsets.UTF_8);
                    Log.i(TAG, "publishIot: " + top);
                    Log.d("testing", "publish iot: " + Arrays.toString(jsonPayload));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The manager comes from the shared ReadGlobalVariable instance; any exception
                // here, including one from a missing manager, is caught and logged, not thrown.
                AWSIotMqttManager mqttManager = ReadGlobalVariable.getInstance().getMqttManager();
                // The topic is the AWS IoT device shadow update topic for the thing named by
                // sub_id; QOS0 delivers at most once, without acknowledgement.
                mqttManager.publishData(jsonPayload, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);
            } catch (Exception e) {
                Log.i(TAG, "publishIot : error " + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Set on attach so that publishMqtt can send; onDetach clears it again.
        isAttach = true;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        isAttach = false;
        super.onDetach();
    }
}
