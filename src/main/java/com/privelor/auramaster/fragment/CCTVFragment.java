package com.privelor.auramaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CCTVFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CCTVFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CCTVFragment";

    private AutoCompleteTextView device_auto_tv, cctv_floor_name, av_cctv_floor_name, cctv_roomname;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText cctv_ip_add, cctv_username, cctv_pwd, cctv_folder, cctv_name;
    private LinearLayout device_name_layout, cctv_ip_add_layout, cctv_username_layout, cctv_password, cctv_folder_layout, cctv_name_layout, cctv_roomname_layout, cctv_floor_name_layout;
    Button cctv_continue_button;
    LinearLayout linearLayout;
    /**
     * Read by every Volley callback before requireContext() is called, since requireContext()
     * throws IllegalStateException when the fragment is not attached.
     */
    private boolean attach = false;
    private String response;
    String mParam1;
    String mParam2;
    private JSONArray jsonArray;
    private DatabaseHandler mDb;
    private String ip;
    private ArrayAdapter<String> arrayAdapter, arrayAdapter4, arrayAdapter5, floorAdapter, roomAdapter;
    private JSONObject endpointId;
    /**
     * Maps macid to devicename for each controller, so a macid seen twice keeps only its last
     * device name.
     */
    private HashMap<String, String> mac_data = new HashMap<>();
    private ArrayList<String> device = new ArrayList<>();
    private ArrayList<String> floor_names = new ArrayList<>();
    private ArrayList<String> room_names = new ArrayList<>();
    private ArrayList<String> mac_id = new ArrayList<>();

    private String port = ":9980";
    /**
     * Static, so the last chosen device name is shared by all instances of this fragment; the
     * floor listener compares controller names against it.
     */
    public static String data;
    /**
     * Holds the last floor number read while filling floors_list.
     */
    private int flr;
    private ArrayList<String> room_name_list = new ArrayList<>();
    private String floor_data;
    private ArrayList<String> floors_list = new ArrayList<>();
    List<JSONObject> jsonValues;

    public CCTVFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CCTVFragment.
     */
    public static CCTVFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments Bundle, which onCreate reads back into mParam1 and
        // mParam2.
        CCTVFragment fragment = new CCTVFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cctv, container, false);
        // Runs before the listeners are set, because initListner and the item-click handler below
        // use the views that init looks up.
        init(view);

        device_auto_tv = view.findViewById(R.id.cctv_rep_device_name_add);

        // The JSON is expected to look like
        // {"username":[{"data":{"controllers":[{devicename,macid}],"floors":[{floorname,rooms:[{roomname}]}]}}]};
        // if it is null, no device adapter or item listener is set.
        String globalVar1 = ReadGlobalVariable.getInstance().getGlobalVar1();

        if (globalVar1 != null) {
            try {
                JSONObject object = new JSONObject(globalVar1);
                // Walks each user entry and each of its controllers, collecting names and MACs; a
                // JSONException stops the walk but keeps what was already added, and the adapter
                // below is still built.
                for (int i = 0; i < object.getJSONArray("username").length(); i++) {

                    for (int j = 0; j < object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                        String devicename = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                        String macid = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("macid");
                        Log.i(TAG, "run: " + devicename + "mac" + macid);
                        device.add(devicename);
                        mac_id.add(macid);
                        mac_data.put(macid, devicename);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Backed by the device list, so the dropdown shows one row per controller in parse
            // order, duplicates included.
            arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device);
            device_auto_tv.setAdapter(arrayAdapter);
            device_auto_tv.requestFocus();

            device_auto_tv.setOnClickListener(v -> device_auto_tv.showDropDown());

            device_auto_tv.setOnItemClickListener((parent, itemView, position, id) -> {
                data = arrayAdapter.getItem(position);

                // MAC
                String macid = getKeyFromValue(mac_data, data);

                Log.i("TAG", "onItemClick: getting mac from hashmap" + macid);

                //Database Call
                Thread ipThread = new Thread(() -> {
                    DeviceData deviceData = mDb.getIP_Port(macid);
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        Log.i(TAG, "onCreateView: " + getIp());
                        // The activity can be gone by the time the lookup ends, so the view change
                        // is posted only if it still exists, and only when a record was found.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                linearLayout.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
                ipThread.start();


                // ArrayAdapter keeps the list it was given as its backing store, so clear() also
                // empties floors_list before it is refilled for the new device.
                if (arrayAdapter4 != null) {
                    arrayAdapter4.clear();
                }


                if (globalVar1 != null) {
                    try {
                        JSONObject object = new JSONObject(globalVar1);
                        for (int i = 0; i < object.getJSONArray("username").length(); i++) {

                            for (int j = 0; j < object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                                String deviceName = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                                // Case-insensitive match, so "Hall" and "hall" select the same
                                // controller; each matching controller rebuilds the floor adapter.
                                if (deviceName.equalsIgnoreCase(data)) {
                                    jsonArray = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors");

                                    jsonValues = new ArrayList<>();

                                    for (int f = 0; f < jsonArray.length(); f++) {
                                        try {
                                            // getInt throws for a missing or non-numeric
                                            // floorname, and the catch skips only that entry;
                                            // negative floor numbers are left out too.
                                            if (jsonArray.getJSONObject(f).getInt("floorname") >= 0) {
                                                jsonValues.add(jsonArray.getJSONObject(f));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Sorts by numeric floorname, then copies each number as text.
                                    // For example, floors 2, -1 and 0 become jsonValues [2, 0],
                                    // which sorts to [0, 2] and gives floors_list "0", "2".
                                    for(int h=0;h<jsonValues.size();h++) {
                                        try {
                                            //sort the json array
                                            jsonValues.sort(new Comparator<JSONObject>() {
                                                @Override
                                                public int compare(JSONObject a, JSONObject b) {
                                                    try {
                                                        // Compares as integers so that 10 sorts after 9; the
                                                        // fallback of 0 is only reached if a value cannot be
                                                        // read as an int.
                                                        return Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return 0;
                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            if (jsonValues.size() > 0) {
                                                flr = jsonValues.get(h).getInt("floorname");
                                            }

                                            floors_list.add(String.valueOf(flr));
                                        }
                                        catch (IndexOutOfBoundsException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // A fresh adapter over floors_list replaces the one cleared
                                    // above.
                                    arrayAdapter4 = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, floors_list);
                                    cctv_floor_name.setAdapter(arrayAdapter4);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        initListner();
        return view;
    }

    /**
     * Looks up each view once, and must run before initListner and onClick, which use these fields
     * without null checks.
     */
    private void init(View view) {
        // Gets the database helper whose getIP_Port supplies the controller IP.
        mDb = AuraApplication.getNewDatabaseHelper();
        linearLayout = view.findViewById(R.id.lin_visible);
        device_name_layout = view.findViewById(R.id.cctv_layout_device_name);
        cctv_floor_name_layout = view.findViewById(R.id.cctv_floor_name_layout);
        cctv_floor_name = view.findViewById(R.id.cctv_floor_name);
        cctv_roomname_layout = view.findViewById(R.id.cctv_roomname_layout);
        cctv_roomname = view.findViewById(R.id.cctv_roomname);
        cctv_name_layout = view.findViewById(R.id.cctv_name_layout);
        cctv_name = view.findViewById(R.id.cctv_name);
        cctv_ip_add_layout = view.findViewById(R.id.cctv_ip_add_layout);
        cctv_ip_add = view.findViewById(R.id.cctv_ip_add);
        cctv_username_layout = view.findViewById(R.id.cctv_username_layout);
        cctv_username = view.findViewById(R.id.cctv_username);
        cctv_password = view.findViewById(R.id.cctv_password);
        cctv_pwd = view.findViewById(R.id.cctv_pwd);
        cctv_folder_layout = view.findViewById(R.id.cctv_folder_layout);
        cctv_folder = view.findViewById(R.id.cctv_folder);
        cctv_continue_button = view.findViewById(R.id.cctv_continue_button);
    }

    /**
     * Sets the dropdown and button listeners; its floor handler uses the static data chosen in the
     * device dropdown.
     */
    private void initListner() {
        // Replaces the same show-dropdown listener that was set in onCreateView.
        device_auto_tv.setOnClickListener(view -> device_auto_tv.showDropDown());
        cctv_continue_button.setOnClickListener(this);

        cctv_floor_name.setOnClickListener(view -> cctv_floor_name.showDropDown());
        cctv_roomname.setOnClickListener(view -> cctv_roomname.showDropDown());

        cctv_floor_name.setOnItemClickListener((parent, view, position, id) -> {
            // The floor number is taken as text straight from the floor adapter, for example "2".
            floor_data = arrayAdapter4.getItem(position);
            // Clearing arrayAdapter5 also clears room_name_list, its backing list, so rooms from
            // the previous floor do not stay.
            if (arrayAdapter5 != null) {
                arrayAdapter5.clear();
            }

            cctv_roomname.requestFocus();

            String globalVar2 = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (globalVar2 != null) {
                try {
                    JSONObject object = new JSONObject(globalVar2);

                    for (int i = 0; i < object.getJSONArray("username").length(); i++) {

                        for (int j = 0; j < object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                            String deviceName = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                            Log.i("TAG", "onCreate: " + deviceName);
                            // If no device has been chosen yet, data is null, equalsIgnoreCase
                            // returns false, and no rooms are collected.
                            if (deviceName.equalsIgnoreCase(data)) {

                                for (int k = 0; k < object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); k++) {
                                    String floor_name = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getString("floorname");
                                    //Floor Name
                                    Log.i("TAG", "onCreate: " + floor_name);


                                    // Matches the floorname text against the chosen number, so a
                                    // floor stored as 2 matches "2"; every room of every matching
                                    // floor is appended.
                                    if (floor_name.equalsIgnoreCase(floor_data)) {
                                        for (int l = 0; l < object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); l++) {
                                            String room_name = object.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getString("roomname");

                                            room_name_list.add(room_name);

                                        }
                                    }
                                }
                            }
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Built even when nothing matched, which leaves the room dropdown empty.
                arrayAdapter5 = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, room_name_list);
                cctv_roomname.setAdapter(arrayAdapter5);
            }
        });


        cctv_roomname.setOnItemClickListener((parent, view, position, id) -> {

        });
    }

    @Override
    public void onClick(View view) {
        // Only the continue button is handled; any other clicked view does nothing.
        switch (view.getId()) {
            case R.id.cctv_continue_button:
                Log.i(TAG, "onClick: button clicked");

                JSONObject object = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject config1 = new JSONObject();
                JSONObject payload = new JSONObject();
                String rstp = "rtsp://" + cctv_username.getText().toString() + ":" + cctv_pwd.getText().toString() + "@" + cctv_ip_add.getText().toString() + "/" + cctv_folder.getText().toString();
                try {
                    // org.json keeps a reference to the child objects, so filling config, payload
                    // and config1 after these puts still shows up in object.toString().
                    object.put("config", config);
                    config.put("module-name", "rtsp");
                    config.put("payload", payload);
                    payload.put("add-appliance", config1);
                    config1.put("manufacturer", "Hikvision");
                    config1.put("model", "Hikvision");
                    config1.put("devicetype", "CCTV");
                    config1.put("protocol", "rtsp");
                    config1.put("url", rstp);

                    // Uses the IP from the device lookup thread; this is the same endpoint that
                    // the save request uses.
                    String url = "http://" + getIp() + port + "/api/0000/auc";
                    // Sends the add-appliance body with the value 30000 and the tag "add_cctv".
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 30000, Request.Method.POST, url, object.toString(), "add_cctv", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError volleyError) {
                            Log.e("TAG", "onErrorWithTag: ", volleyError);
                            if (attach) {
                                final Context context = requireContext();
                                final String message = VolleyUtils.getInstance().checkError(volleyError, context);
                                // The toast is passed to ThreadUtils.runOnUiThread, with context
                                // and message captured first while the fragment is still attached.
                                ThreadUtils.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
                            }
                        }

                        @Override
                        public void onResponseWithTag(String tag, String result) {
                            Log.i("TAG", "onResponseWithTag: " + result);
                            if (attach) {
                                try {
                                    JSONObject object1 = new JSONObject(result);
                                    if (object1.getBoolean("success")) {
                                        // The reply is expected to hold add-appliance.endpoints,
                                        // an object keyed by endpoint id; a missing key throws and
                                        // is caught below.
                                        endpointId = object1.getJSONObject("add-appliance").getJSONObject("endpoints");

                                        // Sends one save-appliance request for each endpoint key,
                                        // so a reply with two endpoints leads to two saves that
                                        // carry the same form values.
                                        for (Iterator<String> it = endpointId.keys(); it.hasNext(); ) {
                                            String i = it.next();

                                            JSONObject json = new JSONObject();
                                            JSONObject payload1 = new JSONObject();
                                            JSONObject payload2 = new JSONObject();
                                            JSONObject endpoint_new = new JSONObject();
                                            JSONObject object2 = new JSONObject();

                                            Log.d(TAG, "onResponseWithTag: " + endpointId);

                                            try {
                                                payload2.put("endpoints", endpoint_new);
                                                payload1.put("save-appliance", payload2);
                                                object2.put("payload", payload1);
                                                json.put("config", object2);

                                                String save_device_url = "http://" + getIp() + port + "/api/0000/auc";

                                                JSONObject object3 = new JSONObject();
                                                // Stores the endpoint under its key before filling
                                                // it, which works because object3 is held by
                                                // reference.
                                                endpoint_new.put(i, object3);
                                                object3.put("name", cctv_name.getText().toString());
                                                object3.put("roomname", cctv_roomname.getText().toString());
                                                // Floor text such as " 3 " is trimmed and parsed to
                                                // 3; empty or non-numeric text throws
                                                // NumberFormatException, and the catch below skips
                                                // this endpoint's save.
                                                object3.put("floor", Integer.parseInt(cctv_floor_name.getText().toString().trim()));

                                                // These values are fixed and do not depend on the
                                                // form.
                                                object3.put("type", "CCTV");
                                                object3.put("manufacturer", "Hikvision");
                                                object3.put("model", "Hikvision");
                                                object3.put("owner", "Abc");
                                                object3.put("permissions", 0);

                                                com.privelor.auramaster.supporting.Log.i(TAG, "onClick: save json device" + json.toString());

                                                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, save_device_url, json.toString(), new VolleyResponseListener() {
                                                    @Override
                                                    public void onError(VolleyError volleyError) {
                                                        if (attach) {
                                                            final Context context = requireContext();
                                                            final String message = VolleyUtils.getInstance().checkError(volleyError, context);
                                                            ThreadUtils.runOnUiThread(() -> {
                                                                com.privelor.auramaster.supporting.Log.e(TAG, message);
                                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                            });


                                                        }
                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        if (attach) {
                                                            try {
                                                                com.privelor.auramaster.supporting.Log.e(TAG, response);
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                // On success, shows a confirmation; otherwise the
                                                                // server's status is only logged.
                                                                if (jsonObject.getBoolean("success")) {
                                                                    ThreadUtils.runOnUiThread(() -> Toast.makeText(requireContext(), "Added CCTV successfully", Toast.LENGTH_SHORT).show());
                                                                } else {
                                                                    Log.i(TAG, "onResponse: " + jsonObject.getString("status"));
                                                                    ThreadUtils.runOnUiThread(() -> {

                                                                    });
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                            } catch (IndexOutOfBoundsException | NumberFormatException | JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        // On a false success flag, logs status_msg; if that field
                                        // is absent, getString throws, and the outer catch handles
                                        // it.
                                        Log.i(TAG, "onResponseWithTag: Error msg " + object1.getString("status_msg"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch
                        (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * Scans the keys one by one and returns the first whose value equals the one given;
     * Objects.equals allows null values. Returns null when nothing matches.
     */
    public static String getKeyFromValue(HashMap<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value))
                return o;
        }
        return null;
    }


    /**
     * Written from the lookup thread and read when the button is clicked; ip stays null until a
     * lookup has found a record.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return ip;
    }


    /**
     * Marks the fragment as attached so that network callbacks may use its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attach = true;
    }

    /**
     * Clearing the flag makes any reply that arrives later do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        attach = false;
    }

}
