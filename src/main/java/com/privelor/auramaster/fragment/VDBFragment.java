/*
 * Builds a form for registering a video door bell on a controller, filling every dropdown from the
 * JSON string held by ReadGlobalVariable. Choosing a controller reads its IP from the local
 * database on a worker thread and fills the floor list; choosing a floor fills the room list;
 * choosing a lock type fills the lock sub-type list. The continue button checks six text fields
 * and then calls addVdb. addVdb sends two chained POSTs to the controller at that IP: an
 * add-appliance request whose returned slave-id becomes the key of a following save-appliance
 * request. The attach flag, kept by onAttach and onDetach, stops network callbacks from touching
 * the UI once the fragment is detached.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.resource.utils.SuccessAnimFragment;
import com.privelor.auramaster.supporting.MessageDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VDBFragment#newInstance} factory method to
 * create an instance of this fragment.
 */


public class VDBFragment extends Fragment implements View.OnClickListener {
    /**
     * ARG_PARAM1 and ARG_PARAM2 are the bundle keys that newInstance writes and onCreate reads
     * back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These are the lock types offered in the dropdown. The lock_type handler matches each label
     * without regard to case, so renaming one means changing that handler as well.
     */
    private static final String[] LOCK = {"Nonc", "Door lock"};
    Button button;
    AutoCompleteTextView lock_type;
    AutoCompleteTextView vdb_device_name, lock_sub_type, vdb_roomname, vdb_floor_name;
    EditText extension, password, camera_url, vdb_name, vdb_ip_add;
    Boolean isREMEMBERED = false;
    /**
     * end_id holds the endpoint id of the chosen lock sub-type, and ip holds the controller
     * address loaded from the database. floor_data holds the text of the chosen floor entry.
     */
    private String end_id, id_nonc, id_lock, ip, floor_data;
    private ArrayAdapter<String> arrayAdapter, arrayAdapter1, arrayAdapter2, arrayAdapter3;
    LinearLayout linearLayout;
    /**
     * Static, so every instance shares it: the name of the selected controller. The floor handler
     * matches controllers against it to find their floors and rooms.
     */
    public static String data;
    /**
     * Set in onAttach and cleared in onDetach. The network callbacks check it before they call
     * requireContext or the dialogs, because requireContext throws once the fragment is detached.
     */
    private boolean attach = false;
    /**
     * The last floor number read while the floor list is built.
     */
    private int flr;
    /**
     * Maps MAC id to controller name. getKeyFromValue searches it in reverse, and if two
     * controllers share a MAC the later name replaces the earlier one.
     */
    private HashMap<String, String> mac_data = new HashMap<>();
    /**
     * Maps endpoint id to endpoint name for the lock endpoints listed. It is never cleared, so
     * entries from earlier lock-type picks stay in it.
     */
    private HashMap<String, String> hashMap = new HashMap<>();
    /**
     * This list backs arrayAdapter, and mac_id is filled in the same order.
     */
    private ArrayList<String> device = new ArrayList<>();
    private ArrayList<String> mac_id = new ArrayList<>();
    /**
     * Backs arrayAdapter1. That adapter wraps this exact list, so arrayAdapter1.clear() empties it
     * too.
     */
    ArrayList<String> nonc_list = new ArrayList<>();
    /**
     * jsonValues holds the floors of the selected controller whose floorname reads as an integer
     * of zero or more.
     */
    private JSONArray jsonArray;
    List<JSONObject> jsonValues;
    MessageDialog messageDialog;
    SharedPreferences sharedpreferences;
    String mParam1;
    String mParam2;
    /**
     * Added after the IP in the URL of both requests sent by addVdb.
     */
    private String port = ":9980";
    private String endpointId;
    /**
     * Set in init from AuraApplication. It is only read on a worker thread, inside the device
     * selection handler.
     */
    private DatabaseHandler mDb;

    /**
     * These lists back arrayAdapter2 and arrayAdapter3. Each is emptied only through its adapter's
     * clear() before a refill.
     */
    private ArrayList<String> floors_list=new ArrayList<>();
    private ArrayList<String> room_name_list=new ArrayList<>();


    public VDBFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VDBFragment.
     */
    public static VDBFragment newInstance(String param1, String param2) {
        VDBFragment fragment = new VDBFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Putting the values in the arguments bundle lets them be read back in onCreate after the
        // system re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_door_bell, container, false);
        // init has to run first: it finds button, vdb_floor_name and vdb_roomname, which
        // initListener and the listeners below use.
        init(v);
        initListener();
        sharedpreferences = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        lock_sub_type = (AutoCompleteTextView) v.findViewById(R.id.lock_sub_type);
        lock_sub_type.requestFocus();
        // The adapter wraps nonc_list itself, so adding to that list and calling
        // notifyDataSetChanged updates the dropdown.
        arrayAdapter1 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, nonc_list);
        lock_sub_type.setAdapter(arrayAdapter1);
        // With focus on touch turned off, a tap goes to the click listener that opens the list
        // instead of putting the field into text entry.
        lock_sub_type.setFocusableInTouchMode(false);
        lock_sub_type.setOnItemClickListener((adapterView, view, i, l) -> {
            Log.d(AuraApplication.TAG, "init: " + lock_sub_type.getText().toString());
            String selected_value1 = arrayAdapter1.getItem(i);
            // The reverse lookup turns the picked name back into an endpoint id. When two
            // endpoints share a name, the key found first in HashMap order wins, and that order is
            // not defined.
            end_id = getKeyFromValue1(hashMap, selected_value1);
            Log.i("TAG", "onItemClick: getting end_id from hashmap" + end_id);
        });
        lock_type = (AutoCompleteTextView) v.findViewById(R.id.lock_type);
        lock_type.requestFocus();
        lock_type.setFocusableInTouchMode(false);
        ArrayAdapter<String> adapter_lock_type = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_list_item_1, LOCK);
        lock_type.setAdapter(adapter_lock_type);
        lock_type.setOnClickListener(view -> lock_type.showDropDown());
        // The sub-type list opens only after a lock type has been chosen. Otherwise the lock type
        // field shows an error.
        lock_sub_type.setOnClickListener(view -> {
            if (TextUtils.isEmpty(lock_type.getText().toString())) {
                lock_type.setError("Lock field is empty");
            } else {
                lock_sub_type.showDropDown();
            }
        });
        // Refills the sub-type list with every endpoint of the chosen type, across all users,
        // floors and rooms. The list is not narrowed to the selected controller.
        lock_type.setOnItemClickListener((adapterView, view, i, l) -> {

            String selected_value = lock_type.getAdapter().getItem(i).toString();
            if (selected_value.equalsIgnoreCase("Nonc")) {
                // Empties nonc_list through the adapter before refilling it, so names from the
                // previous lock type do not stay.
                arrayAdapter1.clear();
                // By the time an item is picked its text is already in the field, so this branch
                // normally shows the sub-type field.
                if (TextUtils.isEmpty(lock_type.getText().toString())) {
                    lock_type.setError("Lock field is empty");
                } else {

                    lock_sub_type.setVisibility(View.VISIBLE);
                }
                // The global JSON is parsed again on every pick. If it is null, the sub-type list
                // stays empty.
                String value = ReadGlobalVariable.getInstance().getGlobalVar1();
                if (value != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        String end = "";
                        // Walks username[j].data.floors[k].rooms[m].endpoints[n]. A missing key
                        // throws JSONException and ends the whole walk, but keeps the names added
                        // before that point.
                        for (int j = 0; j < jsonObject.getJSONArray("username").length(); j++) {

                            for (int k = 0; k < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").length(); k++) {

                                for (int m = 0; m < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); m++) {
                                    for (int n = 0; n < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").length(); n++) {
                                        // The type is compared without regard to case, so "NONC"
                                        // or "nonc" also match.
                                        if (jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("type").equalsIgnoreCase("Nonc")) {
                                            end = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("name");
                                            id_nonc = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("id");
                                            hashMap.put(id_nonc, end);
                                            nonc_list.add(end);
                                            // Each match is shown at once because the adapter
                                            // wraps nonc_list.
                                            arrayAdapter1.notifyDataSetChanged();
                                        }
                                    }

                                }


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (selected_value.equalsIgnoreCase("Door lock")) {
                // Door lock endpoints go into the same nonc_list and hashMap as the Nonc ones,
                // replacing what the clear below removed.
                arrayAdapter1.clear();
                // lock_type is the view that raised this event, so this test passes and the
                // sub-type field is always shown.
                if (lock_type != null) {

                    lock_sub_type.setVisibility(View.VISIBLE);
                }
                String value = ReadGlobalVariable.getInstance().getGlobalVar1();
                if (value != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        String end = "";
                        for (int j = 0; j < jsonObject.getJSONArray("username").length(); j++) {

                            for (int k = 0; k < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").length(); k++) {

                                for (int m = 0; m < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); m++) {
                                    for (int n = 0; n < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").length(); n++) {
                                        // Matches type "Door Lock" without regard to case, so the
                                        // "Door lock" label in LOCK also finds it.
                                        if (jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("type").equalsIgnoreCase("Door Lock")) {
                                            end = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("name");
                                            id_lock = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getJSONArray("endpoints").getJSONObject(n).getString("id");
                                            hashMap.put(id_lock, end);
                                            nonc_list.add(end);
                                            arrayAdapter1.notifyDataSetChanged();
                                        }
                                    }

                                }


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        vdb_floor_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the floor list only if it is not already open, so a second tap does not
                // reopen it.
                if (!vdb_floor_name.isPopupShowing())
                    vdb_floor_name.showDropDown();
            }
        });

        vdb_floor_name.setOnItemClickListener((parent, view, position, id) -> {

            // The picked floor number as text, as produced by String.valueOf in the device
            // handler. For example, floor 2 gives "2".
            floor_data = arrayAdapter2.getItem(position);
            // Clearing arrayAdapter3 empties room_name_list, which it wraps. The adapter is null
            // before the first floor pick.
            if (arrayAdapter3 != null) {
                arrayAdapter3.clear();
            }

            vdb_roomname.requestFocus();

            String value = ReadGlobalVariable.getInstance().getGlobalVar1();
            if (value != null) {
                try {
                    String devicename = "";
                    JSONObject jsonObject = new JSONObject(value);
                    for (int j = 0; j < jsonObject.getJSONArray("username").length(); j++) {
                        for (int l = 0; l < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").length(); l++) {
                            devicename = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").getJSONObject(l).getString("devicename");
                            Log.i("TAG", "onCreate: " + devicename);
                            // Only the controller whose devicename matches the static data is
                            // searched, without regard to case. If data is still null, nothing
                            // matches and no rooms are added.
                            if (devicename.equalsIgnoreCase(data)) {
                                for (int k = 0; k < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").length(); k++) {
                                    String floor_name = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getString("floorname");
                                    Log.i("TAG", "onCreate: " + floor_name);
                                    // floorname is read as a string here. A number 2 in the JSON
                                    // yields "2", which matches the floor_data taken from the
                                    // floor list.
                                    if (floor_name.equalsIgnoreCase(floor_data)) {
                                        for (int m = 0; m < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").length(); m++) {
                                            String room = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors").getJSONObject(k).getJSONArray("rooms").getJSONObject(m).getString("roomname");
                                            room_name_list.add(room);

                                        }
                                    }

                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter over the same room_name_list is set after every floor pick, even
                // when no room matched.
                arrayAdapter3 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, room_name_list);
                vdb_roomname.setAdapter(arrayAdapter3);
            }

        });
        vdb_roomname.setOnClickListener(view -> {
            vdb_roomname.showDropDown();
        });
        // Picking a room does nothing here. onClick and addVdb read the room from the field text.
        vdb_roomname.setOnItemClickListener((parent, view, position, id) -> {


        });
        // The device field is found here rather than in init, and it needs the parsed controllers
        // below before it can show any items.
        vdb_device_name = (AutoCompleteTextView) v.findViewById(R.id.vdb_device_name);
        // The lambdas below capture this same value, so the device handler parses the JSON as it
        // stood when the view was created.
        String value = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (value != null) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // Collects every controller from every username entry into the device, mac_id and
                // mac_data lists.
                for (int j = 0; j < jsonObject.getJSONArray("username").length(); j++) {
                    for (int k = 0; k < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").length(); k++) {
                        String devicename = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("devicename");
                        String mac = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("macid");
                        Log.i(AuraApplication.TAG, "run: " + devicename + "mac" + mac);
                        device.add(devicename);
                        mac_id.add(mac);
                        mac_data.put(mac, devicename);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, device);
            vdb_device_name.setAdapter(arrayAdapter);
            vdb_device_name.requestFocus();
            vdb_device_name.setOnClickListener(view -> {
                vdb_device_name.showDropDown();
            });

            // Picking a controller loads its IP from the database and rebuilds the floor list.
            vdb_device_name.setOnItemClickListener((adapterView, view, i, l) -> {

                // Clearing arrayAdapter2 empties floors_list, which it wraps. The adapter is null
                // before the first pick.
                if (arrayAdapter2 != null) {
                    arrayAdapter2.clear();
                }

                data = arrayAdapter.getItem(i);
                // Finds the MAC of the picked name by reverse search. If two controllers share a
                // name, which MAC is found depends on HashMap order.
                String mac = getKeyFromValue(mac_data, data);

                Log.i("TAG", "onItemClick: getting mac from hashmap" + mac);

                // The database read runs off the main thread, and the layout change is posted back
                // through linearLayout. If no row exists for the MAC, ip keeps its previous value
                // and the layout stays hidden.
                new Thread(() -> {
                    DeviceData deviceData = mDb.getIP_Port(mac);
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        Log.i(AuraApplication.TAG, "onCreateView: " + getIp());
                        linearLayout.post(() -> {
                            linearLayout.setVisibility(View.VISIBLE);
                        });

                    }

                }).start();

                if (value != null) {

                    try {

                        JSONObject jsonObject = new JSONObject(value);
                        for (int j = 0; j < jsonObject.getJSONArray("username").length(); j++) {
                            for (int k = 0; k < jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").length(); k++) {
                                String devicename = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("devicename");
                                if (devicename.equalsIgnoreCase(data)) {

                                    jsonArray = jsonObject.getJSONArray("username").getJSONObject(j).getJSONObject("data").getJSONArray("floors");

                                    jsonValues = new ArrayList<>();

                                    // Keeps floors whose floorname reads as an integer of zero or
                                    // more. Floors that fail to parse, or are negative, are logged
                                    // and skipped.
                                    for (int m = 0; m < jsonArray.length(); m++) {
                                        try {
                                            if (jsonArray.getJSONObject(m).getInt("floorname")>=0) {
                                                jsonValues.add(jsonArray.getJSONObject(m));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Loops jsonArray.length() times but reads jsonValues. For
                                    // example, floors 1, -1 and 0 give jsonValues of size 2: n=0
                                    // and n=1 add "0" and "1", and n=2 throws
                                    // IndexOutOfBoundsException, which is caught and logged.
                                    for (int n = 0; n < jsonArray.length(); n++) {

                                        try {
                                            // The sort runs on every pass, and once sorted the
                                            // order does not change. A floor whose floorname
                                            // cannot be read compares as equal.
                                            jsonValues.sort(new Comparator<JSONObject>() {
                                                @Override
                                                public int compare(JSONObject a, JSONObject b) {
                                                    try {
                                                        // Sorts in ascending number order, so floors 3, 0, 1
                                                        // become 0, 1, 3.
                                                        return Integer.compare(a.getInt("floorname"), b.getInt("floorname"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        return 0;
                                                    }
                                                }
                                            });
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        try {
                                            // With no usable floors, jsonValues is empty and
                                            // nothing is added.
                                            if (jsonValues.size()>0) {
                                                flr = jsonValues.get(n).getInt("floorname");
                                                floors_list.add(String.valueOf(flr));
                                            }
                                        }catch (IndexOutOfBoundsException e){
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                // This runs for every controller in the loop, not just the
                                // matching one. Each new adapter wraps the same floors_list, so
                                // the last one set shows the collected floors.
                                arrayAdapter2 = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, floors_list);
                                vdb_floor_name.setAdapter(arrayAdapter2);
                                arrayAdapter2.notifyDataSetChanged();
                                vdb_floor_name.requestFocus();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return v;
    }

    /**
     * The fragment handles the click itself, and onClick tells buttons apart by view id.
     */
    private void initListener() {
        button.setOnClickListener(this);
    }

    /**
     * Finds the form views in the inflated layout and creates the database helper and message
     * dialog. It needs an attached activity because of requireActivity.
     */
    private void init(View v) {
        mDb = AuraApplication.getNewDatabaseHelper();
        messageDialog = new MessageDialog(requireActivity());
        linearLayout = (LinearLayout) v.findViewById(R.id.linear_lay);
        extension = (EditText) v.findViewById(R.id.vdb_extension);
        password = (EditText) v.findViewById(R.id.vdb_pwd);
        camera_url = (EditText) v.findViewById(R.id.vdb_url);
        button = (Button) v.findViewById(R.id.vdb_continue_button);
        vdb_floor_name = (AutoCompleteTextView) v.findViewById(R.id.vdb_floor_name);
        vdb_roomname = (AutoCompleteTextView) v.findViewById(R.id.vdb_roomname);
        vdb_name = (EditText) v.findViewById(R.id.vdb_name);
    }

    @Override
    public void onClick(View v) {

        // Fields are checked in order, and only the first empty one gets an error. Lock type, lock
        // sub-type and controller are not checked here.
        if (v.getId() == R.id.vdb_continue_button) {
            if (TextUtils.isEmpty(extension.getText().toString())) {
                extension.setError("Extension field is empty");
            } else if (TextUtils.isEmpty(password.getText().toString())) {
                password.setError("Password field is empty");
            } else if (TextUtils.isEmpty(camera_url.getText().toString())) {
                camera_url.setError("Url field is empty");
            } else if (TextUtils.isEmpty(vdb_name.getText().toString())) {
                vdb_name.setError("Door Bell name field is empty");
            } else if (TextUtils.isEmpty(vdb_floor_name.getText().toString())) {
                // The floor text is parsed with Integer.parseInt later, in the save step of
                // addVdb.
                vdb_floor_name.setError("Floor number field is empty");
            } else if (TextUtils.isEmpty(vdb_roomname.getText().toString())) {
                vdb_roomname.setError("Room name field is empty");
            } else {
                addVdb();
            }
        }

    }

    /**
     * Scans the whole map and returns the first key whose value equals selected_value1.
     * Objects.equals also matches a null value. Returns null when nothing matches.
     */
    public static String getKeyFromValue1(HashMap<String, String> hashMap, String selected_value1) {
        for (String key : hashMap.keySet()) {
            if (Objects.equals(hashMap.get(key), selected_value1)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Shows a progress dialog and sends the add-appliance request. Every path after that hides the
     * dialog, except errors that arrive after detach.
     */
    private void addVdb() {
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.showProgress(requireContext(), "Processing request...");
        Log.i(AuraApplication.TAG, "addVdb: ");
        JSONObject json_send = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject add_appliance = new JSONObject();
        JSONObject appliance_request = new JSONObject();
        JSONObject output_config = new JSONObject();
        JSONObject payload = new JSONObject();

        try {
            // JSONObject keeps the nested object it is given, so config and payload can be filled
            // after being put and still appear in the sent body.
            json_send.put("config", config);

            config.put("module-name", "sip");
            config.put("payload", payload);

            payload.put("add-appliance", add_appliance);

            add_appliance.put("extension", extension.getText().toString());
            add_appliance.put("password", password.getText().toString());
            add_appliance.put("url", camera_url.getText().toString());
            add_appliance.put("protocol", "sip");
            add_appliance.put("devicetype", "VDB");
            // The request carries the SIP password, so its body is not logged
            Log.i(AuraApplication.TAG, "initListner: json_request");
            // The IP comes from the worker thread started when a controller was picked. If none
            // was loaded, getIp() returns null and the host part of the URL reads "null".
            String url = "http://" + getIp() + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 3000, 1, url, json_send.toString(), "add_vdb", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.e("TAG", "onErrorWithTag: ", error);
                    // After detach the callback only logs, and the progress dialog is not hidden.
                    if (attach) {
                        progressDialog.hideProgress();
                        messageDialog.showMessage(requireContext(),
                                "Something went wrong",
                                "TIMED OUT, PLEASE TRY AGAIN");
                    }

                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    if (attach) {
                        Log.i("TAG", "onResponseWithTag:sip " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If success is false, the progress dialog is hidden and no message is
                            // shown.
                            if (jsonObject.getBoolean("success")) {
                                // The slave-id returned by the controller becomes the key under
                                // endpoints in the save request. A missing key throws and is
                                // handled by the outer catch.
                                endpointId = jsonObject.getJSONObject("add-appliance").getString("slave-id");

                                JSONObject json_send = new JSONObject();
                                JSONObject config = new JSONObject();
                                JSONObject payload = new JSONObject();
                                JSONObject appliance_request = new JSONObject();
                                JSONObject output_config = new JSONObject();
                                Log.d(AuraApplication.TAG, "onResponseWithTag: " + endpointId);
                                // Builds config.payload.save-appliance.endpoints.{slave-id:
                                // details}. Unlike the first request, it carries no module-name.
                                try {
                                    appliance_request.put("endpoints", output_config);
                                    payload.put("save-appliance", appliance_request);
                                    config.put("payload", payload);
                                    json_send.put("config", config);
                                    String url = "http://" + getIp() + port + "/api/0000/auc";

                                    JSONObject output_config_main = new JSONObject();
                                    output_config.put(endpointId, output_config_main);
                                    output_config_main.put("name", vdb_name.getText().toString());
                                    output_config_main.put("roomname", vdb_roomname.getText().toString());
                                    // A floor value that is not a number throws
                                    // NumberFormatException. The catch below then shows its
                                    // message, and the save request is never sent.
                                    output_config_main.put("floor", Integer.parseInt(vdb_floor_name.getText().toString()));
                                    output_config_main.put("type", "VDB");
                                    // Manufacturer, model, owner and permissions are fixed values,
                                    // not taken from the form.
                                    output_config_main.put("manufacturer", "Northwind");
                                    output_config_main.put("model", "Northwind");
                                    output_config_main.put("owner", "Abc");
                                    output_config_main.put("permissions", 0);
                                    com.privelor.auramaster.supporting.Log.i(AuraApplication.TAG, "onClick: save json device" + json_send.toString());
                                    VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), 1, url, json_send.toString(), new VolleyResponseListener() {
                                        @Override
                                        public void onError(VolleyError message) {
                                            if (attach) {
                                                progressDialog.hideProgress();
                                                messageDialog.showMessage(requireContext(),
                                                        "Something went wrong",
                                                        "TIMED OUT, PLEASE TRY AGAIN");
                                            }
                                        }

                                        @Override
                                        public void onResponse(String getresponse) {
                                            if (attach) {
                                                progressDialog.hideProgress();
                                                try {
                                                    JSONObject jsonObject = new JSONObject(getresponse);
                                                    // On success a success dialog is shown. If success
                                                    // is false, the progress dialog is hidden and
                                                    // nothing else happens.
                                                    if (jsonObject.getBoolean("success")) {
                                                        SuccessAnimFragment.newInstance("VDB added successfully!", "").show(requireActivity().getSupportFragmentManager(), AuraApplication.TAG);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (IndexOutOfBoundsException | NumberFormatException | JSONException e) {
                                    // Any failure while building the save request hides the dialog
                                    // and shows the exception message.
                                    e.printStackTrace();
                                    progressDialog.hideProgress();
                                    messageDialog.showMessage(requireContext(),
                                            "Something went wrong",
                                            e.getLocalizedMessage());
                                }

                            } else {
                                progressDialog.hideProgress();
                            }

                        } catch (JSONException e) {
                            // A first response that is not valid JSON, or lacks "success", ends
                            // here.
                            e.printStackTrace();
                            progressDialog.hideProgress();
                            messageDialog.showMessage(requireContext(),
                                    "Something went wrong",
                                    e.getLocalizedMessage());
                        }

                    }

                }
            });

        } catch (JSONException e) {
            // Only a failure while building the first request body ends here, so no request is
            // sent.
            e.printStackTrace();
            progressDialog.hideProgress();
        }

    }

    /**
     * Same reverse scan as getKeyFromValue1, used to turn a controller name from mac_data back
     * into its MAC.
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
     * Called from the worker thread in the device handler. getIp reads the value on the main
     * thread when addVdb builds its URLs.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return ip;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets the network callbacks in addVdb know a context is available.
        attach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the callbacks in addVdb skip the dialog and message calls.
        attach = false;
    }


}
