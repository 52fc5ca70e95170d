/*
 * Shows, for the saved location, the rooms of each floor that hold Zennio endpoints, and lets the
 * user sync the appliances document with a controller. Data reaches ReadData either from the
 * cached global string or from a status broadcast. ReadData picks the matching user entry, drops
 * and sorts floors, and builds a floor-to-room map of KNXEditModel items for
 * FloorRoomSummaryAdapter. A sync tap posts a sync_doc request, and a successful reply is handed
 * to WriteIntentService; WriteFileIntentService is started on view creation and again on some
 * Receiver messages. Both receivers follow the view or start/stop lifecycle, and isAttach gates UI
 * work done from callbacks.
 */
package com.privelor.auramaster.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.FloorRoomSummaryAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.OnClickInterface;
import com.privelor.auramaster.R;
import com.privelor.auramaster.model.KNXEditModel;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.service.WriteFileIntentService;
import com.privelor.auramaster.service.WriteIntentService;
import com.privelor.auramaster.ui.Activity.KNXRemoveEditActivity;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the sync, add and KNX IP views, and OnClickInterface so the
 * adapter can report a room tap through recyclerviewOnClick.
 */
public class FloorRoomSummary extends Fragment implements View.OnClickListener, OnClickInterface {
    private static final String TAG = "FloorRoomSummary";
    /**
     * Action the Receiver listens for; it is registered in onStart and dropped in onStop.
     */
    public static final String FILTER_ACTION_KEY = "any_key";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private TextView controller, knx_ip;
    /**
     * KNX IP passed as the second argument; the label uses it only when no knx_ip preference is
     * stored, but it is preferred over that preference when opening KNXRemoveEditActivity.
     */
    private String knx_ip_;
    /**
     * Controller address from the first argument; add, sync, KNX IP and room taps all do nothing
     * while it is null.
     */
    private String controller_ip;
    /**
     * Action MyServiceReciver listens for; the broadcast carries the JSON document under the
     * status extra.
     */
    public static final String ACTION_CHECK_STATUS = "action_check";
    /**
     * Action set on every intent that starts WriteFileIntentService from this fragment.
     */
    public static final String ACTION_DO_STUFF = "action_do_stuff";
    RecyclerView recyclerView;
    OnClickInterface onClickInterface;
    LinearLayoutManager linearLayoutManager;
    FloorRoomSummaryAdapter adapter;
    TextView add_floor_room;
    ImageView syncBtn;
    /**
     * Holds 1 from startRotatingAnim until one second after stopRotatingAnimation is called;
     * onClick ignores sync taps unless it is 0.
     */
    private int sync_btn_pressed = 0;
    private SharedPreferences sharedPref;
    /**
     * True between onAttach and onDetach; callbacks check it before building the adapter or
     * handling a sync reply.
     */
    boolean isAttach;
    private Receiver myReceiver;

    /**
     * Set by the comparator in ReadData; floors are copied into the map only while it is true.
     */
    boolean sorted = false;

    String controller_name;

    /**
     * Read once from preferences in initView. ReadData writes a new value to the preferences but
     * not to this field, so a tap on the KNX IP view passes the value read at view creation.
     */
    String knx_controller_id;
    String knx_ip_interface;


    public FloorRoomSummary() {
        // Required empty public constructor
    }

    /**
     * Both values are read back in onCreate: param1 becomes controller_ip and param2 becomes
     * knx_ip_.
     */
    public static FloorRoomSummary newInstance(String param1, String param2) {
        FloorRoomSummary fragment = new FloorRoomSummary();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves param2 unset, so knx_ip_ stays null and the stored knx_ip preference decides what is
     * shown and sent.
     */
    public static FloorRoomSummary newInstance(String param1) {
        FloorRoomSummary fragment = new FloorRoomSummary();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            controller_ip = getArguments().getString(ARG_PARAM1);
            knx_ip_ = getArguments().getString(ARG_PARAM2);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_floor_room_summary, container, false);
        initView(view);
        Log.i(TAG, "onCreateView: ");
        // Registered before the service is started so the receiver is already in place if the
        // service broadcasts the document; LocalBroadcastManager delivers only to receivers
        // registered at send time. It is removed again in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(MyServiceReciver, new IntentFilter(ACTION_CHECK_STATUS));
        // From Android O, background service starts are restricted, so the work goes through
        // enqueueWork; older versions start the service directly with the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "onResponse:Read service started above version_N");
            Intent writeIntent = new Intent().setAction(ACTION_DO_STUFF);
            WriteFileIntentService.enqueueWork(requireContext(), writeIntent);
        } else {
            Log.i(TAG, "onResponse:Read service started version_N and below");
            Intent writeIntent = new Intent(requireContext(), WriteFileIntentService.class);
            writeIntent.setAction(ACTION_DO_STUFF);
            requireContext().startService(writeIntent);

        }
        // Shows the cached document right away; a later status broadcast redraws the list through
        // ReadData.
        readData();


        return view;
    }

    //init ui view
    private void initView(View view) {
        // Kept as a field so the adapter created in ReadData can call recyclerviewOnClick.
        onClickInterface = this;
        syncBtn = view.findViewById(R.id.sync);
        syncBtn.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.rv_all_list);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Same preference file that ReadData writes the knx_ip and knx_controller_id keys into.
        sharedPref = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        knx_controller_id = sharedPref.getString("knx_controller_id", null);
        knx_ip_interface = sharedPref.getString("knx_ip", null);
        controller = view.findViewById(R.id.aura_controller);
        knx_ip = view.findViewById(R.id.knx_ip);
        knx_ip.setOnClickListener(this);
        // A KNX IP stored by an earlier ReadData run wins over the argument for the label.
        if (knx_ip_interface!=null){
            knx_ip.setText("KNX IP : "+ knx_ip_interface);
        }else {
            knx_ip.setText("KNX IP : "+knx_ip_);
        }
        controller.setText("Aura Controller IP : " + controller_ip);
        add_floor_room = view.findViewById(R.id.add_btn);
        add_floor_room.setOnClickListener(this);

    }

    //reads the cached data held in the global variable
    private void readData() {
        // ReadData reads the length of this value first; a zero-length string skips parsing and
        // leaves the list as it was.
        String response = ReadGlobalVariable.getInstance().getGlobalVar1();
        ReadData(response);
    }

    //parse the data and provides a way to create a hash map
    @SuppressLint("LongLogTag")
    public void ReadData(String response) {


        if (response.length() > 0) {
            Log.i(TAG, "ReadData: " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);


                // The document is expected to hold a username array of user entries, each with a
                // location and a data object holding floors and controllers.
                JSONArray userArray = jsonObject.getJSONArray("username");
                boolean check = false;
                String position = null;
                try {
                    // Defaults to "0" when no location has been saved; a ClassCastException from a
                    // non-string value leaves position null, so no entry matches.
                    position = sharedPref.getString("location_postion", "0");
                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }

                int p = 0;
                // The last entry whose location matches, ignoring case, wins. For example, with
                // locations A, B, b and position "b", both B and b match and p ends at 2.
                for (int i = 0; i < userArray.length(); i++) {

                    JSONObject userObject = userArray.getJSONObject(i);
                    String location = userObject.getString("location");
                    if (position != null && position.equalsIgnoreCase(location)) {
                        //check for selected preference exists
                        check = true;
                        p = i;
                    }
                }

                // selected preference does not exists then set the 0 index location as the preference
                if (!check) {
                    // p is already 0 here. With an empty array, getJSONObject(0) below throws
                    // JSONException, which the outer catch absorbs, and nothing is drawn.
                    if (userArray.length() > 0) {
                        p = 0;
                    }
                }

                //sort the floor rooms in a ascending order
                JSONObject userObject = userArray.getJSONObject(p);
                JSONArray floorsArray = userObject.getJSONObject("data").getJSONArray("floors");

                ArrayList<JSONObject> listValues = new ArrayList<>();

                for (int i = 0; i < floorsArray.length(); i++) {
                    Log.i(TAG, "createUI: before " + floorsArray.length());
                    try {


                        // Floors with a negative floorname are left out. A floor whose floorname
                        // is missing or not numeric throws, is logged and is skipped as well.
                        if (floorsArray.getJSONObject(i).getInt("floorname") < 0) {
                            Log.i(TAG, "createUI: < 0 contains floor -1");
                        } else {

                            Log.i(TAG, "createUI: does not contain -1");
                            listValues.add(floorsArray.getJSONObject(i));
                            Log.i(TAG, " createUI: after " + floorsArray.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The sort runs once per list element with the same comparator, giving ascending
                // floorname order. With one floor no comparison happens, so sorted is set
                // directly. With no floors the loop does not run and sorted keeps its previous
                // value, but there is nothing to copy.
                for (int i = 0; i < listValues.size(); i++) {
                    Log.i(TAG, "createUI: jsonValues added");
                    if (listValues.size() > 1) {
                        try {

                            listValues.sort(new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    int result = 0;
                                    try {

                                        Log.i(TAG, "compare: ");
                                        sorted = true;
                                        // Sorts ascending by floorname; for floors 2, 0, 1 the
                                        // list becomes 0, 1, 2. Every comparison sets sorted, so
                                        // its final value comes from the last comparison made.
                                        result = Integer.compare(lhs.getInt("floorname"), (rhs.getInt("floorname")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sorted = false;
                                    }
                                    return result;
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sorted = true;
                    }
                }


                // While sorted holds, jsonValues grows in step with i, so
                // jsonValues.getJSONObject(i) is the floor just appended.
                JSONArray jsonValues = new JSONArray();
                // Maps floorname to a map from room name to the KNX models in that room; the whole
                // map is handed to FloorRoomSummaryAdapter.
                ArrayMap<Integer, ArrayMap<String, ArrayList<KNXEditModel>>> floorMap = new ArrayMap<>();
                for (int i = 0; i < listValues.size(); i++) {
                    if (sorted) {
                        Log.i(TAG, "ReadData: size " + listValues.size() + " , pos -  " + listValues.get(i));
                        jsonValues.put(listValues.get(i));
                        Log.i(TAG, "ReadData: length -- " + jsonValues.length());
                        // A fresh room map per floor, filled only from Zennio endpoints.
                        ArrayMap<String, ArrayList<KNXEditModel>> roomMap = new ArrayMap<>();
                        Log.i(TAG, "ReadData: json val length " + jsonValues.length());
                        for (int j = 0; j < jsonValues.getJSONObject(i).getJSONArray("rooms").length(); j++) {
                            // One list per room index j. Each Zennio endpoint in the room adds to
                            // it and then puts it again under its own roomname, so endpoints that
                            // share a room share the list.
                            ArrayList<KNXEditModel> list = new ArrayList<>();
                            Log.i(TAG, "ReadData: ");
                            for (int k = 0; k < jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").length(); k++) {
                                boolean zenio_found = false;

                                // Only endpoints whose manufacturer equals Zennio, ignoring case,
                                // become KNX models; the others are passed over, and zenio_found
                                // starts false for each endpoint.
                                if (jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer").equalsIgnoreCase("Zennio")) {
                                    zenio_found = true;

                                    String endpointId = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("id");
                                    String endpointName = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("name");
                                    int floor = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getInt("floor");
                                    String roomName = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("roomname");
                                    String manuFacturer = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("manufacturer");
                                    String model = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("model");
                                    String type = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("type");
                                    String owner = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("owner");
                                    int permissions = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getInt("permissions");
                                    String master = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("master");
                                    JSONArray capabilitiesArray = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getJSONArray("capabilities");
                                    String[] capabilities = getStringArray(capabilitiesArray);
                                    String macId = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("macid");
                                    String deviceName = jsonValues.getJSONObject(i).getJSONArray("rooms").getJSONObject(j).getJSONArray("endpoints").getJSONObject(k).getString("devicename");
                                    // Searches every controller entry of the selected user for a
                                    // key equal to the endpoint's master. Each match adds one
                                    // model, so a master found in two entries yields two models.
                                    for (int p1 = 0; p1 < userObject.getJSONObject("data").getJSONArray("controllers").length(); p1++) {
                                        Log.i(TAG, "ReadData: p length " + userObject.getJSONObject("data").getJSONArray("controllers").length());
                                        if (userObject.getJSONObject("data").getJSONArray("controllers").getJSONObject(p1).has(master)) {

                                            JSONObject masterObj = userObject.getJSONObject("data").getJSONArray("controllers").getJSONObject(p1).getJSONObject(master);
                                            String id = masterObj.getString("id");
                                            // The endpoint id keys the endpoint's own entry under
                                            // the master's properties; a missing entry throws
                                            // JSONException and ends the whole parse in the outer
                                            // catch.
                                            JSONObject properties = masterObj.getJSONObject("properties")
                                                    .getJSONObject(endpointId).getJSONObject("group_addresses");
                                            Log.i(TAG, "ReadData: " + masterObj.getString("id"));
                                            // The label and the knx_ip and knx_controller_id
                                            // preferences are overwritten on each match, so they
                                            // end up holding the last matching master processed.
                                            String knx_ip = masterObj.getJSONObject("properties").getString("ip");
                                            Log.i(TAG, "ReadData: " + knx_ip);
                                            this.knx_ip.setText("KNX IP : " + knx_ip);


                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putString("knx_ip", knx_ip);
                                            editor.putString("knx_controller_id", id);
                                            editor.apply();

                                            KNXEditModel knxEditModel = new KNXEditModel(endpointId, endpointName, floor, roomName, manuFacturer, model, type, owner, permissions, master, capabilities, macId, deviceName, knx_ip, properties);
                                            list.add(knxEditModel);
                                        }

                                    }

                                    // Keyed by the endpoint's roomname, not by the room object, so
                                    // two rooms with the same roomname share one map slot, with
                                    // the later list replacing the earlier one.
                                    roomMap.put(roomName, list);
                                }

                                // A floor enters floorMap once it has a Zennio endpoint; putting
                                // the same floorname again stores the same roomMap.
                                if (zenio_found) {

                                    floorMap.put(jsonValues.getJSONObject(i).getInt("floorname"), roomMap);
                                    Log.i(TAG, "ReadData: floor -  " + jsonValues.getJSONObject(i).getInt("floorname"));
                                    Log.i(TAG, "ReadData: floor array " + jsonValues.getJSONObject(i));
                                    // The adapter is rebuilt after each Zennio endpoint with the
                                    // map built so far, so the last rebuild shows every floor; no
                                    // adapter is set while detached.
                                    if (isAttach) {
                                        adapter = new FloorRoomSummaryAdapter(requireContext(), floorMap, onClickInterface);
                                        recyclerView.setAdapter(adapter);
                                    }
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

    /**
     * Returns null for a null array; otherwise each element is read with optString into a string
     * array of the same length.
     */
    public static String[] getStringArray(JSONArray array) {
        String[] arr = null;
        if (array != null) {
            int len = array.length();
            arr = new String[len];
            for (int i = 0; i < len; i++) {
                arr[i] = array.optString(i);
            }
        }
        return arr;
    }
    /**
     * A new Receiver is made on each onStart so that onStop can unregister the same instance it
     * registered.
     */
    private void setReceiver() {
        myReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FILTER_ACTION_KEY);
        Log.i(TAG, "setReceiver: receives the broadcast message once data is written into the file");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(myReceiver, filter);

    }

    //broadcast receiver for checking and reading the data from the file once the json data is read successfully
    public class Receiver extends BroadcastReceiver {

        /**
         * receives broadcast from the background file writing method when data is updated (WriteFileIntentService)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: intent action   " + intent.getAction());

            String broadcastMessage = intent.getStringExtra("broadcastMessage");
            // The new data and error messages are only logged. The already update message and any
            // other non-null message start WriteFileIntentService again, and a missing message
            // does nothing.
            if (broadcastMessage != null && broadcastMessage.equals("new data")) {
                Log.d(TAG, "onReceive: new data found");
            } else if (broadcastMessage != null) {
                if (broadcastMessage.equals("error")) {
                    if (isAttach)
                        Log.i(TAG, "onReceive: json parsing error ");

                } else {
                    if (broadcastMessage.equals("already update")) {
                        Log.i(TAG, "onReceive: already updated");
                        // Same version split as in onCreateView: enqueueWork from O, startService
                        // below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.i(TAG, "onResponse:Read service started above version_N");
                            Intent writeIntent = new Intent().setAction(ACTION_DO_STUFF);
                            WriteFileIntentService.enqueueWork(requireContext(), writeIntent);
                        } else {
                            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
                            Intent writeIntent = new Intent(requireContext(), WriteFileIntentService.class);
                            writeIntent.setAction(ACTION_DO_STUFF);
                            requireContext().startService(writeIntent);

                        }

                    } else {
                        Log.i(TAG, "onReceive: reading from file(final json)");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started above version_N");
                            Intent writeIntent = new Intent().setAction(ACTION_DO_STUFF);
                            WriteFileIntentService.enqueueWork(requireContext(), writeIntent);
                        } else {
                            com.privelor.auramaster.supporting.Log.i(TAG, "onResponse:Read service started version_N and below");
                            Intent writeIntent = new Intent(requireContext(), WriteFileIntentService.class);
                            writeIntent.setAction(ACTION_DO_STUFF);
                            requireContext().startService(writeIntent);

                        }
                    }
                }
            }


        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
        // Paired with the unregister in onStop, so the Receiver hears broadcasts only while the
        // fragment is started.
        setReceiver();
    }


    @Override
    public void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {

        Log.i(TAG, "onDestroyView: ");
        // Matches the registration in onCreateView; a recreated view registers the receiver again.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(MyServiceReciver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // All three views need controller_ip; a null address makes the tap do nothing.
        if (view.getId() == R.id.add_btn) {
            if (controller_ip != null) {
                loadFragment(AddFloorRoomFrag.newInstance(controller_ip), "AddFloorRoomFrag");
            }
        } else if (view.getId() == R.id.sync) {
            // Taps are ignored while sync_btn_pressed is 1, which lasts from the start of a
            // request until one second after its reply or error.
            if (sync_btn_pressed == 0) {
                Log.i(TAG, "onClick: sync = 0");
                try {
                    //check whether controller ip is null
                    if (controller_ip != null) {
                        startRotatingAnim();
                        syncApplianceDoc(controller_ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.knx_ip) {
            //check whether controller ip is null

            if (controller_ip != null) {
                Intent intent = new Intent(requireContext(), KNXRemoveEditActivity.class);
                intent.putExtra("IP", controller_ip);
                intent.putExtra("knx_controller_id", knx_controller_id);
                // Prefers the argument over the stored preference, the reverse of the label in
                // initView; if both are null the extra is left out.
                if (knx_ip_ != null) {
                    intent.putExtra("knx_ip", knx_ip_);
                } else {
                    if (knx_ip_interface != null) {
                        intent.putExtra("knx_ip", knx_ip_interface);
                    }
                }
                startActivity(intent);
            }

        }

    }

    //applies animation to the sync button to rotate upon click
    @SuppressLint("LongLogTag")
    private void startRotatingAnim() {
        Animation rotate = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate);
        syncBtn.startAnimation(rotate);
        // Marks a sync in flight; stopRotatingAnimation clears it after its delay.
        sync_btn_pressed = 1;

    }

    //stops the rotation of the sync button
    private void stopRotatingAnimation() {


        // The one-second delay keeps the spin visible after fast replies; new Handler() binds to
        // the looper of the calling thread.
        new Handler().postDelayed(() -> {
            syncBtn.clearAnimation();
            sync_btn_pressed = 0;
        }, 1000);

    }


    private void loadFragment(Fragment fragment, String name) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reordering lets the fragment manager optimise the replace, and the back-stack entry
        // under name makes Back return here.
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.container_addition, fragment, name).addToBackStack(name);
        transaction.commit();
    }

    @Override
    public void recyclerviewOnClick(ArrayList<KNXEditModel> list, Integer floor, String roomName, int pos) {

        // Opens the device list for the tapped room with its KNX models, floor and room name.
        if (controller_ip != null) {
            loadFragment(DevicesSummary.newInstance(list, floor, roomName, controller_ip), "DevicesSummary");
        }
    }


    //updates the doc having all doc modification
    private void syncApplianceDoc(String host) {

        JSONObject upstreamJsonObj = null;
        JSONObject headerJsonObj = null;
        JSONObject payloadJsonObj = null;
        try {

            upstreamJsonObj = new JSONObject();
            headerJsonObj = new JSONObject();
            payloadJsonObj = new JSONObject();

            // headerJsonObj is stored before it is filled; org.json keeps the reference, so the
            // later puts still appear. The body holds general, with function sync_doc, module-name
            // db and a payload naming the appliances doc.
            upstreamJsonObj.put("general", headerJsonObj);

            headerJsonObj.put("function", "sync_doc");
            headerJsonObj.put("module-name", "db");
            headerJsonObj.put("payload", payloadJsonObj);

            payloadJsonObj.put("doc_name", "appliances");

            String str = upstreamJsonObj.toString();

            // Create the URL
            String controllerIP = host;
            // Posts to port 9980, path /api/0000/auc, on the given controller host.
            String urlString = "http://" + controllerIP + ":9980/api/0000/auc";
            Log.i(TAG, "sync: " + str + " " + urlString);


            VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, urlString, str, new VolleyResponseListener() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @SuppressLint("LongLogTag")
                @Override
                public void onError(VolleyError message) {
                    Log.i(TAG, "onError: ");
                    // An error also ends the spin, so the button can be used again.
                    stopRotatingAnimation();
                }

                @SuppressLint("LongLogTag")
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "onResponse: " + response);

                    // The animation is stopped for every reply.
                    stopRotatingAnimation();
                    if (response.length() > 0) {
                        // A reply that arrives after detach is ignored, apart from stopping the
                        // animation.
                        if (isAttach) {

                            try {

                                JSONObject obj = new JSONObject(response);
                                // getBoolean here throws JSONException when success is missing or
                                // not a boolean, so the has check below is reached only when it is
                                // present; the catch then stops the animation again.
                                Log.d(TAG, "onResponse from sync:  " + obj.getBoolean("success"));
                                if (obj.has("success")) {
                                    if (obj.getBoolean("success")) {
                                        Bundle args = new Bundle();
                                        args.putString("response", response);
                                        Log.i(TAG, "onResponse: " + response);

                                        // Only a successful reply is handed on. WriteIntentService
                                        // gets the raw response as PARAM1, through enqueueWork
                                        // from O and startService below it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            Log.i(TAG, "onResponse: service started above version_N");
                                            Intent intent2 = new Intent(requireContext(), WriteIntentService.class);
                                            intent2.setAction("com.example.auramaster.service.action.FOO");
                                            intent2.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                            WriteIntentService.enqueueWork(requireContext(), intent2);
                                        } else {
                                            Log.i(TAG, "onResponse: service started version_N and below");
                                            Intent intent2 = new Intent(requireContext(), WriteIntentService.class);
                                            intent2.setAction("com.example.auramaster.service.action.FOO");
                                            intent2.putExtra("com.example.auramaster.service.extra.PARAM1", response);
                                            requireContext().startService(intent2);

                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                stopRotatingAnimation();
                                Log.e(TAG, "onResponse: ", e);
                            }


                        }

                    }
                }
            });

        } catch (JSONException e) {
            // A failure while building the body ends the spin, and no request is sent.
            e.printStackTrace();
            Log.e(TAG, "controlJson: " + e);
            stopRotatingAnimation();

        }
    }
    /**
     * Stores the JSON document from the status extra as the cached global value used by later
     * readData calls, then redraws the list; a missing extra or status is only logged.
     */
    private final BroadcastReceiver MyServiceReciver
            = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                String data = intent.getExtras().getString("status");
                if (data != null) {
                    ReadGlobalVariable.getInstance().setGlobalVar1(data);
                    ReadData(data);
                } else {
                    Log.i(TAG, "onReceive: data is null");
                }
            } else {
                Log.i(TAG, "onReceive: data is null");
            }

        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Set before super so it is true by the time callbacks can run; onDetach clears it.
        isAttach = true;
        super.onAttach(context);
    }
}
