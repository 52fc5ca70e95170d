/*
 * Lets the user pick a floor and a room from the location JSON held in ReadGlobalVariable's first
 * global value, then opens DeviceAddLayoutFrag with the controller name, the controller address
 * and the chosen floor and room. onCreate reads the arguments, onCreateView takes a snapshot of
 * the JSON, and initView fills the floor dropdown for the location whose name matches the one
 * stored in preferences. Picking a floor re-reads the JSON and fills the room dropdown from that
 * floor's rooms. A shared text watcher enables the continue button only when both fields hold
 * non-blank text, and that text, not the dropdown picks, is what gets passed on.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFloorRoomFrag extends Fragment implements View.OnClickListener {

    private static final String TAG = AddFloorRoomFrag.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private final ArrayList<String> floors_list = new ArrayList<>();
    private final ArrayList<String> room_name_list = new ArrayList<>();
    SharedPreferences sharedPref;
    Button btn;
    List<JSONObject> jsonValues;
    String floor_data;
    String room_data;
    String room_input;
    String floor_input;
    ArrayAdapter<String> floor_adapter;
    ArrayAdapter<String> room_adapter;
    String response1;
    private AutoCompleteTextView floor;
    private AutoCompleteTextView room;
    private String controller_name;
    private String controller_ip;
    private String knx_ip;
    private String knx_con_id;
    /**
     * Index into the "username" array chosen in initView; the floor item listener reads it so
     * rooms come from the same location as the listed floors.
     */
    private int floor_location_position;

    public AddFloorRoomFrag() {
    }

    /**
     * Arguments map in order to controller name, controller address, KNX address and KNX
     * connection id, which onCreate reads back.
     */
    public static AddFloorRoomFrag newInstance(String param1, String param2, String param3, String param4) {
        AddFloorRoomFrag fragment = new AddFloorRoomFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the controller address; name, KNX address and connection id stay null after
     * onCreate.
     */
    public static AddFloorRoomFrag newInstance(String param2) {
        AddFloorRoomFrag fragment = new AddFloorRoomFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // With no arguments all four fields stay null, and the continue button then passes a null
        // name and address.
        if (getArguments() != null) {
            controller_name = getArguments().getString(ARG_PARAM1);
            controller_ip = getArguments().getString(ARG_PARAM2);
            knx_ip = getArguments().getString(ARG_PARAM3);
            knx_con_id = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_floor_romm, container, false);
        // Read before initView, which parses it; if it is null the floor list stays empty but all
        // listeners are still attached.
        response1 = ReadGlobalVariable.getInstance().getGlobalVar1();
        initView(root);
        return root;
    }

    private void initView(View root) {
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        btn = root.findViewById(R.id.btn_continue);
        floor = root.findViewById(R.id.floor_auto);
        room = root.findViewById(R.id.room_auto);
        floor.setOnClickListener(this);
        floor.setEnabled(true);
        floor.setFocusableInTouchMode(true);
        room.setOnClickListener(this);
        room.setEnabled(true);
        room.setFocusableInTouchMode(true);
        btn.setOnClickListener(this);


        // One watcher serves both fields and re-reads both texts on every edit. Until the first
        // edit the button keeps whatever enabled state it had after inflation.
        floor.addTextChangedListener(textWatcher);
        room.addTextChangedListener(textWatcher);

        if (response1 != null) {
            try {
                JSONObject jObject;
                jObject = new JSONObject(response1);
                JSONArray masterArray = jObject.getJSONArray("username");

                String storedLocPos = null;
                int location_position = 0;
                try {
                    // A value stored under this key as a non-string type throws
                    // ClassCastException, leaving storedLocPos null so no location matches and
                    // index 0 is used.
                    storedLocPos = sharedPref.getString("location_postion", "0");

                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }

                // Pick the location matching the stored one; falls back to the first
                for (int i = 0; i < masterArray.length(); i++) {
                    // There is no break, so if several locations match, the last one wins; e.g.
                    // stored "Home" with locations Home, Office, home picks index 2.
                    if (storedLocPos != null && storedLocPos.equalsIgnoreCase(masterArray.getJSONObject(i).getString("location"))) {
                        location_position = i;
                    }
                }

                floor_location_position = location_position;
                // A chosen location without "data" or "floors" throws JSONException, caught at the
                // end, and no floor adapter is set.
                JSONArray admin_array = jObject.getJSONArray("username").getJSONObject(location_position).getJSONObject("data").getJSONArray("floors");
                jsonValues = new ArrayList<>();
                for (int i = 0; i < admin_array.length(); i++) {
                    try {
                        // Keeps floors whose floorname reads as a non-negative int; a negative
                        // value is dropped, and one that cannot be read as an int throws and is
                        // skipped by the catch.
                        if (admin_array.getJSONObject(i).getInt("floorname") >= 0)
                            jsonValues.add(admin_array.getJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                floors_list.clear();
                for (int j = 0; j < jsonValues.size(); j++) {

                    try {
                        // Sorts ascending by floorname before values are read, so floors 2, 0, 1
                        // are listed as "0", "1", "2". The fallback of 0 only applies to names
                        // that cannot be read, which the filter above already removed.
                        jsonValues.sort(new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject jsonObject, JSONObject t1) {
                                try {
                                    return Integer.compare(jsonObject.getInt("floorname"), t1.getInt("floorname"));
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
                            // Labels are the integer values turned back into text, and the floor
                            // item listener matches on these labels.
                            int pos = jsonValues.get(j).getInt("floorname");
                            floors_list.add(String.valueOf(pos));

                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
                floor_adapter = new ArrayAdapter<>(requireActivity().getApplicationContext(),
                        android.R.layout.simple_list_item_1, floors_list);
                floor.setAdapter(floor_adapter);
                floor_adapter.notifyDataSetChanged();
                floor.requestFocus();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        floor.setOnItemClickListener((parent, view, position, id) -> {
            Log.i("TAG", "onCreate: item clicked");
            floor_data = floor_adapter.getItem(position);
            Log.i("TAG", "floor_data: " + floor_data);

            // Re-reads the global JSON instead of response1, so it sees any value stored since the
            // view was created.
            String gloVar1 = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (gloVar1 != null) {
                try {
                    JSONObject jObject = new JSONObject(gloVar1);

                    // Searches only the location chosen for the floor list. Each
                    // matching floor clears room_name_list first, so only the rooms of the last
                    // match stay.
                    for (int i = 0; i < jObject.getJSONArray("username").length(); i++) {
                        if (i != floor_location_position) continue;
                        Log.i("TAG", "onCreate: " + jObject.getJSONArray("username").getJSONObject(i).getString("location"));
                        for (int j = 0; j < jObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").length(); j++) {
                            String floor_name = jObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getString("floorname");
                            Log.i("TAG", "onCreate: " + floor_name);
                            // Compares the stored floorname text with the picked label, ignoring
                            // case.
                            if (floor_name.equalsIgnoreCase(floor_data)) {

                                room_name_list.clear();
                                for (int k = 0; k < jObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").length(); k++) {

                                    String room_name = jObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("floors").getJSONObject(j).getJSONArray("rooms").getJSONObject(k).getString("roomname");

                                    room_name_list.add(room_name);
                                    // A new adapter is built after each room is added; the last
                                    // one covers the full list. If the matching floor has no
                                    // rooms, no new adapter is set here.
                                    room_adapter = new ArrayAdapter<>(requireActivity().getApplicationContext(),
                                            android.R.layout.simple_list_item_1, room_name_list);
                                    room.setAdapter(room_adapter);
                                    room_adapter.notifyDataSetChanged();
                                    room.requestFocus();


                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        room.setOnItemClickListener((parent, view, position, id) -> {
            // room_data is only logged; navigation uses the typed text that the watcher keeps in
            // room_input.
            room_data = room_adapter.getItem(position);
            Log.i("TAG", "Room: " + room_data);
        });
    }

    /**
     * Replaces whatever is in container_addition and records the change on the back stack under
     * the same name, so Back returns to this fragment.
     */
    private void loadFragment(Fragment fragment, String name) {
        // create a FragmentManager
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.replace(R.id.container_addition, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit(); // save the changes
    }

    public void clearBackStack() {
        // The count is taken once; each popBackStack call queues one pop, so every entry present
        // now is removed.
        int fragment = requireActivity().getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < fragment; i++) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.floor_auto) {
            floor.showDropDown();
        } else if (id == R.id.room_auto) {
            room.showDropDown();
        } else if (id == R.id.btn_continue) {
            Log.i(TAG, "onClick: " + controller_ip);
            // Passes the trimmed text from both fields as kept by the watcher, along with the
            // fixed mode "add_device".
            loadFragment(DeviceAddLayoutFrag.newInstance(controller_name, controller_ip,
                    floor_input, room_input, "add_device"), "DeviceAddLayoutFrag");
        }

    }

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
            floor_input = floor.getText().toString().trim();
            room_input = room.getText().toString().trim();
            // Both fields must be non-blank after trimming; e.g. floor "2" with room "  " keeps
            // the button disabled and gives it the bordered background.
            btn.setEnabled(!floor_input.isEmpty() && !room_input.isEmpty());
            if (btn.isEnabled()) {
                btn.setBackgroundResource(R.drawable.round_button);
            } else {
                btn.setBackgroundResource(R.drawable.round_button_with_border);

            }
            Log.i(TAG, "afterTextChanged: ");
        }
    };


}
