/*
 * Provides an Android form for registering KNX equipment with a controller reached over HTTP on
 * port 9980. The top spinner chooses between two paths. One adds a KNX IP interface by posting an
 * "add-controller" payload. The other adds a light, curtain or switch scene bound to an interface
 * already stored on the controller. Choosing the appliance path calls loadControllerIp, which
 * fills ir_ext and hashMap with KNX controller IPs and ids; picking one from the knx_ip dropdown
 * stores its id in ext_id. onClick validates the visible fields and posts nested JSON; for
 * appliances, each endpoint in the reply gets a second "save-appliance" post carrying name, room
 * and floor. The attach flag gates every callback that touches the UI.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.MessageDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnxFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled in onCreate from the arguments under ARG_PARAM1 and ARG_PARAM2; stay null when the
     * fragment was created without arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * True from onAttach until onDetach. Every network callback checks it before hiding the
     * progress dialog or calling requireContext or requireActivity, which throw once the fragment
     * is detached and a late reply arrives.
     */
    private boolean attach=false;
    private static final String TAG = KnxFragment.class.getSimpleName();
    MessageDialog messageDialog;
    Button button;
    /**
     * Sections of the form that the three spinner listeners show and hide. Which sections are
     * visible decides which fields onClick expects the user to fill.
     */
    LinearLayout iplayout,knx_appliance_name_layout,knx_normal_layout,device_type_layout_knx,light_type_layout,curtain_layout,tunable_light_layout,rgbw_layout,knx_controller_layout,deviceSelect,knx_power_layout,knx_brightness_layout;
    /**
     * Text of the item chosen in deviceTypeSpinner. It must be set by that spinner's listener
     * before the continue button is pressed, because onClick calls equalsIgnoreCase on it
     * directly.
     */
    private String selectedType;
    Spinner deviceTypeSpinner,devicetype_spinner_generic,location_spinner,light_type_;
    /**
     * selected_type comes from the light type spinner and DeviceTypeGeneric from the generic
     * device spinner. ext_id is the controller id found by reverse lookup in hashMap when a KNX IP
     * is picked from the dropdown. ip is the controller host read from the "IP" argument and used
     * in every request URL.
     */
    private String selected_type,DeviceTypeGeneric,ext_id,ip,floor_data;
    private int flr;
    private TextView error,errorText;
    /**
     * Maps controller id to IP for every KNX controller found by loadControllerIp. It is replaced
     * with a new map on each call, so it is null until the appliance path is first chosen.
     */
    private HashMap<String, String> hashMap;
    ArrayAdapter<String> arrayAdapter_knxip,arrayAdapter_power_grp;
    /**
     * Compared ignoring case with the text of the deviceTypeSpinner item. One entry in
     * R.array.knx_spinner must match it for the interface path to be reachable.
     */
    private final String knx_ip_interface="KNX IP Interface";
    AutoCompleteTextView knx_ip,knx_floor_name,knx_room_name,power_state_atv,power_grp_atv,level_state_atv,level_grp_atv,WT_state_atv,WT_grp_atv,rgbw_state_atv,rgbw_grp_atv,curtain_move_atv,curtain_stop_atv;
    DatabaseHandler mDb;
    /**
     * Backing list of arrayAdapter_knxip. The adapter holds this same list object, so clearing and
     * adding here, followed by notifyDataSetChanged, is what refreshes the dropdown.
     */
    ArrayList<String> ir_ext = new ArrayList<>();
    List<JSONObject> jsonValues;
    /**
     * Order sets the positions in devicetype_spinner_generic. The same strings are compared in its
     * listener and in onClick, and sent unchanged as "devicetype" and "type".
     */
    String [] types = {"Light","Curtain","Switch_scene"};
    /**
     * Each string is matched ignoring case in both the light type listener and onClick. Renaming
     * one here without renaming it there leaves that type unhandled.
     */
    String [] light_types = {"Light ON/OFF","Light Dimmable","Light Tunable","Light RGBW"};
    /**
     * Length choices offered in every byte dropdown; the chosen text is sent unchanged as the
     * "length" of a group address.
     */
    String [] bytes = {"1 bit","1 byte","2 byte","3 byte"};
    String controller_ip;
    ProgressDialog progressDialog;
    EditText knx_ip_add,knx_appliance_name,knx_brightness_edit,knx_power_edit,knx_rgbw_grp,knx_power_state,knx_brightness_state,knx_white_tuning_state,knx_rgbw_state,knx_curtain_power,knx_curtain_brig,knx_white_tuning;
    ArrayAdapter<String> ad_type,adapter_light_types;
    private ArrayAdapter<String> arrayAdapter4,arrayAdapter5;
    /**
     * Appended after the host in request URLs. loadControllerIp writes the same port literally
     * instead of using this field.
     */
    private final String port = ":9980";
    /**
     * Each of these is set only from the item-click listener of its dropdown. Text typed into the
     * field without picking an item leaves it null, so the TextUtils.isEmpty checks in onClick
     * report that field as required.
     */
    String byte_level_grp,byte_level_state,byte_power_grp,byte_power_state,byte_WT_grp,byte_WT_state,byte_rgbw_grp,byte_rgbw_state,byte_curtain_move,byte_curtain_stop;
    private ArrayList<String> room_name_list = new ArrayList<>();
    /**
     * Holds the "endpoints" object from the most recent add-appliance reply; its keys drive the
     * save-appliance requests.
     */
    private JSONObject endpointId;
    private JSONArray jsonArray;
    private ArrayList<String> floors_list=new ArrayList<>();
    /**
     * Fragments are recreated by the framework through this no-argument constructor, so state must
     * come from arguments rather than constructor parameters.
     */
    public KnxFragment() {
        // Required empty public constructor
    }
    /**
     * Puts the two parameters under ARG_PARAM1 and ARG_PARAM2. onCreateView reads the controller
     * host from an "IP" key, which this method does not set, so callers that need network calls
     * must add it to the arguments themselves.
     */
    public static KnxFragment newInstance(String param1, String param2) {
        KnxFragment fragment = new KnxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor and no
        // setArguments call; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The controller host is read from the arguments before init, so that the URLs built later
        // by listeners and onClick already have it.
        View view = inflater.inflate(R.layout.fragment_knx, container, false);
        mDb = AuraApplication.getNewDatabaseHelper();
        Bundle bundle = getArguments();
        if(bundle!=null){
            controller_ip = bundle.getString("IP");
            Log.i(TAG, "onCreateView: ip " +controller_ip);
            setIp(controller_ip);
        }
        init(view);
        return view;
    }

    public String get_Ext_id() {
        return ext_id;
    }

    /**
     * Binds every view and wires three spinners and ten autocomplete dropdowns. The spinner
     * listeners only toggle visibility and record selections; all network work starts from their
     * callbacks or from onClick.
     */
    private void init(View view) {

        progressDialog = new ProgressDialog();
        messageDialog = new MessageDialog(requireActivity());
        deviceSelect = view.findViewById(R.id.device_select);
        iplayout = view.findViewById(R.id.ip_layout);
        device_type_layout_knx = view.findViewById(R.id.device_type_layout_knx);
        light_type_layout = view.findViewById(R.id.light_type_layout_knx);
        knx_controller_layout = view.findViewById(R.id.knx_controller_layout);
        knx_appliance_name_layout = view.findViewById(R.id.knx_appliance_name_layout);
        knx_normal_layout = view.findViewById(R.id.knx_normal_layout);
        knx_power_layout = view.findViewById(R.id.knx_power_layout);
        knx_brightness_layout = view.findViewById(R.id.knx_brightness_layout);
        curtain_layout = view.findViewById(R.id.curtain_type_layout);
        tunable_light_layout = view.findViewById(R.id.tunable_light_layout);
        rgbw_layout = view.findViewById(R.id.rgbw_layout);

        knx_ip_add = view.findViewById(R.id.ir_ip_add);
        knx_appliance_name = view.findViewById(R.id.knx_appliance_name);
        knx_floor_name = view.findViewById(R.id.knx_floor_name);
        knx_room_name = view.findViewById(R.id.knx_room_name);
        knx_brightness_edit = view.findViewById(R.id.knx_brightness_edit);
        knx_brightness_state = view.findViewById(R.id.knx_brightness_state);
        knx_white_tuning = view.findViewById(R.id.knx_white_tuning);
        knx_white_tuning_state = view.findViewById(R.id.knx_white_tuning_state);
        knx_rgbw_grp = view.findViewById(R.id.knx_rgbw);
        knx_rgbw_state = view.findViewById(R.id.knx_rgbw_state);
        knx_power_edit = view.findViewById(R.id.knx_power_edit);
        knx_power_state = view.findViewById(R.id.knx_state_edit);
        knx_curtain_power = view.findViewById(R.id.knx_power_edit_curtain);
        knx_curtain_brig = view.findViewById(R.id.knx_brightness_edit_curtain);
        button = view.findViewById(R.id.knx_continue_button);
        // The fragment itself handles clicks; onClick branches on the view id, so only this button
        // reaches the submission logic.
        button.setOnClickListener(this);
        error = view.findViewById(R.id.knx_error);
        deviceTypeSpinner = view.findViewById(R.id.device_spinner);
        devicetype_spinner_generic = view.findViewById(R.id.devicetype_spinner_gen);
        light_type_ = view.findViewById(R.id.light_type_spinner);
        location_spinner = view.findViewById(R.id.location_spinner);
        power_state_atv=view.findViewById(R.id.power_state_auto);
        power_grp_atv=view.findViewById(R.id.power_grp_auto);
        level_state_atv = view.findViewById(R.id.brightness_state_auto);
        level_grp_atv = view.findViewById(R.id.brightness_grp_auto);
        WT_state_atv = view.findViewById(R.id.tuning_state_auto);
        WT_grp_atv = view.findViewById(R.id.tuning_grp_auto);
        rgbw_state_atv = view.findViewById(R.id.rgbw_state_auto);
        rgbw_grp_atv = view.findViewById(R.id.rgbw_grp_auto);
        curtain_move_atv = view.findViewById(R.id.curtain_move_auto);
        curtain_stop_atv = view.findViewById(R.id.curtain_stop_auto);

        // Entries come from the knx_spinner array resource; the item matching knx_ip_interface
        // selects the interface path, and every other item selects the appliance path.
        ArrayAdapter<CharSequence> arr_adapter = ArrayAdapter.createFromResource(requireContext(),R.array.knx_spinner,android.R.layout.simple_list_item_1);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceTypeSpinner.setAdapter(arr_adapter);
        // Spinners report a selection, including the initial one, after layout. By then init has
        // finished, so knx_ip, which is assigned later in init, is already set when the appliance
        // branch uses it.
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedType = adapterView.getItemAtPosition(i).toString();
                if (selectedType.equalsIgnoreCase(knx_ip_interface)) {
                    Log.i(TAG, "onItemSelected: knx ip interface ");
                button.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    error.setText("");
                    // The other sections are hidden only when the IP layout is currently gone.
                    // Reselecting the interface item while its layout is already showing changes
                    // nothing but the button and error text.
                    if(iplayout.getVisibility() == View.GONE) {
                        knx_controller_layout.setVisibility(View.GONE);
                        iplayout.setVisibility(View.VISIBLE);
                        light_type_layout.setVisibility(View.GONE);
                        knx_appliance_name_layout.setVisibility(View.GONE);
                        device_type_layout_knx.setVisibility(View.GONE);
                        knx_power_layout.setVisibility(View.GONE);
                        knx_brightness_layout.setVisibility(View.GONE);
                        knx_normal_layout.setVisibility(View.GONE);
                        curtain_layout.setVisibility(View.GONE);
                        tunable_light_layout.setVisibility(View.GONE);
                        rgbw_layout.setVisibility(View.GONE);


                    }else{
                        Log.i(TAG, "onItemSelected: ip layout visible ");

                    }
                } else {
                    // Each selection of a non-interface item refetches the controller list. Any
                    // previous picks in the dropdown are dropped because loadControllerIp clears
                    // ir_ext first.
                    loadControllerIp();
                    iplayout.setVisibility(View.GONE);
                    knx_controller_layout.setVisibility(View.VISIBLE);
                    knx_ip.setVisibility(View.VISIBLE);
                    // Shows the common appliance sections. The sub-sections for power, brightness,
                    // curtain, tuning and RGBW are left to the generic type and light type
                    // listeners.
                    device_type_layout_knx.setVisibility(View.VISIBLE);
                    light_type_layout.setVisibility(View.VISIBLE);
                    knx_appliance_name_layout.setVisibility(View.VISIBLE);
                    knx_normal_layout.setVisibility(View.VISIBLE);
                    knx_ip.requestFocus();
                    button.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    error.setText("");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // The toast needs a context, so it is shown only while attached.
                if(attach){
                    Toast.makeText(requireContext(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ad_type = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,types);
        ad_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        devicetype_spinner_generic.setAdapter(ad_type);
        devicetype_spinner_generic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Read from the adapter by position, which yields the same string as the types array
            // entry at that index.
            DeviceTypeGeneric = ad_type.getItem(i);
            if(DeviceTypeGeneric!=null) {
                // For a light, only the light type chooser and power rows are shown here.
                // Brightness, tuning and RGBW rows are decided by the light type spinner, whose
                // last choice stays in effect.
                if (DeviceTypeGeneric.equalsIgnoreCase("Light")) {
                    Log.i(TAG, "onItemSelected: ");
                    curtain_layout.setVisibility(View.GONE);
                    light_type_layout.setVisibility(View.VISIBLE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                }else if(DeviceTypeGeneric.equalsIgnoreCase("Curtain")){
                    knx_power_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.GONE);
                    light_type_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    if(curtain_layout.getVisibility() == View.GONE){
                        curtain_layout.setVisibility(View.VISIBLE);
                    }
                }else if(DeviceTypeGeneric.equalsIgnoreCase("Switch_scene")){
                    light_type_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    knx_brightness_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    curtain_layout.setVisibility(View.GONE);
                    Log.i(TAG, "onItemSelected: switch scene");

                }
            }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                    // Takes the row currently shown by deviceTypeSpinner, not by this spinner, and
                    // turns it into red error text reading "Field cannot be empty".
                    errorText = (TextView) deviceTypeSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText("Field cannot be empty");
            }
        });
        //light type
        adapter_light_types = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,light_types);
        adapter_light_types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        light_type_.setAdapter(adapter_light_types);
        light_type_.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each light type shows the rows onClick will validate for it: ON/OFF needs power
                // only, Dimmable adds brightness, Tunable adds brightness and white tuning, and
                // RGBW adds brightness and RGBW.
                selected_type = adapter_light_types.getItem(i);
                if(selected_type.equalsIgnoreCase("Light ON/OFF")){
                    knx_brightness_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    if(knx_power_layout.getVisibility() == View.GONE){
                        knx_power_layout.setVisibility(View.VISIBLE);
                    }
                }else if(selected_type.equalsIgnoreCase("Light Dimmable")){
                    rgbw_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                } else if(selected_type.equalsIgnoreCase("Light Tunable")){
                    rgbw_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    tunable_light_layout.setVisibility(View.VISIBLE);
                }else if(selected_type.equalsIgnoreCase("Light RGBW")){
                    tunable_light_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    rgbw_layout.setVisibility(View.VISIBLE);

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //knx ip address
        knx_ip = (AutoCompleteTextView) view.findViewById(R.id.knx_ip);
        // The adapter wraps ir_ext itself, which starts empty and is filled by the
        // loadControllerIp callback.
        arrayAdapter_knxip = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,ir_ext);
        knx_ip.setAdapter(arrayAdapter_knxip);
        // Clicking shows the full list even with no text typed, since the autocomplete filter
        // alone would wait for input.
        knx_ip.setOnClickListener(v -> knx_ip.showDropDown());
        knx_ip.setOnItemClickListener((parent, view12, position, id) -> {
            Log.d(TAG, "init: "+knx_ip.getText().toString());
            // Turns the chosen IP text back into a controller id. If two controllers share an IP,
            // whichever key the hash map yields first is used.
            ext_id = getKeyFromValue(hashMap,knx_ip.getText().toString());
        });
        //power state byte grp
        arrayAdapter_power_grp = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        power_grp_atv.setAdapter(arrayAdapter_power_grp);
        power_grp_atv.requestFocus();
        power_grp_atv.setOnClickListener(v -> power_grp_atv.showDropDown());
        // Stores the length only when the user picks an item; onClick rejects the form while this
        // is still null or empty.
        power_grp_atv.setOnItemClickListener((parent, view1, position, id) -> byte_power_grp = arrayAdapter_power_grp.getItem(position));

        //BytePowerState
        ArrayAdapter<String> arr_adapter2 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        power_state_atv.setAdapter(arr_adapter2);
        power_state_atv.requestFocus();
        power_state_atv.setOnClickListener(v -> power_state_atv.showDropDown());
        power_state_atv.setOnItemClickListener((parent, view13, position, id) -> byte_power_state = arr_adapter2.getItem(position));
        //byte_level_grp
        ArrayAdapter<String> arr_adapter3 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        level_grp_atv.setAdapter(arr_adapter3);
        level_grp_atv.requestFocus();
        level_grp_atv.setOnClickListener(v -> level_grp_atv.showDropDown());
        level_grp_atv.setOnItemClickListener((parent, view14, position, id) -> byte_level_grp = arr_adapter3.getItem(position));
        //byte_level_state
        ArrayAdapter<String> arr_adapter4 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        level_state_atv.setAdapter(arr_adapter4);
        level_state_atv.requestFocus();
        level_state_atv.setOnClickListener(v -> level_state_atv.showDropDown());
        level_state_atv.setOnItemClickListener((parent, view15, position, id) -> byte_level_state = arr_adapter4.getItem(position));
        //byte_state_tuning_grp
        ArrayAdapter<String> arr_adapter5 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        WT_grp_atv.setAdapter(arr_adapter5);
        WT_grp_atv.requestFocus();
        WT_grp_atv.setOnClickListener(v -> WT_grp_atv.showDropDown());
        WT_grp_atv.setOnItemClickListener((parent, view16, position, id) -> byte_WT_grp = arr_adapter5.getItem(position));
        //byte_state_tuning_state
        ArrayAdapter<String> arr_adapter6 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        WT_state_atv.setAdapter(arr_adapter6);
        WT_state_atv.requestFocus();
        WT_state_atv.setOnClickListener(v -> WT_state_atv.showDropDown());
        WT_state_atv.setOnItemClickListener((parent, view16, position, id) -> byte_WT_state = arr_adapter6.getItem(position));
        //byte_rgbw_group
        ArrayAdapter<String> arr_adapter7 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        rgbw_grp_atv.setAdapter(arr_adapter7);
        rgbw_grp_atv.requestFocus();
        rgbw_grp_atv.setOnClickListener(v -> rgbw_grp_atv.showDropDown());
        rgbw_grp_atv.setOnItemClickListener((parent, view16, position, id) -> byte_rgbw_grp = arr_adapter7.getItem(position));
        //byte_rgbw_state
        ArrayAdapter<String> arr_adapter8 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        rgbw_state_atv.setAdapter(arr_adapter8);
        rgbw_state_atv.requestFocus();
        rgbw_state_atv.setOnClickListener(v -> rgbw_state_atv.showDropDown());
        rgbw_state_atv.setOnItemClickListener((parent, view16, position, id) -> byte_rgbw_state = arr_adapter8.getItem(position));

        //byte_curtain move
        ArrayAdapter<String> arr_adapter9 = new ArrayAdapter<>(requireContext(),android.R.layout.simple_list_item_1,bytes);
        curtain_move_atv.setAdapter(arr_adapter9);
        curtain_move_atv.requestFocus();
        curtain_move_atv.setOnClickListener(v -> curtain_move_atv.showDropDown());
        curtain_move_atv.setOnItemClickListener((parent, view16, position, id) -> byte_curtain_move = arr_adapter9.getItem(position));
        //byte_curtain stop
        ArrayAdapter<String> arr_adapter10 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        curtain_stop_atv.setAdapter(arr_adapter10);
        curtain_stop_atv.requestFocus();
        curtain_stop_atv.setOnClickListener(v -> curtain_stop_atv.showDropDown());
        curtain_stop_atv.setOnItemClickListener((parent, view16, position, id) -> byte_curtain_stop = arr_adapter10.getItem(position));
    } // end of init

    @Override
    public void onClick(View view) {

        // Only the continue button reaches this branch. The final else covers any other view
        // passed in and marks six text fields as empty.
        if(view.getId()==R.id.knx_continue_button) {
            Log.i(TAG, "onClick: continue ");
            // The interface path needs only the IP typed into knx_ip_add; the appliance fields are
            // ignored here.
            if(selectedType.equalsIgnoreCase(knx_ip_interface)){
                if(TextUtils.isEmpty(knx_ip_add.getText().toString())){
                    knx_ip_add.setError("Field required");
                }else {

                    // The progress dialog is shown before the request is built. It is hidden in
                    // either Volley callback or in the JSONException handler, so every exit path
                    // closes it.
                    progressDialog.showProgress(requireContext(), "Processing request..");
                 JSONObject obj = new JSONObject();
                 JSONObject addcontroller = new JSONObject();
                 JSONObject config = new JSONObject();
                 JSONObject payload = new JSONObject();
                    try{
                        // config is added to obj before it is filled. org.json stores the
                        // reference, so the later puts still appear in obj. The result has the
                        // form
                        // {"config":{"module-name":"knx","payload":{"add-controller":{"model":...,"ip":<typed
                        // ip>}}}}.
                        obj.put("config",config);
                        config.put("module-name","knx");
                        config.put("payload", payload);
                        payload.put("add-controller",addcontroller);

                            addcontroller.put("model", "knx ip interface");
                            addcontroller.put("manufacturer", "zennio");
                            addcontroller.put("devicetype", "knx-ip-interface");
                            addcontroller.put("protocol", "knx");
                            addcontroller.put("ip", knx_ip_add.getText().toString());

                        Log.i("TAG", "init Listener: json_request" + obj);
                        String url = "http://" +getIp()+ port+"/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, obj.toString(), "add_knx", new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                Log.e("TAG", "onErrorWithTag: ", error);
                                // A reply may arrive after the user leaves the screen; without
                                // this check requireContext would throw on a detached fragment.
                                if (attach) {
                                    progressDialog.hideProgress();
                                    messageDialog.showMessage(requireContext(),"Something went wrong","TIMED OUT, PLEASE TRY AGAIN");

                                }

                            }

                            @Override
                            public void onResponseWithTag(String tag, String response) {
                                Log.i("TAG", "onResponseWithTag: " + response);
                                if (attach) {
                                    progressDialog.hideProgress();
                                    try {
                                        // Only a reply that parses into Response with success true
                                        // clears the IP field and plays the success animation. A
                                        // false result leaves the field as typed and shows nothing
                                        // beyond hiding the dialog.
                                        Response configResponse = new ObjectMapper().readValue(response, Response.class);
                                        if (configResponse.isSuccess()) {
                                            knx_ip_add.setText("");
                                            SuccessAnimFragment.newInstance("Added Successfully", "").show(requireActivity().getSupportFragmentManager(), TAG);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                        progressDialog.hideProgress();
                    }
                    }
            }else{
                Log.i(TAG, "onClick: selected type is generics  ");
                // DeviceTypeGeneric is one of the three types strings. Light and Curtain have
                // their own branches, and anything else falls to the switch scene branch.
                if(DeviceTypeGeneric.equalsIgnoreCase("Light")) {
                    // ext_id is set only by picking an IP from the dropdown, so typed text alone
                    // fails this check and the error is placed on knx_ip.
                    if (TextUtils.isEmpty(get_Ext_id())) {
                        knx_ip.setError("Field required");
                    }else{
                        JSONObject obj = new JSONObject();
                        JSONObject gen = new JSONObject();
                        JSONObject add_appliance = new JSONObject();
                        JSONObject group_address = new JSONObject();
                        JSONObject payload = new JSONObject();

                        try {
                            // The request skeleton is built before the fields are checked. When a
                            // check fails it is simply discarded, and nothing is sent.
                            obj.put("config", gen);
                            gen.put("module-name", "knx");
                            gen.put("payload", payload);
                            payload.put("add-appliance", add_appliance);
                            add_appliance.put("model", "light001");
                            add_appliance.put("manufacturer", "Zennio");
                            add_appliance.put("devicetype", DeviceTypeGeneric);
                            add_appliance.put("protocol", "knx");
                            add_appliance.put("controller-id", get_Ext_id());
                            add_appliance.put("group_addresses", group_address);

                            // selected_type stays null until the light type spinner reports a
                            // selection; that case ends in the "Light type not selected" toast.
                            if (selected_type != null) {
                                if (selected_type.equalsIgnoreCase("Light ON/OFF")) {
                                    // Checks run in form order and stop at the first gap, so each
                                    // click marks at most one field. Each address needs both its
                                    // text and a byte length picked from its dropdown.
                                    if (TextUtils.isEmpty(knx_power_edit.getText().toString())) {
                                        knx_power_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_grp)) {
                                        power_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_power_state.getText().toString())) {
                                        knx_power_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_state)) {
                                        power_state_atv.setError("Field required");
                                    }else{

                                        // The dialog appears only after validation passes; a
                                        // failed check returns without showing it.
                                        progressDialog.showProgress(requireContext(), "Processing request..");
                                        JSONObject power = new JSONObject();
                                        JSONObject power_state = new JSONObject();
                                        // With power address "1/1/1" and length "1 bit",
                                        // group_addresses becomes
                                        // {"power":{"value":"1/1/1","length":"1
                                        // bit"},"power_state":{...}}. group_address is already
                                        // inside obj, so executeJson sends these entries.
                                        group_address.put("power", power);
                                        power.put("value", knx_power_edit.getText().toString());
                                        power.put("length", byte_power_grp);
                                        group_address.put("power_state", power_state);
                                        power_state.put("value", knx_power_state.getText().toString());
                                        power_state.put("length", byte_power_state);
                                        executeJson(obj.toString());
                                    }
                                } else if (selected_type.equalsIgnoreCase("Light Dimmable")) {
                                    if (TextUtils.isEmpty(knx_power_edit.getText().toString())) {
                                        knx_power_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_grp)) {
                                        power_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_power_state.getText().toString())) {
                                        knx_power_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_state)) {
                                        power_state_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_edit.getText().toString())) {
                                        knx_brightness_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_grp)) {
                                        level_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_state.getText().toString())) {
                                        knx_brightness_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_state)) {
                                        level_state_atv.setError("Field required");
                                    }else{

                                        progressDialog.showProgress(requireContext(), "Processing request..");
                                        JSONObject power = new JSONObject();
                                        JSONObject power_state = new JSONObject();
                                        group_address.put("power", power);
                                        power.put("value", knx_power_edit.getText().toString());
                                        power.put("length", byte_power_grp);
                                        group_address.put("power_state", power_state);
                                        power_state.put("value", knx_power_state.getText().toString());
                                        power_state.put("length", byte_power_state);

                                        JSONObject level = new JSONObject();
                                        JSONObject level_state = new JSONObject();
                                        group_address.put("level", level);
                                        level.put("value", knx_brightness_edit.getText().toString());
                                        level.put("length", byte_level_grp);
                                        group_address.put("level_state", level_state);
                                        level_state.put("value", knx_brightness_state.getText().toString());
                                        level_state.put("length", byte_level_state);
                                        executeJson(obj.toString());

                                    }
                                } else if (selected_type.equalsIgnoreCase("Light Tunable")) {
                                    if (TextUtils.isEmpty(knx_power_edit.getText().toString())) {
                                        knx_power_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_grp)) {
                                        power_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_power_state.getText().toString())) {
                                        knx_power_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_state)) {
                                        power_state_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_edit.getText().toString())) {
                                        knx_brightness_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_grp)) {
                                        level_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_state.getText().toString())) {
                                        knx_brightness_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_state)) {
                                        level_state_atv.setError("Field required");
                                    } else if(TextUtils.isEmpty(knx_white_tuning.getText().toString())){
                                        knx_white_tuning.setError("Field required");
                                    }else if(TextUtils.isEmpty(byte_WT_grp)){
                                        WT_grp_atv.setError("Field required");
                                    }else if(TextUtils.isEmpty(knx_white_tuning_state.getText().toString())){
                                        knx_white_tuning_state.setError("Field required");
                                    }else if(TextUtils.isEmpty(byte_WT_state)){
                                        WT_state_atv.setError("Field required");
                                    }
                                     else{

                                         progressDialog.showProgress(requireContext(), "Processing request..");
                                        JSONObject power = new JSONObject();
                                        JSONObject power_state = new JSONObject();
                                        group_address.put("power", power);
                                        power.put("value", knx_power_edit.getText().toString());
                                        power.put("length", byte_power_grp);
                                        group_address.put("power_state", power_state);
                                        power_state.put("value", knx_power_state.getText().toString());
                                        power_state.put("length", byte_power_state);

                                        JSONObject level = new JSONObject();
                                        JSONObject level_state = new JSONObject();
                                        group_address.put("level", level);
                                        level.put("value", knx_brightness_edit.getText().toString());
                                        level.put("length", byte_level_grp);
                                        group_address.put("level_state", level_state);
                                        level_state.put("value", knx_brightness_state.getText().toString());
                                        level_state.put("length", byte_level_state);

                                        JSONObject White_Tune = new JSONObject();
                                        JSONObject White_Tune_State = new JSONObject();
                                        group_address.put("white_tuning", White_Tune);
                                        White_Tune.put("value", knx_white_tuning.getText().toString());
                                        White_Tune.put("length", byte_WT_grp);
                                        group_address.put("white_tuning_state", White_Tune_State);
                                        White_Tune_State.put("value", knx_white_tuning_state.getText().toString());
                                        White_Tune_State.put("length", byte_WT_state);
                                        executeJson(obj.toString());

                                    }
                                } else if (selected_type.equalsIgnoreCase("Light RGBW")) {
                                    if (TextUtils.isEmpty(knx_power_edit.getText().toString())) {
                                        knx_power_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_grp)) {
                                        power_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_power_state.getText().toString())) {
                                        knx_power_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_power_state)) {
                                        power_state_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_edit.getText().toString())) {
                                        knx_brightness_edit.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_grp)) {
                                        level_grp_atv.setError("Field required");
                                    } else if (TextUtils.isEmpty(knx_brightness_state.getText().toString())) {
                                        knx_brightness_state.setError("Field required");
                                    } else if (TextUtils.isEmpty(byte_level_state)) {
                                        level_state_atv.setError("Field required");
                                    } else if(TextUtils.isEmpty(knx_rgbw_grp.getText().toString())){
                                        knx_rgbw_grp.setError("Field required");
                                    }else if(TextUtils.isEmpty(byte_rgbw_grp)){
                                        rgbw_grp_atv.setError("Field required");

                                    }else if(TextUtils.isEmpty(knx_rgbw_state.getText().toString())){
                                        knx_rgbw_state.setError("Field required");
                                    }else if(TextUtils.isEmpty(byte_rgbw_state)){
                                        rgbw_state_atv.setError("Field required");
                                    }else{

                                        progressDialog.showProgress(requireContext(), "Processing request..");
                                        JSONObject power = new JSONObject();
                                        JSONObject power_state = new JSONObject();
                                        group_address.put("power", power);
                                        power.put("value", knx_power_edit.getText().toString());
                                        power.put("length", byte_power_grp);
                                        group_address.put("power_state", power_state);
                                        power_state.put("value", knx_power_state.getText().toString());
                                        power_state.put("length", byte_power_state);

                                        JSONObject level = new JSONObject();
                                        JSONObject level_state = new JSONObject();
                                        group_address.put("level", level);
                                        level.put("value", knx_brightness_edit.getText().toString());
                                        level.put("length", byte_level_grp);
                                        group_address.put("level_state", level_state);
                                        level_state.put("value", knx_brightness_state.getText().toString());
                                        level_state.put("length", byte_level_state);

                                        JSONObject rgbw = new JSONObject();
                                        JSONObject rgbw_state = new JSONObject();
                                        group_address.put("rgbw", rgbw);
                                        rgbw.put("value", knx_rgbw_grp.getText().toString());
                                        rgbw.put("length", byte_rgbw_grp);
                                        group_address.put("rgbw_state", rgbw_state);
                                        rgbw_state.put("value", knx_rgbw_state.getText().toString());
                                        rgbw_state.put("length", byte_rgbw_state);
                                        executeJson(obj.toString());
                                    }

                                    }

                            }else {
                                // Reached only when no light type was ever selected; nothing is
                                // sent and no dialog is shown.
                                Toast.makeText(requireContext(), "Light type not selected", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Errors thrown while building the JSON can occur after the dialog was
                            // shown, so it is hidden here as well.
                            e.printStackTrace();
                            progressDialog.hideProgress();
                        }
                    }
                }
                else if(DeviceTypeGeneric.equalsIgnoreCase("Curtain")){
                    if(TextUtils.isEmpty(knx_curtain_power.getText().toString())){
                        knx_curtain_power.setError("Field required");
                    }else if(TextUtils.isEmpty(byte_curtain_move)){
                        curtain_move_atv.setError("Field required");
                    }else if(TextUtils.isEmpty(knx_curtain_brig.getText().toString())){
                        knx_curtain_brig.setError("Field required");
                    }else if(TextUtils.isEmpty(byte_curtain_stop)){
                        curtain_stop_atv.setError("Field required");
                    }else if (TextUtils.isEmpty(get_Ext_id())) {
                        knx_ip.setError("Field required");
                    }else {
                        // Shown before the JSON is built; the outer JSONException handler hides it
                        // if building fails.
                        progressDialog.showProgress(requireContext(),"Processing request..");

                        JSONObject obj = new JSONObject();
                        JSONObject gen = new JSONObject();
                        JSONObject add_appliance = new JSONObject();
                        JSONObject group_address = new JSONObject();
                        JSONObject payload= new JSONObject();
                        JSONObject curtain_move = new JSONObject();
                        JSONObject curtain_stop = new JSONObject();


                        try {
                            obj.put("config", gen);
                            gen.put("module-name", "knx");
                            gen.put("payload",payload);
                            payload.put("add-appliance", add_appliance );

                                add_appliance.put("model", "light001");
                                add_appliance.put("manufacturer", "Zennio");
                                add_appliance.put("devicetype", DeviceTypeGeneric);
                                add_appliance.put("protocol", "knx");
                                add_appliance.put("controller-id", get_Ext_id());
                                add_appliance.put("group_addresses",group_address);
                                // The curtain form's "power" field supplies the "move" address and
                                // its "brightness" field the "stop" address, each with its own
                                // byte length.
                                group_address.put("move",curtain_move);
                                curtain_move.put("value", knx_curtain_power.getText().toString());
                                curtain_move.put("length", byte_curtain_move);
                                group_address.put("stop",curtain_stop);
                                curtain_stop.put("value",knx_curtain_brig.getText().toString());
                                curtain_stop.put("length",byte_curtain_stop);


                            Log.i("TAG", "init Listener: json_request1" + obj);
                            String url = "http://" +getIp()+ port+"/api/0000/auc";
                            // Handles the reply the same way as executeJson, except that the floor
                            // text is parsed without trim here.
                            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, obj.toString(), "add_knx", new VolleyResponseWithTag() {
                                @Override
                                public void onErrorWithTag(String tag, VolleyError error) {
                                    Log.e("TAG", "onErrorWithTag: ", error);
                                    if (attach) {
                                        progressDialog.hideProgress();
                                        messageDialog.showMessage(requireContext(),"Something went wrong","TIMED OUT, PLEASE TRY AGAIN");

                                    }

                                }

                                @Override
                                public void onResponseWithTag(String tag, String response) {
                                    Log.i("TAG", "onResponseWithTag: " + response);
                                    if (attach) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getBoolean throws if "success" is missing or is not a
                                        // boolean; the outer catch then hides the dialog.
                                        boolean isSuccess = jsonObject.getBoolean("success");
                                        if (isSuccess) {
                                            JSONObject jsonObject1 = jsonObject.getJSONObject("add-appliance");
                                            endpointId = jsonObject1.getJSONObject("endpoints");
                                            // With no endpoints the loop below does not run, so
                                            // the dialog is closed here and no success message
                                            // appears.
                                            if (endpointId.length() == 0) {
                                                progressDialog.hideProgress();
                                            }
                                            // Each endpoint key in the add-appliance reply gets
                                            // its own save-appliance request carrying the same
                                            // name, room and floor. The first callback to return
                                            // hides the shared dialog.
                                            Iterator<String> keys = endpointId.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                JSONObject obj = new JSONObject();
                                                JSONObject payload = new JSONObject();
                                                JSONObject add_appliance = new JSONObject();
                                                JSONObject endpoints = new JSONObject();
                                                JSONObject config = new JSONObject();
                                                Log.d(TAG, "onResponseWithTag: "+endpointId);
                                                try {
                                                    add_appliance.put("endpoints", endpoints);
                                                    payload.put("save-appliance",add_appliance);
                                                    config.put("payload", payload);
                                                    obj.put("config", config);
                                                    String url = "http://" +getIp()+ port+"/api/0000/auc";
                                                    JSONObject keyObj = new JSONObject();
                                                    // Nests the metadata under the endpoint key, giving
                                                    // {"config":{"payload":{"save-appliance":{"endpoints":{<key>:{"name":...,"floor":2,...}}}}}}
                                                    // for floor text "2".
                                                    endpoints.put(key, keyObj);

                                                    keyObj.put("name", knx_appliance_name.getText().toString());
                                                    keyObj.put("roomname", knx_room_name.getText().toString());
                                                    // Empty or non-numeric floor text throws
                                                    // NumberFormatException. The catch below hides the
                                                    // dialog and skips the save request for this
                                                    // endpoint.
                                                    keyObj.put("floor",Integer.parseInt(knx_floor_name.getText().toString()));
                                                    keyObj.put("type",DeviceTypeGeneric);
                                                    keyObj.put("manufacturer","Zennio");
                                                    keyObj.put("model","light001");
                                                    // The owner and permissions values are fixed and do
                                                    // not come from the form.
                                                    keyObj.put("owner","Abc");
                                                    keyObj.put("permissions",0);

                                                    Log.i(TAG, "onClick: save json device"+obj);
                                                    VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), 1, url, obj.toString(), new VolleyResponseListener() {
                                                        @Override
                                                        public void onError(VolleyError error) {
                                                            if(attach) {
                                                                progressDialog.hideProgress();
                                                                messageDialog.showMessage(requireContext(),"Something went wrong","TIMED OUT, PLEASE TRY AGAIN");

                                                            }
                                                        }
                                                        @Override
                                                        public void onResponse(String response) {
                                                            if(attach) {
                                                                progressDialog.hideProgress();
                                                                try {
                                                                    Response configResponse = new ObjectMapper().readValue(response, Response.class);
                                                                    if (configResponse.isSuccess()) {
                                                                        SuccessAnimFragment.newInstance("Added Successfully", "").show(requireActivity().getSupportFragmentManager(), TAG);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        }
                                                    });

                                                }catch(IndexOutOfBoundsException | JSONException | NumberFormatException e){
                                                    e.printStackTrace();
                                                    progressDialog.hideProgress();
                                                }

                                            }
                                        } else {
                                            progressDialog.hideProgress();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.hideProgress();
                                    }
                                }
                                }
                        });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideProgress();
                        }
                    }
                }
                else{
                    // Covers every generic type other than Light and Curtain. No controller is
                    // required here; when ext_id is null, org.json's put with a null value leaves
                    // "controller-id" out of the payload.
                    Log.i(TAG, "onClick: Switch scene ");

                    JSONObject obj = new JSONObject();
                    JSONObject gen = new JSONObject();
                    JSONObject add_appliance = new JSONObject();
                    JSONObject group_address = new JSONObject();
                    JSONObject payload = new JSONObject();
                    try {
                        obj.put("config", gen);
                        gen.put("module-name", "knx");
                        gen.put("payload",payload);
                        payload.put("add-appliance", add_appliance );
                            add_appliance.put("model", "light001");
                            add_appliance.put("manufacturer", "Zennio");
                            add_appliance.put("devicetype", DeviceTypeGeneric);
                            add_appliance.put("protocol", "knx");
                            add_appliance.put("controller-id", get_Ext_id());
                            add_appliance.put("group_addresses", group_address);
                            // The same four power checks as the ON/OFF light; the first missing
                            // field gets the error and nothing is sent.
                            if (TextUtils.isEmpty(knx_power_edit.getText().toString())) {
                                knx_power_edit.setError("Field required");
                            } else if (TextUtils.isEmpty(byte_power_grp)) {
                                power_grp_atv.setError("Field required");
                            } else if (TextUtils.isEmpty(knx_power_state.getText().toString())) {
                                knx_power_state.setError("Field required");
                            } else if (TextUtils.isEmpty(byte_power_state)) {
                                power_state_atv.setError("Field required");
                            } else{
                                // A fresh dialog replaces the field's instance before it is shown.
                                // Later callbacks call hideProgress on the field, which by then
                                // holds this new instance.
                                progressDialog = new ProgressDialog();
                                progressDialog.showProgress(requireContext(),"Please wait Processing" );
                                JSONObject power = new JSONObject();
                                JSONObject power_state = new JSONObject();
                                group_address.put("power", power);
                                power.put("value", knx_power_edit.getText().toString());
                                power.put("length", byte_power_grp);
                                group_address.put("power_state", power_state);
                                power_state.put("value", knx_power_state.getText().toString());
                                power_state.put("length", byte_power_state);
                                executeJson(obj.toString());
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // Marks six text fields as empty at once, whatever they actually hold.
            knx_ip_add.setError("Field cannot be empty");
            knx_appliance_name.setError("Field cannot be empty");
            knx_power_edit.setError("Field cannot be empty");
            knx_brightness_edit.setError("Field cannot be empty");
            knx_floor_name.setError("Field cannot be empty");
            knx_room_name.setError("Field cannot be empty");

        }

    }

    /**
     * Sends a finished add-appliance payload. For each endpoint in a successful reply it then
     * posts save-appliance with the name, room and floor from the form. The caller must have shown
     * progressDialog, because every path here ends by hiding it.
     */
    private void executeJson(String json) {

        // Builds the same URL as the other requests from getIp and port, so it depends on the "IP"
        // argument read in onCreateView.
        String url = "http://" +getIp()+ port+"/api/0000/auc";
        Log.i("TAG", "init Listener: json_request1" + json.toString());
        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, json.toString(), "add_knx", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tag, VolleyError error) {
                Log.e("TAG", "onErrorWithTag: ", error);
                // A failed add-appliance request hides the dialog and shows the timeout message
                // only while the fragment is attached.
                if (attach) {
                    progressDialog.hideProgress();
                    messageDialog.showMessage(requireContext(),"Something went wrong","TIMED OUT, PLEASE TRY AGAIN");

                }

            }

            @Override
            public void onResponseWithTag(String tag, String response) {
                Log.i("TAG", "onResponseWithTag:" + response);
                // The attach check covers the whole parse, so a reply that arrives after detach is
                // ignored entirely, including hiding the dialog.
                if (attach) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must contain a boolean "success"; a missing key throws and is
                    // handled by the outer catch.
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("add-appliance");
                        endpointId = jsonObject1.getJSONObject("endpoints");
                        // Zero endpoints means no save requests follow, so the dialog is closed
                        // here.
                        if (endpointId.length() == 0) {
                            progressDialog.hideProgress();
                        }

                        // Keys are taken from the reply rather than the request, so each endpoint
                        // the controller created gets the form's metadata.
                        Iterator<String> keys = endpointId.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject obj = new JSONObject();
                            JSONObject payload = new JSONObject();
                            JSONObject add_appliance = new JSONObject();
                            JSONObject endpoints = new JSONObject();
                            JSONObject config = new JSONObject();
                            Log.d(TAG, "onResponseWithTag: "+endpointId);
                            try {
                                add_appliance.put("endpoints", endpoints);
                                payload.put("save-appliance",add_appliance);
                                config.put("payload", payload);
                                obj.put("config", config);
                                String url = "http://" +getIp()+ port+"/api/0000/auc";
                                JSONObject keyObj = new JSONObject();
                                endpoints.put(key, keyObj);

                                keyObj.put("name", knx_appliance_name.getText().toString());
                                keyObj.put("roomname", knx_room_name.getText().toString());
                                // trim allows padded input, so " 2 " becomes 2. Empty text throws
                                // NumberFormatException, which skips this endpoint's save and
                                // hides the dialog.
                                keyObj.put("floor",Integer.parseInt(knx_floor_name.getText().toString().trim()));
                                keyObj.put("type",DeviceTypeGeneric);
                                keyObj.put("manufacturer","Zennio");
                                keyObj.put("model","light001");
                                keyObj.put("owner","Abc");
                                keyObj.put("permissions",0);
                                Log.i(TAG, "onResponseWithTag: "+obj);
                                // Unlike the first request, this one goes through
                                // makeJsonObjectRequest with no tag or timeout argument.
                                VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), 1, url, obj.toString(), new VolleyResponseListener() {
                                    @Override
                                    public void onError(VolleyError error) {
                                        if(attach) {
                                            progressDialog.hideProgress();
                                            messageDialog.showMessage(requireContext(),"Something went wrong","TIMED OUT, PLEASE TRY AGAIN");

                                        }
                                    }
                                    @Override
                                    public void onResponse(String response) {
                                        if(attach) {
                                            try {
                                                // Hidden before parsing, so the dialog closes even
                                                // if the reply cannot be parsed or reports failure.
                                                progressDialog.hideProgress();
                                            Log.i(TAG, "onResponse: response "+response);
                                                Response configResponse = new ObjectMapper().readValue(response, Response.class);
                                                if (configResponse.isSuccess()) {
                                                    // The animation is shown once per endpoint whose
                                                    // save reply reports success.
                                                    SuccessAnimFragment.newInstance("Added Successfully", "").show(requireActivity().getSupportFragmentManager(), TAG);
                                                }
                                            } catch (JsonProcessingException e) {
                                                e.printStackTrace();
                                                progressDialog.hideProgress();

                                            }


                                        }
                                    }
                                });

                            }catch(IndexOutOfBoundsException | JSONException | NumberFormatException e){
                                e.printStackTrace();
                                progressDialog.hideProgress();
                            }

                        }
                    } else {
                        progressDialog.hideProgress();
                    }

                    } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
                }
            }
        });

    }

    // onAttach and OnDetach to check is the fragment attached to the activity
    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach so the flag is already true during attachment.
        attach=true;
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after the framework finishes detaching; callbacks arriving later skip all UI
        // work.
        attach = false;
    }
    /**
     * Scans the map linearly and returns the first key whose value equals the given one, or null
     * when none does. For {"c1":"a","c2":"b"} and value "b" it returns "c2". Objects.equals lets
     * null values match a null argument. The map itself must not be null; it is only used after
     * loadControllerIp has created it.
     */
    public static String getKeyFromValue(HashMap<String, String> hashMap, String value) {
        for (String key : hashMap.keySet()) {
            if (Objects.equals(hashMap.get(key), value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Stores the controller host read from the fragment arguments; it is read back by every URL
     * builder.
     */
    private void setIp(String ip){
        this.ip = ip;
    }
    private String getIp(){
        return ip;
    }

    /**
     * Clears the IP list, creates a new id map and posts a db get_doc request for the "appliances"
     * document. The reply callback fills ir_ext and hashMap later, so the returned count is read
     * just after the clear, before any reply is handled.
     */
    public int loadControllerIp(){
        ir_ext.clear();
        hashMap = new HashMap<>();
       String url ="http://"+getIp()+":9980/api/0000/auc";
        try {
            JSONObject json_global = new JSONObject();
            JSONObject jsonObject_genral = new JSONObject();
            JSONObject payload = new JSONObject();
            // The request has the form
            // {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}.
            // The nested objects are filled after being added, which works because org.json keeps
            // references.
            json_global.put("general", jsonObject_genral);
            jsonObject_genral.put("function", "get_doc");
            jsonObject_genral.put("module-name", "db");
            jsonObject_genral.put("payload", payload);
            payload.put("doc_name", "appliances");
            String my_json_stringpost = json_global.toString();
            // Sent with the "get_db" tag and a value of 2000, where every other tagged request in
            // this fragment passes 20000.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, 1, url, my_json_stringpost, "get_db", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    // Only the error path checks attach; the success path touches nothing but the
                    // list, the map and the adapter.
                    if (attach) {
                        messageDialog.showMessage(requireContext(),"Something went wrong","TIME OUT ERROR! \n Could not fetch KNX IP" );
                    }
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    try {
                        // Expects
                        // {"appliances":{"controllers":{<key>:{"protocol":...,"id":...,"properties":{"ip":...}}}}};
                        // a missing level throws and leaves the list empty.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("appliances").getJSONObject("controllers");
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            System.out.println("-----"+key+"-----");
                            // Entries under controllers that are not JSON objects are skipped.
                            if (jsonObject.get(key) instanceof JSONObject) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                                // Only controllers whose protocol is "knx", ignoring case, are
                                // offered in the dropdown.
                                if (jsonObject1.getString("protocol").equalsIgnoreCase("knx")) {
                                    String ip = jsonObject1.getJSONObject("properties").getString("ip");
                                    Log.d("TAG", "onResponseWithTag: " + ip);
                                    ir_ext.add(ip);
                                    // The map key is the entry's own "id" field, not the key under
                                    // controllers. getKeyFromValue later returns this id as
                                    // ext_id, which is sent as "controller-id".
                                    hashMap.put(jsonObject1.getString("id"),ip);
                                    // Called after each addition so the dropdown reflects every IP
                                    // added so far.
                                    arrayAdapter_knxip.notifyDataSetChanged();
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
        // Logs the size at the time the request was queued, before the reply has filled the list.
        Log.d("TAG", "onItemSelected: " + ir_ext.size());

        return ir_ext.size();
    }


}
