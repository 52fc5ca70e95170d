/*
 * Shows a bottom-sheet remote control for one infrared appliance endpoint and turns each command
 * key press into either a scene entry or a live command. The mode string in mParam2 decides the
 * path: "scene addition" and "scene add" make a command key replace the single entry in
 * re_appliance, which onClick later hands to the host activity's listener. Any other mode sends
 * the key's function name on a background thread, over the local MQTT broker when mqtt_connected
 * is set, or as a cloud device-shadow update when the user is logged in with iotconnection set.
 * onCreate reads the arguments and starts a database lookup of the controller's address into
 * deviceData; onCreateView configures the sheet, reloads the endpoint from a per-controller JSON
 * file in "scene add" mode, and then wires the keys through intiView. Callbacks that run after
 * background work check isAttach before touching the activity or context.
 */
package com.privelor.auramaster.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.Interface.OnConfirmListener;
import com.privelor.auramaster.Interface.onSomeEventListener;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.ui.Activity.EditIRActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-sheet dialog fragment that handles the clicks of the two scene buttons and also serves as
 * a Volley response listener for its own requests.
 */
public class IrDeviceBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener, VolleyResponseListener {
    /**
     * Set true in onAttach and false in onDetach. Background threads and network callbacks read it
     * before calling requireActivity or requireContext, which throw once the fragment is detached.
     */
    private Boolean isAttach;
    private final String TAG = "IrDeviceBottomFragment";
    /**
     * Bundle keys for the endpoint, the mode string and the list position.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Preferences read for the user id under "sub" and for the flags "logged_in", "mqtt_connected"
     * and "iotconnection", which pick the route of each command.
     */
    private SharedPreferences sharedPref;
    /**
     * User id from preferences; publishIot and publishErrorIot place it in the shadow topic name.
     */
    private String sub_id;
    private SendToControllerApi sendToControllerApi;
    /**
     * Appliance endpoint whose id, name, functions and location fields every command and scene
     * entry is built from.
     */
    private Endpoints mParam1;
    /**
     * List position from the arguments, 0 when a factory without it was used; it is handed to the
     * scene listeners and to EditIRActivity.
     */
    private int mParam3;
    /**
     * Mode string, compared ignoring case: "scene addition", "scene add", or anything else for
     * direct control.
     */
    private String mParam2;
    private HomeActivity homeActivity;
    /**
     * Written by handler h on the main thread: true after message 0, false after any other message
     * that check_net sends.
     */
    private boolean network_is;
    private Handler h;
    private LoadingDialog loadingDialog;
    private boolean power_state = false;
    private TextView cloud_status;
    ProgressBar progressBar;
    /**
     * Function names that have a dedicated key on this sheet. The "more" handler strips them from
     * the function list so EditIRActivity only offers the rest. Each entry must match the key's
     * label exactly, because removal uses String.equals.
     */
    private String[] remove_from_list = {"BACK", "OK", "PLAY", "FORWARD", "BACKWARD", "MUTE", "VOLUME UP", "VOLUME DOWN", "CHANNEL UP", "CHANNEL DOWN", "CONTROL UP", "CONTROL RIGHT", "CONTROL DOWN", "CONTROL LEFT", "POWER ON", "POWER OFF"};
    private VolleyResponseListener volleyResponseListener;
    /**
     * Controller address record looked up by MAC id on a background thread. It stays null until
     * that lookup finishes or when the lookup returns null, and executeMethod then shows
     * "Appliance not found".
     */
    private DeviceData deviceData;
    private DatabaseHandler mDb;
    /**
     * Scene entry built by the last key pressed in a scene mode. Each press clears the list first,
     * so it holds at most one Endpoints; onClick passes it to the host listener, empty if no key
     * was pressed.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();
    /**
     * Port suffix that the ping URL appends to the controller IP.
     */
    private String port = ":9980";
    private VolleyUtils volleyUtils;
    ReadWrite readWrite;
    onSomeEventListener someEventListener;
    OnConfirmListener confirmListener;
    ImageView connect_status;
    /**
     * In "scene add" mode, holds the endpoint parsed from the controller's JSON file, with at most
     * one entry. It stays empty when any file or key is missing.
     */
    private ArrayList<Endpoints> appliances = new ArrayList<>();
    /**
     * Name of the folder that must exist before onCreateView looks for the controller's JSON file.
     */
    private String sample_json = "sampleJson";
    /**
     * Result of the last ping to the controller, set by startPing's callbacks and forwarded to
     * EditIRActivity in direct-control mode; false until a ping succeeds.
     */
    private boolean ping_result = false;
    /**
     * Unregistered in onPause only when non-null.
     */
    private BroadcastReceiver toast_receiver = null;

    public IrDeviceBottomFragment() {
        // Required empty public constructor
    }

    /**
     * Stores two strings under ARG_PARAM1 and ARG_PARAM2; no position is set, so mParam3 reads
     * back as 0.
     */
    public static IrDeviceBottomFragment newInstance(String param1, String param2) {
        IrDeviceBottomFragment fragment = new IrDeviceBottomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for an endpoint and mode without a position, so mParam3 reads back as 0.
     */
    public static IrDeviceBottomFragment newInstance(Endpoints endpoints, String param2) {
        IrDeviceBottomFragment fragment = new IrDeviceBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, endpoints);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that also records the list position, which is later passed to the scene listener or
     * to EditIRActivity.
     */
    public static IrDeviceBottomFragment newInstance(Endpoints endpoints, String param2, int param3) {
        IrDeviceBottomFragment fragment = new IrDeviceBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, endpoints);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and preferences, sets up the network-state handler and starts the
     * controller address lookup. setStyle is called here because DialogFragment applies its style
     * when it builds the dialog, which happens after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        // Without arguments, mParam1 and mParam2 stay null and mParam3 stays 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
        }
        // Preferences come from the shared file named by preference_file_key; the same file holds
        // the route flags that every key press reads.
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            // getString with a null default returns null when "sub" was never stored.
            sub_id = sharedPref.getString("sub", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Handler created without a Looper binds to the calling thread's looper, here the main
        // thread, so network_is is written there. check_net sends 0 when data is available and 1
        // otherwise.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Log.i(TAG, "handleMessage: net is there");
                    network_is = true;
                } else {
                    Log.i(TAG, "handleMessage: net is not there");
                    network_is = false;
                }
            }
        };
        // Database work runs off the main thread, so deviceData is filled in some time after the
        // sheet appears.
        new Thread(() -> {
            String mac_id = mParam1.getMac_id();
            Log.i(TAG, "run: " + mac_id);
            mDb = AuraApplication.getNewDatabaseHelper();
            // Opens the database before getIP_Port queries it.
            mDb.openDataBase();
            // Looks up the controller's IP and port record by the endpoint's MAC id.
            deviceData = mDb.getIP_Port(mac_id);
            if (deviceData != null) {
                Log.i(TAG, "run: ip" + deviceData.getIp());
            }
        }).start();
    }

    /**
     * Builds the view, sets up the mode-specific confirm button and, in "scene add" mode, reloads
     * the endpoint from disk before intiView wires the keys.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs after the dialog is shown, when views have been laid out and getHeight returns real
        // sizes; before layout it would read 0. Both the dialog's own sheet behaviour and the
        // inner one peek at the height of bottom_ux, so the sheet opens showing that whole block,
        // and the inner sheet cannot be swiped away.
        Objects.requireNonNull(getDialog()).setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            CoordinatorLayout mLinearLayout = bottomSheetDialog.findViewById(R.id.bottom_s);
            ConstraintLayout btn = bottomSheetDialog.findViewById(R.id.bottom_ux);
            // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_ux sits in a
            // CoordinatorLayout with a BottomSheetBehavior set in its layout params.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from(btn);
            mBehavior.setHideable(false);
            if (mLinearLayout != null) {
                // The parent of bottom_s is the container that holds the dialog's content and
                // carries the dialog's own sheet behaviour.
                View parentView = (View) mLinearLayout.getParent();
                BottomSheetBehavior<View> parentBehavior = BottomSheetBehavior.from(parentView);
                parentBehavior.setPeekHeight(btn.getHeight());
                mBehavior.setPeekHeight(btn.getHeight());
                // Requests a new layout pass so the changed peek heights take effect.
                parentView.requestLayout();
            }
        });

        View view = inflater.inflate(R.layout.fragment_ir_device_bottom, container, false);
        //get the view
        Toolbar in = view.findViewById(R.id.tv_toolbar);
        // The toolbar title shows the endpoint name.
        TextView name = in.findViewById(R.id.tv_toolbar_header);
        name.setText(mParam1.getName());
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleSmall);
        cloud_status = view.findViewById(R.id.cloud_status);
        // Scene-building mode: the hosting activity must implement onSomeEventListener, and only
        // the scene_confirm button is shown and routed to onClick.
        if (mParam2.equalsIgnoreCase("scene addition")) {
            try {
                // A host that does not implement the interface fails here with a
                // ClassCastException that names it, not later at confirm time.
                someEventListener = (onSomeEventListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext() + " must implement onSomeEventListener");
            }
            Button scene_confirm = view.findViewById(R.id.scene_confirm);
            scene_confirm.setVisibility(View.VISIBLE);
            scene_confirm.setOnClickListener(this);
        } else if (mParam2.equalsIgnoreCase("scene add")) {
            try {
                confirmListener = (OnConfirmListener) requireContext();
            } catch (ClassCastException e) {
                throw new ClassCastException(requireContext() + " must implement onSomeEventListener");
            }
            Log.i(TAG, "onCreateView: " + mParam1.getFunction().length());
            Button scene_confirm = view.findViewById(R.id.scene_edit);
            scene_confirm.setVisibility(View.VISIBLE);
            scene_confirm.setOnClickListener(this);
            if (mParam1 != null) {
                // Derives the controller file name from the endpoint id: take the part after the
                // first hyphen, then cut that at its own first hyphen. For id "x-y-z", split with
                // limit 2 gives ["x","y-z"], endpoint_id is "y-z" and mac_file is "y". An id
                // without hyphens is used whole.
                String full_string = mParam1.getId();
                String[] split_values = full_string.split("-", 2);
                String endpoint_id = split_values[split_values.length - 1];
                Log.i(TAG, "endpoint_id: " + endpoint_id);
                String[] split_endpoint = endpoint_id.split("-");
                String mac_file = split_endpoint[0];
                // intiView has not run yet, so the reader is created here
                readWrite = new ReadWrite();
                // Each lookup step must succeed in turn: folder present, controller file present,
                // non-null content, non-empty content. Any failure leaves appliances empty, which
                // the "more" key checks.
                if (readWrite.isFolderPresent(requireContext(), sample_json)) {
                    boolean isMac_file_present = readWrite.isDynamicFileExists(requireContext(), mac_file);
                    if (isMac_file_present) {
                        // The file is named after mac_file with a .json suffix.
                        String mac_file_json = readWrite.readAllJson(requireContext(), mac_file + ".json");
                        if (mac_file_json != null) {
                            try {
                                if (mac_file_json.length() > 0) {
                                    // Expected layout: top-level macid, devicename and
                                    // controller_id, plus an endpoints object keyed by the full
                                    // endpoint id. getString, getInt and getJSONObject throw
                                    // JSONException on a missing key, which skips the add below.
                                    JSONObject macJsonObj = new JSONObject(mac_file_json);
                                    Log.i(TAG, "mac file json obj: " + macJsonObj);
                                    String macid = macJsonObj.getString("macid");
                                    String devicename = macJsonObj.getString("devicename");
                                    String controller_id = macJsonObj.getString("controller_id");
                                    JSONObject endObj = macJsonObj.getJSONObject("endpoints").getJSONObject(full_string);
                                    Log.i(TAG, "endObj: " + endObj);
                                    String aid_id = endObj.getString("id");
                                    Log.i(TAG, "aid_id: " + aid_id);
                                    String id = endObj.getString("id");
                                    String classes = endObj.getString("class");
                                    String name1 = endObj.getString("name");
                                    int floor = endObj.getInt("floor");
                                    String roomname = endObj.getString("roomname");
                                    String manni = endObj.getString("manufacturer");
                                    String model = endObj.getString("model");
                                    String type = endObj.getString("type");
                                    String owner = endObj.getString("owner");
                                    int per = endObj.getInt("permissions");
                                    String master = endObj.getString("master");
                                    // functions stays a JSONArray inside Endpoints, while
                                    // capabilities is converted to a String[] first.
                                    JSONArray functions = endObj.getJSONArray("functions");
                                    JSONArray caps = endObj.getJSONArray("capabilities");
                                    String[] caparray = getStringArray(caps);
                                    // Only one endpoint is added; the "more" key reads it back as
                                    // appliances.get(0).
                                    appliances.add(new Endpoints(id, classes, name1, floor, roomname, manni, model, type, owner, per, master, caparray, macid, devicename, functions, controller_id));
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed, and the sheet still opens with
                                // appliances empty.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // Direct-control mode needs no setup beyond intiView; the id is only logged.
            String id = mParam1.getId();
            Log.i(TAG, "run: " + id);
        }
        // intiView runs after the mode branch. Its key handlers read mParam2 when clicked, not
        // when wired.
        intiView(view);
        // The fragment is also its own default Volley listener: onResponse toasts the outcome and
        // onError ignores it.
        volleyResponseListener = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks whether the controller answers on the local network and colours connect_status to
     * match. A background thread fetches the address record, then posts
     * {"general":{"function":"ping"}} with a 3000 ms timeout. Green means a successful reply;
     * orange or red follows a failure, depending on whether the user is logged in.
     */
    private void startPing() {
        new Thread(() -> {
            String mac_id = mParam1.getMac_id();
            Log.i(TAG, "run: " + mac_id);
            // Gets a database helper and refreshes deviceData from the endpoint's MAC id.
            mDb = AuraApplication.getNewDatabaseHelper();
            deviceData = mDb.getIP_Port(mParam1.getMac_id());

            Log.i(TAG, "onCreateView: " + deviceData.getIp());
            if (deviceData != null) {
                Log.i(TAG, "run: ip" + deviceData.getIp());
                String url = "http://" + deviceData.getIp() + port + "/api/0000/" + "auc";
                try {
                    // pingObject1 is filled after being put into pingObject2. org.json keeps the
                    // reference, so the sent body still contains "function":"ping".
                    JSONObject pingObject1 = new JSONObject();
                    JSONObject pingObject2 = new JSONObject();
                    pingObject2.put("general", pingObject1);
                    pingObject1.put("function", "ping");
                    // The tag "ping" is handed back to both callbacks, and the timeout argument is
                    // 3000 ms.
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 3000, Request.Method.POST, url, pingObject2.toString(), "ping", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e(TAG, "onErrorWithTag: ", error);
                            if (isAttach) {
                                if (sharedPref.getBoolean("logged_in", false)) {
                                    // UI changes go to the main thread through runOnUiThread, and
                                    // ping_result is cleared there as well.
                                    requireActivity().runOnUiThread(() -> {
                                        cloud_status.setVisibility(View.VISIBLE);
                                        ping_result = false;
                                        progressBar.setVisibility(View.INVISIBLE);
                                        connect_status.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(android.R.color.holo_orange_dark)));
                                    });
                                } else {
                                    requireActivity().runOnUiThread(() -> {
                                        ping_result = false;
                                        progressBar.setVisibility(View.INVISIBLE);
                                        connect_status.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(android.R.color.holo_red_light)));
                                    });
                                }
                            }
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            if (isAttach) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply without a boolean success field throws
                                    // JSONException, which is printed and leaves the status
                                    // unchanged.
                                    if (jsonObject.getBoolean("success")) {
                                        Cursor cursor = mDb.setLocalConnected(deviceData.getWmac());
                                        // Only the row count of the returned cursor is logged.
                                        Log.d(TAG, "onResponseWithTag: " + cursor.getCount());
                                        requireActivity().runOnUiThread(() -> {
                                            cloud_status.setVisibility(View.INVISIBLE);
                                            progressBar.setVisibility(View.INVISIBLE);
                                            ping_result = true;
                                            connect_status.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(android.R.color.holo_green_light)));
                                        });
                                    } else {
                                        if (sharedPref.getBoolean("logged_in", false)) {
                                            requireActivity().runOnUiThread(() -> {
                                                ping_result = false;
                                                progressBar.setVisibility(View.INVISIBLE);
                                                connect_status.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(android.R.color.holo_orange_dark)));
                                            });
                                        } else {
                                            requireActivity().runOnUiThread(() -> {
                                                cloud_status.setVisibility(View.VISIBLE);
                                                cloud_status.setText("Failed to Connect");
                                                ping_result = false;
                                                progressBar.setVisibility(View.INVISIBLE);
                                                connect_status.setBackgroundTintList(ColorStateList.valueOf(requireContext().getColor(android.R.color.holo_red_light)));
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unregisters the toast receiver only when one is set; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (toast_receiver != null) {
            requireContext().unregisterReceiver(toast_receiver);
        }
    }

    /**
     * Creates the helpers and wires every key. Each command key follows one pattern. In either
     * scene mode it replaces re_appliance with a copy of mParam1 carrying its function name and
     * value "1". Otherwise it starts a thread that sends the name through local MQTT when
     * mqtt_connected is set, or through the cloud shadow when logged_in and iotconnection are both
     * set, and shows a toast when neither route applies.
     */
    @SuppressLint("NewApi")
    private void intiView(View view) {
        readWrite = new ReadWrite();
        // Used by executeMethod to turn the stored IP into the controller's request address.
        sendToControllerApi = new SendToControllerApi(requireContext());
        loadingDialog = new LoadingDialog(requireActivity());
        view.findViewById(R.id.tv_back).setOnClickListener(view1 -> {
            // The mode is tested at click time, so one listener serves all three modes.
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                // Clearing first keeps only the most recent key as the scene action.
                re_appliance.clear();
                // The Endpoints is built from mParam1's id, controller, capabilities, MAC, name,
                // type, room and floor, plus the function "BACK" and value "1".
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "BACK", "1"));
            } else {
                // Route choice and publishing run on a new thread, and toasts are posted back to
                // the UI thread.
                new Thread(() -> {
                    // Local MQTT takes priority whenever mqtt_connected is set, even when the
                    // cloud is also available.
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                // publishIot does not read its third argument and always sends
                                // value "1".
                                publishIot(mParam1.getId(), "BACK", "send");
                            }else if (isAttach) {
                                // Logged in but iotconnection unset: nothing is sent, and the
                                // toast appears only while attached.
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            // Not logged in and no local MQTT: no route is available.
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        // Local route: publishMqtt sends on topic "aura/api".
                        publishMqtt(mParam1.getId(), "BACK");
                    }
                }).start();
            }
        });
        // OK key, same pattern with function "OK".
        view.findViewById(R.id.tv_ok).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "OK", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "OK", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "OK");
                    }
                }).start();
            }
        });
        // Opens EditIRActivity with the endpoint's remaining functions: names in remove_from_list
        // are dropped and the rest are sorted. For functions ["POWER ON","MENU","INPUT","OK"] the
        // list sent is ["INPUT","MENU"].
        view.findViewById(R.id.tv_more).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition")) {
                Log.i(TAG, "intiView: from add scene");
                String[] functions = getStringArray(mParam1.getFunctions());
                ArrayList<String> strings = new ArrayList<>(Arrays.asList(functions));
                ArrayList<String> remove_ar = new ArrayList<>(Arrays.asList(remove_from_list));
                // ArrayList.remove(Object) drops only the first match, so a name listed twice in
                // functions keeps one copy.
                for (String s : remove_ar) {
                    strings.remove(s);
                }
                // Natural String order is case-sensitive, so a name starting with an upper-case
                // letter sorts before one starting with a lower-case letter.
                Collections.sort(strings);
                Intent more = new Intent(requireContext(), EditIRActivity.class);
                // Scene-building extras are the endpoint and the mode string, with no ping result
                // or position.
                more.putExtra("endpoints", mParam1);
                more.putExtra("mParam2", mParam2);
                more.putStringArrayListExtra("functions", strings);
                more.putExtra("type", "test");
                startActivity(more);
            } else if (mParam2.equalsIgnoreCase("scene add")) {
                Log.i(TAG, "intiView: from edit scene");
                // In edit mode the endpoint comes from the JSON file read in onCreateView, not
                // from mParam1. When appliances is empty, nothing is opened.
                if (appliances.isEmpty()) {
                    Log.w(TAG, "intiView: no appliance loaded for edit scene");
                    return;
                }
                // Uses the endpoint reloaded from disk, whose functions come from the JSON file.
                String[] functions = getStringArray(appliances.get(0).getFunctions());
                ArrayList<String> strings = new ArrayList<>(Arrays.asList(functions));
                ArrayList<String> remove_ar = new ArrayList<>(Arrays.asList(remove_from_list));
                for (String s : remove_ar) {
                    strings.remove(s);
                }
                Collections.sort(strings);
                Intent more = new Intent(requireContext(), EditIRActivity.class);
                more.putExtra("endpoints", appliances.get(0));
                more.putExtra("mParam2", mParam2);
                more.putStringArrayListExtra("functions", strings);
                more.putExtra("type", "test");
                startActivity(more);
            } else {
                // Direct control: any exception while building the list, for instance when the
                // endpoint has no functions array, is printed and nothing opens.
                try {
                    String[] functions = getStringArray(mParam1.getFunctions());
                    ArrayList<String> strings = new ArrayList<>(Arrays.asList(functions));
                    ArrayList<String> remove_ar = new ArrayList<>(Arrays.asList(remove_from_list));
                    for (String s : remove_ar) {
                        strings.remove(s);
                    }
                    Collections.sort(strings);
                    Intent more = new Intent(requireContext(), EditIRActivity.class);
                    // Only this mode forwards the ping result and the list position.
                    more.putExtra("ping_result", ping_result);
                    more.putExtra("endpoints", mParam1);
                    more.putExtra("position", mParam3);
                    more.putStringArrayListExtra("functions", strings);
                    more.putExtra("type", "test");
                    startActivity(more);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.numpad).setOnClickListener(view1 -> {

        });
        // The play/pause key records or sends the single function name "PLAY".
        view.findViewById(R.id.tv_play_pause).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "PLAY", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "PLAY", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "PLAY");
                    }
                }).start();
            }
        });
        // Forward key, function "FORWARD".
        view.findViewById(R.id.tv_forward).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "FORWARD", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "FORWARD", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "FORWARD");
                    }
                }).start();
            }
        });
        // Backward key, function "BACKWARD".
        view.findViewById(R.id.tv_backward).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "BACKWARD", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "BACKWARD", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "BACKWARD");
                    }
                }).start();
            }
        });
        // Mute key, function "MUTE".
        view.findViewById(R.id.tv_mute).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "MUTE", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "MUTE", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "MUTE");
                    }
                }).start();
            }
        });
        // Volume keys send "VOLUME UP" here and "VOLUME DOWN" below. Both names are in
        // remove_from_list, so they are left out of the "more" list.
        view.findViewById(R.id.tv_vol_plus).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "VOLUME UP", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "VOLUME UP", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "VOLUME UP");
                    }
                }).start();
            }
        });
        view.findViewById(R.id.tv_vol_down).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "VOLUME DOWN", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "VOLUME DOWN", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "VOLUME DOWN");
                    }
                }).start();
            }
        });
        // Direction pad keys "CONTROL UP", "CONTROL RIGHT", "CONTROL LEFT" and "CONTROL DOWN" are
        // wired in that order, each with the same pattern.
        view.findViewById(R.id.tv_control_up).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL UP", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CONTROL UP", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CONTROL UP");
                    }
                }).start();
            }
        });
        view.findViewById(R.id.tv_control_right).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL RIGHT", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CONTROL RIGHT", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CONTROL RIGHT");
                    }
                }).start();
            }
        });
        view.findViewById(R.id.tv_control_left).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL LEFT", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CONTROL LEFT", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CONTROL LEFT");
                    }
                }).start();
            }
        });
        view.findViewById(R.id.tv_control_down).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CONTROL DOWN", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CONTROL DOWN", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CONTROL DOWN");
                    }
                }).start();
            }
        });
        // Channel keys send "CHANNEL UP" here and "CHANNEL DOWN" below.
        view.findViewById(R.id.channel_up).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CHANNEL UP", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CHANNEL UP", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CHANNEL UP");
                    }
                }).start();
            }
        });
        view.findViewById(R.id.channel_down).setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "CHANNEL DOWN", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "CHANNEL DOWN", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "CHANNEL DOWN");
                    }
                }).start();
            }
        });
        // Power has two separate keys, and each press sends its own fixed function name.
        Button power_on = view.findViewById(R.id.power_on);
        Button power_off = view.findViewById(R.id.power_off);
        power_on.setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "POWER ON", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "POWER ON", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "POWER ON");
                    }
                }).start();
            }
        });
        // Power-off key, function "POWER OFF".
        power_off.setOnClickListener(view1 -> {
            if (mParam2.equalsIgnoreCase("scene addition") || mParam2.equalsIgnoreCase("scene add")) {
                re_appliance.clear();
                re_appliance.add(new Endpoints(mParam1.getId(), mParam1.getController_id(), mParam1.getCapabilities(), mParam1.getMac_id(), mParam1.getName(), mParam1.getType(), mParam1.getRoomname(), mParam1.getFloor(), "POWER OFF", "1"));
            } else {
                new Thread(() -> {
                    if (!sharedPref.getBoolean("mqtt_connected", false)) {
                        if (sharedPref.getBoolean("logged_in", false)) {
                            if (sharedPref.getBoolean("iotconnection", false)) {
                                Log.i(TAG, "initView: going through cloud");
                                publishIot(mParam1.getId(), "POWER OFF", "send");
                            }else if (isAttach) {
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                            }
                        } else if (isAttach) {
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity(), "No internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                        }
                    } else {
                        Log.i(TAG, "initView: going through local");
                        publishMqtt(mParam1.getId(), "POWER OFF");
                    }
                }).start();
            }
        });
    }

    /**
     * Handles the two scene buttons registered in onCreateView. Each passes re_appliance, empty
     * when no key was pressed, together with mParam3 to the host listener assigned for that mode,
     * then closes the sheet. Only the button for the current mode is shown and registered, so the
     * matching listener has been assigned before a click arrives.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scene_confirm) {
            someEventListener.someEvent(re_appliance, mParam3);
            dismiss();
        } else if (view.getId() == R.id.scene_edit) {
            confirmListener.confirmClick(re_appliance, mParam3);
            dismiss();
        }
    }

    /**
     * Builds {"uuid":...,"control":{appid:{"function":getValue,"value":"1"}}} and publishes it
     * through MqttLocalService on topic "aura/api". Nothing is sent once the fragment is detached.
     */
    private void publishMqtt(String appid, String getValue) {
        JSONObject control = new JSONObject();
        JSONObject control1 = new JSONObject();
        JSONObject control2 = new JSONObject();
        // A fresh random UUID per call gives two presses of the same key distinct messages.
        String uuid = UUID.randomUUID().toString();
        if (isAttach) {
            try {
                control.put("uuid", uuid);
                control.put("control", control1);
                control1.put(appid, control2);
                control2.put("function", getValue);
                control2.put("value", "1");
                Log.i(TAG, "controlJson: " + control.toString());
                MqttLocalService.publishMqtt("aura/api", control.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "controlJson: ", e);
            }
        }

    }

    /**
     * Posts {"control":{appid:{"function":getValue,"value":state}}} straight to the controller's
     * HTTP address derived from deviceData. A transport error falls back to publishIot, and a
     * reply without success true shows "failed". When deviceData is null, the method shows
     * "Appliance not found" instead of sending.
     */
    public void executeMethod(String state, String appid, String getValue) {

        JSONObject control = new JSONObject();
        JSONObject control1 = new JSONObject();
        JSONObject control2 = new JSONObject();
        JSONObject control3 = new JSONObject();
        try {
            control.put("control", control1);
            control1.put(appid, control2);
            control2.put("function", getValue);
            control2.put("value", state);
            // Logs through the project's own Log class, not android.util.Log.
            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + control.toString());
            String payload = control.toString();
            if (deviceData != null) {
                // The request address comes from sendToControllerApi.returnIP applied to the
                // stored IP. For this call, an anonymous listener stands in for the fragment-level
                // one.
                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, sendToControllerApi.returnIP(deviceData.getIp()), payload, new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isAttach) {
                            publishIot(appid, getValue, state);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (isAttach) {
                            Log.i(TAG, "onResponse: " + response);
                            try {
                                // A success field that is missing or not boolean throws
                                // JSONException, which is only printed.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success") && isAttach) {
                                    Log.i(TAG, "onResponse: success");
                                } else {
                                    Toast.makeText(requireContext(), "failed", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (isAttach) {
                Toast.makeText(requireContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }
    }

    /**
     * Errors delivered to the fragment's own listener are dropped without feedback.
     */
    @Override
    public void onError(VolleyError error) {


    }

    /**
     * Toasts "success" or "failed" from the reply's success flag while attached. A reply that is
     * not JSON or lacks the flag is only printed.
     */
    @Override
    public void onResponse(String response) {
        try {
            if (isAttach) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(requireContext(), "success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), "failed", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests data availability on a new thread and reports to handler h: 0 when
     * ReadWrite.isDataAvailable is true, 1 otherwise. The handler then updates network_is on the
     * main thread.
     */
    public void check_net() {
        new Thread() {
            @Override
            public void run() {
                if (ReadWrite.isDataAvailable(requireContext())) {
                    h.sendEmptyMessage(0);
                } else h.sendEmptyMessage(1);

            }
        }.start();
    }

    /**
     * Sends one key press as a device-shadow update,
     * {"state":{"desired":{"control":{appId:{"function":getValue,"value":"1"}}}}}. The text is
     * UTF-8 encoded and published on "$aws/things/<sub_id>/shadow/update" through the manager held
     * by ReadGlobalVariable. The type argument is not read.
     */
    private void publishIot(String appId, String getValue, String type) {
        Log.d("iotstatus", "can publish");
        JSONObject finalObject1 = new JSONObject();
        JSONObject finalObject2 = new JSONObject();
        JSONObject finalObject3 = new JSONObject();
        JSONObject finalObject4 = new JSONObject();
        JSONObject finalObject5 = new JSONObject();
        // QoS 0 is MQTT's at-most-once level, with no acknowledgement and no retry.
        AWSIotMqttQos qos = AWSIotMqttQos.QOS0;
        String topic;
        byte[] dethng = {};
        try {
            String iotRequest = null;
            Log.i("usersub", "usersub is" + sub_id);
            try {
                try {
                    // Inner objects are filled after being attached; org.json keeps references, so
                    // the serialized text includes them.
                    finalObject2.put(appId, finalObject4);
                    finalObject4.put("function", getValue);
                    finalObject4.put("value", "1");
                    finalObject3.put("control", finalObject2);
                    finalObject5.put("desired", finalObject3);
                    finalObject1.put("state", finalObject5);
                    Log.d("testing", "publishiot: " + finalObject1);
                    iotRequest = finalObject1.toString();
                    // getBytes with a charset name declares UnsupportedEncodingException, which
                    // the enclosing catch of Exception handles.
                    dethng = iotRequest.getBytes("utf-8");
                    Log.d("testing", "publishiot: " + dethng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shadow update topic for the thing named by sub_id; for example, sub "u1" gives
                // "$aws/things/u1/shadow/update".
                topic = "$aws/things/" + sub_id + "/shadow/update";
                // Publish failures are logged under "Iotstatus" and not rethrown.
                ReadGlobalVariable.getInstance().getMqttManager().publishData(dethng, topic, qos);
            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps an already built request as {"state":{"desired":<appRequestJson>}} and publishes it on
     * the same shadow topic as publishIot. It uses the static HomeActivity.mqttManager, not the
     * ReadGlobalVariable one.
     */
    private void publishErrorIot(JSONObject appRequestJson) {
        Log.d("iotstatus", "can publish");
        JSONObject finalObject1 = new JSONObject();
        JSONObject finalObject2 = new JSONObject();
        JSONObject finalObject3 = new JSONObject();
        AWSIotMqttQos qos = AWSIotMqttQos.QOS0;
        String topic;
        byte[] dethng = {};
        try {
            String iotRequest = null;
            Log.i("usersub", "usersub is" + sub_id);
            try {
                try {
                    finalObject2.put("desired", appRequestJson);
                    finalObject1.put("state", finalObject2);
                    Log.d("testing", "publishiot: " + finalObject1);
                    iotRequest = finalObject1.toString();
                    dethng = iotRequest.getBytes("utf-8");
                    Log.d("testing", "publishiot: " + dethng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                topic = "$aws/things/" + sub_id + "/shadow/update";
                HomeActivity.mqttManager.publishData(dethng, topic, qos);
            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a JSONArray into a String[] with optString, which turns non-string elements into
     * their text; for example, ["A",5] gives {"A","5"}. A null array gives null, and an empty one
     * gives a zero-length array.
     */
    public static String[] getStringArray(JSONArray arr) {
        String[] str = null;
        if (arr != null) {
            int len = arr.length();
            str = new String[len];
            for (int i = 0; i < len; i++) {
                str[i] = arr.optString(i);
            }
        }
        return str;
    }

    /**
     * Marks the fragment attached so background callbacks may use the activity and context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    /**
     * Cleared on detach. Pending threads and network callbacks check it and then skip UI work, and
     * publishMqtt skips sending.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }
}
