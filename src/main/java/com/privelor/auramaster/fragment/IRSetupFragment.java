/*
 * Guides the user through adding an IR appliance to a controller, one dropdown at a time:
 * controller, brand, model, device type and control kind, then name, floor and room or the
 * extender fields. Controller names, MAC ids, floors and rooms come from the JSON string in
 * ReadGlobalVariable. Brands, models and device types come from DatabaseHandler, partly on worker
 * threads that post results back with runOnUiThread. Next posts an add-appliance request to the
 * chosen controller, then a save-appliance request for the endpoints it returns, and on success
 * opens IRRecordActivity.
 */
package com.privelor.auramaster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.ui.Activity.IRRecordActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all wizard state in fields. Each listener reads what earlier picks stored: data, mac, ip,
 * ext_id, protocol_str and the id maps. The network callbacks read the form fields again when the
 * replies arrive.
 */
public class IRSetupFragment extends Fragment {

    /**
     * Bundle keys for the two strings that newInstance stores and onCreate copies into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Name of the controller picked last in device_name. It is static, so every instance of this
     * fragment shares and overwrites it. The floor listener matches controller names against it,
     * ignoring case.
     */
    public static String data;
    /**
     * MAC ids kept in the same order as device, so index i of both lists describes the same
     * controller.
     */
    private final ArrayList<String> mac_id = new ArrayList<>();
    private final ArrayList<String> device = new ArrayList<>();
    /**
     * Maps each MAC id to its controller name. getKeyFromValue reverses the lookup to get the MAC
     * of the picked name. If two controllers share a name, whichever key the HashMap yields first
     * wins.
     */
    private final HashMap<String, String> mac_data = new HashMap<>();
    /**
     * Floor objects of the chosen controller whose floorname reads as a number of zero or more,
     * sorted by that number before they fill floors_list.
     */
    List<JSONObject> jsonValues;
    private String mParam1;
    private String mParam2;
    /**
     * The floors array of the controller whose devicename matched the pick in device_name.
     */
    private JSONArray jsonArray;
    private int flr;
    private String floor_data;
    /**
     * Maps brand id to brand name, as returned by get_brand. The manufacturer listener looks up
     * the id of the picked name here.
     */
    private HashMap<String, String> brand_map = new HashMap<>();
    /**
     * Maps model id to model name for the picked brand. A worker thread replaces it, then the UI
     * thread reads it to build the model list. The model listener also reads it to recover the
     * picked model's id.
     */
    private HashMap<String, String> deviceData = new HashMap<>();
    private AutoCompleteTextView room_name;
    /**
     * arrayAdapter lists controllers, arrayAdapter2 brands, arrayAdapter3 models, arrayAdapter4
     * floors and arrayAdapter5 rooms. Each item listener reads the picked string from its adapter
     * by position.
     */
    private ArrayAdapter<String> arrayAdapter, arrayAdapter2, arrayAdapter3, arrayAdapter4,
            arrayAdapter5;
    private AutoCompleteTextView device_name, manufacturer, model_et, protocol, control,
            ip_address, floor_name;
    /**
     * Containers that the listeners reveal step by step by setting VISIBLE. The control listener
     * also hides the four extender containers when Standard IR is chosen.
     */
    private LinearLayout manufacturer_layout, model_layout, protocol_layout, name_layout, room_layout,
            floor_layout, ip_layout, channel_layout, offset_leyout, repeat_layout,control_layout;
    private EditText name, channel, repeat, offset;
    private Button next;
    /**
     * Maps extender id to extender IP, filled from the appliances reply. Picking an IP in
     * ip_address maps it back to ext_id.
     */
    private HashMap<String, String> hashMap;
    /**
     * The device type picked last. It is passed to IRRecordActivity as the protocol extra.
     */
    private String protocol_str;
    private String port = ":9980";
    private ProgressDialog progressDialog;
    /**
     * Room names of the picked floor. The floor listener appends to this list and wraps it in
     * arrayAdapter5.
     */
    private ArrayList<String> room_name_list = new ArrayList<>();
    private ArrayList<String> floors_list = new ArrayList<>();
    private DatabaseHandler mDb;
    /**
     * True between onAttach and onDetach. Network callbacks check it before touching the dialog or
     * showing toasts.
     */
    private boolean isAttach;
    /**
     * mac is resolved from mac_data when a controller is picked. ip is set later by a
     * worker-thread database lookup, and ext_id when an extender IP is picked. Each stays null
     * until its step has run.
     */
    private  String mac,ip,ext_id;

    /**
     * Puts both strings into the argument bundle, which the framework keeps across recreation;
     * onCreate reads them back.
     */
    public static IRSetupFragment newInstance(String param1, String param2) {
        IRSetupFragment fragment = new IRSetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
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
        // Closes any spinner that Next started so it does not outlive the fragment. progressDialog
        // is created in intiView, which onCreateView calls.
        progressDialog.hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_i_r_setup, container, false);
        // Views and mDb have to be bound first, because the controller loop below and initListner
        // use them.
        intiView(view);
        // The global string is a JSON document: a username array whose items hold
        // data.controllers, and each controller has devicename and macid. When the string is null,
        // device_name gets no adapter and shows no controllers.
        String ipAddress = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (ipAddress != null) {
            // A JSONException stops the walk, but controllers read before it stay in the lists, so
            // a partly malformed document still offers its earlier entries.
            try {
                JSONObject rootObject = new JSONObject(ipAddress);
                for (int i = 0; i < rootObject.getJSONArray("username").length(); i++) {
                    for (int j = 0; j < rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                            .getJSONArray("controllers").length(); j++) {

                        String devicename = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                .getJSONArray("controllers").getJSONObject(j)
                                .getString("devicename");
                        String getmac = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                .getJSONArray("controllers").getJSONObject(j)
                                .getString("macid");
                        Log.i(TAG, "run: " + devicename + "mac" + getmac);
                        device.add(devicename);
                        mac_id.add(getmac);
                        // Example: a controller with devicename Hall and macid m1 adds Hall to
                        // device, m1 to mac_id, and the pair m1 to Hall to mac_data.
                        mac_data.put(getmac, devicename);


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The dropdown is built over the collected names even if parsing stopped early, and
            // focus moves there so the controller is the first choice.
            arrayAdapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_list_item_1, device);
            device_name.setAdapter(arrayAdapter);
            device_name.requestFocus();
        }

        initListner();

        return view;
    }

    /**
     * Wires the listeners for every field. Each pick fills the next dropdown and reveals its
     * container, so the user normally goes controller, brand, model, device type, control kind,
     * then the remaining fields. Floors are filled at the controller step, and rooms when a floor
     * is picked.
     */
    private void initListner() {
        //List with device names are clicked
        device_name.setOnClickListener(v -> device_name.showDropDown());
        manufacturer.setOnClickListener(v -> manufacturer.showDropDown());
        model_et.setOnClickListener(v -> model_et.showDropDown());
        protocol.setOnClickListener(v -> protocol.showDropDown());

        // Checking isPopupShowing keeps a second tap from reopening a list that is already open.
        floor_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!floor_name.isPopupShowing()) {
                    floor_name.showDropDown();
                }
            }
        });
        // Rebuilds the room list for the picked floor. It searches the global JSON for the
        // controller named by data, then for that controller's floor whose floorname equals the
        // pick ignoring case, and adds each roomname found there.
        floor_name.setOnItemClickListener((parent, view, position, id) -> {
            // The pick is floor-number text such as 2. Below it is compared with floorname as a
            // string, ignoring case.
            floor_data = arrayAdapter4.getItem(position);
            // The previous room adapter is cleared first. It is null until a floor has been picked
            // once.
            if (arrayAdapter5 != null) {
                arrayAdapter5.clear();
            }
            room_name.requestFocus();
            if (room_layout.getVisibility() == View.GONE) {
                room_layout.setVisibility(View.VISIBLE);
            }

            String ipAddress = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (ipAddress != null) {
                try {
                    JSONObject rootObject = new JSONObject(ipAddress);
                    for (int i = 0; i < rootObject.getJSONArray("username").length(); i++) {
                        for (int j = 0; j < rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                .getJSONArray("controllers").length(); j++) {
                            String devicename = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                    .getJSONArray("controllers").getJSONObject(j)
                                    .getString("devicename");
                            Log.i("TAG", "onCreate: " + devicename);
                            // Only the controller whose name matches the static data contributes
                            // floors. If several controllers share that name, each matching one is
                            // searched.
                            if (devicename.equalsIgnoreCase(data)) {
                                for (int k = 0; k < rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                        .getJSONArray("floors").length(); k++) {
                                    String g = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                            .getJSONArray("floors").getJSONObject(k)
                                            .getString("floorname");
                                    Log.i("TAG", "onCreate: " + g);
                                    if (g.equalsIgnoreCase(floor_data)) {
                                        for (int n = 0; n < rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                                .getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); n++) {
                                            String getmac = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                                    .getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(n)
                                                    .getString("roomname");
                                            room_name_list.add(getmac);

                                        }
                                    }
                                }

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter over room_name_list is set on every floor pick, even when no floor
                // matched.
                arrayAdapter5 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, room_name_list);
                room_name.setAdapter(arrayAdapter5);
            }
        });
        room_name.setOnClickListener(v -> room_name.showDropDown());
        room_name.setOnItemClickListener((parent, view, position, id) -> {
        });
        // Maps the picked model name to its id through deviceData. A worker thread then asks the
        // database for that model's type id and the device-type names for it, and posts the list
        // to the protocol field on the UI thread.
        model_et.setOnItemClickListener((parent, view, position, id) -> {
            String model = arrayAdapter3.getItem(position);
            String deviceid = getKeyFromValue(deviceData, model);

            // The database is opened on the UI thread before the worker thread queries it.
            mDb.openDataBase();
            final Runnable runnable = () -> {
                String typeID = mDb.get_TypeID(deviceid);
                Log.i(TAG, "init " + typeID);
                final ArrayList<String> protocol_name = mDb.get_Protocol_Name(typeID);
                // An empty result leaves the device-type dropdown with whatever adapter it had
                // before.
                if (protocol_name.size() > 0) {
                    requireActivity().runOnUiThread(() -> {
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(),
                                android.R.layout.simple_list_item_1, protocol_name);
                        protocol.setAdapter(arrayAdapter);
                    });
                }
            };
            new Thread(runnable).start();
            // The container is shown right away, before the worker thread has filled its list, so
            // the dropdown can be empty for a moment.
            if (protocol_layout.getVisibility() == View.GONE) {
                protocol_layout.setVisibility(View.VISIBLE);
                protocol.requestFocus();
            }
        });
        // Finds the brand id of the picked name through brand_map, then loads that brand's models
        // off the UI thread.
        manufacturer.setOnItemClickListener((parent, view, position, id) -> {
            final ArrayList<String> deviceModel = new ArrayList<>();
            String brand = arrayAdapter2.getItem(position);
            Log.i(TAG, "initListner: brand" + brand);
            String brandid = getKeyFromValue(brand_map, brand);
            Log.i(TAG, "initListner: brandid" + brandid);
            Runnable runnable = () -> {
                deviceData.clear();
                // deviceData is replaced by the map that get_Model returns, so the clear above
                // only empties the old map.
                deviceData = mDb.get_Model(brandid);
                // With no models for the brand, the model dropdown keeps its previous adapter.
                if (deviceData.size() > 0) {
                    requireActivity().runOnUiThread(() -> {
                        // deviceModel is filled on the UI thread from the new map, so the models
                        // appear in HashMap order, not sorted.
                        for (Map.Entry<String, String> entry : deviceData.entrySet()) {
                            deviceModel.add(entry.getValue());
                        }
                        arrayAdapter3 = new ArrayAdapter<>(requireContext(),
                                android.R.layout.simple_list_item_1, deviceModel);
                        model_et.setAdapter(arrayAdapter3);
                    });
                }
            };
            new Thread(runnable).start();
            model_et.requestFocus();

            if (model_layout.getVisibility() == View.GONE) {
                model_layout.setVisibility(View.VISIBLE);
            }
        });
        // Stores the picked controller name in data and its MAC in mac, starts the IP lookup,
        // loads the brands, and rebuilds the floor list from the global JSON.
        device_name.setOnItemClickListener((parent, view, position, idd) -> {

            data = arrayAdapter.getItem(position);
            mac = getKeyFromValue(mac_data, data);
            Log.i(TAG, "onItemClick: getting mac from hashmap" + mac);

            // getIP_Port runs on a worker thread. Until it stores a value, getIp returns null or
            // the previous controller's IP, and any request built before then uses that value.
            Runnable runnable = () -> {
                DeviceData ip_wrt = AuraApplication.getNewDatabaseHelper().getIP_Port(mac);
                if (ip_wrt != null){
                    setIp(ip_wrt.getIp());
                }
            };
            new Thread(runnable).start();

            // Brands are read on the UI thread. An empty map leaves the manufacturer dropdown
            // without a new adapter.
            brand_map = mDb.get_brand();
            ArrayList<String> brand_list = new ArrayList<>();
            brand_list.clear();
            if (brand_map.size() > 0) {
                for (Map.Entry<String, String> entry : brand_map.entrySet()) {
                    brand_list.add(entry.getValue());
                }
                arrayAdapter2 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, brand_list);
                manufacturer.setAdapter(arrayAdapter2);
            }
            manufacturer.requestFocus();
            if (manufacturer_layout.getVisibility() == View.GONE) {
                manufacturer_layout.setVisibility(View.VISIBLE);
            }

            // The old floor adapter is cleared before the floors are rebuilt. It is null until a
            // controller has been picked once.
            if (arrayAdapter4 != null) {
                arrayAdapter4.clear();
            }

            String ipAddress = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (ipAddress != null) {
                try {
                    JSONObject rootObject = new JSONObject(ipAddress);
                    for (int i = 0; i < rootObject.getJSONArray("username").length(); i++) {
                        for (int j = 0; j < rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                .getJSONArray("controllers").length(); j++) {
                            String devicename_id = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                    .getJSONArray("controllers").getJSONObject(j)
                                    .getString("devicename");
                            // Only the matching controller's floors array is read into jsonArray
                            // and sorted.
                            if (devicename_id.equalsIgnoreCase(data)) {
                                jsonArray = rootObject.getJSONArray("username").getJSONObject(i).getJSONObject("data")
                                        .getJSONArray("floors");
                                jsonValues = new ArrayList();
                                // First pass: keep floors whose floorname is a number of zero or
                                // more. getInt throws for a name that is not numeric, and the
                                // catch skips that floor.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    try {
                                        if (jsonArray.getJSONObject(k).getInt("floorname") >= 0) {
                                            jsonValues.add(jsonArray.getJSONObject(k));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Second pass: copy each kept floor number, as text, into
                                // floors_list. It runs jsonArray.length times, so when floors were
                                // skipped the later indexes go past jsonValues; the
                                // IndexOutOfBoundsException is caught and adds nothing. Example:
                                // floornames 2, 0, 1 give floors_list 0, 1, 2.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    try {
                                        // The sort runs on every pass. After the first pass the
                                        // order is already ascending and does not change.
                                        jsonValues.sort(new Comparator<JSONObject>() {
                                            @Override
                                            public int compare(JSONObject lhs, JSONObject rhs) {
                                                try {
                                                    return Integer.compare(lhs.getInt("floorname"), rhs.getInt("floorname"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // If a floorname cannot be read as a number, the two
                                                // floors compare as equal.
                                                return 0;
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (jsonValues.size() > 0) {
                                            flr = jsonValues.get(k).getInt("floorname");
                                            floors_list.add(String.valueOf(flr));
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // This runs for every controller visited, whether it matched or not,
                            // and each time builds a new adapter over the same floors_list.
                            arrayAdapter4 = new ArrayAdapter<>(requireContext(),
                                    android.R.layout.simple_list_item_1, floors_list);
                            floor_name.setAdapter(arrayAdapter4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        control.setOnClickListener(v -> control.showDropDown());
        // Chooses between a plain IR appliance and one sent through an extender. Standard IR
        // reveals name, floor and room and hides the extender fields. Any other choice fetches the
        // controller's appliances document to list extender IPs, and reveals every field.
        control.setOnItemClickListener((parent, view1, position, id) -> {
            hideKeyboard(requireActivity());
            // The match uses the visible text, ignoring case, so only an entry reading Standard IR
            // takes the plain path; every other entry counts as an extender.
            if (control.getText().toString().equalsIgnoreCase("Standard IR")) {
                name_layout.setVisibility(View.VISIBLE);
                floor_layout.setVisibility(View.VISIBLE);
                room_layout.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);

                ip_layout.setVisibility(View.GONE);
                channel_layout.setVisibility(View.GONE);
                repeat_layout.setVisibility(View.GONE);
                offset_leyout.setVisibility(View.GONE);
                name.requestFocus();
            } else {
                ArrayList<String> ir_ext = new ArrayList<>();
                // A fresh map on each choice drops extenders listed for an earlier one.
                hashMap = new HashMap<>();
                hashMap.clear();
                // Uses the IP stored by the controller lookup, so the request goes nowhere useful
                // if that lookup has not finished yet.
                String url = "http://" + getIp() + port + "/api/0000/auc";
                try {
                    // Sends the body {general: {function: get_doc, module-name: db, payload:
                    // {doc_name: appliances}}} to the controller's auc endpoint.
                    JSONObject jsonObject = new JSONObject();

                    JSONObject general = new JSONObject();
                    JSONObject payload = new JSONObject();
                    jsonObject.put("general", general);
                    general.put("function", "get_doc");
                    general.put("module-name", "db");
                    general.put("payload", payload);
                    payload.put("doc_name", "appliances");

                    String json_request = jsonObject.toString();
                    Log.i(TAG, "initListner: " + json_request);
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000,
                            Request.Method.POST, url, json_request, "get_db", new VolleyResponseWithTag() {
                                @Override
                                public void onErrorWithTag(String tag, VolleyError error) {

                                }

                                @Override
                                public void onResponseWithTag(String tag, String response) {
                                    // Reads appliances.controllers, an object keyed by entry id.
                                    // Each entry that is an object with protocol irx adds
                                    // properties.ip to ir_ext and an id-to-IP pair to hashMap.
                                    // Non-object entries are skipped, and a missing key ends the
                                    // loop through the catch.
                                    try {
                                        JSONObject js = new JSONObject(response);
                                        JSONObject first_data = js.getJSONObject("appliances");
                                        JSONObject second_data = first_data.getJSONObject("controllers");
                                        Iterator<String> keys = second_data.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            System.out.println("-----" + key + "-----");
                                            if (second_data.get(key) instanceof JSONObject) {

                                                JSONObject third_data = second_data.getJSONObject(key);
                                                String protocol_name = third_data.getString("protocol");
                                                if (protocol_name.equalsIgnoreCase("irx")) {
                                                    JSONObject propties = third_data.getJSONObject("properties");
                                                    String ip = propties.getString("ip");
                                                    ir_ext.add(ip);
                                                    hashMap.put(third_data.getString("id"), ip);
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is built over ir_ext before the reply arrives; the callback adds IPs
                // to that same list later.
                ArrayAdapter<String> ipAdapter = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, ir_ext);
                ip_address.setAdapter(ipAdapter);
                ip_layout.setVisibility(View.VISIBLE);
                channel_layout.setVisibility(View.VISIBLE);
                repeat_layout.setVisibility(View.VISIBLE);
                offset_leyout.setVisibility(View.VISIBLE);
                name_layout.setVisibility(View.VISIBLE);
                floor_layout.setVisibility(View.VISIBLE);
                room_layout.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                ip_address.requestFocus();
            }
        });
        ip_address.setOnClickListener(v -> ip_address.showDropDown());
        ip_address.setOnItemClickListener((parent, view, position, id) -> {
            // Maps the chosen extender IP back to its id. If two extenders share an IP, the first
            // key the HashMap yields is used; an IP typed by hand and not in the map gives null.
            ext_id = getKeyFromValue(hashMap, ip_address.getText().toString());
            Log.i(TAG, "initListner: " + ext_id);
            name.requestFocus();
        });

        protocol.setOnItemClickListener((parent, view, position, id) -> {
            hideKeyboard(requireActivity());
            // The control-kind list is loaded only the first time, while its container is still
            // hidden.
            if (control_layout.getVisibility() == View.GONE) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.ir_type));
                control.setAdapter(arrayAdapter);
                control_layout.setVisibility(View.VISIBLE);
                control.requestFocus();
            }
            // Runs on every pick, so the device type chosen last is the one sent to
            // IRRecordActivity.
            set_protocol(protocol.getText().toString());
        });

        // Validates the form for the chosen control kind, then runs two requests in sequence:
        // add-appliance, which returns endpoint ids, and save-appliance, which names each
        // endpoint. The dialog stays up across both.
        next.setOnClickListener(v -> {
            if (control.getText().toString().equalsIgnoreCase("Standard IR")) {
                Log.i(TAG, "initListner: standard IR");
                // All seven fields must be non-empty. Whitespace counts as filled, since the text
                // is not trimmed.
                if (!device_name.getText().toString().isEmpty() && !manufacturer.getText().toString().isEmpty()
                        && !model_et.getText().toString().isEmpty() && !protocol.getText().toString().isEmpty()
                        && !name.getText().toString().isEmpty() && !room_name.getText().toString().isEmpty()
                        && !floor_name.getText().toString().isEmpty()) {
                    progressDialog.showProgress(requireContext(), "Processing request..");
                    JSONObject jsonObject = new JSONObject();
                    JSONObject configObject = new JSONObject();
                    JSONObject functionObject = new JSONObject();
                    JSONObject payloadObject = new JSONObject();
                    try {

                        // Builds {config: {module-name: ir, payload: {add-appliance:
                        // {manufacturer, model, devicetype, protocol: ir, timeout: 30}}}}, where
                        // devicetype is the text of the protocol field.
                        jsonObject.put("config", configObject);
                        configObject.put("module-name", "ir");
                        configObject.put("payload", payloadObject);
                        payloadObject.put("add-appliance", functionObject);
                        functionObject.put("manufacturer", manufacturer.getText().toString());
                        functionObject.put("model", model_et.getText().toString());
                        functionObject.put("devicetype", protocol.getText().toString());
                        functionObject.put("protocol", "ir");
                        functionObject.put("timeout", 30);
                        Log.i(TAG, "initListner: json_request" + jsonObject.toString());

                        String url = "http://" + getIp() + port + "/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000,
                                Request.Method.POST, url, jsonObject.toString(), "add_ir", new VolleyResponseWithTag() {
                                    @Override
                                    public void onErrorWithTag(String tag, VolleyError error) {
                                        Log.e(TAG, "onErrorWithTag: ", error);
                                        // Callbacks can arrive after detach, so the dialog and the
                                        // toast are only touched while isAttach is true.
                                        if (isAttach) {
                                            progressDialog.hideProgress();
                                            Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onResponseWithTag(String tag, String response) {
                                        // If the reply has success true, its
                                        // add-appliance.endpoints object lists the new endpoint
                                        // ids. Each id becomes a key in the save-appliance body,
                                        // and all of them share one obj holding the form's name,
                                        // room, floor, type, brand and model.
                                        String id;
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(response);
                                            JSONObject main = new JSONObject();
                                            JSONObject config = new JSONObject();
                                            JSONObject payload = new JSONObject();
                                            JSONObject endpoint = new JSONObject();
                                            // The nested objects are linked before endpoints are
                                            // added, giving {config: {payload: {save-appliance:
                                            // {endpoints: {...}}}}}.
                                            JSONObject final_object = new JSONObject();
                                            payload.put("endpoints", endpoint);
                                            config.put("save-appliance", payload);
                                            final_object.put("payload", config);
                                            main.put("config", final_object);
                                            // Collects three strings per endpoint: id, controller
                                            // IP and controller MAC. Example: one endpoint e1
                                            // gives [e1, ip, mac]. This local hides the static
                                            // data field inside the callback.
                                            ArrayList<String> data = new ArrayList<>();
                                            if (jsonObject1.getBoolean("success")) {
                                                JSONObject add_appliance = jsonObject1.getJSONObject("add-appliance");
                                                JSONObject add_object = add_appliance.getJSONObject("endpoints");
                                                Iterator<String> keys = add_object.keys();
                                                JSONObject obj = new JSONObject();
                                                while (keys.hasNext()) {
                                                    id = keys.next();
                                                    data.add(id);
                                                    data.add(getIp());
                                                    data.add(get_Mac());
                                                    JSONObject add_ednpoints = add_object.getJSONObject(id);
                                                    JSONArray data1 = add_ednpoints.getJSONArray("functions");
                                                    endpoint.put(id, obj);
                                                    obj.put("name", name.getText().toString());
                                                    obj.put("roomname", room_name.getText().toString());
                                                    // Floor text that is not an integer throws
                                                    // NumberFormatException. The catch below closes the
                                                    // dialog and the save request is not sent.
                                                    obj.put("floor", Integer.parseInt(floor_name.getText().toString()));
                                                    obj.put("type", protocol.getText().toString());
                                                    obj.put("manufacturer", manufacturer.getText().toString());
                                                    obj.put("model", model_et.getText().toString());
                                                    // Owner and permissions are fixed values, not taken
                                                    // from the form.
                                                    obj.put("owner", "Abc");
                                                    obj.put("permissions", 0);
                                                }
                                                // The save request goes to the same controller URL
                                                // that the add request used.
                                                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000,
                                                        Request.Method.POST, url, main.toString(), "send ack", new VolleyResponseWithTag() {
                                                            @Override
                                                            public void onErrorWithTag(String tag, VolleyError error) {
                                                                if (isAttach) {
                                                                    progressDialog.hideProgress();
                                                                    Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onResponseWithTag(String tag, String response) {
                                                                Log.i(TAG, "onResponseWithTag: IR LEARNING " + response);
                                                                try {
                                                                    JSONObject jsonObject2 = new JSONObject(response);
                                                                    // When the fragment has detached meanwhile, the
                                                                    // reply is parsed but nothing else happens.
                                                                    if (isAttach) {
                                                                        progressDialog.hideProgress();
                                                                        // Only a success reply opens IRRecordActivity.
                                                                        // Otherwise the dialog just closes.
                                                                        if (jsonObject2.getBoolean("success")) {
                                                                            Toast.makeText(requireContext(), "Successfully added", Toast.LENGTH_SHORT).show();
                                                                            Intent intent = new Intent(requireContext(), IRRecordActivity.class);
                                                                            // IRRecordActivity receives the endpoint triples,
                                                                            // the type ir, and the device type stored by
                                                                            // set_protocol.
                                                                            intent.putExtra("data", data);
                                                                            intent.putExtra("type", "ir");
                                                                            intent.putExtra("protocol", ge_protocol());
                                                                            startActivity(intent);
                                                                        }
                                                                    }
                                                                } catch (JSONException e) {
                                                                    progressDialog.hideProgress();
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                // A false success in the add reply closes the dialog
                                                // without sending the save request.
                                                progressDialog.hideProgress();
                                            }
                                        } catch (JSONException | NumberFormatException e) {
                                            e.printStackTrace();
                                            progressDialog.hideProgress();
                                        }

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideProgress();
                    }
                } else {
                    Toast.makeText(requireContext(), "Fields cannot be empty", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Extender path: the add request goes through the extender chosen in ip_address
                // and carries its channel, repeat and offset.
                Log.i(TAG, "initListner: ir extender");
                // Eight fields are required here, including extender IP, channel, repeat and
                // offset. Name, room and floor are not checked, but the reply handler reads them
                // and parses the floor.
                if (!device_name.getText().toString().isEmpty() && !manufacturer.getText().toString().isEmpty()
                        && !model_et.getText().toString().isEmpty() && !protocol.getText().toString().isEmpty()
                        && !ip_address.getText().toString().isEmpty() && !channel.getText().toString().isEmpty()
                        && !repeat.getText().toString().isEmpty() && !offset.getText().toString().isEmpty()) {
                    progressDialog.showProgress(requireContext(), "Processing request..");
                    JSONObject jsonObject = new JSONObject();
                    JSONObject configObject = new JSONObject();
                    JSONObject functionObject = new JSONObject();
                    JSONObject payloadObject = new JSONObject();
                    try {

                        // Same structure as the plain request, but with module-name irx, protocol
                        // irx, and the extender id, channel, repeat and offset as numbers.
                        jsonObject.put("config", configObject);
                        configObject.put("module-name", "irx");
                        configObject.put("payload", payloadObject);
                        payloadObject.put("add-appliance", functionObject);
                        functionObject.put("manufacturer", manufacturer.getText().toString());
                        functionObject.put("model", model_et.getText().toString());
                        functionObject.put("devicetype", protocol.getText().toString());
                        // repeater-id comes from the extender picked in ip_address. It is null if
                        // no IP was picked from the list.
                        functionObject.put("repeater-id", get_Ext_id());
                        functionObject.put("channel", Integer.parseInt(channel.getText().toString()));
                        functionObject.put("repeat", Integer.parseInt(repeat.getText().toString()));
                        functionObject.put("offset", Integer.parseInt(offset.getText().toString()));
                        functionObject.put("protocol", "irx");
                        functionObject.put("timeout", 30);
                        Log.i(TAG, "initListner: json_request" + jsonObject.toString());

                        String url = "http://" + getIp() + port + "/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000,
                                Request.Method.POST, url, jsonObject.toString(), "add_ir", new VolleyResponseWithTag() {
                                    @Override
                                    public void onErrorWithTag(String tag, VolleyError error) {
                                        Log.e(TAG, "onErrorWithTag: ", error);
                                        if (isAttach) {
                                            progressDialog.hideProgress();
                                            Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onResponseWithTag(String tag, String response) {
                                        String id;
                                        Log.i(TAG, "onResponseWithTag: " + response);
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(response);
                                            JSONObject main = new JSONObject();
                                            JSONObject config = new JSONObject();
                                            JSONObject payload = new JSONObject();
                                            JSONObject endpoint = new JSONObject();
                                            JSONObject final_object = new JSONObject();
                                            payload.put("endpoints", endpoint);
                                            config.put("save-appliance", payload);
                                            final_object.put("payload", config);
                                            main.put("config", final_object);
                                            // Same three strings per endpoint as the plain path:
                                            // id, controller IP, controller MAC.
                                            ArrayList<String> data = new ArrayList<>();
                                            if (jsonObject1.getBoolean("success")) {
                                                JSONObject add_appliance = jsonObject1.getJSONObject("add-appliance");
                                                JSONObject add_object = add_appliance.getJSONObject("endpoints");
                                                Iterator<String> keys = add_object.keys();
                                                JSONObject obj = new JSONObject();
                                                while (keys.hasNext()) {
                                                    id = keys.next();
                                                    data.add(id);
                                                    data.add(getIp());
                                                    data.add(get_Mac());
                                                    endpoint.put(id, obj);
                                                    obj.put("name", name.getText().toString());
                                                    obj.put("roomname", room_name.getText().toString());
                                                    // The floor text is trimmed before parsing, so
                                                    // spaces around the number are accepted. Empty or
                                                    // non-numeric text reaches the NumberFormatException
                                                    // catch below.
                                                    obj.put("floor", Integer.parseInt(floor_name.getText().toString().trim()));
                                                    obj.put("type", protocol.getText().toString());
                                                    obj.put("manufacturer", manufacturer.getText().toString());
                                                    obj.put("model", model_et.getText().toString());
                                                    obj.put("owner", "Abc");
                                                    obj.put("permissions", 0);
                                                    Log.i(TAG, "onResponseWithTag: " + endpoint.toString());
                                                }
                                                // Second step of the extender path: saves the
                                                // endpoints with the form's name, room and floor.
                                                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 10000,
                                                        Request.Method.POST, url, main.toString(), "send ack",
                                                        new VolleyResponseWithTag() {
                                                            @Override
                                                            public void onErrorWithTag(String tag, VolleyError error) {
                                                                error.printStackTrace();
                                                                if (isAttach) {
                                                                    progressDialog.hideProgress();
                                                                    Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onResponseWithTag(String tag, String response) {
                                                                Log.i(TAG, "onResponseWithTag: " + response);
                                                                // This path parses the reply only while attached. A
                                                                // JSONException here closes the dialog.
                                                                if (isAttach) {
                                                                    progressDialog.hideProgress();
                                                                    try {
                                                                        JSONObject jsonObject2 = new JSONObject(response);
                                                                        if (jsonObject2.getBoolean("success")) {
                                                                            Toast.makeText(requireContext(), "Successfully added!", Toast.LENGTH_SHORT).show();
                                                                            Intent intent = new Intent(requireContext(), IRRecordActivity.class);
                                                                            intent.putExtra("data", data);
                                                                            // IRRecordActivity gets the type irx here, which
                                                                            // tells it the appliance goes through an extender.
                                                                            intent.putExtra("type", "irx");
                                                                            intent.putExtra("protocol", ge_protocol());
                                                                            startActivity(intent);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        progressDialog.hideProgress();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            } else {
                                                progressDialog.hideProgress();
                                            }
                                        } catch (JSONException | NumberFormatException e) {
                                            e.printStackTrace();
                                            progressDialog.hideProgress();
                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Written from the worker thread started on controller pick, and read on the UI thread when
     * request URLs are built.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }
    private String getIp(){
        return this.ip;
    }

    /**
     * Binds every view and the database helper and creates the progress dialog. It must run before
     * initListner and onDetach, which use these fields.
     */
    private void intiView(View view) {
        mDb = AuraApplication.getDatabaseHelper();
        device_name = view.findViewById(R.id.ir_device_name_add);
        manufacturer = view.findViewById(R.id.ir_brand_auto);
        model_et = view.findViewById(R.id.ir_node_auto);
        next = view.findViewById(R.id.ir_continue_button);
        protocol = view.findViewById(R.id.ir_model_auto);
        name = view.findViewById(R.id.ir_name);
        room_name = view.findViewById(R.id.ir_roomname);
        floor_name = view.findViewById(R.id.ir_floor_name);
        progressDialog = new ProgressDialog();
        manufacturer_layout = view.findViewById(R.id.ir_brand);
        model_layout = view.findViewById(R.id.ir_node_layout);
        protocol_layout = view.findViewById(R.id.ir_model_layout);
        name_layout = view.findViewById(R.id.ir_name_layout);
        floor_layout = view.findViewById(R.id.ir_floor_name_layout);
        room_layout = view.findViewById(R.id.ir_roomname_layout);
        ip_layout = view.findViewById(R.id.ir_ip_layout);
        channel_layout = view.findViewById(R.id.ir_channel_layout);
        offset_leyout = view.findViewById(R.id.ir_offset_layout);
        repeat_layout = view.findViewById(R.id.ir_repeat_layout);
        ip_address = view.findViewById(R.id.ir_ip);
        channel = view.findViewById(R.id.ir_channel);
        offset = view.findViewById(R.id.ir_offset);
        repeat = view.findViewById(R.id.ir_repeat);
        control_layout = view.findViewById(R.id.ir_control_layout);
        control = view.findViewById(R.id.ir_control_auto);
    }

    /**
     * Scans the keys in HashMap order and returns the first one whose value equals the given
     * value; Objects.equals also lets a null value match a null entry. It returns null when
     * nothing matches. Example: {m1: Hall, m2: Den} with Den gives m2.
     */
    public static String getKeyFromValue(HashMap<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Detaches and reattaches the fragment tagged ir_fragment in one transaction, which rebuilds
     * its view. If no fragment has that tag, nothing is committed.
     */
    private void hideUI() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("ir_fragment");
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            fragmentTransaction.detach(fragment);
            fragmentTransaction.attach(fragment);
            fragmentTransaction.commit();
        }
    }
    /**
     * MAC of the picked controller. It is null until a controller has been picked.
     */
    public String get_Mac() {
        return mac;
    }
    /**
     * Extender id picked through ip_address. It is null on the plain IR path.
     */
    public String get_Ext_id() {
        return ext_id;
    }

    /**
     * Device type stored by set_protocol, passed to IRRecordActivity.
     */
    public String ge_protocol() {
        return protocol_str;
    }

    public void set_protocol(String protocol) {
        protocol_str = protocol;
    }

    /**
     * Uses the focused view's window token to close the soft keyboard, so some view in the
     * activity must hold focus when this is called.
     */
    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Log tag used throughout. Static fields can be named anywhere in the class, so the code above
     * can use it before this declaration.
     */
    private static final String TAG = "IRSetupFragment";
}
