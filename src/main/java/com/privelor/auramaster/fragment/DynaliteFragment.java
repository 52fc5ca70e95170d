/*
 * Builds a form for registering controllers and the devices behind them on a device picked from a
 * cached account JSON, and posts each entry to that device's HTTP API. onCreateView parses the
 * global JSON into device names and MAC ids. Picking a name looks up the device's IP in the local
 * database on a worker thread and rebuilds the floor list, and picking a floor then fills the room
 * list. The mode spinner set up in init switches which input layouts show, and for non-controller
 * modes loadControllerIp fetches the known controllers. onClick sends an add request and, for the
 * Preset and generic modes, one save request per endpoint key returned.
 */
package com.privelor.auramaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.supporting.ReadWrite;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynaliteFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * mac_id and device are filled side by side in onCreateView, one entry per controller found in
     * the global JSON, so index i in one matches index i in the other; device also backs the name
     * dropdown.
     */
    private ArrayList<String> mac_id = new ArrayList<>();
    private ArrayList<String> device = new ArrayList<>();
    private ArrayList<String> location = new ArrayList<>();
    private ArrayList<String> ir_devices = new ArrayList<>();
    private ArrayList<Endpoints> ir_devices_id = new ArrayList<>();
    /**
     * Maps each controller MAC id to its device name. getKeyFromValue reverses it, so if two
     * controllers share a name the lookup returns whichever matching key the HashMap iterates
     * first; a repeated MAC overwrites the earlier name.
     */
    private HashMap<String, String> mac_data = new HashMap<>();
    private TextView errorText;
    /**
     * True only between onAttach and onDetach. Network callbacks check it before touching dialogs
     * or calling requireContext or requireActivity, which throw IllegalStateException once the
     * fragment is detached.
     */
    private boolean attach = false;
    /**
     * Holds the device name last picked in the name dropdown. The floor listener compares
     * controller names against it, and because it is static it is shared by every instance of this
     * fragment.
     */
    public static String data;
    /**
     * Labels of the generic device-type spinner; the selected index picks DeviceTypeGeneric, which
     * the generic branch of onClick sends both as devicetype and as type.
     */
    String[] types = {"Light", "Fan", "Curtain"};
    private String selectedType;
    /**
     * Written by the worker thread started when a device name is picked, and read through getIp
     * for every request URL, so it stays null until a name with a database row has been picked.
     */
    private String ip;
    private String mac_val;
    private Spinner spinner, location_spinner,deviceTypeSpinner;
    ArrayList<String> ir_ext = new ArrayList<>();
    private String response;
    private JSONObject endpointId;
    private int listPosition;
    private ArrayAdapter<String> ir_list_adapter, arrayAdapter, arrayAdapter12, location_adapter, arrayAdapter4, arrayAdapter5;
    List<JSONObject> jsonValues;
    private String port = ":9980";
    private String floor_data;
    /**
     * Folder name that loadControllerIp's error path checks for before it tries to read the
     * per-MAC fallback file.
     */
    private String sample_json = "sampleJson";
    private DatabaseHandler mDb;
    private JSONObject response1;
    MessageDialog messageDialog;
    ReadWrite readWrite;
    private String DeviceTypeGeneric;
    private int flr;
    private AutoCompleteTextView ir_rep_device_name;
    private LinearLayout ir_rep_device_layout, ir_rep_ip_layout, appliance_name_layout, normal_layout, dynalite_ip, availableList, dynalite_devicetype_layout, dynalite_area_layout, dynalite_preset_layout, channel_layout, deviceTypeGeneric;
    private TextView textView;
    private Button ir_rep_continue;
    private ListView ir_list;
    private EditText ip_address, channel, appliance_name, area, preset;
    private AutoCompleteTextView floor, room, dynalite_ip_name;
    /**
     * These lists back arrayAdapter5 and arrayAdapter4; ArrayAdapter keeps the list it was built
     * with as its storage, so clearing those adapters also empties these lists.
     */
    private ArrayList<String> room_name_list = new ArrayList<>(),floors_list = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Returns the controller id chosen in the IP dropdown. It is null until an entry is picked, or
     * when the picked IP has no key in hashMap, and it is sent as controller-id in the Preset and
     * generic requests.
     */
    public String get_Ext_id() {
        return ext_id;
    }

    private String ext_id;
    private TextView error;
    /**
     * Floors array of the last controller whose name matched the picked device name; the floor
     * list is built from it.
     */
    private JSONArray jsonArray;
    /**
     * Maps controller id to controller IP; loadControllerIp rebuilds it and the IP dropdown looks
     * ids up by reverse search.
     */
    private HashMap<String, String> hashMap;

    public DynaliteFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the argument bundle so that they survive recreation of the
     * fragment; onCreate reads them back.
     */
    public static DynaliteFragment newInstance(String param1, String param2) {
        DynaliteFragment fragment = new DynaliteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynalite, container, false);

        // Database helper used later by the worker thread that resolves a MAC id to an IP and
        // port.
        mDb = AuraApplication.getNewDatabaseHelper();
        messageDialog = new MessageDialog(requireActivity());
        progressDialog = new ProgressDialog();

        ir_rep_device_name = view.findViewById(R.id.ir_rep_device_name_add);
        // The global JSON is expected as
        // {"username":[{"data":{"controllers":[{"devicename","macid"}],"floors":[...]}}]}. When it
        // is null the name dropdown gets no adapter and no listeners, but init below still runs.
        response = ReadGlobalVariable.getInstance().getGlobalVar1();
        if(response != null ){
        try {
            response1 = new JSONObject(response);
            // Walks every username entry and every controller inside it, so device and mac_id
            // receive one entry per controller across all entries. A JSONException part way
            // through stops the walk and keeps the entries collected so far.
            for (int i = 0; i < response1.getJSONArray("username").length(); i++) {

                for (int j = 0; j < response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                    String dname = response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                    String dmac = response1.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("macid");
                    device.add(dname);
                    mac_id.add(dmac);
                    mac_data.put(dmac, dname);

                }

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }


        arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device);
        ir_rep_device_name.setAdapter(arrayAdapter);
        ir_rep_device_name.requestFocus();
        // A click shows the whole list without the user having to type a prefix first.
        ir_rep_device_name.setOnClickListener(view1 -> ir_rep_device_name.showDropDown());
        ir_rep_device_name.setOnItemClickListener((parent, view1, position, id) -> {
            // The picked name is stored in data, then turned back into its MAC id via mac_data; a
            // name with no match yields a null MAC.
            data = arrayAdapter.getItem(position);
            mac_val = getKeyFromValue(mac_data, data);
            Log.i("TAG", "onItemClick: getting mac from hashmap" + mac_val);
            // The database read runs off the main thread. The IP is stored through setIp, and the
            // device-type layout is shown via runOnUiThread because views may only change on the
            // main thread; if there is no row, or the activity is gone, the layout stays hidden.
            Thread mThread = new Thread(() -> {
                DeviceData device_data = mDb.getIP_Port(mac_val);
                if (device_data != null) {
                    setIp(device_data.getIp());
                    final android.app.Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> dynalite_devicetype_layout.setVisibility(View.VISIBLE));
                    }

                }
            });
            mThread.start();

            // Clearing the adapter empties floors_list, so floors of a previously picked device do
            // not pile up; on the first pick the adapter is null and floors_list is still empty.
            if (arrayAdapter4 != null)
                arrayAdapter4.clear();

            // Parses the global JSON again. Each controller whose name equals data, ignoring case,
            // rebuilds the floor list from its entry's floors array; if several controllers match,
            // their floors are appended one after another and the adapter is recreated each time.
            if (response != null) {
                try {
                    JSONObject jo = new JSONObject(response);
                    for (int i = 0; i < jo.getJSONArray("username").length(); i++) {
                        for (int j = 0; j < jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                            String dname = jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                            if (dname.equalsIgnoreCase(data)) {
                                jsonArray = jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors");

                                // jsonValues keeps only the floors whose floorname reads as an
                                // integer of zero or more; entries where getInt fails are printed
                                // and skipped.
                                jsonValues = new ArrayList<>();

                                //collect the floors with a non-negative floor number
                                for (int l = 0; l < jsonArray.length(); l++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(l);
                                        if (jsonObject.getInt("floorname") >= 0)
                                            jsonValues.add(jsonArray.getJSONObject(l));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // Runs once per raw floor, sorts jsonValues (same result every
                                // pass) and appends the k-th sorted floor. For floornames 2, 0,
                                // -1, 1: jsonValues becomes [0, 1, 2], k=0..2 add "0", "1", "2",
                                // and at k=3 get(3) throws IndexOutOfBoundsException, which is
                                // caught so nothing is added.
                                for (int k = 0; k < jsonArray.length(); k++) {

                                    //Sorting json Array by floor number
                                    try {
                                        jsonValues.sort(new Comparator<JSONObject>() {
                                            @Override
                                            public int compare(JSONObject a, JSONObject b) {
                                                // If either entry lacks an integer floorname, the
                                                // comparator reports the pair as equal and the sort
                                                // leaves their order unchanged.
                                                int result = 0;
                                                try {
                                                    result = Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return result;
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                    try {

                                        // With no non-negative floors, jsonValues is empty and
                                        // nothing is added on any pass.
                                        if (jsonValues.size() > 0) {
                                            flr = jsonValues.get(k).getInt("floorname");

                                            floors_list.add(String.valueOf(flr));
                                        }


                                    } catch (IndexOutOfBoundsException ex) {
                                        ex.printStackTrace();
                                    }

                                }
                                // The floor adapter is only attached here, so the floor dropdown
                                // shows nothing until a device name has been picked.
                                arrayAdapter4 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, floors_list);
                                floor.setAdapter(arrayAdapter4);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

        });

        }



        init(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and cleared in onDetach; this flag is what the request callbacks test before
        // touching the UI.
        attach = true;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        attach = false;

    }


    /**
     * Binds the form views and wires the floor, room, mode, device-type and IP dropdowns together
     * with the available-devices list. It must run before any listener fires, because the
     * listeners use the views it assigns.
     */
    private void init(View v) {
        readWrite = new ReadWrite();

        ip_address = v.findViewById(R.id.ir_ip);
        floor = v.findViewById(R.id.dyn_floor_name);
        room = v.findViewById(R.id.dyn_room_name);
        preset = v.findViewById(R.id.ir_preset);
        spinner = v.findViewById(R.id.devicetype_spinner);
        deviceTypeSpinner = v.findViewById(R.id.devicetype_spinner_generic);
        area = v.findViewById(R.id.ir_offset);
        error = v.findViewById(R.id.show_error);
        ir_rep_continue = v.findViewById(R.id.dyna_continue_button);
        ir_rep_device_layout = v.findViewById(R.id.dynalite_layout_device_name);
        channel = v.findViewById(R.id.dynalite_channel);
        ir_rep_continue.setOnClickListener(this);
        appliance_name = v.findViewById(R.id.dynalite_appliance_name);
        dynalite_ip = v.findViewById(R.id.dynalite_ip_layout);
        availableList = v.findViewById(R.id.available_devices_layout);
        ir_rep_ip_layout = v.findViewById(R.id.ir_ip_layout);
        normal_layout = v.findViewById(R.id.dynalite_normal_layout);
        channel_layout = v.findViewById(R.id.dynalite_channel_layout);
        location_spinner = v.findViewById(R.id.location_spinner);
        // The location spinner reports to this fragment's own onItemSelected, which lists the
        // "multi" endpoints of the selected entry.
        location_spinner.setOnItemSelectedListener(this);
        appliance_name_layout = v.findViewById(R.id.dynalite_appliance_name_layout);
        textView = v.findViewById(R.id.text_fake);
        dynalite_ip_name = v.findViewById(R.id.dynalite_ip);
        deviceTypeGeneric = v.findViewById(R.id.device_type_layout_generic);

        dynalite_area_layout = v.findViewById(R.id.ir_offset_layout);
        dynalite_devicetype_layout = v.findViewById(R.id.device_type_layout);

        dynalite_preset_layout = v.findViewById(R.id.ir_preset_layout);
        location_adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_item, location);
        location_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        location_spinner.setAdapter(location_adapter);

        floor.setOnClickListener(view -> floor.showDropDown());
        room.setOnClickListener(view -> room.showDropDown());

        // Picking a floor stores its label, clears the rooms and collects the room names of that
        // floor under the controller whose name matches data.
        floor.setOnItemClickListener((parent, view, position, id) -> {


            floor_data = arrayAdapter4.getItem(position);

            // Clearing the adapter also empties room_name_list, so rooms of an earlier floor do
            // not remain.
            if (arrayAdapter5 != null)
                arrayAdapter5.clear();

            room.requestFocus();


            String roomjson = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (roomjson != null) {
                try {
                    JSONObject jo = new JSONObject(roomjson);

                    for (int i = 0; i < jo.getJSONArray("username").length(); i++) {
                        for (int j = 0; j < jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                            String dname = jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                            Log.i("TAG", "onCreate: " + dname);
                            // The controller is matched by name against data, and the floor by
                            // comparing the string form of floorname with the picked label; for
                            // example a numeric floorname 1 reads as "1" through getString and
                            // matches the label "1".
                            if (dname.equalsIgnoreCase(data)) {
                                for (int k = 0; k < jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); k++) {
                                    String fname = jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getString("floorname");
                                    Log.i("TAG", "onCreate: " + fname);
                                    if (fname.equalsIgnoreCase(floor_data)) {
                                        for (int l = 0; l < jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); l++) {

                                            String rname = jo.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(l).getString("roomname");
                                            room_name_list.add(rname);

                                        }

                                    }

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Recreated even after a JSONException, holding whatever rooms were collected
                // before it.
                arrayAdapter5 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, room_name_list);
                room.setAdapter(arrayAdapter5);
            }

        });


        // Picking a room only sets the field text; onClick reads that text when building the save
        // request.
        room.setOnItemClickListener((parent, view, position, id) -> {


        });

        // A view keeps a single item-selected listener, so this registration is replaced a few
        // lines below by the anonymous listener, and only that one receives events.
        deviceTypeSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceTypeSpinner.setAdapter(adapter);
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // DeviceTypeGeneric stays null until the spinner reports its first selection.
                DeviceTypeGeneric = types[position];


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // Marks the currently shown spinner view in red with a message instead of showing
                // a separate error view.
                errorText = (TextView)deviceTypeSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                errorText.setText("Field cannot be Empty");

            }

        });

        // The IP dropdown is backed by ir_ext; loadControllerIp fills that list and notifies this
        // adapter after each addition.
        arrayAdapter12 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, ir_ext);
        dynalite_ip_name.setAdapter(arrayAdapter12);

        dynalite_ip_name.setOnClickListener(view -> dynalite_ip_name.showDropDown());

        dynalite_ip_name.setOnItemClickListener((parent, view, position, id) -> {


            Log.d(AuraApplication.TAG, "init: " + dynalite_ip_name.getText().toString());

            // Reverse lookup of the typed or picked IP in hashMap. If two controllers share an IP,
            // the result is whichever key iterates first; with no match ext_id becomes null.
            ext_id = getKeyFromValue(hashMap, dynalite_ip_name.getText().toString());

        });

        // Mode labels come from a string-array resource, and the listener branches on the label
        // text rather than on its position.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(requireContext(),
                R.array.dynalite_spinner, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                selectedType = parent.getItemAtPosition(pos).toString();

                // Controller mode shows the name and IP entry; the inner block runs only while the
                // IP layout is hidden, and it hides the preset, area, channel, name and
                // generic-type layouts.
                if (selectedType.equalsIgnoreCase("Controller")) {
                    ir_rep_device_layout.setVisibility(View.VISIBLE);
                    ir_rep_continue.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    error.setText("");
                    if (ir_rep_ip_layout.getVisibility() == View.GONE) {

                        dynalite_ip.setVisibility(View.GONE);
                        ir_rep_ip_layout.setVisibility(View.VISIBLE);
                        appliance_name_layout.setVisibility(View.GONE);
                        dynalite_preset_layout.setVisibility(View.GONE);
                        deviceTypeGeneric.setVisibility(View.GONE);
                        dynalite_area_layout.setVisibility(View.GONE);
                        channel_layout.setVisibility(View.GONE);
                        normal_layout.setVisibility(View.GONE);

                    }


                } else if (selectedType.equalsIgnoreCase("Preset")) {
                    // Preset mode hides the IP entry, requests the controller list and shows area,
                    // preset and appliance name; it leaves the channel and generic-type layouts as
                    // they were.
                    ir_rep_ip_layout.setVisibility(View.GONE);
                    // loadControllerIp is called inside the log call, so the request is still
                    // issued; the logged value is the list size at the moment the method returns.
                    Log.d("TAG", "onItemSelected: " + loadControllerIp());
                    dynalite_ip.setVisibility(View.VISIBLE);
                    dynalite_area_layout.setVisibility(View.VISIBLE);
                    dynalite_preset_layout.setVisibility(View.VISIBLE);
                    normal_layout.setVisibility(View.VISIBLE);
                    appliance_name_layout.setVisibility(View.VISIBLE);

                    dynalite_ip_name.requestFocus();
                    ir_rep_continue.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    error.setText("");


                } else {
                    // Any other label counts as a generic device needing area, channel and device
                    // type, so those layouts are shown and the preset layout is hidden.
                    ir_rep_ip_layout.setVisibility(View.GONE);
                    dynalite_preset_layout.setVisibility(View.GONE);


                    loadControllerIp();

                    dynalite_ip.setVisibility(View.VISIBLE);

                    appliance_name_layout.setVisibility(View.VISIBLE);

                    deviceTypeGeneric.setVisibility(View.VISIBLE);
                    dynalite_area_layout.setVisibility(View.VISIBLE);
                    channel_layout.setVisibility(View.VISIBLE);
                    normal_layout.setVisibility(View.VISIBLE);

                    dynalite_ip_name.requestFocus();
                    ir_rep_continue.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    error.setText("");


                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // requireContext is safe to call here because the spinner only reports events
                // while its view is attached.
                Toast.makeText(requireContext(), "Field cannot be empty", Toast.LENGTH_SHORT).show();

            }
        });

        ir_list = v.findViewById(R.id.availabel_ir_list);
        ir_list_adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, ir_devices);
        ir_list.setAdapter(ir_list_adapter);
        // Only the position is recorded; it indexes ir_devices and ir_devices_id alike, since both
        // lists are appended together.
        ir_list.setOnItemClickListener((parent, view, position, id) -> {

            listPosition = position;


        });

    }

    /**
     * Hides every mode-specific layout together with the continue button and the available-devices
     * list.
     */
    private void loadFalse() {
        ir_rep_device_layout.setVisibility(View.GONE);
        dynalite_ip.setVisibility(View.GONE);
        ir_rep_ip_layout.setVisibility(View.GONE);
        ir_rep_continue.setVisibility(View.GONE);
        dynalite_devicetype_layout.setVisibility(View.GONE);
        dynalite_area_layout.setVisibility(View.GONE);
        dynalite_preset_layout.setVisibility(View.GONE);
        channel_layout.setVisibility(View.GONE);
        normal_layout.setVisibility(View.GONE);
        availableList.setVisibility(View.GONE);
        deviceTypeGeneric.setVisibility(View.GONE);
    }


    /**
     * Linear scan over the keys that returns the first key whose value equals the argument, using
     * Objects.equals so a null value can match a null argument, and null when nothing matches. For
     * {"aa":"x","bb":"y"} and "y" it returns "bb"; with duplicate values, which key comes back
     * depends on HashMap iteration order.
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
     * Called from the worker thread started by the name dropdown, while getIp is read on the main
     * thread when requests are built.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {

        return this.ip;
    }


    /**
     * Takes the selected position as an index into the username array of response1 and walks its
     * floors, rooms and endpoints. Each endpoint whose type is "multi", ignoring case, adds a
     * display line such as "Device name: X\nDevice type: multi" and a matching Endpoints record;
     * the lists are not cleared, so a later selection appends to them.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        try {

            //list the "multi" endpoints of the selected entry

            for (int i = 0; i < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").length(); i++) {
                for (int j = 0; j < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").length(); j++) {
                    for (int k = 0; k < response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").length(); k++) {
                        if (response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type").equalsIgnoreCase("multi")) {
                            textView.setText("Available Dynalite devices to be linked with Controller\nClick on device to link");
                            String name = "Device name: " + response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name") + "\nDevice type: " + response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type");
                            ir_devices.add(name);
                            // Endpoints is built from id, manufacturer, model, type and name in
                            // that order, at the same index as its display line in ir_devices.
                            ir_devices_id.add(new Endpoints(response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("id"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("model"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type"),
                                    response1.getJSONArray("username").getJSONObject(position).getJSONObject("data").getJSONArray("floors").getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name")));

                            // The adapter is notified after every addition, so the list redraws as
                            // entries arrive.
                            ir_list_adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {

        // Only the continue button takes the branches below; any other view id falls through to
        // marking the input fields with errors.
        if (v.getId() == R.id.dyna_continue_button) {
            Log.d("TAG", "Continue clicked: ");
            // Controller mode sends one add-appliance request carrying the IP typed by the user;
            // on a success reply it clears the IP field and shows the success animation.
            if (selectedType.equalsIgnoreCase("Controller")) {
                progressDialog.showProgress(requireContext(), "Processing request..");
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject add_appliance = new JSONObject();
                JSONObject payload = new JSONObject();

                try {
                    json_request.put("config", config);
                    config.put("module-name", "dynet");
                    config.put("payload", payload);
                    payload.put("add-appliance", add_appliance);
                    add_appliance.put("manufacturer", "Philips");
                    add_appliance.put("model", "Dynalite");
                    // This timeout travels inside the payload; the request's own timeout is passed
                    // separately as the second argument of the request call below.
                    add_appliance.put("timeout", 100);
                    add_appliance.put("devicetype", "controller");
                    add_appliance.put("protocol", "dynet");
                    add_appliance.put("ip", ip_address.getText().toString());

                    Log.i("TAG", "initListner: json_request" + json_request.toString());

                    // If no device with a database row has been picked, getIp() is null and string
                    // concatenation puts the text null where the host goes.
                    @SuppressLint("DefaultLocale") String rest_api = "http://" + getIp() + port + "/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 12000, Request.Method.POST, rest_api, json_request.toString(), "add_ir", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            // The dialog is only touched while attached; the tag given with the
                            // request comes back as the first callback argument.
                            if (attach)
                                progressDialog.hideProgress();

                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Log.i("TAG", "onResponseWithTag: " + response);
                            if (attach) {
                                progressDialog.hideProgress();

                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    // Jackson maps the reply onto Response; a parse failure is
                                    // caught and printed, with the dialog already hidden above.
                                    Response response_generator = mapper.readValue(response, Response.class);

                                    if (attach && response_generator.isSuccess()) {

                                        ip_address.setText("");
                                       SuccessAnimFragment.newInstance("Added Successfully","").show(requireActivity().getSupportFragmentManager(), AuraApplication.TAG);
                                    }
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
            } else if (selectedType.equalsIgnoreCase("Preset")) {
                // Preset mode works in two steps: an add-appliance request with area and preset
                // numbers, and then, for each endpoint key in the reply, a save-appliance request
                // carrying the user's name, room and floor.
                progressDialog.showProgress(requireContext(), "Processing request..");
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject add_appliance = new JSONObject();
                JSONObject payload = new JSONObject();


                try {
                    json_request.put("config", config);
                    config.put("module-name", "dynet");
                    config.put("payload", payload);
                    payload.put("add-appliance", add_appliance);
                    add_appliance.put("manufacturer", "Philips Dynalite");
                    add_appliance.put("model", "Dxxx");
                    add_appliance.put("devicetype", "Preset");
                    add_appliance.put("protocol", "dynet");
                    // controller-id comes from the IP dropdown pick; put with a null value leaves
                    // the key out of the object, as org.json removes the mapping.
                    add_appliance.put("controller-id", get_Ext_id());
                    add_appliance.put("timeout", 100);
                    // Empty or non-numeric area or preset text throws NumberFormatException; the
                    // catch at the end of this branch hides the dialog, and no request is sent.
                    add_appliance.put("area", Integer.parseInt(area.getText().toString()));
                    add_appliance.put("preset", Integer.parseInt(preset.getText().toString()));

                    Log.i("TAG", "initListner: json_request" + json_request.toString());

                    @SuppressLint("DefaultLocale") String rest_api = "http://" + getIp() + port + "/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, Request.Method.POST, rest_api, json_request.toString(), "add_ir", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            if (attach) {
                                progressDialog.hideProgress();
                            }
                            
                            
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Log.i("TAG", "onResponseWithTag: " + response);
                            if (attach) {

                                try {
                                    JSONObject jo = new JSONObject(response);
                                    // A reply whose success is false hides the dialog; a body that
                                    // is not JSON, or lacks success, add-appliance or endpoints,
                                    // ends up in the JSONException catch, which hides it as well.
                                    if (jo.getBoolean("success")) {


                                        endpointId = jo.getJSONObject("add-appliance").getJSONObject("endpoints");

                                        // The keys of the endpoints object are the ids of the
                                        // newly added endpoints, and every key gets its own save
                                        // request, whose callbacks each hide the dialog.
                                        Iterator<?> keys = endpointId.keys();

                                        while(keys.hasNext() ) {
                                            String key = (String)keys.next();

                                            JSONObject save_json_request = new JSONObject();
                                            JSONObject payload = new JSONObject();
                                            JSONObject save_appliance = new JSONObject();
                                            JSONObject endpoints = new JSONObject();
                                            JSONObject config = new JSONObject();


                                            Log.d(AuraApplication.TAG, "onResponseWithTag: " + endpointId);

                                            try {
                                                save_appliance.put("endpoints", endpoints);

                                                payload.put("save-appliance", save_appliance);
                                                config.put("payload", payload);
                                                save_json_request.put("config", config);

                                                @SuppressLint("DefaultLocale") String rest_api_helper = "http://" + getIp() + port + "/api/0000/auc";

                                                JSONObject ir = new JSONObject();
                                                // Each save request carries exactly one endpoint,
                                                // keyed by the id from the add reply, with the
                                                // fields filled in below.
                                                endpoints.put(key, ir);

                                                ir.put("name", appliance_name.getText().toString());
                                                ir.put("roomname", room.getText().toString());
                                                // The floor text must parse as an integer; otherwise
                                                // the NumberFormatException is caught below, the
                                                // dialog is hidden and this key's save is skipped,
                                                // while later keys are still tried because the try
                                                // sits inside the loop.
                                                ir.put("floor", Integer.parseInt(floor.getText().toString()));
                                                ir.put("type", "Preset");
                                                ir.put("manufacturer", "Philips Dynalite");
                                                ir.put("model", "Dxxx");
                                                // Owner is the fixed text shown and permissions is 0
                                                // for every endpoint saved from this form.
                                                ir.put("owner", "Abc");
                                                ir.put("permissions", 0);


                                                com.privelor.auramaster.supporting.Log.i(AuraApplication.TAG, "onClick: save json device" + save_json_request.toString());

                                                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, rest_api_helper, save_json_request.toString(), new VolleyResponseListener() {
                                                    @Override
                                                    public void onError(VolleyError error) {

                                                        // A failed save only hides the dialog; no message is
                                                        // shown in this mode.
                                                        if (attach)
                                                            progressDialog.hideProgress();
                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        if (attach) {

                                                            try {
                                                                progressDialog.hideProgress();
                                                                ObjectMapper mapper = new ObjectMapper();
                                                                // The success animation is shown only when the save
                                                                // reply maps onto Response with isSuccess true;
                                                                // parse failures are printed.
                                                                Response response_generator = mapper.readValue(response, Response.class);
                                                                if (response_generator.isSuccess()) {
                                                                    SuccessAnimFragment.newInstance("Added Successfully","").show(requireActivity().getSupportFragmentManager(), AuraApplication.TAG);

                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }
                                                });

                                            } catch (IndexOutOfBoundsException | JSONException | NumberFormatException e) {
                                                // Only this key's save is abandoned; the loop goes
                                                // on to the next endpoint key.
                                                e.printStackTrace();

                                                progressDialog.hideProgress();

                                            }

                            
                        }

                                    }
                                    else 
                                        progressDialog.hideProgress();

                                } catch (JSONException e) {
                                    // Reached when the add reply cannot be parsed or lacks the
                                    // expected fields; hiding here keeps the dialog from staying
                                    // up.
                                    progressDialog.hideProgress();
                                    e.printStackTrace();
                                    
                                }

                            }
                        }

                    });

                } catch (JSONException | NumberFormatException e) {
                    // Catches the area or preset parse failures, and any JSON building errors,
                    // raised before the add request is issued.
                    e.printStackTrace();
                    progressDialog.hideProgress();


                }
            }

            else {

                // Generic mode follows the same two steps as Preset, but sends channel instead of
                // preset and uses DeviceTypeGeneric both as devicetype and as the saved type.
                progressDialog.showProgress(requireContext(), "Processing request...");

                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject add_appliance = new JSONObject();
                JSONObject payload = new JSONObject();


                try {
                    json_request.put("config", config);
                    config.put("module-name", "dynet");
                    config.put("payload", payload);
                    payload.put("add-appliance", add_appliance);
                    add_appliance.put("manufacturer", "Philips Dynalite");
                    add_appliance.put("model", "Dxxx");
                    // If the type spinner never reported a selection, DeviceTypeGeneric is null
                    // and put drops the devicetype key from the request.
                    add_appliance.put("devicetype", DeviceTypeGeneric);
                    add_appliance.put("protocol", "dynet");
                    add_appliance.put("controller-id", get_Ext_id());
                    add_appliance.put("timeout", 100);
                    add_appliance.put("area", Integer.parseInt(area.getText().toString()));
                    // Channel has to parse as an integer, like area; a parse failure is caught at
                    // the end of this branch, which hides the dialog.
                    add_appliance.put("channel", Integer.parseInt(channel.getText().toString()));

                    Log.i("TAG", "initListner: json_request" + json_request.toString());

                    @SuppressLint("DefaultLocale") String rest_api = "http://" + getIp() + port + "/api/0000/auc";
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, Request.Method.POST, rest_api, json_request.toString(), "add_ir", new VolleyResponseWithTag() {
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Log.e("TAG", "onErrorWithTag: ", error);
                            if (attach) {
                                progressDialog.hideProgress();
                            }
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Log.i("TAG", "onResponseWithTag:res " + response);

                            if (attach) {

                                try {
                                    JSONObject jo = new JSONObject(response);
                                    if (jo.getBoolean("success")) {


                                        endpointId = jo.getJSONObject("add-appliance").getJSONObject("endpoints");

                                        Iterator<?> keys = endpointId.keys();

                                        while(keys.hasNext() ) {
                                            String key = (String) keys.next();


                                            // The toast appears once per endpoint key as soon as
                                            // the add reply arrives, before that key's save
                                            // request has been answered.
                                            Toast.makeText(requireContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();

                                            JSONObject save_json_request = new JSONObject();
                                            JSONObject payload = new JSONObject();
                                            JSONObject save_appliance = new JSONObject();
                                            JSONObject endpoints = new JSONObject();
                                            JSONObject config = new JSONObject();


                                            Log.d(AuraApplication.TAG, "onResponseWithTag: " + endpointId);

                                            try {
                                                save_appliance.put("endpoints", endpoints);

                                                payload.put("save-appliance", save_appliance);
                                                config.put("payload", payload);
                                                save_json_request.put("config", config);

                                                @SuppressLint("DefaultLocale") String rest_api_helper = "http://" + getIp() + port + "/api/0000/auc";

                                                JSONObject ir = new JSONObject();
                                                endpoints.put(key, ir);

                                                ir.put("name", appliance_name.getText().toString());
                                                ir.put("roomname", room.getText().toString());
                                                ir.put("floor", Integer.parseInt(floor.getText().toString()));
                                                // The saved type is the same value sent as
                                                // devicetype in the add request, so both requests
                                                // agree on the device kind.
                                                ir.put("type", DeviceTypeGeneric);
                                                ir.put("manufacturer", "Philips Dynalite");
                                                ir.put("model", "Dxxx");
                                                ir.put("owner", "Abc");
                                                ir.put("permissions", 0);


                                                com.privelor.auramaster.supporting.Log.i(AuraApplication.TAG, "onClick: save json device" + save_json_request.toString());

                                                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, rest_api_helper, save_json_request.toString(), new VolleyResponseListener() {
                                                    @Override
                                                    public void onError(VolleyError error) {

                                                        if (attach) {
                                                            progressDialog.hideProgress();
                                                            // A failed save here shows a dialog with a timeout
                                                            // message after hiding the progress dialog.
                                                            messageDialog.showMessage(requireContext(), "Something went wrong", "TIMED OUT, PLEASE TRY AGAIN");
                                            }
                                            
                                            
                                        }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        if (attach) {
                                                            progressDialog.hideProgress();

                                                            try {
                                                                ObjectMapper mapper = new ObjectMapper();
                                                                Response response_generator = mapper.readValue(response, Response.class);
                                                                // On a success reply the animation is shown through
                                                                // the activity's fragment manager, which requires
                                                                // the fragment to be attached, as checked above.
                                                                if (response_generator.isSuccess()) {                                                                 SuccessAnimFragment.newInstance("Added Successfully","").show(requireActivity().getSupportFragmentManager(), AuraApplication.TAG);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.hideProgress();
                                }
                                            
                                            
                                        }
                            }
                        });

                    } catch (IndexOutOfBoundsException | JSONException | NumberFormatException e) {
                        // A floor that fails to parse, or a JSON error while building this save,
                        // hides the dialog and skips only this key.
                        progressDialog.hideProgress();
                        e.printStackTrace();
                    }
                }

                                    }
                                else
                                    progressDialog.hideProgress();
                                    
                            } catch (JSONException e) {
                                // The add reply could not be read as JSON with success,
                                // add-appliance and endpoints fields, so the dialog is hidden.
                                e.printStackTrace();
                                progressDialog.hideProgress();
                            }

                        }
                    }
                });

            }catch(JSONException | NumberFormatException e){
                // Area or channel failed to parse, or the add request could not be built, so the
                // dialog is hidden and nothing is sent.
                e.printStackTrace();
                progressDialog.hideProgress();
            }
        }


    }else

    {
        // Marks all six input fields at once, whether or not each one is filled in.
        ip_address.setError("Field cannot be empty");
        channel.setError("Field cannot be empty");
        preset.setError("Field cannot be empty");
        area.setError("Field cannot be empty");
        floor.setError("Field cannot be empty");
        room.setError("Field cannot be empty");



    }
}

    /**
     * Rebuilds ir_ext and hashMap from the controllers stored on the picked device. It asks for
     * the appliances document over HTTP and, on error, falls back to a locally saved file named
     * after the MAC id; each controller whose protocol is dynet adds its IP to the dropdown and
     * its id-to-IP pair to hashMap.
     */
    public int loadControllerIp() {

        ir_ext.clear();

        // A fresh map replaces the previous one, so ids looked up after this call only come from
        // the controllers loaded by this call.
        hashMap = new HashMap<>();
        hashMap.clear();
        @SuppressLint("DefaultLocale") String rest_api = "http://" + getIp() + port + "/api/0000/auc";

        try {
            JSONObject json_request = new JSONObject();
            JSONObject general = new JSONObject();
            JSONObject payload2 = new JSONObject();

            // Request body is
            // {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}},
            // posted to the same URL as the add requests.
            json_request.put("general", general);
            general.put("function", "get_doc");
            general.put("module-name", "db");
            general.put("payload", payload2);
            payload2.put("doc_name", "appliances");

            String mRequestBody = json_request.toString();
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, Request.Method.POST, rest_api, mRequestBody, "get_db", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {


                    Log.i(AuraApplication.TAG, "onErrorWithTag: reading locally " + error);

                    // The local fallback runs only while attached, and only when the sample folder
                    // exists and a file for the current mac_val exists; mac_val is null until a
                    // device name has been picked.
                    if (attach && readWrite.isFolderPresent(requireContext(), sample_json)) {


                        if (readWrite.isDynamicFileExists(requireContext(), mac_val)) {

                            String res = readWrite.readAllJson(requireContext(), mac_val + ".json");

                            if (res != null) {
                                if (res.length() > 0) {
                                    try {
                                        JSONObject jo_response = new JSONObject(res);

                                        // The saved file keeps the controllers object at top
                                        // level, whereas the HTTP reply nests it under appliances.
                                        JSONObject controller_data = jo_response.getJSONObject("controllers");

                                        Iterator<?> iterator = controller_data.keys();
                                        while( iterator.hasNext() ){
                                            String key = (String) iterator.next();
                                            System.out.println("-----"+key+"-----");
                                            // Only entries whose value is an object are
                                            // considered, and a missing protocol, properties or id
                                            // field throws a JSONException that ends the loop,
                                            // keeping the controllers added so far.
                                            if ( (controller_data.get(key) instanceof JSONObject) ) {
                                                JSONObject xx = controller_data.getJSONObject(key);

                                                if (xx.getString("protocol").equalsIgnoreCase("dynet")) {
                                                    String ip = xx.getJSONObject("properties").getString("ip");
                                                    Log.d("TAG", "onResponseWithTag: " + ip);
                                                    ir_ext.add(ip);
                                                    hashMap.put(xx.getString("id"), ip);
                                                    arrayAdapter12.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Logs the fragment's response field, which holds the global
                                    // JSON, not the file contents just read.
                                    Log.i(AuraApplication.TAG, "mac file json obj: " + response);



                                }

                            }
                        }
                    }
                }

                @Override
                public void onResponseWithTag(String tag, String response) {

                    try {
                        JSONObject res = new JSONObject(response);
                        JSONObject appliances = res.getJSONObject("appliances");
                        JSONObject controller_data = appliances.getJSONObject("controllers");

                        Iterator<?> iterator = controller_data.keys();
                        while( iterator.hasNext() ){
                            String key = (String) iterator.next();
                            System.out.println("-----"+key+"-----");
                            if ( (controller_data.get(key) instanceof JSONObject) ) {
                                JSONObject xx = controller_data.getJSONObject(key);


                                // The protocol is compared ignoring case, so DYNET and dynet both
                                // count.
                                if(xx.getString("protocol").equalsIgnoreCase("dynet"))
                                {
                                    String ip = xx.getJSONObject("properties").getString("ip");
                                    Log.d("TAG", "onResponseWithTag: "+ip);
                                    ir_ext.add(ip);
                                    hashMap.put(xx.getString("id"), ip);
                                    arrayAdapter12.notifyDataSetChanged();

                                }
                            }}

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The size is read as this method returns; entries that the callbacks add after that are
        // not part of the returned count.
        Log.d("TAG", "onItemSelected: " + ir_ext.size());

        return ir_ext.size();
    }
}
