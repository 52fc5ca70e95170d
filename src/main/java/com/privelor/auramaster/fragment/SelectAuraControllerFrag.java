/*
 * Lets the user pick a controller from names parsed out of a global JSON string, then finds that
 * controller's IP in the local database on a background thread. Once a KNX IP address is also
 * typed, it posts an add-controller request to the controller's HTTP API on port 9980. On success
 * it fetches the "appliances" document from the same endpoint, saves the KNX controller id and KNX
 * IP in shared preferences, and replaces itself with SelectFloorRoomFrag. Two fields carry the
 * flow: ip is set by the item-click thread through a posted runnable, and knx_ip_input is set by
 * the text watcher. The attach flag keeps network callbacks from acting after onDetach.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAuraControllerFrag extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SelectAuraControllerFrag";
    SharedPreferences sharedPreferences;

    private String mParam1;
    private String mParam2;
    private EditText knx_ip;
    private AutoCompleteTextView device_name;
    private Button next;
    /**
     * mac_id and device are filled side by side in initView, so index i in both lists refers to
     * the same controller entry.
     */
    private final ArrayList<String> mac_id = new ArrayList<String>();
    private final ArrayList<String> device = new ArrayList<String>();
    /**
     * Maps MAC to device name; a repeated MAC overwrites the earlier name but still adds a second
     * entry to both lists.
     */
    private final HashMap<String, String> mac_data = new HashMap<String, String>();
    private ArrayAdapter<String> arrayAdapter;
    public String data;
    private DatabaseHandler mDb;
    /**
     * True between onAttach and onDetach; both response callbacks check it before touching the UI
     * or preferences.
     */
    private boolean attach;
    /**
     * Controller IP for the current dropdown pick; null until the database lookup posts its
     * result, and reset to null on each new pick.
     */
    public String ip;
    DeviceData deviceData;
    ProgressDialog progressDialog;
    /**
     * Trimmed KNX IP text, refreshed by the text watcher on every edit and read later by the
     * request builders.
     */
    String knx_ip_input;

    public SelectAuraControllerFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SelectAuraControllerFrag.
     */
    public static SelectAuraControllerFrag newInstance(String param1, String param2) {
        SelectAuraControllerFrag fragment = new SelectAuraControllerFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_aura_controller, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressDialog = new ProgressDialog();
        // Same preference file that loadControllerIp later writes the KNX controller id and KNX IP
        // into.
        sharedPreferences = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        device_name = view.findViewById(R.id.aura_controller);
        knx_ip = view.findViewById(R.id.Knx_ip);
        next = view.findViewById(R.id.tv_continue);
        device_name.setOnClickListener(this);
        device_name.setEnabled(true);
        device_name.setFocusableInTouchMode(true);
        next.setOnClickListener(this);
        // One watcher serves both fields, so the Continue button's enabled state always reflects
        // both inputs together.
        device_name.addTextChangedListener(textWatcher);
        knx_ip.addTextChangedListener(textWatcher);

        // If the global string is null, all three collections stay empty and the dropdown has
        // nothing to offer.
        String json = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (json != null)
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Expects {"username":[{"data":{"controllers":[{"devicename":..,"macid":..}]}}]};
                // a missing key throws JSONException, which ends parsing but keeps the entries
                // already added.
                for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                    for (int j = 0; j < jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                        String name = jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                        String mac = jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("macid");
                        Log.i(TAG, "initView: name " + name);
                        Log.i(TAG, "initView: mac " + mac);
                        device.add(name);
                        mac_id.add(mac);
                        mac_data.put(mac, name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // The adapter is backed by the device list filled above, so its rows follow the same order
        // as mac_id.
        arrayAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, device);
        device_name.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        device_name.requestFocus();

        device_name.setOnItemClickListener((parent, view1, position, id) -> {
            data = arrayAdapter.getItem(position);
            // The MAC found here is only logged; the lookup below uses the list index instead.
            String cc = getKeyFromValue(mac_data, data);
            Log.i(TAG, "onItemClick: getting mac from hashmap  " + cc);
            // indexOf returns the first match, so with two controllers of the same name the first
            // one's MAC is always used.
            final int index = device.indexOf(data);
            // Clearing ip first means Continue does nothing until this pick's lookup has finished.
            setIp(null);

            // Look up the controller's IP off the main thread
            Thread thread = new Thread(() -> {
                // The database is opened on this worker thread, not on the main thread.
                mDb = AuraApplication.getNewDatabaseHelper();
                mDb.openDataBase();
                if (mac_id.size() > 0) {
                    deviceData = mDb.getIP_Port(mac_id.get(index));
                    String found = deviceData.getIp();
                    Log.i(TAG, "initView: " + found);
                    // The result is posted to the view's UI thread, so ip is written on the same
                    // thread where onClick reads it.
                    device_name.post(() -> setIp(found));
                } else {
                    // In this branch deviceData ends up as the last row returned and ip is never
                    // set, so Continue stays inactive.
                    for (DeviceData s : mDb.get_ip()) {
                        deviceData = s;
                        Log.i(TAG, "onItemClick: ip if mac not available" + deviceData.getIp());
                    }
                }
            });
            thread.start();

        });
    }

    @Override
    public void onClick(View view) {
        // Tapping the field opens the full list without typing anything.
        if (view.getId() == R.id.aura_controller) {
            device_name.showDropDown();
        } else if (view.getId() == R.id.tv_continue) {
            // Checks run in order: device name, then KNX IP, then the resolved controller IP; when
            // that IP is still null the click is only logged.
            if (TextUtils.isEmpty(device_name.getText().toString().trim())) {
                device_name.setError("Required field");
            } else if (TextUtils.isEmpty(knx_ip.getText().toString().trim())) {
                knx_ip.setError("Required IP field");
            } else {
                Log.i(TAG, "onClick: ip " + getIp());
                if (getIp() != null) {
                    AddIpInterface();
                } else {
                    Log.i(TAG, "onClick: ip null ");
                }
            }
        }

    }

    private void AddIpInterface() {
        // The dialog is hidden on a request error, on a JSON build error, or on a response that
        // arrives while the fragment is attached.
        progressDialog.showProgress(requireContext());
        JSONObject jsonObject_main = new JSONObject();
        JSONObject jsonObject_config = new JSONObject();
        JSONObject jsonObject__payload = new JSONObject();
        JSONObject jsonObject_add_ip = new JSONObject();
        try {
            // The body becomes
            // {"config":{"module-name":"knx","payload":{"add-controller":{"model",...,"ip":knx_ip_input}}}};
            // inner objects are put before they are filled, and org.json keeps the same object, so
            // later puts still appear.
            jsonObject_main.put("config", jsonObject_config);

            jsonObject_config.put("module-name", "knx");
            jsonObject_config.put("payload", jsonObject__payload);
            jsonObject__payload.put("add-controller", jsonObject_add_ip);

            jsonObject_add_ip.put("model", "knx ip interface");
            jsonObject_add_ip.put("manufacturer", "zennio");
            jsonObject_add_ip.put("devicetype", "knx-ip-interface");
            jsonObject_add_ip.put("protocol", "knx");
            jsonObject_add_ip.put("ip", knx_ip_input);
            Log.i("TAG", "init Listener: json_request" + jsonObject_main);
            String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
            // Sent with a 20000 ms timeout under the tag "add_knx"; the response arrives as a raw
            // string.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, jsonObject_main.toString(), "add_knx", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag_json_obj, VolleyError error) {
                    Log.i(TAG, "onErrorWithTag: ", error);
                    progressDialog.hideProgress();
                }

                @Override
                public void onResponseWithTag(String tag_json_obj, String response) {
                    Log.i(TAG, "onResponseWithTag: " + response);
                    // A response that arrives after detach is ignored, and the dialog is left as
                    // it is.
                    if (attach) {
                        progressDialog.hideProgress();
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Jackson maps the body onto Response; any parse failure is caught and
                            // only printed.
                            Response response1 = mapper.readValue(response, Response.class);
                            if (response1.isSuccess()) {
                                Log.i(TAG, "onResponseWithTag: success ");
                                // Only a successful add goes on to read the appliances document.
                                loadControllerIp();
                            } else
                                Log.i(TAG, "onResponseWithTag: " + response1.getStatus_msg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }
    }

    /**
     * Sends
     * {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}} to
     * the same endpoint; getIp() must be non-null here.
     */
    public void loadControllerIp() {
        String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
        try {
            JSONObject ip_update = new JSONObject();
            JSONObject general = new JSONObject();
            JSONObject payload = new JSONObject();
            ip_update.put("general", general);
            general.put("function", "get_doc");
            general.put("module-name", "db");
            general.put("payload", payload);
            payload.put("doc_name", "appliances");

            String update = ip_update.toString();
            // Uses a 2000 ms timeout under the tag "get_db"; errors are only logged, so the user
            // stays on this screen.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, 1, url, update, "get_db", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag_json_obj, VolleyError error) {
                    Log.i(TAG, "onErrorWithTag: " + error);

                }

                @Override
                public void onResponseWithTag(String tag_json_obj, String response) {
                    if (!attach) return;
                    try {
                        JSONObject auraObject = new JSONObject(response);
                        // Expects response.appliances.controllers to be an object keyed by
                        // controller id.
                        JSONObject applianceObject = auraObject.getJSONObject("appliances");
                        JSONObject ctrlObject = applianceObject.getJSONObject("controllers");
                        Iterator<String> ids = ctrlObject.keys();
                        while (ids.hasNext()) {
                            String id = ids.next();
                            System.out.println("-----" + id + "-----");
                            // Values under controllers that are not objects are skipped.
                            if (ctrlObject.get(id) instanceof JSONObject) {
                                JSONObject obj = ctrlObject.getJSONObject(id);
                                // Each KNX controller found writes preferences and loads the next
                                // fragment, so if several match, the last one's id stays stored; a
                                // missing "protocol" key throws and stops the scan.
                                if (obj.getString("protocol").equalsIgnoreCase("knx")) {
                                    String cid = obj.getString("id");
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString("knx_controller_id", cid);
                                    edit.putString("knx_ip", knx_ip_input);
                                    edit.apply();
                                    Log.i(TAG, "onResponseWithTag: id " + cid);
                                    Log.i(TAG, "onResponseWithTag: ip " + knx_ip_input);
                                    // Passes the typed device name, the controller IP, the KNX IP
                                    // and the controller id on to the floor and room step.
                                    loadFragment(SelectFloorRoomFrag.newInstance(device_name.getText().toString().trim(), getIp().trim(), knx_ip_input, cid), "SelectFloorRoomFrag");
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the content of container_addition and adds a back stack entry under the same tag,
     * so Back returns to this screen.
     */
    private void loadFragment(Fragment fragment, String tag) {
        requireActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.container_addition, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Scans keys in HashMap iteration order and returns the first one whose value equals the given
     * value, or null if none does; Objects.equals also matches a null value to a key mapped to
     * null.
     */
    public static String getKeyFromValue(HashMap<String, String> hm, String value) {
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return this.ip;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i(TAG, "beforeTextChanged: ");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i(TAG, "onTextChanged: ");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.i(TAG, "afterTextChanged: ");
            String device_name_input = device_name.getText().toString().trim();
            knx_ip_input = knx_ip.getText().toString().trim();
            // Continue is enabled only when both trimmed fields are non-empty; for example, a name
            // of "   " counts as empty.
            next.setEnabled(!device_name_input.isEmpty() && !knx_ip_input.isEmpty());
            if (next.isEnabled())
                next.setBackgroundResource(R.drawable.round_button);
            else
                next.setBackgroundResource(R.drawable.round_button_with_border);
        }
    };

    @Override
    public void onDetach() {
        // Cleared before the superclass call so callbacks already in flight stop acting.
        attach = false;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        attach = true;
        super.onAttach(context);
    }
}
