/*
 * Builds a step-by-step form for registering a TV with a controller reached over HTTP, either as a
 * new controller or as an appliance tied to an existing controller. Controller names and MAC ids
 * come from a JSON string held in a global holder. Picking a name looks up that controller's IP in
 * the local database on a worker thread and reveals the next step. Each dropdown pick stores its
 * value in a field and shows the following layout, and choosing a non-controller type also asks
 * the controller for its existing controllers to fill a second dropdown. The continue button
 * checks the visible fields and posts a JSON body to the controller's /api/0000/auc endpoint, and
 * every callback checks the attach flag before touching the context.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, and onClick only acts on the continue button.
 */
public class IPControlFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "IPControlFragment";
    private String mParam1;
    private String mParam2;

    private AutoCompleteTextView device_name;
    private AutoCompleteTextView device_type;
    private AutoCompleteTextView manufacture;
    private AutoCompleteTextView model;
    private AutoCompleteTextView select_type;
    private AutoCompleteTextView controller;
    private String ip;
    private String port = ":9980";
    /**
     * Collects every MAC id in parse order, duplicates included.
     */
    private ArrayList<String> mac_id = new ArrayList<>();
    /**
     * Distinct controller names for the first dropdown; a name repeated across entries appears
     * once.
     */
    private ArrayList<String> device = new ArrayList<>();
    /**
     * Maps MAC id to controller name, and getKeyFromValue turns a chosen name back into a MAC id.
     */
    private HashMap<String, String> mac_data = new HashMap<>();
    /**
     * Fixed option lists for the dropdowns; only Samsung gets a model choice, and Sony is always
     * sent as ip_tv.
     */
    private String[] device_types = {"TV"};
    private String[] brands = {"Samsung", "Sony"};
    private String[] models_samsung = {"Tizen", "Legacy"};
    private String[] models_sony = {"ip_tv"};
    private String[] types = {"Controller", "Appliance"};

    private LinearLayout device_layout;

    private LinearLayout device_type_lay;
    private LinearLayout manufacture_layout;
    private LinearLayout model_layout;
    private LinearLayout name_layout;
    private LinearLayout type_layout;
    private LinearLayout details_lay;
    private LinearLayout sony_lay;
    private LinearLayout samsung_lay;
    private LinearLayout cont_id_lay;

    private Button btn;
    String response;
    private EditText auth_psk;
    private EditText remote_name;
    private EditText eT_ip;
    private EditText eT_port;
    private EditText eT_name_cont;

    private String device_typee;
    private String manufacturee;
    private String model_val;
    private String type_val;
    private String name_val;

    /**
     * Id of the chosen existing controller, found from its label in hashMap; it stays null until a
     * label with a matching id is picked, and the appliance branch of onClick sends nothing while
     * it is null.
     */
    private String controller_id;
    private JSONObject response1;
    /**
     * Controller id to label, replaced by a new map on every getController call.
     */
    private HashMap<String, String> hashMap;
    ArrayAdapter<String> adapter_light_types;
    ArrayAdapter<String> arrayAdapter_knxip;
    ArrayAdapter<String> arrayAdapter_power_grp;
    ArrayAdapter<String> controller_ad;
    ArrayAdapter<String> ad_type;

    DatabaseHandler mDb;

    MessageDialog messageDialog;
    /**
     * Labels of existing controllers; the same list backs controller_ad, so changes show in the
     * dropdown once notifyDataSetChanged runs.
     */
    ArrayList<String> ir_ext;
    /**
     * True between onAttach and onDetach; network callbacks check it before calling requireContext
     * or requireActivity, which throw when the fragment is not attached.
     */
    private boolean attach = false;

    public IPControlFragment() {
        // Created here so the list exists before initListner hands it to controller_ad.
        ir_ext = new ArrayList<>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IPControlFragment.
     */
    public static IPControlFragment newInstance(String param1, String param2) {
        IPControlFragment fragment = new IPControlFragment();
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
        View view = inflater.inflate(R.layout.fragment_i_p_control, container, false);
        Log.i(TAG, "onCreateView: ");
        // initView must run first, because initListner and the code below use the views and mDb
        // that it sets.
        initView(view);
        initListner();

        // Expected to be JSON with a username array, where each entry's data.controllers array
        // holds objects with devicename and macid.
        response = ReadGlobalVariable.getInstance().getGlobalVar1();

        // With no stored JSON the device dropdown gets no adapter, and the form cannot move past
        // the first step.
        if (response != null) {
            try {
                response1 = new JSONObject(response);
                // A JSONException anywhere stops the walk, but the entries gathered before it
                // remain and still fill the dropdown.
                for (int a = 0; a < response1.getJSONArray("username").length(); a++) {
                    for (int b = 0; b < response1.getJSONArray("username").getJSONObject(a).getJSONObject("data").getJSONArray("controllers").length(); b++) {
                        String name = response1.getJSONArray("username").getJSONObject(a).getJSONObject("data").getJSONArray("controllers").getJSONObject(b).getString("devicename");
                        String macid = response1.getJSONArray("username").getJSONObject(a).getJSONObject("data").getJSONArray("controllers").getJSONObject(b).getString("macid");
                        if (!device.contains(name)) {
                            device.add(name);
                        }
                        mac_id.add(macid);
                        // A later MAC with the same name adds its own entry, so one name can map
                        // back to several MAC ids.
                        mac_data.put(macid, name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Built after parsing so the adapter wraps the complete name list.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device);
            device_name.setAdapter(adapter);
            device_name.requestFocus();
            // Opens the suggestions on a tap, so the field works as a picker even with no text
            // typed.
            device_name.setOnClickListener(v -> device_name.showDropDown());
            device_name.setOnItemClickListener((parent, v, position, id) -> {
                String selectedValue = adapter.getItem(position);
                // When several MAC ids share the chosen name, getKeyFromValue returns whichever
                // one the map iterates first.
                String mac_value = getKeyFromValue(mac_data, selectedValue);
                Log.i("TAG", "onItemClick: getting mac from hashmap" + mac_value);

                // The database lookup runs on a new thread; the IP is stored for later requests,
                // and the device-type step is shown on the UI thread because views may only change
                // there.
                new Thread(() -> {
                    DeviceData deviceData = mDb.getIP_Port(mac_value);
                    // No record for this MAC leaves the IP unchanged and the form at this step.
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        FragmentActivity activity = getActivity();
                        // The fragment may have been detached while the lookup ran; getActivity is
                        // then null and the step is not shown.
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                device_type_lay.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                }).start();
            });
        }
        return view;
    }

    /**
     * Wires each dropdown so it opens on click and, on a pick, stores the value and reveals the
     * next layout: device type, then manufacturer, then model for Samsung, then type.
     */
    private void initListner() {
        device_type.setOnClickListener(view -> device_type.showDropDown());
        device_type.requestFocus();
        ArrayAdapter<String> adapter_d_type = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device_types);
        device_type.setAdapter(adapter_d_type);
        device_type.setOnItemClickListener((view, parent, position, id) -> {
            device_typee = adapter_d_type.getItem(position);
            manufacture_layout.setVisibility(View.VISIBLE);
        });

        //for manufacture
        manufacture.setOnClickListener(view -> manufacture.showDropDown());
        manufacture.requestFocus();
        ArrayAdapter<String> adapter_m = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, brands);
        manufacture.setAdapter(adapter_m);
        manufacture.setOnItemClickListener((view, parent, position, id) -> {
            manufacturee = adapter_m.getItem(position);
            // Samsung needs a model choice before the type step; the two brand sections are
            // swapped only if the Sony one is already showing.
            if (manufacturee.equalsIgnoreCase("Samsung")) {
                model_layout.setVisibility(View.VISIBLE);

                if (sony_lay.getVisibility() == View.VISIBLE) {
                    sony_lay.setVisibility(View.GONE);
                    samsung_lay.setVisibility(View.VISIBLE);
                }
            } else if (manufacturee.equalsIgnoreCase("Sony")) {
                // Sony has a single model, so the model step is hidden and the type step is shown
                // directly.
                type_layout.setVisibility(View.VISIBLE);
                model_layout.setVisibility(View.GONE);

                if (samsung_lay.getVisibility() == View.VISIBLE) {
                    samsung_lay.setVisibility(View.GONE);
                    sony_lay.setVisibility(View.VISIBLE);
                }
            }
        });

        //for model
        model.setOnClickListener(view -> model.showDropDown());
        model.requestFocus();
        ArrayAdapter<String> adapter_mode = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, models_samsung);
        model.setAdapter(adapter_mode);
        model.setOnItemClickListener((view, parent, position, id) -> {
            model_val = adapter_mode.getItem(position);
            type_layout.setVisibility(View.VISIBLE);
        });

        //for type
        select_type.setOnClickListener(view -> select_type.showDropDown());
        select_type.requestFocus();
        ArrayAdapter<String> adapter_t = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, types);
        select_type.setAdapter(adapter_t);
        select_type.setOnItemClickListener((view, parent, position, id) -> {
            type_val = adapter_t.getItem(position);

            // Controller path: only a name is needed, so the controller picker and the appliance
            // sections are hidden.
            if (type_val.equalsIgnoreCase("controller")) {
                name_layout.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
                cont_id_lay.setVisibility(View.GONE);
                samsung_lay.setVisibility(View.GONE);
                sony_lay.setVisibility(View.GONE);
                details_lay.setVisibility(View.GONE);

            } else {
                if (name_layout.getVisibility()==View.VISIBLE)
                {
                    name_layout.setVisibility(View.GONE);
                }
                if(btn.getVisibility()==View.VISIBLE)
                {
                    btn.setVisibility(View.GONE);
                }
                // Refreshes the existing-controller dropdown for the appliance path; its entries
                // are added inside the request's response callback.
                int controller = getController();
                Log.i(TAG, "initListner: "+controller);

                // Any manufacturer text other than samsung shows the Sony section, which asks for
                // auth_psk.
                if (manufacture.getText().toString().equalsIgnoreCase("samsung")) {

                    samsung_lay.setVisibility(View.VISIBLE);
                    sony_lay.setVisibility(View.GONE);
                } else {
                    sony_lay.setVisibility(View.VISIBLE);
                    samsung_lay.setVisibility(View.GONE);
                }
                cont_id_lay.setVisibility(View.VISIBLE);
                details_lay.setVisibility(View.VISIBLE);
                // The button ends up visible in both branches.
                btn.setVisibility(View.VISIBLE);
            }
        });

        //for controller
        controller.setOnClickListener(view -> controller.showDropDown());
        controller.requestFocus();
        controller_ad = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, ir_ext);
        controller.setAdapter(controller_ad);
        controller.setOnItemClickListener((view, parent, position, id) -> {
            name_val = controller_ad.getItem(position);
            // A label with no matching id in hashMap leaves controller_id null.
            controller_id = getKeyFromValue(hashMap, name_val);
        });
        btn.setOnClickListener(this);
    }

    private void initView(View view) {
        messageDialog = new MessageDialog(requireActivity());
        mDb = AuraApplication.getNewDatabaseHelper();
        device_layout = view.findViewById(R.id.device_lay);
        device_type_lay = view.findViewById(R.id.device_type_layout);
        manufacture_layout = view.findViewById(R.id.manufacturer_layout);
        model_layout = view.findViewById(R.id.model_layout);
        name_layout = view.findViewById(R.id.name_layout_controller);
        type_layout = view.findViewById(R.id.type_layout);
        cont_id_lay = view.findViewById(R.id.controller_layout);
        samsung_lay = view.findViewById(R.id.samsung_layout);
        sony_lay = view.findViewById(R.id.sony_layout);
        details_lay = view.findViewById(R.id.linlay);

        auth_psk = view.findViewById(R.id.eT_auth_psk);
        remote_name = view.findViewById(R.id.eT_remote_name);
        eT_ip = view.findViewById(R.id.eT_ip);
        eT_port = view.findViewById(R.id.eT_port);
        eT_name_cont = view.findViewById(R.id.eT_name_cont);

        device_name = view.findViewById(R.id.auto_dv_name);
        device_type = view.findViewById(R.id.auto_device_type);
        manufacture = view.findViewById(R.id.manufacturer_auto);
        model = view.findViewById(R.id.model_auto);
        select_type = view.findViewById(R.id.type_auto);
        controller = view.findViewById(R.id.select_name);
        btn = view.findViewById(R.id.continue_button);
    }

    /**
     * Asks the controller at the stored IP for its appliances document and fills ir_ext and
     * hashMap with third-party controllers. The request body is
     * {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}.
     * The value returned is ir_ext's size at the moment of return, and entries are added only in
     * the response callback.
     */
    public int getController() {
        ir_ext.clear();
        hashMap = new HashMap<>();
        String url = "http://" + getIp() + port + "/api/0000/auc";
        try {
            JSONObject json_request = new JSONObject();
            JSONObject json_config = new JSONObject();
            JSONObject json_payload = new JSONObject();

            // json_config is nested before it is filled; JSONObject keeps the reference, so later
            // puts still appear in the serialized string.
            json_request.put("general", json_config);
            json_config.put("function", "get_doc");
            json_config.put("module-name", "db");
            json_config.put("payload", json_payload);
            json_payload.put("doc_name", "appliances");

            String jsone = json_request.toString();
            Log.i(TAG, "getController: " + jsone);

            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, 1, url, jsone, "get_db", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    // A failed request shows a toast only while the fragment is attached.
                    if (attach) {
                        Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject appliances = jsonObject.getJSONObject("appliances");
                        JSONObject controllers = appliances.getJSONObject("controllers");
                        Iterator<String> keys = controllers.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            System.out.println("-----" + key + "-----");
                            // Values under controllers that are not objects are skipped.
                            if (controllers.get(key) instanceof JSONObject) {
                                JSONObject appliance = controllers.getJSONObject(key);
                                // A missing protocol or properties key throws JSONException, which
                                // ends the whole loop but keeps the controllers already added.
                                if (appliance.getString("protocol").equalsIgnoreCase("third_party")) {
                                    JSONObject property_var = appliance.getJSONObject("properties");
                                    // __cmap_var names the property that holds the display label.
                                    // For example, properties {"__cmap_var":"label","label":"Hall
                                    // IR"} with id "c7" add "Hall IR" to ir_ext and map c7 to it.
                                    if (property_var.has("__cmap_var")) {
                                        String var = property_var.getString("__cmap_var");
                                        Log.d("TAG", "onResponseWithTag: " + var);
                                        // Entries without the named property or without an id are
                                        // skipped, and the loop goes on.
                                        if (!property_var.has(var) || !appliance.has("id")) continue;
                                        String property_map = property_var.getString(var);
                                        ir_ext.add(property_map);
                                        hashMap.put(appliance.getString("id"), property_map);
                                        // Needed because controller_ad reads ir_ext directly and
                                        // only redraws when notified.
                                        controller_ad.notifyDataSetChanged();
                                    }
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
        Log.d("TAG", "onItemSelected: " + ir_ext.size());
        return ir_ext.size();
    }


    @Override
    public void onClick(View view) {
        // The type field's text chooses between adding a controller and adding an appliance.
        if (view.getId() == R.id.continue_button) {
            Log.i(TAG, "onClick: continue ");
            // Compares the text shown in the type field, so only Controller sends add-controller
            // and anything else goes to the appliance branch.
            if (select_type.getText().toString().equalsIgnoreCase("Controller")) {
                JSONObject json = new JSONObject();
                JSONObject json_config = new JSONObject();
                JSONObject json_payload = new JSONObject();
                JSONObject json_controller = new JSONObject();
                Log.i(TAG, "onClick: controller");
                // A name is required; an empty field gets an error and nothing is sent.
                if (!TextUtils.isEmpty(eT_name_cont.getText().toString())) {
                    Log.i(TAG, "onClick: true");
                    try {
                        // Resulting body:
                        // {"config":{"module-name":"third_party","payload":{"add-controller":{devicetype,
                        // manufacturer, protocol, model, name}}}}.
                        json.put("config", json_config);
                        json_config.put("module-name", "third_party");
                        json_config.put("payload", json_payload);
                        json_payload.put("add-controller", json_controller);
                        json_controller.put("devicetype", device_typee);
                        json_controller.put("manufacturer", manufacturee.toLowerCase());
                        json_controller.put("protocol", "third_party");
                        // Samsung sends the chosen model in lower case, so Tizen becomes tizen;
                        // any other brand sends ip_tv.
                        if (manufacturee.equalsIgnoreCase("samsung")) {
                            json_controller.put("model", model_val.toLowerCase());
                        } else {
                            json_controller.put("model", "ip_tv");
                        }
                        json_controller.put("name", eT_name_cont.getText().toString());

                        Log.i("TAG", "initListner: json_request" + json.toString());
                        String url = "http://" + getIp() + port + "/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, json.toString(), "add_controller", new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                Log.i(TAG, "onErrorWithTag: " + error);
                                if (attach) {
                                    Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onResponseWithTag(String tag, String response) {
                                Log.i(TAG, "onResponseWithTag: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean jsonSuccess = jsonObject.getBoolean("success");
                                    // The name field is cleared and the animation shown only when
                                    // success is true and the fragment is still attached.
                                    if (jsonSuccess && attach) {

                                        eT_name_cont.setText("");
                                        SuccessAnimFragment successAnimFragment = SuccessAnimFragment.newInstance("Added Successfully", "");
                                        successAnimFragment.show(requireActivity().getSupportFragmentManager(), TAG);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    eT_name_cont.setError("Field required");
                }
            } else {
                // Checks the IP, then the port, then the controller, then the brand's credential
                // field, and stops at the first empty one with an error on that field.
                JSONObject json = new JSONObject();
                JSONObject json_config = new JSONObject();
                JSONObject json_payload = new JSONObject();
                JSONObject json_appliance = new JSONObject();
                if (!TextUtils.isEmpty(eT_ip.getText().toString())) {
                    if (!TextUtils.isEmpty(eT_port.getText().toString())) {

                        try {
                            // Same envelope as the controller body, with add-appliance also
                            // carrying controller-id, ip, port and either auth_psk or remote_name.
                            json.put("config", json_config);
                            json_config.put("module-name", "third_party");
                            json_config.put("payload", json_payload);
                            json_payload.put("add-appliance", json_appliance);
                            json_appliance.put("devicetype", device_typee);
                            json_appliance.put("manufacturer", manufacturee.toLowerCase());
                            json_appliance.put("protocol", "third_party");

                            if (manufacturee.equalsIgnoreCase("samsung")) {
                                json_appliance.put("model", model_val.toLowerCase());
                            } else {
                                json_appliance.put("model", "ip_tv");
                            }
                            // Null when no controller has been picked or the label had no matching
                            // id; the field is then flagged and nothing is sent.
                            if (controller_id == null) {
                                controller.setError("Field required");
                                return;
                            }
                            json_appliance.put("controller-id", controller_id);
                            json_appliance.put("ip", eT_ip.getText().toString());
                            json_appliance.put("port", eT_port.getText().toString());

                            // Sony appliances need auth_psk, and any other manufacturer text
                            // requires remote_name instead.
                            if (manufacture.getText().toString().equalsIgnoreCase("Sony")) {
                                if (!TextUtils.isEmpty(auth_psk.getText().toString())) {
                                    json_appliance.put("auth_psk", auth_psk.getText().toString());
                                } else {
                                    auth_psk.setError("Field required");
                                    return;
                                }
                            } else {
                                if (!TextUtils.isEmpty(remote_name.getText().toString())) {
                                    json_appliance.put("remote_name", remote_name.getText().toString());
                                } else {
                                    remote_name.setError("Field required");
                                    return;
                                }
                            }
                            Log.i(TAG, "onClick: " + json.toString());
                            AddAppliance(json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        eT_port.setError("Field required");
                    }
                } else {
                    eT_ip.setError("Field required");
                }
            }
        }
    }


    /**
     * Posts the prepared add-appliance body to the same endpoint. Errors are logged and shown, and the
     * success animation shows only when "success" is true.
     */
    private void AddAppliance(String json) {
        // The host is the IP stored when a device name was picked; the IP typed into eT_ip travels
        // inside the body instead.
        String url = "http://" + getIp() + port + "/api/0000/auc";
        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, json, "add_appliance", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tag, VolleyError error) {
                Log.i(TAG, "onErrorWithTag: " + error);
                if (attach) {
                    Toast.makeText(requireContext(), "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseWithTag(String tag, String response) {
                Log.i(TAG, "onResponseWithTag: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean jsonSuccess = jsonObject.getBoolean("success");
                    if (jsonSuccess && attach) {
                        SuccessAnimFragment successAnimFragment = SuccessAnimFragment.newInstance("Added Successfully", "");
                        successAnimFragment.show(requireActivity().getSupportFragmentManager(), TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Written from the database thread in onCreateView and read whenever a request URL is built.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return ip;
    }


    @Override
    public void onAttach(Context context) {
        attach = true;
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detachment skip their toast and dialog.
        attach = false;
    }

    /**
     * Reverse lookup by a linear scan: it returns the first key whose value matches, comparing
     * with Objects.equals so a null value matches a null entry, or null when nothing matches. For
     * example, {"AA":"Hall"} searched for "Hall" gives "AA". With duplicate values, the key
     * returned depends on HashMap iteration order.
     */
    public static String getKeyFromValue(HashMap<String, String> map, String value) {
        for (String key : map.keySet()) {
            if (Objects.equals(map.get(key), value)) {
                return key;
            }
        }
        return null;
    }
}
