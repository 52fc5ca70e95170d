/*
 * A bottom-sheet style screen for editing, removing and testing one appliance (an Endpoints
 * object) on a local controller. The form is filled from the Endpoints argument, and the node id
 * is looked up in the shared global JSON. Save and remove both build a JSON config and POST it to
 * the controller's "/api/0000/auc" endpoint on port 9980, using the IP stored for the appliance's
 * MAC id. The fragment is the Volley listener for those requests, and onResponse either finishes
 * the activity or goes on to remove the device through the Tuya SDK. The switch sends a direct
 * power command, and the isAttach flag guards every callback that needs a Context.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.HomeModel;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.EditIRActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDeviceBottomFragment extends Fragment implements View.OnClickListener, VolleyResponseListener {

    /**
     * Bundle keys: the first holds the Endpoints being edited, the second the list of function
     * names passed on to the IR recording screen.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Master/controller id of the appliance, taken from mParam1 in onCreateView. ReadData uses it
     * as the key to find this appliance's entry inside the "controllers" array.
     */
    String cid;
    private Endpoints mParam1;
    private ArrayList<String> mParam2;
    private ArrayList<String> functions;
    private ShowPopUp showPopUp;
    private SharedPreferences sharedPref;
    /**
     * True between onAttach and onDetach. Async callbacks check it before calling requireContext
     * or requireActivity, which throw once the fragment is detached.
     */
    private boolean isAttach;
    private String port = ":9980";
    /**
     * Type the user picked from the dropdown, or null if they never picked one. Setting the text
     * from mParam1 does not set it, and onClick uses null to choose between getHeader and
     * getHeader1.
     */
    private String selectedItem;

    private EditText ename, eDevice_name, efloor,
            eroom_name, etype;

    AutoCompleteTextView device_type;
    private Button save_chnages, record_changes, remove;
    ProgressDialog progressDialog;
    private VolleyResponseListener volleyResponseListener;
    /**
     * Choices shown in the device type dropdown. The value saved is the item text exactly as
     * written here.
     */
    public String[] type_array = {"Light", "Fan", "TV", "Curtain",
            "Door Lock", "Ac", "Motion Sensor", "Temperature Sensor",
            "Door/Window Sensor", "Smoke Sensor", "Lux Sensor"};
    Switch mSwitch;
    TextView tv;
    /**
     * Node id read from the controller's "properties" object in ReadData; it is only displayed.
     */
    private int node_id;
    /**
     * Set to true only when a Tuya appliance is removed, and reset by a save click. onResponse
     * reads it to decide whether a successful controller reply must be followed by a Tuya SDK
     * removal.
     */
    private boolean isTuya=false;

    /**
     * Builds the fragment with the appliance and its function list stored in the arguments bundle,
     * so both survive recreation and are read back in onCreate.
     */
    public static EditDeviceBottomFragment newInstance(Endpoints param1, ArrayList<String> param2) {
        EditDeviceBottomFragment fragment = new EditDeviceBottomFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putStringArrayList(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getStringArrayList(ARG_PARAM2);

        }
        setHasOptionsMenu(true);
    }

    /**
     * Views must be bound by intiView before ReadData runs, because ReadData writes the node id
     * into tv.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_device_bottom, container, false);
        // Opens the app's private preference file; ReadData reads the selected location from it
        // under "location_postion".
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        intiView(view);

        // The node id lookup is skipped when no appliance was passed, since cid would be unknown.
        if (mParam1 != null) {
            cid = mParam1.getMaster();
            ReadData(ReadGlobalVariable.getInstance().getGlobalVar1());
        }

        return view;
    }


    /**
     * Reads an "index" argument, falling back to 0 when the bundle has no such key.
     */
    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

    /**
     * Parses the global JSON {"username":[{"location":..,"data":{"controllers":[...]}}]}, picks
     * the current location, then scans its controllers for an object keyed by cid. If that object
     * has "properties", the "nodeid" is shown. An empty string does nothing; malformed JSON or a
     * missing key is caught as JSONException and only logged.
     */
    public void ReadData(String readData) {
        if (readData.length() > 0) {
            try {
                JSONObject jsonObject1 = new JSONObject(
                        readData);
                JSONArray jsonArray = jsonObject1.getJSONArray("username");
                // Location name saved by the app, defaulting to "0" when unset. A
                // ClassCastException means the preference was stored with a non-string type; loc
                // then stays null and no location matches.
                String loc = null;
                try {
                    loc = sharedPref.getString("location_postion", "0");

                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }
                boolean alocation = false;
                int postion = 0;
                // Compares case-insensitively and does not break, so the last match wins. For
                // example, with locations ["Home","Office","home"] and loc "home", postion ends at
                // 2.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (loc != null && loc.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("location"))) {
                        postion = i;
                        alocation = true;
                    }
                }
                // With no match the first location is used. With an empty array, getJSONObject(0)
                // below throws a JSONException, which is caught.
                if (!alocation) {
                    if (jsonArray.length() > 0)
                        postion = 0;
                }

                // Every controller is checked, so if several contain cid, the node id of the last
                // one with properties stays on screen.
                for (int j = 0; j < jsonArray.getJSONObject(postion).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                    if (jsonArray.getJSONObject(postion).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).has(cid)) {
                        JSONObject jsonObject = jsonArray.getJSONObject(postion).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getJSONObject(cid);
                        Log.i(AuraApplication.TAG, "ReadData: " + jsonObject);
                        if (jsonObject.has("properties")) {
                            node_id = jsonObject.getJSONObject("properties").getInt("nodeid");
                            Log.i(AuraApplication.TAG, "ReadData: nodeid " + node_id);
                            tv.setText("NODE ID : " + node_id);
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Binds the views and registers this fragment as the click handler for save, remove and
     * record. It also creates the progress dialog and popup helper that the later callbacks reuse.
     */
    private void intiView(View view) {
        eDevice_name = view.findViewById(R.id.edit_device_name_spinner);
        efloor = view.findViewById(R.id.edit_floor_name_edit_text);
        eroom_name = view.findViewById(R.id.edit_room_name_edit_text);
        ename = view.findViewById(R.id.edit_device_name_edit_text);
        etype = view.findViewById(R.id.edit_type_name_edit_text);
        save_chnages = view.findViewById(R.id.save_edit_changes);
        remove = view.findViewById(R.id.remove_device);
        record_changes = view.findViewById(R.id.save_record_changes);
        remove.setOnClickListener(this);
        save_chnages.setOnClickListener(this);
        // The device name cannot be edited here, and the value is not sent back in either save
        // payload.
        eDevice_name.setFocusable(false);
        // Kept in a field so the background threads in onClick can hand this fragment to Volley as
        // the response listener.
        volleyResponseListener = this;
        record_changes.setOnClickListener(this);
        progressDialog = new ProgressDialog();
        showPopUp = new ShowPopUp();
        device_type = view.findViewById(R.id.auto_device_type_);
        mSwitch = view.findViewById(R.id.on_test);
        tv = view.findViewById(R.id.node_id);
    }

    /**
     * Fills the form each time the fragment resumes, so it reflects mParam1 rather than edits made
     * before pausing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mParam1 == null && isAttach) {
            new ShowPopUp("Error fetching data",requireContext());
        } else {
            // Tuya appliances keep their type, so the type field is disabled and the action bar
            // subtitle explains why.
            if (mParam1.getManufacturer().equalsIgnoreCase("tuya")) {
                device_type.setEnabled(false);
                if (((AppCompatActivity) requireContext()).getSupportActionBar() != null)
                    Objects.requireNonNull(((AppCompatActivity) requireContext()).getSupportActionBar()).setSubtitle("Device is disable from changing device type");
            }
            eDevice_name.setText(mParam1.getDevice_name());
            efloor.setText(String.valueOf(mParam1.getFloor()));
            eroom_name.setText(mParam1.getRoomname());
            ename.setText(mParam1.getName());
            Log.i(AuraApplication.TAG, "onResume: " + mParam1.getMaster());

            // The dropdown shows type_array. The current type is set as plain text, which leaves
            // selectedItem null until the user taps an entry.
            ArrayAdapter arrayAdapter = new ArrayAdapter(requireContext(),
                    android.R.layout.simple_list_item_1, type_array);
            device_type.setText(mParam1.getType());
            device_type.setAdapter(arrayAdapter);
            // The field is not focusable in touch mode, and a click opens the list, so the type is
            // chosen from the dropdown rather than typed.
            device_type.requestFocus();
            device_type.setFocusableInTouchMode(false);
            device_type.setOnClickListener(v -> device_type.showDropDown());
            device_type.setOnItemClickListener((parent, view, position, id) -> selectedItem = device_type.getAdapter().getItem(position).toString());

            // The record button only appears for "tv" or "ac" types, matched case-insensitively.
            if (mParam1.getType().equalsIgnoreCase("tv") || mParam1.getType().equalsIgnoreCase("ac")) {
                record_changes.setVisibility(View.VISIBLE);
                record_changes.setOnClickListener(this);

            }

            // Toggling the switch sends power value "1" for on and "0" for off to this appliance's
            // id.
            mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    testControl(mParam1.getId(), String.valueOf(1));
                } else {
                    testControl(mParam1.getId(), String.valueOf(0));
                }
            });
        }
    }



    /**
     * Sends {"control":{"<functions>":{"function":"power","value":"<value>"}}} to the controller.
     * The value is a string, and the parameter named functions is the appliance id. Unlike save
     * and remove, no progress dialog is shown and the request is made on the calling thread.
     */
    private void testControl(String functions, String value) {
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            jsonObject.put("control", config);
            config.put(functions, payload);
            payload.put("function", "power");
            payload.put("value", value);
            // Looks up the controller address stored for this appliance's MAC id. If there is no
            // record or no IP, nothing is sent and nothing is shown.
            DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());
            if (deviceData != null && deviceData.getIp() != null) {
                String url = "http://" + deviceData.getIp() + ":9980" + "/api/0000/auc";
                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(), new VolleyResponseListener() {

                    @Override
                    public void onError(VolleyError e) {
                        if (isAttach)
                            Toast.makeText(requireContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A toast is shown only when "success" is true. A reply without that
                            // key throws JSONException, which is caught and logged.
                            if (jsonObject.getBoolean("success")) {
                                if (isAttach)
                                    Toast.makeText(requireContext(), "Successful", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                Log.i(AuraApplication.TAG, "control  " + jsonObject.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves three buttons, told apart by view id: save, remove, and record, which
     * opens the IR editor.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.save_edit_changes) {
            // A save click clears the Tuya flag, so a later success reply closes the screen
            // instead of starting a Tuya removal.
            isTuya = false;
            // Checks run in order and stop at the first failure: floor empty, room empty, name
            // empty, floor not an integer, floor negative. Only then is the type branch chosen.
            if (TextUtils.isEmpty(efloor.getText().toString())) {
                efloor.setError("Floor number field is empty");
            } else if (TextUtils.isEmpty(eroom_name.getText().toString())) {
                eroom_name.setError("Room name field is empty");
            } else if (TextUtils.isEmpty(ename.getText().toString())) {
                ename.setError("Name field is empty");
            } else if (parseFloor(efloor.getText().toString()) == null) {
                efloor.setError("Floor number is not valid");
            } else if (parseFloor(efloor.getText().toString()) < 0) {
                efloor.setError("Floor number cannot be negative");
            } else if (selectedItem != null) {
                progressDialog.showProgress(requireContext(), "Saving changes..");
                // The database lookup runs off the main thread. If no address is stored, the
                // dialog is hidden on the main looper, because it was shown from the main thread.
                new Thread(() -> {
                    DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());
                    if (deviceData != null) {
                        String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                        JSONObject jsonObject = getHeader();
                        Log.i(AuraApplication.TAG, "onClick: url" + url + "json object" + jsonObject.toString());
                        VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(),
                                volleyResponseListener);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> progressDialog.hideProgress());
                    }
                }).start();

            } else if (mParam1.getType().equalsIgnoreCase("null")) {
                new ShowPopUp("Please select the device type", requireContext());


            } else {
                // Otherwise the save keeps the stored type through getHeader1. The address lookup
                // and POST follow the same pattern as the branch above.
                progressDialog.showProgress(requireContext(), "Saving changes..");
                new Thread(() -> {
                    DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());
                    if (deviceData != null) {
                        String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                        JSONObject jsonObject = getHeader1();
                        Log.i(AuraApplication.TAG, "onClick: url" + url + "json object" + jsonObject.toString());
                        VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(),
                                volleyResponseListener);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> progressDialog.hideProgress());
                    }
                }).start();

            }
        }
        // Removal chooses its payload by manufacturer, matched case-insensitively. The JSON is
        // built on the main thread before the address lookup thread starts.
        if (view.getId() == R.id.remove_device) {
            progressDialog.showProgress(requireContext(), "Removing appliances..");

            try {
                if (mParam1.getManufacturer().equalsIgnoreCase("Zennio")) {
                    // Zennio appliances go through the knx module with a single "appliance-id"
                    // rather than an endpoints list.
                    JSONObject jsonObject = getRemoveKnx();

                    new Thread(() -> {
                        DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());

                        if (deviceData != null) {
                            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                            Log.i(AuraApplication.TAG, "onClick: url" + url + "json knx remove " + jsonObject);
                            VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(),
                                    volleyResponseListener);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> progressDialog.hideProgress());
                        }
                    }).start();
                } else if (mParam1.getManufacturer().equalsIgnoreCase("tuya")) {
                  // The flag makes onResponse go on to remove the device through the Tuya SDK
                  // after the controller confirms the deletion.
                  isTuya=true;


                    // Tuya and all other manufacturers send the same controller delete payload;
                    // only the Tuya flag differs.
                    JSONObject jsonObject = getDeleteHeader(mParam1.getId());
                    new Thread(() -> {
                        DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());
                        if (deviceData != null) {
                            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                            Log.i(AuraApplication.TAG, "onClick: url" + url + "json object" + jsonObject.toString());
                            VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(),
                                    volleyResponseListener);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> progressDialog.hideProgress());
                        }
                    }).start();

                } else {
                    JSONObject jsonObject = getDeleteHeader(mParam1.getId());
                    new Thread(() -> {
                        DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mParam1.getMac_id());
                        if (deviceData != null) {
                            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                            Log.i(AuraApplication.TAG, "onClick: url" + url + "json object" + jsonObject.toString());
                            VolleyUtils.getInstance().makeJsonaddRequest(requireContext(), Request.Method.POST, url, jsonObject.toString(),
                                    volleyResponseListener);
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> progressDialog.hideProgress());
                        }
                    }).start();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Opens the IR editor in "record" mode, passing the appliance and its function names.
        if (view.getId() == R.id.save_record_changes) {
            Intent intent = new Intent(requireContext(), EditIRActivity.class);
            intent.putExtra("endpoints", mParam1);
            intent.putStringArrayListExtra("functions", mParam2);
            intent.putExtra("type", "record");
            startActivity(intent);
        }
    }


    /**
     * Returns the floor as an Integer, or null when the text is not a whole number, e.g. "3" gives
     * 3, "+2" gives 2, "3.5" and "" give null.
     */
    private static Integer parseFloor(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Builds
     * {"config":{"module-name":"knx","payload":{"delete-appliance":{"appliance-id":"<id>"}}}} for
     * the appliance being edited.
     */
    private JSONObject getRemoveKnx() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject delete_appliance = new JSONObject();
        jsonObject.put("config", config);
        config.put("module-name", "knx");
        config.put("payload", payload);
        payload.put("delete-appliance", delete_appliance);
        delete_appliance.put("appliance-id", mParam1.getId());
        return jsonObject;
    }

    /**
     * Builds the save payload
     * {"config":{"payload":{"save-appliance":{"endpoints":{"<id>":{...}}}}}} with the name, room
     * and floor from the form and the type from the dropdown. Manufacturer, model, owner and
     * permissions are copied from mParam1. The floor is parsed again here, which relies on the
     * checks in onClick having passed.
     */
    public JSONObject getHeader() {
        JSONObject mainObject = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject save_appliance = new JSONObject();
        JSONObject endpoints = new JSONObject();
        JSONObject single_appliance = new JSONObject();
        JSONObject single_data = new JSONObject();
        try {
            mainObject.put("config", single_data);
            single_data.put("payload", payload);
            payload.put("save-appliance", save_appliance);
            save_appliance.put("endpoints", endpoints);
            endpoints.put(mParam1.getId(), single_appliance);
            single_appliance.put("name", ename.getText().toString());
            single_appliance.put("roomname", eroom_name.getText().toString());
            single_appliance.put("floor", Integer.parseInt(efloor.getText().toString()));
            // selectedItem is non-null on this path because onClick only calls getHeader after
            // checking it.
            single_appliance.put("type", selectedItem);
            single_appliance.put("manufacturer", mParam1.getManufacturer());
            single_appliance.put("model", mParam1.getModel());
            single_appliance.put("owner", mParam1.getOwner());
            single_appliance.put("permissions", mParam1.getPermissions());


            Log.i(AuraApplication.TAG, "getHeader: " + mainObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObject;
    }

    /**
     * Same payload as getHeader, used when the user picked no new type from the dropdown.
     */
    public JSONObject getHeader1() {
        JSONObject mainObject = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject save_appliance = new JSONObject();
        JSONObject endpoints = new JSONObject();
        JSONObject single_appliance = new JSONObject();
        JSONObject single_data = new JSONObject();
        try {
            mainObject.put("config", single_data);
            single_data.put("payload", payload);
            payload.put("save-appliance", save_appliance);
            save_appliance.put("endpoints", endpoints);
            endpoints.put(mParam1.getId(), single_appliance);
            single_appliance.put("name", ename.getText().toString());
            single_appliance.put("roomname", eroom_name.getText().toString());
            single_appliance.put("floor", Integer.parseInt(efloor.getText().toString()));
            // The appliance's existing type is sent unchanged.
            single_appliance.put("type", mParam1.getType());
            single_appliance.put("manufacturer", mParam1.getManufacturer());
            single_appliance.put("model", mParam1.getModel());
            single_appliance.put("owner", mParam1.getOwner());
            single_appliance.put("permissions", mParam1.getPermissions());

            Log.i(AuraApplication.TAG, "getHeader: " + mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObject;
    }

    /**
     * Shape: {"config":{"payload":{"delete-appliance":{"endpoints":["<id>"]}}}}, with no module
     * name, unlike the knx removal. ManageDevicesFrag sends it too, for each selected device.
     */
    public static JSONObject getDeleteHeader(String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject delete_appliance = new JSONObject();
        JSONArray endpoints = new JSONArray();
        jsonObject.put("config", config);
        config.put("payload", payload);
        payload.put("delete-appliance", delete_appliance);

        delete_appliance.put("endpoints", endpoints);
        endpoints.put(id);
        return jsonObject;
    }

    /**
     * Error path for every save and remove request. The dialog is hidden before the attach check,
     * so it closes even if the screen has gone; the popup text comes from VolleyUtils.checkError.
     */
    @Override
    public void onError(VolleyError e) {
        progressDialog.hideProgress();
        if (!isAttach)
            return;
        new ShowPopUp(VolleyUtils.getInstance().checkError(e, requireContext()), requireActivity());
    }

    /**
     * Shared reply handler for save and remove. Only a reply whose "success" is true leads on.
     * Tuya removals continue in removeTuya; everything else shows the success popup and finishes
     * the activity.
     */
    @Override
    public void onResponse(String response) {
        progressDialog.hideProgress();
        Log.i(AuraApplication.TAG, "onResponse: " + response);
        if (!isAttach)
            return;
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("success") && object.getBoolean("success")) {
                if (isTuya) {
                    removeTuya();
                } else {
                    showPopUp.ShowPopUp(requireContext());
                    // The popup's dismissal is posted for 5000 ms later, and the activity is
                    // finished straight away.
                    new Handler().postDelayed(() -> showPopUp.mAnim_dismiss(), 5000);
                    requireActivity().finish();

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads "final.json" from storage and resolves the Tuya device id for this appliance and
     * master. If the id is empty, the flag is cleared and the activity finishes without an SDK
     * call. If the current home is 0, a tip toast is shown and the screen stays open. Otherwise
     * the SDK removes the device, and success shows the popup and finishes.
     */
    public void removeTuya() {
        String str = ReadWrite.read(requireContext(), "final.json");
        String deviceID =ReadGlobalVariable.getInstance().getTuyaID(str,requireContext(),mParam1.getId(),mParam1.getMaster());
        if (!TextUtils.isEmpty(deviceID)) {
            Log.i(AuraApplication.TAG, "recyclerviewOnClick: " + deviceID);


            if (HomeModel.getCurrentHome(requireContext()) == 0) {

                Toast.makeText(requireContext(), requireContext().getString(R.string.home_current_home_tips), Toast.LENGTH_LONG).show();
                return;
            }
            TuyaHomeSdk.newDeviceInstance(deviceID).removeDevice(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    new ShowPopUp("Failed \n "+error,requireContext());


                }

                @Override
                public void onSuccess() {

                    showPopUp.ShowPopUp(requireContext());
                    new Handler().postDelayed(() -> showPopUp.mAnim_dismiss(), 5000);
                    requireActivity().finish();

                }
            });


        } else {
            isTuya=false;
            requireActivity().finish();
            Log.i(AuraApplication.TAG, "recyclerviewOnClick: location nul");

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Copies a JSONArray into a String array with optString for each index, so a null array yields
     * null and an empty one yields a length-0 array.
     */
    public static String[] getStringArray(JSONArray array) {
        String[] result = null;
        if (array != null) {
            int length = array.length();
            result = new String[length];
            for (int i = 0; i < length; i++) {
                result[i] = array.optString(i);
            }
        }
        return result;
    }

    /**
     * Paired with onDetach to keep isAttach accurate for the async callbacks.
     */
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
}
