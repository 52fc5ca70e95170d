/*
 * Lets the user add a new KNX device to a controller or edit an existing one, depending on the
 * type argument ("add_device" or "edit_device"). One shared TextWatcher copies the visible
 * group-address and length fields into string fields and enables the submit button only when every
 * field needed for the chosen device and light type is filled. On submit, addAppliance or
 * editAppliance builds a nested JSON request from those copies and posts it. A success reply
 * triggers a second save-appliance request with name, room and floor, and its success opens
 * DeviceAddnSuccessfulFrag. Network callbacks run only while the attach flag is true.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state in fields shared by the watcher, the click handler and the request
 * builders. The watcher writes the *_add and *_byte strings, and the builders read them. A request
 * therefore carries whatever the form held the last time the watcher ran.
 */
public class AddKNXDeviceFrag extends Fragment implements View.OnClickListener {
    private static final String TAG = "AddKNXDeviceFrag";
    /**
     * Bundle keys written by both newInstance factories and read back in onCreate. A key that
     * differs on either side reads back as null rather than failing.
     */
    private static final String ARG_PARAM1 = "controller_ip";
    private static final String ARG_PARAM2 = "floor";
    private static final String ARG_PARAM3 = "room";
    private static final String ARG_PARAM4 = "type";
    private static final String ARG_PARAM5 = "model";
    /**
     * Controller address used to build every request URL. initView sets it from the argument or,
     * if that is null, from the saved mqtt_ip preference.
     */
    private String ip;
    /**
     * Floor and room passed to the add-mode factory. executeJson sends them in the save step and
     * parses floor as an int there, so a non-numeric floor makes that save throw
     * NumberFormatException, which is caught.
     */
    private String floor;
    private String room;
    /**
     * JSON snapshot of the user's locations, read from ReadGlobalVariable in onCreateView. Edit
     * mode builds the floor dropdown from it.
     */
    String response1;
    /**
     * floor_data is the floor just picked, and it drives the room lookup. room_data holds the room
     * name picked from the room dropdown.
     */
    String floor_data, room_data;
    /**
     * Screen mode from the arguments. initView checks for "edit_device", while the watcher treats
     * any value other than "add_device" as edit mode.
     */
    private String type;
    /**
     * Sections of the form that are shown or hidden as the device type and light type change, so
     * that only the inputs for the current choice are visible.
     */
    LinearLayout floor_layout, room_layout, knx_power_layout, tunable_light_layout, curtain_type_layout, knx_brightness_layout, rgbw_layout, light_types_layout;
    /**
     * These entries are matched case-insensitively in the watcher, the device-type listener, the
     * edit prefill, addAppliance and editAppliance. Renaming an entry means changing every one of
     * those comparisons as well.
     */
    String[] device_types = {"Light", "Curtain", "Switch_scene"};
    /**
     * Matched by exact text, ignoring case, in the watcher, the light-type listener, the edit
     * prefill and both request builders. The edit prefill also writes these strings back into the
     * light-type field.
     */
    String[] light_types = {"Light ON/OFF", "Light Dimmable", "Light Tunable", "Light RGBW"};
    /**
     * Current device and light type. Both stay null until the user picks one or the edit prefill
     * sets them, and while selected_device_type is null the watcher reads and validates nothing.
     */
    String selected_light_type,selected_device_type;
    /**
     * next submits in add mode. edit_btn exists only in edit mode, because initView looks it up
     * only in that branch.
     */
    Button next, edit_btn;
    private AutoCompleteTextView av_floor, av_room;
    /**
     * Length options offered in every length dropdown. The chosen text is sent unchanged as the
     * "length" value of the matching group address.
     */
    String[] bytes = new String[]{"1-bit", "1-byte", "2-byte", "3-byte"};
    /**
     * Each holds the option last picked from its own length dropdown. The item listeners in
     * initView assign these fields.
     */
    String byte_power_grp, byte_power_state, byte_level_grp, byte_level_state, byte_WT_grp, byte_WT_state;
    String byte_rgbw_grp, byte_rgbw_state, byte_curtain_move, byte_curtain_stop;
    ArrayAdapter<String> adapter_light_types, arrayAdapter_power_grp, arrayAdapter_knxip, ad_type,
            floor_adapter, room_adapter, device_type_adapter;
    /**
     * The *_add strings hold group addresses and the *_byte strings hold their lengths. The text
     * watcher is the only code that fills them by copying trimmed form text, and the request
     * builders read only these copies.
     */
    private String controller_ip, level_grp_add, level_grp_byte, level_state_add, level_state_byte, power_grp_add, power_grp_byte, power_state_add, power_state_byte;
    /**
     * device_name gates both submit paths in onClick. floor_input and room_input are filled only
     * by the edit-mode branches of the watcher and are what editApplianceJson saves.
     */
    private String device_name, room_input, floor_input, tunable_grp_add, tunable_grp_byte, tunable_state_add, tunable_state_byte;
    /**
     * Curtain move and stop entries plus the RGBW pair, filled by the watcher in the same way as
     * the power and level fields.
     */
    private String stop_grp_add, stop_grp_byte, move_grp_add, move_grp_byte, rgbw_grp_add, rgbw_grp_byte, rgbw_state_add, rgbw_state_byte;
    /**
     * Scratch value holding the floor number being turned into text while floors_list is built.
     */
    private int flr;
    /**
     * Index, in the "username" array, of the location whose floors were listed. The floor listener
     * searches only this index, so the rooms come from the same location as the floors.
     */
    private int floor_location_position;
    /**
     * Backing lists of the floor and room adapters. They are cleared and refilled in place, so any
     * adapter built over them shows the new contents.
     */
    private final ArrayList<String> floors_list = new ArrayList<String>();
    private final ArrayList<String> room_name_list = new ArrayList<String>();
    /**
     * Device being edited. It is null in add mode, because that factory does not put it into the
     * arguments.
     */
    KNXEditModel model;
    /**
     * Dropdown fields: the ten length pickers, the light-type picker and the device-type picker.
     * initView gives each one its own adapter.
     */
    private AutoCompleteTextView power_state_auto, power_grp_auto, brightness_state_auto, brightness_grp_auto, tuning_state_auto, tuning_grp_auto,
            curtain_move_auto, curtain_stop_auto, rgbw_grp_auto, rgbw_state_auto, av_light_type, av_knx_device_type;
    private SharedPreferences sharedPreferences;
    /**
     * KNX controller id from the knx_controller_id preference, read once in initView. onClick
     * passes it to addAppliance as the controller-id.
     */
    String knx_cont_id;
    /**
     * One watcher shared by every watched input. It ignores which field changed and rereads every
     * field that belongs to the current device and light type. A new input therefore needs only to
     * register this watcher and be added to the matching branch.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "beforeTextChanged: ");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i(TAG, "onTextChanged: ");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG, "afterTextChanged: ");
           // Nothing is read until a device type is chosen, and a Light also needs a light type.
           // Before that, edits change no field and leave both buttons as they are.
           if(selected_device_type != null){
               if(selected_device_type.equalsIgnoreCase("light")){
                   if(selected_light_type != null){
                       if(selected_light_type.equalsIgnoreCase("Light ON/OFF")){
                           // Light ON/OFF needs five values: the device name, the power group
                           // address and the power state address, each with its length.
                           device_name = eT_device_name.getText().toString().trim();
                           power_grp_add = knx_power_edit.getText().toString().trim();
                           power_state_add = knx_state_edit.getText().toString().trim();
                           power_grp_byte = power_grp_auto.getText().toString().trim();
                           power_state_byte = power_state_auto.getText().toString().trim();
                           // Add mode gates the Next button. Edit mode gates the edit button and
                           // also requires floor and room.
                           if(type.equalsIgnoreCase("add_device")) {
                               // Enabled only when all five values are non-empty after trimming.
                               // For example, a name typed as three spaces trims to empty and
                               // keeps Next disabled.
                               next.setEnabled(!device_name.isEmpty() && !power_grp_add.isEmpty()
                                       && !power_state_add.isEmpty() && !power_grp_byte.isEmpty() && !power_state_byte.isEmpty());
                               // The filled style marks an enabled button and the bordered style
                               // marks a disabled one. Every branch of the watcher repeats this
                               // pairing.
                               if (next.isEnabled()) {
                                   next.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   next.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }else{
                               // Floor and room are read only on this edit path, because av_floor
                               // and av_room are looked up only when initView is in edit mode.
                               floor_input = av_floor.getText().toString().trim();
                               room_input = av_room.getText().toString();
                               edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || power_grp_add.isEmpty() || power_state_add.isEmpty()
                                       || power_grp_byte.isEmpty() || power_state_byte.isEmpty()));
                               if (edit_btn.isEnabled()) {
                                   edit_btn.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }
                       }else if(selected_light_type.equalsIgnoreCase("Light Dimmable")){
                           // Light Dimmable adds the brightness level address and the level state
                           // address with their lengths. Add mode therefore needs nine values, and
                           // edit mode needs eleven with floor and room.
                           device_name = eT_device_name.getText().toString().trim();
                           power_grp_add = knx_power_edit.getText().toString().trim();
                           power_state_add = knx_state_edit.getText().toString().trim();
                           power_grp_byte = power_grp_auto.getText().toString().trim();
                           power_state_byte = power_state_auto.getText().toString().trim();
                           level_grp_add = knx_brightness_edit.getText().toString().trim();
                           level_state_add = knx_brightness_state.getText().toString().trim();
                           level_grp_byte = brightness_grp_auto.getText().toString().trim();
                           level_state_byte = brightness_state_auto.getText().toString().trim();
                           if(type.equalsIgnoreCase("add_device")) {
                               next.setEnabled(!device_name.isEmpty() && !power_grp_add.isEmpty()
                                       && !power_state_add.isEmpty() && !power_grp_byte.isEmpty() && !power_state_byte.isEmpty()
                               && !level_grp_add.isEmpty() && !level_state_add.isEmpty() && !level_grp_byte.isEmpty() && !level_state_byte.isEmpty());
                               if (next.isEnabled()) {
                                   next.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   next.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }else {
                               floor_input = av_floor.getText().toString().trim();
                               room_input = av_room.getText().toString();
                               edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || power_grp_add.isEmpty() || power_state_add.isEmpty()
                                       || power_grp_byte.isEmpty() || power_state_byte.isEmpty() || level_grp_add.isEmpty() || level_state_add.isEmpty() || level_grp_byte.isEmpty()
                                       || level_state_byte.isEmpty()));
                               if (edit_btn.isEnabled()) {
                                   edit_btn.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }
                       }else if(selected_light_type.equalsIgnoreCase("Light Tunable")) {
                           // Light Tunable adds the white-tuning pair on top of the dimmable set,
                           // so thirteen values are required in add mode.
                           device_name = eT_device_name.getText().toString().trim();
                           power_grp_add = knx_power_edit.getText().toString().trim();
                           power_state_add = knx_state_edit.getText().toString().trim();
                           power_grp_byte = power_grp_auto.getText().toString().trim();
                           power_state_byte = power_state_auto.getText().toString().trim();
                           level_grp_add = knx_brightness_edit.getText().toString().trim();
                           level_state_add = knx_brightness_state.getText().toString().trim();
                           level_grp_byte = brightness_grp_auto.getText().toString().trim();
                           level_state_byte = brightness_state_auto.getText().toString().trim();
                           tunable_grp_add = knx_white_tuning.getText().toString().trim();
                           tunable_state_add = knx_white_tuning_state.getText().toString().trim();
                           tunable_grp_byte = tuning_grp_auto.getText().toString().trim();
                           tunable_state_byte = tuning_state_auto.getText().toString().trim();
                           if(type.equalsIgnoreCase("add_device")) {
                               next.setEnabled(!device_name.isEmpty() && !power_grp_add.isEmpty()
                                       && !power_state_add.isEmpty() && !power_grp_byte.isEmpty() && !power_state_byte.isEmpty()
                                       && !level_grp_add.isEmpty() && !level_state_add.isEmpty() && !level_grp_byte.isEmpty() && !level_state_byte.isEmpty()
                               && !tunable_grp_add.isEmpty() && !tunable_state_add.isEmpty() && !tunable_grp_byte.isEmpty() && !tunable_state_byte.isEmpty());
                               if (next.isEnabled()) {
                                   next.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   next.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }else{
                               floor_input = av_floor.getText().toString().trim();
                               room_input = av_room.getText().toString();
                               edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || power_grp_add.isEmpty() || power_state_add.isEmpty()
                                       || power_grp_byte.isEmpty() || power_state_byte.isEmpty() || level_grp_add.isEmpty() || level_state_add.isEmpty() || level_grp_byte.isEmpty()
                                       || level_state_byte.isEmpty() || tunable_grp_add.isEmpty() || tunable_state_add.isEmpty() || tunable_grp_byte.isEmpty() || tunable_state_byte.isEmpty()));
                               if (edit_btn.isEnabled()) {
                                   edit_btn.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }
                       }else if(selected_light_type.equalsIgnoreCase("Light RGBW")){
                           // Light RGBW adds the rgbw pair in place of the white-tuning pair,
                           // again thirteen values. Tuning fields are not read here, so leftover
                           // tuning text does not affect the button.
                           device_name = eT_device_name.getText().toString().trim();
                           power_grp_add = knx_power_edit.getText().toString().trim();
                           power_state_add = knx_state_edit.getText().toString().trim();
                           power_grp_byte = power_grp_auto.getText().toString().trim();
                           power_state_byte = power_state_auto.getText().toString().trim();
                           level_grp_add = knx_brightness_edit.getText().toString().trim();
                           level_state_add = knx_brightness_state.getText().toString().trim();
                           level_grp_byte = brightness_grp_auto.getText().toString().trim();
                           level_state_byte = brightness_state_auto.getText().toString().trim();
                           rgbw_grp_add = knx_rgbw.getText().toString().trim();
                           rgbw_state_add = knx_rgbw_state.getText().toString().trim();
                           rgbw_grp_byte = rgbw_grp_auto.getText().toString().trim();
                           rgbw_state_byte = rgbw_state_auto.getText().toString().trim();
                           if(type.equalsIgnoreCase("add_device")) {
                               next.setEnabled(!device_name.isEmpty() && !power_grp_add.isEmpty()
                                       && !power_state_add.isEmpty() && !power_grp_byte.isEmpty() && !power_state_byte.isEmpty()
                                       && !level_grp_add.isEmpty() && !level_state_add.isEmpty() && !level_grp_byte.isEmpty() && !level_state_byte.isEmpty()
                                       && !rgbw_grp_add.isEmpty() && !rgbw_state_add.isEmpty() && !rgbw_grp_byte.isEmpty() && !rgbw_state_byte.isEmpty());
                               if (next.isEnabled()) {
                                   next.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   next.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }else{
                               floor_input = av_floor.getText().toString().trim();
                               room_input = av_room.getText().toString();
                               edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || power_grp_add.isEmpty() || power_state_add.isEmpty()
                                       || power_grp_byte.isEmpty() || power_state_byte.isEmpty() || level_grp_add.isEmpty() || level_state_add.isEmpty() || level_grp_byte.isEmpty()
                                       || level_state_byte.isEmpty() || rgbw_grp_add.isEmpty() || rgbw_state_add.isEmpty() || rgbw_grp_byte.isEmpty() || rgbw_state_byte.isEmpty()));
                               if (edit_btn.isEnabled()) {
                                   edit_btn.setBackgroundResource(R.drawable.round_button);
                               } else {
                                   edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                               }
                           }
                       }
                   }
               }else if(selected_device_type.equalsIgnoreCase("Switch_scene")){
                   // Switch_scene reads the same five power values as Light ON/OFF and needs no
                   // light type.
                   device_name = eT_device_name.getText().toString().trim();
                   power_grp_add = knx_power_edit.getText().toString().trim();
                   power_state_add = knx_state_edit.getText().toString().trim();
                   power_grp_byte = power_grp_auto.getText().toString().trim();
                   power_state_byte = power_state_auto.getText().toString().trim();
                   if(type.equalsIgnoreCase("add_device")) {
                       next.setEnabled(!device_name.isEmpty() && !power_grp_add.isEmpty()
                               && !power_state_add.isEmpty() && !power_grp_byte.isEmpty() && !power_state_byte.isEmpty());
                       if (next.isEnabled()) {
                           next.setBackgroundResource(R.drawable.round_button);
                       } else {
                           next.setBackgroundResource(R.drawable.round_button_with_border);
                       }
                   }else{
                       floor_input = av_floor.getText().toString().trim();
                       room_input = av_room.getText().toString();
                       edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || power_grp_add.isEmpty() || power_state_add.isEmpty()
                               || power_grp_byte.isEmpty() || power_state_byte.isEmpty()));
                       if (edit_btn.isEnabled()) {
                           edit_btn.setBackgroundResource(R.drawable.round_button);
                       } else {
                           edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                       }
                   }
               }else if(selected_device_type.equalsIgnoreCase("curtain")){
                   // For curtains, move comes from knx_power_edit_curtain and stop from
                   // knx_brightness_edit_curtain. The device name and both lengths are also
                   // required, five values in all.
                   device_name = eT_device_name.getText().toString().trim();
                   move_grp_add = knx_power_edit_curtain.getText().toString().trim();
                   stop_grp_add = knx_brightness_edit_curtain.getText().toString().trim();
                   move_grp_byte = curtain_move_auto.getText().toString().trim();
                   stop_grp_byte = curtain_stop_auto.getText().toString().trim();
                   if(type.equalsIgnoreCase("add_device")) {
                       next.setEnabled(!device_name.isEmpty() && !move_grp_add.isEmpty()
                               && !stop_grp_add.isEmpty() && !move_grp_byte.isEmpty() && !stop_grp_byte.isEmpty());
                       if (next.isEnabled()) {
                           next.setBackgroundResource(R.drawable.round_button);
                       } else {
                           next.setBackgroundResource(R.drawable.round_button_with_border);
                       }
                   }else{
                       floor_input = av_floor.getText().toString().trim();
                       room_input = av_room.getText().toString();
                       edit_btn.setEnabled(!(floor_input.isEmpty() || room_input.isEmpty() || device_name.isEmpty() || move_grp_add.isEmpty() || stop_grp_add.isEmpty()
                               || move_grp_byte.isEmpty() || stop_grp_byte.isEmpty()));
                       if (edit_btn.isEnabled()) {
                           edit_btn.setBackgroundResource(R.drawable.round_button);
                       } else {
                           edit_btn.setBackgroundResource(R.drawable.round_button_with_border);
                       }
                   }
               }
           }
        }
    };
    /**
     * Group-address inputs. Each has the shared watcher attached in initView, and the two
     * *_curtain fields feed the curtain move and stop entries.
     */
    private EditText eT_device_name, knx_state_edit, knx_power_edit, knx_brightness_edit, knx_brightness_state, knx_white_tuning, knx_white_tuning_state, knx_power_edit_curtain,
    knx_brightness_edit_curtain, knx_rgbw, knx_rgbw_state;
    /**
     * Floors of the chosen location. jsonValues keeps only those whose floorname reads as an
     * integer of zero or more.
     */
    private JSONArray jsonArray;
    List<JSONObject> jsonValues;
     TextView textView;
     /**
      * Created in initView and shown just before a request goes out. Error callbacks and the
      * lifecycle methods at the end of the class hide it.
      */
     ProgressDialog progressDialog;
     /**
      * The endpoints object from the last successful add reply. Its keys are the ids of the new
      * appliances.
      */
     private JSONObject endpointId;
    /**
     * True between onAttach and onDetach. Each network callback checks it before touching the
     * dialog or calling requireContext, which throws once the fragment is detached.
     */
    private boolean attach;
     public AddKNXDeviceFrag() {
        // Required empty public constructor
    }

    /**
     * Add-mode factory. ip may be null, in which case initView falls back to the saved mqtt_ip.
     * floor must be an integer string for the later save step to succeed.
     */
    public static AddKNXDeviceFrag newInstance(String ip, String floor, String room, String type) {
        AddKNXDeviceFrag fragment = new AddKNXDeviceFrag();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ip);
        args.putString(ARG_PARAM2, floor);
        args.putString(ARG_PARAM3, room);
        args.putString(ARG_PARAM4, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit-mode factory. It puts no ip, floor or room, so those read back as null: the address
     * comes from preferences, and floor and room come from the model and the form.
     */
    public static AddKNXDeviceFrag newInstance(KNXEditModel model, String type) {
        AddKNXDeviceFrag fragment = new AddKNXDeviceFrag();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM5, model);
        args.putString(ARG_PARAM4, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // The getString and getParcelable calls return null for any key that the chosen factory
        // did not put.
        if (getArguments() != null) {
            ip = getArguments().getString(ARG_PARAM1);
            floor = getArguments().getString(ARG_PARAM2);
            room = getArguments().getString(ARG_PARAM3);
            type = getArguments().getString(ARG_PARAM4);
            model = getArguments().getParcelable(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_k_n_x_device, container, false);
        // Read before initView, which needs the snapshot in edit mode to list floors. It is null
        // if nothing has been stored globally, and then the floor list stays empty.
        response1 = ReadGlobalVariable.getInstance().getGlobalVar1();
        initView(v);

        return v;
    }

    /**
     * Looks up every view, wires adapters and listeners, and then either sets the add title or
     * switches the form to edit mode and prefills it. The listeners are registered before the
     * prefill, so the prefill's setText calls already run the watcher.
     */
    private void initView(View v) {

        textView = v.findViewById(R.id.add_edit);
        progressDialog = new ProgressDialog();
        sharedPreferences = requireContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // Read only here. A later write of this preference, for example by loadControllerIp, does
        // not change this field until the view is created again.
        knx_cont_id = sharedPreferences.getString("knx_controller_id", null);
        Log.i(TAG, "initView: " + knx_cont_id);
        String ssid = sharedPreferences.getString("mqtt_ip", null);
        // An explicit ip argument wins over the stored mqtt_ip. If both are null, ip stays null
        // and onClick only logs instead of sending.
        if (ip != null) {
            setIp(ip);
        } else if (ssid != null) {
            setIp(ssid);
            Log.i(TAG, "initView: " + ssid);
        }
        next = v.findViewById(R.id.knx_continue_button);
        next.setOnClickListener(this);
        knx_power_layout = v.findViewById(R.id.knx_power_layout);
        knx_brightness_layout = v.findViewById(R.id.knx_brightness_layout);
        tunable_light_layout = v.findViewById(R.id.tunable_light_layout);
        rgbw_layout = v.findViewById(R.id.rgbw_layout);
        curtain_type_layout = v.findViewById(R.id.curtain_type_layout);
        eT_device_name = v.findViewById(R.id.eT_device_name);
        knx_power_edit = v.findViewById(R.id.knx_power_edit);
        knx_state_edit = v.findViewById(R.id.knx_state_edit);
        knx_brightness_edit = v.findViewById(R.id.knx_brightness_edit);
        // The same watcher goes on every group-address field, every length dropdown and the
        // light-type field, so any edit runs the validation again.
        knx_brightness_edit.addTextChangedListener(textWatcher);
        knx_brightness_state = v.findViewById(R.id.knx_brightness_state);
        knx_white_tuning = v.findViewById(R.id.knx_white_tuning);
        knx_white_tuning_state = v.findViewById(R.id.knx_white_tuning_state);
        knx_rgbw = v.findViewById(R.id.knx_rgbw);
        knx_rgbw_state = v.findViewById(R.id.knx_rgbw_state);
        knx_power_edit_curtain = v.findViewById(R.id.knx_power_edit_curtain);
        knx_brightness_edit_curtain = v.findViewById(R.id.knx_brightness_edit_curtain);
        eT_device_name.addTextChangedListener(textWatcher);
        knx_power_edit.addTextChangedListener(textWatcher);
        knx_state_edit.addTextChangedListener(textWatcher);
        knx_brightness_state.addTextChangedListener(textWatcher);
        knx_white_tuning.addTextChangedListener(textWatcher);
        knx_white_tuning_state.addTextChangedListener(textWatcher);
        knx_rgbw.addTextChangedListener(textWatcher);
        knx_rgbw_state.addTextChangedListener(textWatcher);
        knx_power_edit_curtain.addTextChangedListener(textWatcher);
        knx_brightness_edit_curtain.addTextChangedListener(textWatcher);
        av_light_type = v.findViewById(R.id.av_light_type);
        av_light_type.addTextChangedListener(textWatcher);
        power_grp_auto = v.findViewById(R.id.power_grp_auto);
        power_grp_auto.addTextChangedListener(textWatcher);
        power_state_auto = v.findViewById(R.id.power_state_auto);
        power_state_auto.addTextChangedListener(textWatcher);
        brightness_grp_auto = v.findViewById(R.id.brightness_grp_auto);
        brightness_grp_auto.addTextChangedListener(textWatcher);
        brightness_state_auto = v.findViewById(R.id.brightness_state_auto);
        brightness_state_auto.addTextChangedListener(textWatcher);
        tuning_grp_auto = v.findViewById(R.id.tuning_grp_auto);
        tuning_grp_auto.addTextChangedListener(textWatcher);
        tuning_state_auto = v.findViewById(R.id.tuning_state_auto);
        tuning_state_auto.addTextChangedListener(textWatcher);
        rgbw_grp_auto = v.findViewById(R.id.rgbw_grp_auto);
        rgbw_grp_auto.addTextChangedListener(textWatcher);
        rgbw_state_auto = v.findViewById(R.id.rgbw_state_auto);
        rgbw_state_auto.addTextChangedListener(textWatcher);
        curtain_move_auto = v.findViewById(R.id.curtain_move_auto);
        curtain_move_auto.addTextChangedListener(textWatcher);
        curtain_stop_auto = v.findViewById(R.id.curtain_stop_auto);
        curtain_stop_auto.addTextChangedListener(textWatcher);
        // The device-type field has no watcher, so picking a type changes only which layouts are
        // visible. Validation runs again on the next edit of a watched field.
        av_knx_device_type = v.findViewById(R.id.av_knx_device_type);
        device_type_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, device_types);
        av_knx_device_type.setEnabled(true);
        av_knx_device_type.setFocusableInTouchMode(true);
        av_knx_device_type.setAdapter(device_type_adapter);
        av_knx_device_type.requestFocus();
        // A tap opens the full list at once instead of waiting for typed text to filter it. Every
        // dropdown in this method does the same.
        av_knx_device_type.setOnClickListener(v1 -> av_knx_device_type.showDropDown());
        // Light shows the light-type picker and hides the curtain layout, but leaves the power,
        // brightness, tuning and rgbw layouts as they were until a light type is picked. Curtain
        // hides every light layout and shows the curtain one. Switch_scene shows only the power
        // layout.
        av_knx_device_type.setOnItemClickListener((parent, view, position, id) -> {
            // The value comes from the adapter at the clicked position, so it is always one of the
            // three device_types strings.
            selected_device_type = device_type_adapter.getItem(position);
            Log.i(TAG, "initView: "+ selected_device_type);
            if(null != selected_device_type) {
                if (selected_device_type.equalsIgnoreCase("light")) {
                    light_types_layout.setVisibility(View.VISIBLE);
                    curtain_type_layout.setVisibility(View.GONE);
                } else if (selected_device_type.equalsIgnoreCase("Curtain")) {
                    light_types_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    if (curtain_type_layout.getVisibility() == View.GONE) {
                        curtain_type_layout.setVisibility(View.VISIBLE);
                    }
                } else if (selected_device_type.equalsIgnoreCase("Switch_scene")) {
                    light_types_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    knx_brightness_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    curtain_type_layout.setVisibility(View.GONE);
                }
            }
        });
        // Assigned after the device-type listener that uses it is registered. The listener only
        // runs on a later user pick, and the edit prefill below runs after this assignment.
        light_types_layout = v.findViewById(R.id.light_types_layout);
        adapter_light_types = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, light_types);
        av_light_type.setAdapter(adapter_light_types);
        av_light_type.requestFocus();
        av_light_type.setOnClickListener(v1 -> av_light_type.showDropDown());
        // Each light type shows the power layout plus its extras: Dimmable adds brightness,
        // Tunable adds brightness and tuning, and RGBW adds brightness and rgbw. The layouts of
        // the other light types are hidden, so switching types does not leave stale sections
        // visible.
        av_light_type.setOnItemClickListener((parent, view, position, id) -> {
            selected_light_type = adapter_light_types.getItem(position);
            if(null != selected_light_type) {
                if (selected_light_type.equalsIgnoreCase("Light ON/OFF")) {
                    knx_brightness_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    rgbw_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    if (knx_power_layout.getVisibility() == View.GONE) {
                        knx_power_layout.setVisibility(View.VISIBLE);
                    }
                } else if (selected_light_type.equalsIgnoreCase("Light Dimmable")) {
                    rgbw_layout.setVisibility(View.GONE);
                    tunable_light_layout.setVisibility(View.GONE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                } else if (selected_light_type.equalsIgnoreCase("Light Tunable")) {
                    rgbw_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    tunable_light_layout.setVisibility(View.VISIBLE);
                } else if (selected_light_type.equalsIgnoreCase("Light RGBW")) {
                    tunable_light_layout.setVisibility(View.GONE);
                    knx_brightness_layout.setVisibility(View.VISIBLE);
                    knx_power_layout.setVisibility(View.VISIBLE);
                    rgbw_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each length dropdown gets its own adapter over the same bytes options and records its
        // pick in the matching byte_* field. The requests take the length from the field text that
        // the watcher copies.
        arrayAdapter_power_grp = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        power_grp_auto.setAdapter(arrayAdapter_power_grp);
        power_grp_auto.requestFocus();
        power_grp_auto.setOnClickListener(v1 -> power_grp_auto.showDropDown());
        power_grp_auto.setOnItemClickListener((parent, view, position, id) -> byte_power_grp = arrayAdapter_power_grp.getItem(position));

        ArrayAdapter<String> power_state_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        power_state_auto.setAdapter(power_state_adapter);
        power_state_auto.requestFocus();
        power_state_auto.setOnClickListener(v1 -> power_state_auto.showDropDown());
        power_state_auto.setOnItemClickListener((parent, view, position, id) -> byte_power_state = power_state_adapter.getItem(position));

        ArrayAdapter<String> brightness_grp_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        brightness_grp_auto.setAdapter(brightness_grp_adapter);
        brightness_grp_auto.requestFocus();
        brightness_grp_auto.setOnClickListener(v1 -> brightness_grp_auto.showDropDown());
        brightness_grp_auto.setOnItemClickListener((parent, view, position, id) -> byte_level_grp = brightness_grp_adapter.getItem(position));

        ArrayAdapter<String> brightness_state_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        brightness_state_auto.setAdapter(brightness_state_adapter);
        brightness_state_auto.requestFocus();
        brightness_state_auto.setOnClickListener(v1 -> brightness_state_auto.showDropDown());
        brightness_state_auto.setOnItemClickListener((parent, view, position, id) -> byte_level_state = brightness_state_adapter.getItem(position));

        ArrayAdapter<String> tuning_grp_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        tuning_grp_auto.setAdapter(tuning_grp_adapter);
        tuning_grp_auto.requestFocus();
        tuning_grp_auto.setOnClickListener(v1 -> tuning_grp_auto.showDropDown());
        tuning_grp_auto.setOnItemClickListener((parent, view, position, id) -> byte_WT_grp = tuning_grp_adapter.getItem(position));

        ArrayAdapter<String> tuning_state_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        tuning_state_auto.setAdapter(tuning_state_adapter);
        tuning_state_auto.requestFocus();
        tuning_state_auto.setOnClickListener(v1 -> tuning_state_auto.showDropDown());
        tuning_state_auto.setOnItemClickListener((parent, view, position, id) -> byte_WT_state = tuning_state_adapter.getItem(position));

        ArrayAdapter<String> rgbw_grp_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        rgbw_grp_auto.setAdapter(rgbw_grp_adapter);
        rgbw_grp_auto.requestFocus();
        rgbw_grp_auto.setOnClickListener(v1 -> rgbw_grp_auto.showDropDown());
        rgbw_grp_auto.setOnItemClickListener((parent, view, position, id) -> byte_rgbw_grp = rgbw_grp_adapter.getItem(position));

        ArrayAdapter<String> rgbw_state_adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        rgbw_state_auto.setAdapter(rgbw_state_adapter);
        rgbw_state_auto.requestFocus();
        rgbw_state_auto.setOnClickListener(v1 -> rgbw_state_auto.showDropDown());
        rgbw_state_auto.setOnItemClickListener((parent, view, position, id) -> byte_rgbw_state = rgbw_state_adapter.getItem(position));

        ArrayAdapter<String> curtain_move_grp = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        curtain_move_auto.setAdapter(curtain_move_grp);
        curtain_move_auto.requestFocus();
        curtain_move_auto.setOnClickListener(v1 -> curtain_move_auto.showDropDown());
        curtain_move_auto.setOnItemClickListener((parent, view, position, id) -> byte_curtain_move = curtain_move_grp.getItem(position));

        ArrayAdapter<String> curtain_stop_grp = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, bytes);
        curtain_stop_auto.setAdapter(curtain_stop_grp);
        curtain_stop_auto.requestFocus();
        curtain_stop_auto.setOnClickListener(v1 -> curtain_stop_auto.showDropDown());
        curtain_stop_auto.setOnItemClickListener((parent, view, position, id) -> byte_curtain_stop = curtain_stop_grp.getItem(position));

        // Edit mode hides Next and shows the edit button plus the floor and room pickers. These
        // views are looked up only here, so they stay null in add mode.
        if (type.equalsIgnoreCase("edit_device")) {
            Log.i(TAG, "initView: ");
            textView.setText("Edit Device");
            next.setVisibility(View.GONE);
            edit_btn = v.findViewById(R.id.knx_edit_button);
            edit_btn.setOnClickListener(this);
            floor_layout = v.findViewById(R.id.floor_layout);
            room_layout = v.findViewById(R.id.room_layout);
            av_floor = v.findViewById(R.id.av_floor);
            av_room = v.findViewById(R.id.av_room);

            edit_btn.setVisibility(View.VISIBLE);
            floor_layout.setVisibility(View.VISIBLE);
            room_layout.setVisibility(View.VISIBLE);
            // Floor and room use the fragment's onClick, which opens their dropdowns, rather than
            // a lambda like the other pickers.
            av_floor.setOnClickListener(this);
            av_floor.setEnabled(true);
            av_floor.setFocusableInTouchMode(true);
            av_room.setOnClickListener(this);
            av_room.setEnabled(true);
            av_room.setFocusableInTouchMode(true);
            // Watching floor and room makes the edit button depend on them as well as on the
            // device fields.
            av_floor.addTextChangedListener(textWatcher);
            av_room.addTextChangedListener(textWatcher);

            // The floor list is built only when the shared snapshot exists. Otherwise the floor
            // dropdown gets no adapter and shows nothing.
            if (response1 != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response1);
                    JSONArray array = jsonObject1.getJSONArray("username");
                    // The saved location name picks which entry of the "username" array to use.
                    // The loop does not stop at a match, so the last match wins. Example:
                    // locations Home, Office and home with the preference HOME give index 2. With
                    // no match, or no preference, index 0 is used.
                    String str_room = sharedPreferences.getString("location_postion", null);
                    int i_room = 0;
                    boolean matchFound = false;
                    for (int i = 0; i < array.length(); i++) {
                        if(str_room != null) {
                            if (str_room.equalsIgnoreCase(array.getJSONObject(i).getString("location"))) {
                                i_room = i;
                                matchFound = true;
                            }
                        }
                    }
                    if (!matchFound && array.length() > 0) {
                        i_room = 0;
                    }
                    floor_location_position = i_room;
                    // Throws JSONException if the array is empty or the entry lacks data.floors.
                    // The catch below handles it, and the floor list then stays empty.
                    jsonArray = jsonObject1.getJSONArray("username").getJSONObject(i_room).getJSONObject("data").getJSONArray("floors");
                    jsonValues = new ArrayList<JSONObject>();
                    // Keeps floors whose floorname reads as an integer of zero or more, and skips
                    // the rest with a logged stack trace. Example: floornames 3, 1, -1 and B keep
                    // 3 and 1. -1 fails the check, and getInt throws for B.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            int a = jsonArray.getJSONObject(i).getInt("floorname");
                            if (a >= 0) {
                                jsonValues.add(jsonArray.getJSONObject(i));
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                    // Cleared before refilling, so the list shows only the floors from this pass.
                    floors_list.clear();
                    // Sorts jsonValues in ascending floorname order, then appends each floor as
                    // text. The example above yields the list 1, 3.
                    for (int y = 0; y < jsonValues.size(); y++) {
                        try {
                            jsonValues.sort(new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject o1, JSONObject o2) {
                                    try {
                                        // Entries without a numeric floorname would compare as
                                        // equal. The filter above has already dropped them, so the
                                        // order is purely numeric.
                                        return Integer.compare(o1.getInt("floorname"), o2.getInt("floorname"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }

                        try {
                            if (jsonValues.size() > 0) {
                                flr = jsonValues.get(y).getInt("floorname");
                                String floor1 = String.valueOf(flr);
                                floors_list.add(floor1);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter wraps floors_list itself, so later changes to that list show
                    // through it.
                    floor_adapter = new ArrayAdapter<String>(requireActivity().getApplicationContext(), android.R.layout.simple_list_item_1, floors_list);
                    av_floor.setAdapter(floor_adapter);
                    floor_adapter.notifyDataSetChanged();
                    av_floor.requestFocus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Picking a floor rebuilds the room list from the location the floor list came from,
            // looking for a floor with the same name. Names are compared as text, so the pick "2"
            // matches a stored floorname 2.
            av_floor.setOnItemClickListener((parent, view1, position, id) -> {
                Log.i("TAG", "onCreate: item clicked");
                floor_data = floor_adapter.getItem(position);
                Log.i("TAG", "floor_data: " + floor_data);
                // Read again at pick time, so the rooms come from the current shared snapshot
                // rather than the one read in onCreateView.
                String response2 = ReadGlobalVariable.getInstance().getGlobalVar1();
                if (response2 != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response2);
                        for (int i1 = 0; i1 < jsonObject1.getJSONArray("username").length(); i1++) {
                            // Only the location chosen in initView is searched. Floors of other
                            // locations with the same name are ignored.
                            if (i1 != floor_location_position) continue;
                            Log.i("TAG", "onCreate: " + jsonObject1.getJSONArray("username").getJSONObject(i1).getString("location"));
                            for (int i_floor = 0; i_floor < jsonObject1.getJSONArray("username").getJSONObject(i1).getJSONObject("data").getJSONArray("floors").length(); i_floor++) {
                                String floorname = jsonObject1.getJSONArray("username").getJSONObject(i1).getJSONObject("data").getJSONArray("floors").getJSONObject(i_floor).getString("floorname");
                                Log.i("TAG", "onCreate: " + floorname);
                                if (floorname.equalsIgnoreCase(floor_data)) {
                                    // The room list is cleared only when a floor matches, so a
                                    // pick with no matching floor leaves the previous rooms in
                                    // place.
                                    room_name_list.clear();
                                    for (int i_room = 0; i_room < jsonObject1.getJSONArray("username").getJSONObject(i1).getJSONObject("data").getJSONArray("floors").getJSONObject(i_floor).getJSONArray("rooms").length(); i_room++) {
                                        String room_name = jsonObject1.getJSONArray("username").getJSONObject(i1).getJSONObject("data").getJSONArray("floors")
                                                .getJSONObject(i_floor).getJSONArray("rooms").getJSONObject(i_room).getString("roomname");
                                        room_name_list.add(room_name);
                                        // A new adapter over room_name_list is set after each room
                                        // is added. The one set last covers every room of the
                                        // matched floor.
                                        room_adapter = new ArrayAdapter<String>(requireActivity().getApplicationContext(), android.R.layout.simple_list_item_1, room_name_list);
                                        av_room.setAdapter(room_adapter);
                                        room_adapter.notifyDataSetChanged();
                                        av_room.requestFocus();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // room_adapter exists only after a floor pick has found at least one room. Until then
            // the room dropdown has no items to click.
            av_room.setOnItemClickListener((parent, view1, position, id) -> {
                room_data = room_adapter.getItem(position);
                Log.i("TAG", "Room: " + room_data);
            });

            // The order of the prefill matters. Floor, room and name are set while
            // selected_device_type may still be null, so the watcher may skip them. The type is
            // then set before the group addresses, so each later setText runs the watcher for the
            // right type and copies the values that editAppliance sends.
            if (model != null) {
                av_floor.setText(String.valueOf(model.getFloor()));
                av_room.setText(model.getRoomname());
                eT_device_name.setText(model.getName());
                // Shows the stored type as text. The assignment below is what the watcher and
                // editAppliance actually read.
                av_knx_device_type.setText(model.getType());
                selected_device_type = model.getType();
                // Applies the same layout rules as the device-type listener, so the prefilled form
                // looks as if the user had picked this type.
                if(null != selected_device_type) {
                    if (selected_device_type.equalsIgnoreCase("light")) {
                        light_types_layout.setVisibility(View.VISIBLE);
                        curtain_type_layout.setVisibility(View.GONE);
                    } else if (selected_device_type.equalsIgnoreCase("Curtain")) {
                        light_types_layout.setVisibility(View.GONE);
                        knx_power_layout.setVisibility(View.GONE);
                        knx_brightness_layout.setVisibility(View.GONE);
                        tunable_light_layout.setVisibility(View.GONE);
                        rgbw_layout.setVisibility(View.GONE);
                        if (curtain_type_layout.getVisibility() == View.GONE) {
                            curtain_type_layout.setVisibility(View.VISIBLE);
                        }
                    } else if (selected_device_type.equalsIgnoreCase("Switch_scene")) {
                        light_types_layout.setVisibility(View.GONE);
                        knx_power_layout.setVisibility(View.VISIBLE);
                        knx_brightness_layout.setVisibility(View.GONE);
                        tunable_light_layout.setVisibility(View.GONE);
                        rgbw_layout.setVisibility(View.GONE);
                        curtain_type_layout.setVisibility(View.GONE);
                    }
                }
                // Each capability name fills the layouts and fields it covers. The loop does not
                // stop, so when several names match, the last one sets the light type. Example:
                // power then level ends as Light Dimmable, while level then power ends as Light
                // ON/OFF with the brightness fields still filled.
                if (model.getCapabilities() != null) {
                    Log.i(TAG, "initView: ");
                    for (String model_capability : model.getCapabilities()) {
                        if (model_capability.equalsIgnoreCase("curtain")) {
                            try {
                                // Each group address in the model is an object with "value" and
                                // "length". Every value is read before any field is set, so one
                                // missing key throws and leaves all of this capability's fields
                                // empty.
                                String move = model.getGroup_add().getJSONObject("move").getString("value");
                                String stop = model.getGroup_add().getJSONObject("stop").getString("value");
                                String move_byte = model.getGroup_add().getJSONObject("move").getString("length");
                                String stop_byte = model.getGroup_add().getJSONObject("stop").getString("length");
                                knx_power_edit_curtain.setText(move);
                                knx_brightness_edit_curtain.setText(stop);
                                curtain_move_auto.setText(move_byte);
                                curtain_stop_auto.setText(stop_byte);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (model_capability.equalsIgnoreCase("rgbw")) {
                            try {
                                String power = model.getGroup_add().getJSONObject("power").getString("value");
                                String power_state = model.getGroup_add().getJSONObject("power_state").getString("value");
                                String level = model.getGroup_add().getJSONObject("level").getString("value");
                                String level_state = model.getGroup_add().getJSONObject("level_state").getString("value");
                                String rgbw = model.getGroup_add().getJSONObject("rgbw").getString("value");
                                String rgbw_state = model.getGroup_add().getJSONObject("rgbw_state").getString("value");
                                String power_byte = model.getGroup_add().getJSONObject("power").getString("length");
                                String power_state_byte = model.getGroup_add().getJSONObject("power_state").getString("length");
                                String level_byte = model.getGroup_add().getJSONObject("level").getString("length");
                                String level_state_byte = model.getGroup_add().getJSONObject("level_state").getString("length");
                                String rgbw_byte = model.getGroup_add().getJSONObject("rgbw").getString("length");
                                String rgbw_state_byte = model.getGroup_add().getJSONObject("rgbw_state").getString("length");
                                // The light type is set before the fields, so each setText runs
                                // the watcher's RGBW branch and copies all thirteen values.
                                selected_light_type = "Light RGBW";
                                av_light_type.setText("Light RGBW");
                                knx_power_layout.setVisibility(View.VISIBLE);
                                knx_brightness_layout.setVisibility(View.VISIBLE);
                                rgbw_layout.setVisibility(View.VISIBLE);
                                knx_power_edit.setText(power);
                                knx_state_edit.setText(power_state);
                                power_grp_auto.setText(power_byte);
                                power_state_auto.setText(power_state_byte);
                                knx_brightness_edit.setText(level);
                                knx_brightness_state.setText(level_state);
                                brightness_grp_auto.setText(level_byte);
                                brightness_state_auto.setText(level_state_byte);
                                knx_rgbw.setText(rgbw);
                                knx_rgbw_state.setText(rgbw_state);
                                rgbw_grp_auto.setText(rgbw_byte);
                                rgbw_state_auto.setText(rgbw_state_byte);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (model_capability.equalsIgnoreCase("white_tuning")) {
                            try {
                                String power = model.getGroup_add().getJSONObject("power").getString("value");
                                String power_state = model.getGroup_add().getJSONObject("power_state").getString("value");
                                String level = model.getGroup_add().getJSONObject("level").getString("value");
                                String level_state = model.getGroup_add().getJSONObject("level_state").getString("value");
                                String tuning = model.getGroup_add().getJSONObject("white_tuning").getString("value");
                                String tuning_state = model.getGroup_add().getJSONObject("white_tuning_state").getString("value");
                                String power_byte = model.getGroup_add().getJSONObject("power").getString("length");
                                String power_state_byte = model.getGroup_add().getJSONObject("power_state").getString("length");
                                String level_byte = model.getGroup_add().getJSONObject("level").getString("length");
                                String level_state_byte = model.getGroup_add().getJSONObject("level_state").getString("length");
                                String tuning_byte = model.getGroup_add().getJSONObject("white_tuning").getString("length");
                                String tuning_state_byte = model.getGroup_add().getJSONObject("white_tuning_state").getString("length");
                                // Set before the fields so the watcher's Tunable branch runs and
                                // copies the tuning pair along with power and level.
                                selected_light_type = "Light Tunable";
                                av_light_type.setText("Light Tunable");
                                knx_power_layout.setVisibility(View.VISIBLE);
                                knx_brightness_layout.setVisibility(View.VISIBLE);
                                tunable_light_layout.setVisibility(View.VISIBLE);
                                knx_power_edit.setText(power);
                                knx_state_edit.setText(power_state);
                                power_grp_auto.setText(power_byte);
                                power_state_auto.setText(power_state_byte);
                                knx_brightness_edit.setText(level);
                                knx_brightness_state.setText(level_state);
                                brightness_grp_auto.setText(level_byte);
                                brightness_state_auto.setText(level_state_byte);
                                knx_white_tuning.setText(tuning);
                                knx_white_tuning_state.setText(tuning_state);
                                tuning_grp_auto.setText(tuning_byte);
                                tuning_state_auto.setText(tuning_state_byte);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (model_capability.equalsIgnoreCase("level")) {
                            try {
                                String power = model.getGroup_add().getJSONObject("power").getString("value");
                                String power_state = model.getGroup_add().getJSONObject("power_state").getString("value");
                                String level = model.getGroup_add().getJSONObject("level").getString("value");
                                String level_state = model.getGroup_add().getJSONObject("level_state").getString("value");
                                String power_byte = model.getGroup_add().getJSONObject("power").getString("length");
                                String power_state_byte = model.getGroup_add().getJSONObject("power_state").getString("length");
                                String level_byte = model.getGroup_add().getJSONObject("level").getString("length");
                                String level_state_byte = model.getGroup_add().getJSONObject("level_state").getString("length");
                                // Set before the fields so the watcher's Dimmable branch copies
                                // the power and level values.
                                selected_light_type = "Light Dimmable";
                                av_light_type.setText("Light Dimmable");
                                knx_power_layout.setVisibility(View.VISIBLE);
                                knx_brightness_layout.setVisibility(View.VISIBLE);
                                knx_power_edit.setText(power);
                                knx_state_edit.setText(power_state);
                                power_grp_auto.setText(power_byte);
                                power_state_auto.setText(power_state_byte);
                                knx_brightness_edit.setText(level);
                                knx_brightness_state.setText(level_state);
                                brightness_grp_auto.setText(level_byte);
                                brightness_state_auto.setText(level_state_byte);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (model_capability.equalsIgnoreCase("power")) {
                            Log.i(TAG, "initView: power ");
                            try {
                                String power = model.getGroup_add().getJSONObject("power").getString("value");
                                String power_state = model.getGroup_add().getJSONObject("power_state").getString("value");
                                String power_byte = model.getGroup_add().getJSONObject("power").getString("length");
                                String power_state_byte = model.getGroup_add().getJSONObject("power_state").getString("length");
                                // Only a Light gets a light type here. For Switch_scene the
                                // watcher already reads these same power fields without one.
                                if(selected_device_type.equalsIgnoreCase("light")) {
                                    selected_light_type = "Light ON/OFF";
                                    av_light_type.setText("Light ON/OFF");
                                }
                                knx_power_layout.setVisibility(View.VISIBLE);
                                knx_power_edit.setText(power);
                                knx_state_edit.setText(power_state);
                                power_grp_auto.setText(power_byte);
                                power_state_auto.setText(power_state_byte);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            // Add mode keeps Next visible, and the floor and room come from the factory arguments
            // instead of pickers.
            textView.setText("Add a New Device");
        }
    }

    /**
     * Replaces whatever is in container_addition and records the transaction on the back stack
     * under the tag, so Back returns to this form.
     */
    private void loadFragment(Fragment fragment, String tag) {
        FragmentManager supportMgr = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = supportMgr.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.container_addition, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
    /**
     * Dispatches by view id. Submit checks only that the values it needs are non-null, not that
     * they are filled; the watcher's button enabling is what keeps a submit from running with
     * empty fields.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.knx_continue_button) {
            // device_name becomes non-null once the watcher has run for a chosen type. floor and
            // room must have come from the add-mode arguments.
            if (device_name != null) {
                if (floor != null && room != null) {
                    if (getIp() != null) {
                        // knx_cont_id comes from preferences and is sent as the controller-id of
                        // the new appliance.
                        addAppliance(knx_cont_id);
                    } else {
                        Log.i(TAG, "onClick: ip null ");
                    }
                } else {
                    Log.i(TAG, "onClick: room and floor null ");
                }

            } else {
                Log.i(TAG, "onClick: dev null");
            }
        } else if (id == R.id.knx_edit_button) {
            if (device_name != null) {
                // Edit reuses the model's id as the appliance id and its master as the controller
                // id.
                if (model.getRoomname() != null) {
                    if (getIp() != null) {
                        editAppliance(model.getId(), model.getMaster());
                    } else {
                        Log.i(TAG, "onClick: ip null ");
                    }
                } else {
                    Log.i(TAG, "onClick: room and floor null ");
                }

            } else {
                Log.i(TAG, "onClick: dev null");
            }
        } else if (v.getId() == R.id.av_floor) {
            Log.i(TAG, "onClick: floor");
            av_floor.showDropDown();
        } else if (v.getId() == R.id.av_room) {
            av_room.showDropDown();
            Log.i(TAG, "onClick: room ");
        }
    }

    /**
     * Builds an edit-controller request that replaces the group addresses of appliance id on
     * controller master, then passes it to executeEditJson. The request nests config, payload,
     * edit-controller and edit.properties keyed by id, and each address is an object with value
     * and length. It returns quietly when no device type is chosen.
     */
    private void editAppliance(String id, String master) {
        Log.i(TAG, "editAppliance: aid-- " + id + "  , cid -- " + master);
        Log.i(TAG, "editAppliance: " + selected_device_type + "  ,  " + selected_light_type);
        try {
            // Without a device type there is nothing to build, so the method returns before any
            // dialog is shown.
            if (null == selected_device_type) return;
            if (selected_device_type.equalsIgnoreCase("Light")) {
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject save_endpoint = new JSONObject();
                JSONObject endpoints = new JSONObject();
                JSONObject endpointid = new JSONObject();
                JSONObject appliance = new JSONObject();
                JSONObject group_add = new JSONObject();

                // Children are put into their parents before being filled. org.json keeps the
                // child object itself, so values added later still appear when json_request is
                // serialized.
                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("edit-controller", save_endpoint);
                save_endpoint.put("controller_id", master);
                save_endpoint.put("devicetype", "knx-ip-interface");
                save_endpoint.put("edit", endpoints);
                endpoints.put("properties", endpointid);
                endpointid.put(id, appliance);
                appliance.put("group_addresses", group_add);
                // A Light with no light type builds the outer objects but never posts them.
                if (null != selected_light_type) {
                    if (selected_light_type.equalsIgnoreCase("Light ON/OFF")) {

                        // The dialog is shown just before the request. executeEditJson hides it
                        // when the first reply or an error arrives.
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();

                        // Example: typed address 1/0/1 with length 1-bit gives a power entry with
                        // value 1/0/1 and length 1-bit. The strings are sent as typed.
                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);
                        executeEditJson(json_request.toString(), id);
                    } else if (selected_light_type.equalsIgnoreCase("Light Dimmable")) {

                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);
                        executeEditJson(json_request.toString(), id);
                    } else if (selected_light_type.equalsIgnoreCase("Light Tunable")) {

                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();
                        JSONObject white_tune = new JSONObject();
                        JSONObject white_tune_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);

                        group_add.put("white_tuning", white_tune);
                        white_tune.put("value", tunable_grp_add);
                        white_tune.put("length", tunable_grp_byte);

                        group_add.put("white_tuning_state", white_tune_state);
                        white_tune_state.put("value", tunable_state_add);
                        white_tune_state.put("length", tunable_state_byte);
                        executeEditJson(json_request.toString(), id);
                    } else if (selected_light_type.equalsIgnoreCase("Light RGBW")) {
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();
                        JSONObject rgbw = new JSONObject();
                        JSONObject rgbw_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);

                        group_add.put("rgbw", rgbw);
                        rgbw.put("value", rgbw_grp_add);
                        rgbw.put("length", rgbw_grp_byte);

                        group_add.put("rgbw_state", rgbw_state);
                        rgbw_state.put("value", rgbw_state_add);
                        rgbw_state.put("length", rgbw_state_byte);
                        executeEditJson(json_request.toString(), id);
                    }
                }
            } else if (selected_device_type.equalsIgnoreCase("Curtain")) {
                // Curtain sends only move and stop entries. Both come from the curtain fields the
                // watcher copied.
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject save_endpoint = new JSONObject();
                JSONObject endpoints = new JSONObject();
                JSONObject endpointid = new JSONObject();
                JSONObject appliance = new JSONObject();
                JSONObject group_add = new JSONObject();
                JSONObject move = new JSONObject();
                JSONObject stop = new JSONObject();

                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("edit-controller", save_endpoint);
                save_endpoint.put("controller_id", master);
                save_endpoint.put("devicetype", "knx-ip-interface");
                save_endpoint.put("edit", endpoints);
                endpoints.put("properties", endpointid);
                endpointid.put(id, appliance);
                appliance.put("group_addresses", group_add);
                group_add.put("move", move);
                move.put("value", move_grp_add);
                move.put("length", move_grp_byte);

                group_add.put("stop", stop);
                stop.put("value", stop_grp_add);
                stop.put("length", stop_grp_byte);
                executeEditJson(json_request.toString(), id);

            } else if (selected_device_type.equalsIgnoreCase("Switch_scene")) {
                // Switch_scene sends the same power and power_state pair as Light ON/OFF.
                progressDialog.showProgress(requireContext(), "Saving changes..");
                JSONObject json_request = new JSONObject();
                JSONObject config = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject save_endpoint = new JSONObject();
                JSONObject endpoints = new JSONObject();
                JSONObject endpointid = new JSONObject();
                JSONObject appliance = new JSONObject();
                JSONObject group_add = new JSONObject();

                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("edit-controller", save_endpoint);
                save_endpoint.put("controller_id", master);
                save_endpoint.put("devicetype", "knx-ip-interface");
                save_endpoint.put("edit", endpoints);
                endpoints.put("properties", endpointid);
                endpointid.put(id, appliance);
                appliance.put("group_addresses", group_add);

                JSONObject power = new JSONObject();
                JSONObject status = new JSONObject();

                group_add.put("power", power);
                power.put("value", power_grp_add);
                power.put("length", power_grp_byte);

                group_add.put("power_state", status);
                status.put("value", power_state_add);
                status.put("length", power_state_byte);
                executeEditJson(json_request.toString(), id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an add-appliance request for the given controller id, with fixed model, manufacturer
     * and protocol values, the chosen device type and a group_addresses object filled per type,
     * then posts it through executeJson. Light and Curtain have their own branches. Any other type
     * is sent with the power pair used for Switch_scene.
     */
    private void addAppliance(String id) {
        Log.i(TAG, "addAppliance: " + id);
        if (selected_device_type.equalsIgnoreCase("Light")) {
            JSONObject json_request = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject add_appliance = new JSONObject();
            JSONObject group_add = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("add-appliance", add_appliance);
                // Model and manufacturer are fixed strings. The save step in executeJson sends the
                // same pair again.
                add_appliance.put("model", "light001");
                add_appliance.put("manufacturer", "Zennio");
                add_appliance.put("devicetype", selected_device_type);
                add_appliance.put("protocol", "knx");
                add_appliance.put("controller-id", id);
                add_appliance.put("group_addresses", group_add);
                // With no light type nothing is sent, and a toast asks the user to pick one.
                if(null != selected_light_type) {
                    if (selected_light_type.equalsIgnoreCase("Light ON/OFF")) {
                        // The dialog is shown only once a request will really go out. On the add
                        // path it stays up through both the add request and the save request.
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);
                        executeJson(json_request.toString());
                    } else if (selected_light_type.equalsIgnoreCase("Light Dimmable")) {
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);
                        executeJson(json_request.toString());
                    } else if (selected_light_type.equalsIgnoreCase("Light Tunable")) {
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();
                        JSONObject white_tune = new JSONObject();
                        JSONObject white_tune_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);

                        group_add.put("white_tuning", white_tune);
                        white_tune.put("value", tunable_grp_add);
                        white_tune.put("length", tunable_grp_byte);

                        group_add.put("white_tuning_state", white_tune_state);
                        white_tune_state.put("value", tunable_state_add);
                        white_tune_state.put("length", tunable_state_byte);
                        executeJson(json_request.toString());
                    } else if (selected_light_type.equalsIgnoreCase("Light RGBW")) {
                        progressDialog.showProgress(requireContext(), "Saving changes..");
                        JSONObject power = new JSONObject();
                        JSONObject status = new JSONObject();
                        JSONObject brightness = new JSONObject();
                        JSONObject brightness_state = new JSONObject();
                        JSONObject rgbw = new JSONObject();
                        JSONObject rgbw_state = new JSONObject();

                        group_add.put("power", power);
                        power.put("value", power_grp_add);
                        power.put("length", power_grp_byte);

                        group_add.put("power_state", status);
                        status.put("value", power_state_add);
                        status.put("length", power_state_byte);

                        group_add.put("level", brightness);
                        brightness.put("value", level_grp_add);
                        brightness.put("length", level_grp_byte);

                        group_add.put("level_state", brightness_state);
                        brightness_state.put("value", level_state_add);
                        brightness_state.put("length", level_state_byte);

                        group_add.put("rgbw", rgbw);
                        rgbw.put("value", rgbw_grp_add);
                        rgbw.put("length", rgbw_grp_byte);

                        group_add.put("rgbw_state", rgbw_state);
                        rgbw_state.put("value", rgbw_state_add);
                        rgbw_state.put("length", rgbw_state_byte);
                        executeJson(json_request.toString());
                    }
                }else{
                    Toast.makeText(requireContext(), "Light type not selected", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hideProgress();
            }
        }
        else if (selected_device_type.equalsIgnoreCase("Curtain")) {
            // The curtain path shows its dialog before building the request. The catch below hides
            // it again if building fails.
            progressDialog.showProgress(requireContext(), "Saving..");
            JSONObject json_request = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject add_appliance = new JSONObject();
            JSONObject group_add = new JSONObject();
            JSONObject payload = new JSONObject();
            JSONObject move = new JSONObject();
            JSONObject stop = new JSONObject();
            try {
                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("add-appliance", add_appliance);
                add_appliance.put("model", "light001");
                add_appliance.put("manufacturer", "Zennio");
                add_appliance.put("devicetype", selected_device_type);
                add_appliance.put("protocol", "knx");
                add_appliance.put("controller-id", id);
                add_appliance.put("group_addresses", group_add);

                group_add.put("move", move);
                move.put("value", move_grp_add);
                move.put("length", move_grp_byte);

                group_add.put("stop", stop);
                stop.put("value", stop_grp_add);
                stop.put("length", stop_grp_byte);
                executeJson(json_request.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hideProgress();
            }
        } else {
            // This branch covers Switch_scene and any other type that is neither Light nor
            // Curtain.
            Log.i(TAG, "onClick: Switch scene ");
            JSONObject json_request = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject add_appliance = new JSONObject();
            JSONObject group_add = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                json_request.put("config", config);
                config.put("module-name", "knx");
                config.put("payload", payload);
                payload.put("add-appliance", add_appliance);
                add_appliance.put("model", "light001");
                add_appliance.put("manufacturer", "Zennio");
                add_appliance.put("devicetype", selected_device_type);
                add_appliance.put("protocol", "knx");
                add_appliance.put("controller-id", id);
                add_appliance.put("group_addresses", group_add);
                progressDialog.showProgress(requireContext(), "Saving..");
                JSONObject power = new JSONObject();
                JSONObject status = new JSONObject();

                group_add.put("power", power);
                power.put("value", power_grp_add);
                power.put("length", power_grp_byte);

                group_add.put("power_state", status);
                status.put("value", power_state_add);
                status.put("length", power_state_byte);
                executeJson(json_request.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of adding. It posts the add request tagged add_knx, and a success reply lists the
     * new appliance ids under add-appliance.endpoints. For each id a save-appliance request stores
     * name, room, floor and type, and each successful save opens the success screen.
     */
    private void executeJson(String json_request1) {
        // The URL is built from the current ip with a fixed port and path. trim drops stray spaces
        // from a stored address. getIp must be non-null here, which onClick has checked.
        String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
        Log.i(TAG, "init Listener: json_request1" + json_request1);
        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, Request.Method.POST, url, json_request1.toString(), "add_knx", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tag, VolleyError error) {
                Log.i(TAG, "onErrorWithTag: ", error);
                // Skips UI work once the fragment is detached.
                if (attach) {
                    progressDialog.hideProgress();
                }
            }

            @Override
            public void onResponseWithTag(String tag, String response) {
                Log.i(TAG, "onResponseWithTag:" + response);
                if (attach) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with success false only hides the dialog. Its status is not
                        // shown to the user.
                        if (jsonObject.getBoolean("success")) {
                            endpointId = jsonObject.getJSONObject("add-appliance").getJSONObject("endpoints");
                            // One save request is sent per returned key. With two keys two saves
                            // run, and each success pushes its own success screen.
                            Iterator<String> iterator = endpointId.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject json_request1 = new JSONObject();
                                JSONObject payload = new JSONObject();
                                JSONObject save_endpoint = new JSONObject();
                                JSONObject endpoints = new JSONObject();
                                JSONObject config = new JSONObject();
                                Log.d(TAG, "onResponseWithTag: " + endpointId);

                                try {
                                    save_endpoint.put("endpoints", endpoints);
                                    payload.put("save-appliance", save_endpoint);
                                    config.put("payload", payload);
                                    json_request1.put("config", config);
                                    String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
                                    JSONObject endpoint_id = new JSONObject();
                                    endpoints.put(key, endpoint_id);
                                    endpoint_id.put("name", device_name);
                                    endpoint_id.put("roomname", room);
                                    // floor comes from the add-mode argument. Example: "2" is sent
                                    // as the number 2, while a non-integer floor throws
                                    // NumberFormatException, which is caught below and hides the
                                    // dialog.
                                    endpoint_id.put("floor", Integer.parseInt(floor));
                                    endpoint_id.put("type", selected_device_type);
                                    endpoint_id.put("manufacturer", "Zennio");
                                    endpoint_id.put("model", "light001");
                                    // Owner and permissions are fixed values sent with every new
                                    // appliance.
                                    endpoint_id.put("owner", "Abc");
                                    endpoint_id.put("permissions", 0);
                                    Log.i(TAG, "onResponseWithTag: " + json_request1);
                                    VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, url, json_request1.toString(), new VolleyResponseListener() {
                                        @Override
                                        public void onError(VolleyError error) {
                                            Log.i(TAG, "onError: " + error);
                                            if (attach) {
                                                progressDialog.hideProgress();
                                            }
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            // The dialog is hidden only after this save reply, so
                                            // it covers both steps of adding.
                                            if (attach) {
                                                try {
                                                    progressDialog.hideProgress();
                                                    Log.i(TAG, "onResponse: response " + response);
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    // Jackson parses the body into Response. A malformed
                                                    // body goes to the catch, which hides the dialog.
                                                    Response response1 = objectMapper.readValue(response, Response.class);

                                                    if (response1.isSuccess()) {
                                                        // key is the id of the new appliance. It is passed
                                                        // to the success screen along with the type and ip.
                                                        loadFragment(DeviceAddnSuccessfulFrag.newInstance(key, selected_device_type, getIp()), "DeviceAddnSuccessfulFrag");
                                                    } else {
                                                        Log.i(TAG, "onResponse: " + response1.getStatus_msg());
                                                    }
                                                } catch (JsonProcessingException e) {
                                                    e.printStackTrace();
                                                    progressDialog.hideProgress();
                                                }
                                            }
                                        }
                                    });
                                } catch (IndexOutOfBoundsException | NumberFormatException | JSONException e) {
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

    /**
     * First step of editing. It posts the edit-controller request, and on a success reply runs
     * editApplianceJson to save name, room and floor for the same id. A failed reply only logs its
     * status_msg.
     */
    private void executeEditJson(String json_request1, String id) {
        String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
        Log.i(TAG, "init Listener: json_request1" + json_request1);
        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, Request.Method.POST, url, json_request1.toString(), "add_knx", new VolleyResponseWithTag() {
            @Override
            public void onErrorWithTag(String tag, VolleyError error) {
                Log.i(TAG, "onErrorWithTag: ", error);
                if (attach) {
                    progressDialog.hideProgress();
                }
            }

            @Override
            public void onResponseWithTag(String tag, String response) {
                Log.i(TAG, "onResponseWithTag:" + response);
                if (attach) {
                    try {
                        // The dialog is hidden on this first reply, so the second step runs
                        // without it.
                        progressDialog.hideProgress();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            // id is the model's id. It must be non-null for the metadata save to
                            // run.
                            if (id != null) {
                                editApplianceJson(id);
                            }
                        } else {
                            Log.i(TAG, "onResponseWithTag: " + jsonObject.get("status_msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Second step of editing. It sends save-appliance for id with the name, room and floor from
     * the form, parsing floor as an integer. Example: floor text 3 is sent as 3. Text such as G
     * throws NumberFormatException, which is caught and only hides the dialog.
     */
    private void editApplianceJson(String id) {
        JSONObject json_request1 = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject save_endpoint = new JSONObject();
        JSONObject endpoints = new JSONObject();
        JSONObject config = new JSONObject();
        try {
            save_endpoint.put("endpoints", endpoints);
            payload.put("save-appliance", save_endpoint);
            config.put("payload", payload);
            json_request1.put("config", config);
            String url = "http://" + getIp().trim() + ":9980/api/0000/auc";
            JSONObject endpoint_id = new JSONObject();
            endpoints.put(id, endpoint_id);
            endpoint_id.put("name", device_name);
            // room_input and floor_input are the values the watcher copied on its edit-mode path.
            endpoint_id.put("roomname", room_input);
            endpoint_id.put("floor", Integer.parseInt(floor_input));
            endpoint_id.put("type", selected_device_type);
            endpoint_id.put("manufacturer", "Zennio");
            endpoint_id.put("model", "light001");
            endpoint_id.put("owner", "Abc");
            endpoint_id.put("permissions", 0);
            Log.i(TAG, "onResponseWithTag: " + json_request1);
            VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, url, json_request1.toString(), new VolleyResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    Log.i(TAG, "onError: " + error);
                    if (attach) {
                        progressDialog.hideProgress();
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (attach) {
                        try {
                            progressDialog.hideProgress();
                            Log.i(TAG, "onResponse: response " + response);
                            ObjectMapper objectMapper = new ObjectMapper();
                            Response response1 = objectMapper.readValue(response, Response.class);
                            if (response1.isSuccess()) {
                                // The same success screen as adding, given the edited appliance's
                                // id.
                                loadFragment(DeviceAddnSuccessfulFrag.newInstance(id, selected_device_type, getIp()), "DeviceAddnSuccessfulFrag");
                            } else {
                                Log.i(TAG, "onResponse: " + response1.getStatus_msg());
                            }
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                            progressDialog.hideProgress();
                        }
                    }
                }
            });
        } catch (IndexOutOfBoundsException | NumberFormatException | JSONException e) {
            e.printStackTrace();
            progressDialog.hideProgress();
        }
    }

    /**
     * ip accessors. Every request URL is built from getIp.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return ip;
    }

    /**
     * Asks the controller's db module for the appliances document, then scans
     * appliances.controllers for entries whose protocol is knx. For each match it starts
     * addAppliance with that controller's id and stores the id under knx_controller_id, the key
     * initView reads. With several KNX controllers each one gets an add request, and the last id
     * stays in preferences.
     */
    public void loadControllerIp() {
        String url = "http://" + getIp() + ":9980/api/0000/auc";
        try {
            JSONObject body = new JSONObject();
            JSONObject command = new JSONObject();
            JSONObject payload = new JSONObject();
            // This request uses a "general" function call (get_doc) rather than the config/payload
            // shape of the add and edit requests.
            body.put("general", command);
            command.put("function", "get_doc");
            command.put("module-name", "db");
            command.put("payload", payload);
            payload.put("doc_name", "appliances");
            String json_request = body.toString();
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 2000, Request.Method.POST, url, json_request, "get_db", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {

                    Log.i(TAG, "onErrorWithTag: " + error);

                }

                @Override
                public void onResponseWithTag(String tag, String response) {

                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject jsonObject = jsonObject1.getJSONObject("appliances").getJSONObject("controllers");
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            System.out.println("-----" + key + "-----");
                            // Only object values are examined, and other values under controllers
                            // are skipped. getString throws if protocol or id is missing, which
                            // ends the whole scan through the catch.
                            if (jsonObject.get(key) instanceof JSONObject) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject(key);
                                if ((jsonObject2.getString("protocol").equalsIgnoreCase("knx"))){
                                    String knx_cont_id = jsonObject2.getString("id");
                                    addAppliance(knx_cont_id);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // apply writes in the background. The stored id is picked up
                                    // the next time initView runs.
                                    editor.putString("knx_controller_id", knx_cont_id);
                                    editor.apply();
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
    }

    /**
     * Marks the fragment as attached, so request callbacks may touch the dialog and context again.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        attach = true;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        attach= false;
        super.onDetach();
    }

    /**
     * Hides the dialog when the view goes away, for example after loadFragment replaces this
     * screen, so it does not stay over the next screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.hideProgress();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Hides the dialog once more as the fragment itself is destroyed.
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        progressDialog.hideProgress();
    }
}
