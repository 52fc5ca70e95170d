/*
 * Lets the user register an infrared repeater with a home controller and then link TV endpoints to
 * it, by sending JSON add-appliance commands to the controller's HTTP API on port 9980. When the
 * view is built, it parses a shared JSON string from ReadGlobalVariable into a location list, a
 * controller-name list and a MAC-to-name map. Picking a controller name turns it back into a MAC,
 * looks up that controller's IP in the database on a background thread, and stores it in the ip
 * field that both request builders use for the URL. Picking a location rebuilds the TV list, whose
 * rows line up index for index with ir_devices_id, so a tapped row yields its endpoint data.
 */
package com.privelor.auramaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SuccessAnimFragment;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the continue button's click listener and the location spinner's selection listener;
 * init wires both.
 */
public class IRRepeaterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private String mParam1;
    private String mParam2;
    private static final String TAG = IRRepeaterFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Controller IP filled in by the database lookup after a controller name is picked; both
     * requests read it through getIp to build their URL.
     */
    private String ip;
    private ProgressDialog progressDialog;
    /**
     * Section that is shown only once the picked controller's IP has been found.
     */
    LinearLayout linearLayout;
    MessageDialog messageDialog;
    private Button ir_rep_continue;
    private EditText ip_address;
    private LinearLayout ir_rep_device_layout;
    private LinearLayout ir_rep_offset_layout;
    private LinearLayout ir_rep_repaet_layout;
    private EditText offset;
    private EditText repeat;

    public IRRepeaterFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the argument Bundle rather than fields so they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static IRRepeaterFragment newInstance(String param1, String param2) {
        IRRepeaterFragment fragment = new IRRepeaterFragment();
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

    //Database
    private DatabaseHandler mDb;
    //Shared global JSON response
    private String response;
    private final String port = ":9980";
    /**
     * Parsed form of the shared response, kept so onItemSelected can walk the chosen location's
     * floors without parsing again.
     */
    private JSONObject response1;

    //Mac id to Device name;
    private final ArrayList<String> mac_id = new ArrayList<>();
    /**
     * Filled in step with mac_id, one entry per controller, and backs the autocomplete adapter.
     */
    private final ArrayList<String> device = new ArrayList<>();

    //Location
    private final ArrayList<String> location = new ArrayList<>();
    /**
     * Entry i is the "location" of element i of the "username" array, so a spinner position can be
     * used directly as an index into that array.
     */
    private final ArrayList<String> ir_devices = new ArrayList<>();
    /**
     * Parallel to ir_devices: row i of the TV list and entry i here describe the same endpoint,
     * which the row click relies on.
     */
    private final ArrayList<Endpoints> ir_devices_id = new ArrayList<>();

    //Spinner
    private Spinner location_spinner;
    private ListView ir_list;

    //IR repeater Layout
    private LinearLayout ir_rep_ip_layout;
    private AutoCompleteTextView ir_rep_device_name;
    /**
     * Maps MAC to controller name; a repeated MAC keeps only the last name, and getKeyFromValue
     * does the reverse lookup.
     */
    private final HashMap<String, String> mac_data = new HashMap<>();
    private ArrayAdapter<String> arrayAdapter;
    private ArrayAdapter<String> location_adapter;
    private ArrayAdapter<String> ir_list_adapter;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_i_r_repeater, container, false);
        // init must come first because the parse below notifies location_adapter, which init
        // creates.
        init(view);
        mDb = AuraApplication.getNewDatabaseHelper();

        // When no shared response exists, nothing is parsed, the lists stay empty and the name
        // field gets no adapter or listeners.
        response = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (response != null) {
            try {
                response1 = new JSONObject(response);
                // Expected shape: "username" is an array of locations, each with "location" and
                // "data.controllers", and each controller has "devicename" and "macid".
                for (int i = 0; i < response1.getJSONArray("username").length(); i++) {
                    location.add(response1.getJSONArray("username").getJSONObject(i).getString("location"));
                    for (int j = 0; j < response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                        String name = response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                        String mac = response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("macid");
                        device.add(name);
                        mac_id.add(mac);
                        mac_data.put(mac, name);
                    }
                }
                // The spinner adapter was built over the empty list, so it must be told about the
                // locations added since; a JSONException midway skips this call but keeps the
                // entries already added.
                location_adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Built only after parsing so the autocomplete list starts with every controller name.
            arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device);
            ir_rep_device_name.setAdapter(arrayAdapter);
            ir_rep_device_name.requestFocus();
            // Tapping opens the full list even before anything is typed.
            ir_rep_device_name.setOnClickListener(v -> {
                ir_rep_device_name.showDropDown();
            });
            ir_rep_device_name.setOnItemClickListener((parent, view1, position, id) -> {
                // The adapter's item is used rather than device.get(position) because, once the
                // user types, positions refer to the filtered list.
                String item = arrayAdapter.getItem(position);

                // Reverse lookup, e.g. map {"M1":"Hall"} and item "Hall" give "M1"; if two
                // controllers share a name, the first key met in map order wins.
                String k = getKeyFromValue(mac_data, item);
                Log.i("TAG", "onItemClick: getting mac from hashmap" + k);

                // The database query runs off the main thread, and the visibility change is posted
                // back to it; getActivity is checked because the fragment may have been detached
                // by the time the query returns.
                new Thread(() -> {
                    DeviceData deviceData = mDb.getIP_Port(k);
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                linearLayout.setVisibility(View.VISIBLE);
                            });
                        }
                    }

                }).start();

            });

        }

        return view;
    }

    /**
     * Finds the views, attaches listeners and binds each adapter to its backing list, which the
     * rest of the class fills later.
     */
    private void init(View view) {
        messageDialog = new MessageDialog(requireActivity());

        linearLayout = view.findViewById(R.id.lin_layout);
        ip_address = view.findViewById(R.id.ir_ip);
        ir_rep_device_name = view.findViewById(R.id.ir_rep_device_name_add);
        ir_rep_continue = view.findViewById(R.id.ir_rep_continue_button);
        ir_rep_device_layout = view.findViewById(R.id.ir_rep_layout_device_name);

        ir_rep_continue.setOnClickListener(this);

        ir_rep_ip_layout = view.findViewById(R.id.ir_ip_layout);
        progressDialog = new ProgressDialog();

        location_spinner = view.findViewById(R.id.location_spinner);
        location_spinner.setOnItemSelectedListener(this);

        textView = view.findViewById(R.id.text_fake);
        ir_rep_offset_layout = view.findViewById(R.id.ir_offset_layout);
        ir_rep_repaet_layout = view.findViewById(R.id.ir_repeat_layout);
        offset = view.findViewById(R.id.ir_offset);
        repeat = view.findViewById(R.id.ir_repeat);

        // Created over the still-empty location list; onCreateView fills the list afterwards.
        location_adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, location);
        location_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        location_spinner.setAdapter(location_adapter);

        ir_list = view.findViewById(R.id.availabel_ir_list);
        ir_list_adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, ir_devices);
        ir_list.setAdapter(ir_list_adapter);
        // Tapping a TV row links that endpoint to the repeater.
        ir_list.setOnItemClickListener((parent, view1, position, id) -> {
            // Repeat is checked before offset, so a tap with both empty flags only the repeat
            // field.
            if (repeat.getText().toString().isEmpty()) {
                repeat.setError("Field cannot be empty");
            } else if (offset.getText().toString().isEmpty()) {
                offset.setError("Field cannot be empty");
            } else {
                progressDialog.showProgress(requireContext(), "Please wait, Processing...");
                // The body takes the form
                // {"config":{"module-name":"irx","payload":{"add-appliance":{...}}}}; the inner
                // objects are attached before they are filled, which works because the outer
                // object holds them by reference and is serialized only at toString.
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject add_appliance = new JSONObject();
                try {
                    json_request.put("config", config);
                    config.put("module-name", "irx");
                    config.put("payload", payload);
                    payload.put("add-appliance", add_appliance);

                    // Manufacturer, model, type and id all come from the endpoint at the tapped
                    // row's position.
                    add_appliance.put("manufacturer", ir_devices_id.get(position).getManufacturer());
                    add_appliance.put("model", ir_devices_id.get(position).getModel());
                    add_appliance.put("devicetype", ir_devices_id.get(position).getType());
                    add_appliance.put("protocol", "irx");
                    add_appliance.put("repeater-id", ir_devices_id.get(position).getId());
                    add_appliance.put("timeout", 30);
                    // Repeat and offset are sent as the typed strings, not as numbers.
                    add_appliance.put("repeat", repeat.getText().toString());
                    add_appliance.put("offset", offset.getText().toString());

                    Log.i("TAG", "initListner: json_request" + json_request);
                    // The host is the IP of the controller picked by name, so a controller must be
                    // chosen before the request goes anywhere useful.
                    String base_url = "http://" + getIp() + port + "/api/0000/auc";
                    // Tag "add_ir" is passed along and handed back to both callbacks; this call
                    // passes 5000 where the repeater registration passes 20000.
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 5000, 1, base_url, json_request.toString(), "add_ir", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            // An answer after the screen is gone touches nothing.
                            if (!isAdded()) return;
                            progressDialog.hideProgress();
                            messageDialog.showMessage(requireContext(), "Something went wrong", "TIMED OUT, PLEASE TRY AGAIN");
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Log.i("TAG", "onResponseWithTag: " + response);
                            if (!isAdded()) return;
                            progressDialog.hideProgress();
                            try {
                                JSONObject json = new JSONObject(response);
                                // Only "success": true shows the success animation; false just
                                // ends with the progress hidden, and a body without that key
                                // throws JSONException, which is caught and printed.
                                if (json.getBoolean("success")) {
                                    SuccessAnimFragment fragment = SuccessAnimFragment.newInstance("Added Successfully", "");
                                    fragment.show(requireActivity().getSupportFragmentManager(), TAG);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // No request was sent, so the progress shown above has to be hidden here.
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ir_rep_continue_button) {
            // An empty repeater IP field stops here with an inline error and no request.
            if (!ip_address.getText().toString().isEmpty()) {
                progressDialog.showProgress(requireContext(), "Processing request..");
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject add_appliance = new JSONObject();
                try {
                    json_request.put("config", config);
                    config.put("module-name", "irx");
                    config.put("payload", payload);
                    payload.put("add-appliance", add_appliance);

                    // The repeater is registered with fixed manufacturer and model strings and the
                    // "ir-repeater" type, and is addressed by the IP the user typed, not by an
                    // endpoint id.
                    add_appliance.put("manufacturer", "Zmote");
                    add_appliance.put("model", "Zmote");
                    add_appliance.put("devicetype", "ir-repeater");
                    add_appliance.put("protocol", "irx");
                    add_appliance.put("ip", ip_address.getText().toString());

                    Log.i("TAG", "initListner: json_request" + json_request.toString());
                    // The request goes to the controller's IP from the picked name; the typed IP
                    // travels only inside the body.
                    String base_url = "http://" + getIp() + port + "/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, base_url, json_request.toString(), "add_ir", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            // An answer after the screen is gone touches nothing.
                            if (!isAdded()) return;
                            progressDialog.hideProgress();
                            messageDialog.showMessage(requireContext(), "Something went wrong", "TIMED OUT, PLEASE TRY AGAIN");
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Log.i("TAG", "onResponseWithTag: " + response);
                            if (!isAdded()) return;
                            progressDialog.hideProgress();
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.getBoolean("success")) {
                                    // Cleared only on success, so after a failure the user can
                                    // retry without retyping.
                                    ip_address.setText("");
                                    SuccessAnimFragment fragment = SuccessAnimFragment.newInstance("Added Successfully!", "");
                                    fragment.show(requireActivity().getSupportFragmentManager(), TAG);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            } else {
                ip_address.setError("Field cannot be empty");
            }
        }
    }

    /**
     * Linear scan over the keys comparing values with Objects.equals, so a null value matches a
     * null entry; returns null when no value matches.
     */
    public static String getKeyFromValue(HashMap<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    private void setIp(String d) {
        this.ip = d;
    }

    private String getIp() {
        return ip;
    }

    /**
     * Position indexes the "username" array directly, since the location list was filled in that
     * same order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ir_devices.clear(); // only the picked location's TVs are listed
        ir_devices_id.clear();
        // Notified right after clearing so the old TVs disappear even if the walk below throws.
        ir_list_adapter.notifyDataSetChanged();
        try {
            // Walks floors, then rooms, then endpoints of the chosen location and keeps endpoints
            // whose type is "tv" in any letter case.
            for (int i = 0; i < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").length(); i++) {
                for (int j = 0; j < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").length(); j++) {
                    for (int k = 0; k < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").length(); k++) {
                        if (response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type").equalsIgnoreCase("tv")) {
                            // The header changes only when at least one TV is found; otherwise it
                            // keeps whatever text it had.
                            textView.setText("Available IR devices to be linked with IR-Repeater\nClick on device to link");
                            String name = "Device name: " + response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name") + "\n" +
                                    "Device type: " + response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type");

                            ir_devices.add(name);
                            // Endpoint fields are passed in the order id, manufacturer, model,
                            // type, name.
                            ir_devices_id.add(new Endpoints(
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("id"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("model"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name")
                            ));
                            // Notified after each addition so the list grows as matches are found.
                            ir_list_adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key stops the walk, and the TVs found before it stay listed.
            e.printStackTrace();
        }
    }

    /**
     * When nothing is selected, the current TV list is left as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
