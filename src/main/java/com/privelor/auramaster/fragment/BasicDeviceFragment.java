/*
 * Builds a step-by-step form for adding a device to a controller, and sends the add, cancel and
 * remove requests to that controller. Controller names and MAC ids come from a global JSON string.
 * Picking a controller loads its network record into ip, and each HTTP request goes to that ip on
 * port 9980 at /api/0000/auc. Picks in the floor, room, device and device-type fields reveal the
 * next field. A manufacturer pick fills the node list from the database, and a node pick fills the
 * model list. Done shows a countdown dialog and posts the add body; the broadcast receiver then
 * updates or closes that dialog.
 */
package com.privelor.auramaster.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.MyListAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.service.MqttLocalService;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.ChangeParameterActivity;
import com.privelor.auramaster.ui.Activity.TestDeviceActivity;

import info.mqtt.android.service.MqttAndroidClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicDeviceFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "BasicDeviceFragment";
    private final String TYPE = "knx";
    /**
     * Parallel to device_name: both lists are appended together in onCreateView, so index i of one
     * matches index i of the other.
     */
    private final ArrayList<String> mac_id = new ArrayList<>();
    /**
     * Reassigned to a fresh helper on each controller pick and each manufacturer lookup, so it
     * always holds the helper from the most recent of those.
     */
    DatabaseHandler mdb;
    /**
     * Loaded from R.anim.slide_out in onCreateView and played on each field as it is first
     * revealed; it is null until the view is created.
     */
    private Animation slideUp;
    private LinearLayout knx_capability_layout, knx_ip_layout;
    private AutoCompleteTextView floor_auto, room_auto, device_auto, devicetype_auto, brand_auto, model_auto, node_auto;
    private TextView floor_tv, room_tv;
    private LinearLayout device, devicetype, model, brand, node;
    private Button done, remove, change_param;
    private ProgressBar progressBar;
    /**
     * Add-node dialog built by showTimerDialog; null until the first add, which is why the
     * receiver checks it before use.
     */
    private AlertDialog dialog;
    /**
     * Cancel label captured when the dialog shows, so the countdown can append seconds to it and
     * the error path can restore the plain text.
     */
    private CharSequence negativeButtonText;
    /**
     * Countdown created in the dialog's onShow; stays null until an add dialog has actually been
     * shown.
     */
    private CountDownTimer counter;
    private Button defaultButton;
    /**
     * Set to 0 at the start of every add and to 1 by the receiver when an info extra arrives;
     * cancelling the dialog sends a cancel request only while it is 0.
     */
    private int info_boolean;
    /**
     * True from onAttach until onDetach; network callbacks and the receiver test it before calling
     * requireContext or requireActivity.
     */
    private boolean isattach;
    /**
     * Controller record from the database; null until a controller is picked, and every request
     * URL and the ChangeParameterActivity extra read its getIp.
     */
    private DeviceData ip;
    /**
     * selection is overwritten by whichever dropdown was picked last; selection_brand and
     * protocol_brand keep the manufacturer and node picks, which together key the protocol query.
     */
    private String selection, protocol_brand, selection_brand;

    private RecyclerView recyclerView;
    LoadingDialog loadingDialog;
    private AutoCompleteTextView adevice_name;
    /**
     * Backing list of arrayAdapter1, so names added here appear in the controller dropdown once
     * the adapter is notified.
     */
    private final ArrayList<String> device_name = new ArrayList<>();
    /**
     * Node names for the picked manufacturer, read from getBrandId rows; cleared at each
     * manufacturer pick and used as the list of node_auto.
     */
    private ArrayList<String> brand_name;
    /**
     * Passed as the request tag to both the add and the cancel request.
     */
    private final String button_action = "add";
    private final boolean all_state = false;
    /**
     * Model names from getProtocol for the picked node and manufacturer; cleared at each node pick
     * and shown in model_auto.
     */
    private ArrayList<String> protocol_name;
    MyListAdapter adapter;
    ArrayAdapter<String> arrayAdapter1;
    /**
     * Seven empty strings set up by mKnxDevice as the rows of the recycler list.
     */
    ArrayList<String> arrayList;
    private MqttAndroidClient mqttAndroidClient = null;
    /**
     * Topic names passed to unsubscribe in cancel_mqtt.
     */
    private final String[] TOPIC = {"aura/info", "aura/response", "aura/notification"};
    private final int[] QOS = {0, 1, 2};

    MessageDialog messageDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isattach = true;
    }
    /**
     * Inflates the form, wires its listeners, registers the broadcast receiver and fills the
     * controller list from the global response string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basic_device, container, false);
        // Controller field: tapping opens its dropdown, and pressing done reveals the floor step.
        AutoCompleteTextView rk = view.findViewById(R.id.controller_view);
        // Views must be looked up before initListener attaches listeners and before any adapter is
        // set on them.
        inti(view);
        initListener();
        // The receiver is registered per view and unregistered in onDestroyView;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        theFilter = new IntentFilter();
        theFilter.addAction("com.privelor.auramaster.NOTIFI_ZWAVE_COUNT");
        theFilter.addAction("com.privelor.auramaster.NOTIFI_COUNT");
        ContextCompat.registerReceiver(requireActivity(), mMQttUpdateReceiver, theFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Built over device_name itself, so the names added in the parsing loop below reach the
        // dropdown.
        arrayAdapter1 = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, device_name);
        adevice_name.setAdapter(arrayAdapter1);
        ArrayAdapter<String> adapter;
        // Manufacturer choices come from the manufacture string array resource.
        adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.manufacture));
        brand_auto.setAdapter(adapter);
        // The cursor is hidden because the field is used as a picker rather than for typing.
        adevice_name.setCursorVisible(false);
        slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out);
        // Expected shape: a username array whose items each hold data.controllers, an array of
        // objects with devicename and macid. For example, two users with one and two controllers
        // yield three names and three MACs at indexes 0 to 2.
        String stringResponse = ReadGlobalVariable.getInstance().getGlobalVar1();
        if (stringResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(stringResponse);
                // A missing key throws JSONException and ends both loops; pairs added before that
                // point stay in the lists.
                for (int i = 0; i < jsonObject.getJSONArray("username").length(); i++) {
                    for (int j = 0; j < jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                        String name = jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("devicename");
                        String mac = jsonObject.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(j).getString("macid");
                        Log.i(TAG, "run: " + name + " mac " + " " + mac);
                        device_name.add(name);
                        mac_id.add(mac);
                        // Notifying inside the loop refreshes the dropdown after each added name.
                        arrayAdapter1.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A malformed response leaves the lists as filled so far and is only printed.
                e.printStackTrace();
            }
        }

        // Picking a controller looks up its address on a worker thread. The button visibility
        // changes are posted back to the UI thread. The picked name's index in device_name (not the
        // filtered dropdown position) indexes mac_id, which was filled in the same order.
        adevice_name.setOnItemClickListener((parent, view1, position, id) -> {
            // Reopens the list and then hides the keyboard, so the choice can be changed without
            // typing.
            adevice_name.showDropDown();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view1.getApplicationWindowToken(), 0);
            }
            selection = (String) parent.getItemAtPosition(position);
            // indexOf returns the first match, so two controllers with the same name both resolve
            // to the first one's MAC.
            final int index = device_name.indexOf(selection);
            Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
            // The database is opened and queried off the UI thread.
            new Thread(() -> {
                mdb = AuraApplication.getNewDatabaseHelper();
                mdb.openDataBase();

                  // With no MACs the loop below overwrites ip with each row of get_ip, leaving the
                  // last row, and the buttons are not revealed on this path.
                  if (mac_id.size() > 0)
                {
                    // getIP_Port's result becomes ip; the change-parameter and remove handlers
                    // check it for null before use.
                    ip = mdb.getIP_Port(mac_id.get(index));
                    // Visibility changes must run on the UI thread because this code is on the
                    // worker.
                    requireActivity().runOnUiThread(() -> {
                        done.setVisibility(View.VISIBLE);
                        change_param.setVisibility(View.VISIBLE);

                    });

                } else {
                    Iterator<DeviceData> i = mdb.get_ip().iterator();
                    while (i.hasNext()) {
                        ip = i.next();
                        Log.i(TAG, "onItemClick: ip if mac not available" + ip.getIp());
                    }
                }
            }).start();
        });

        // Tapping the controller field opens its list straight away.
        rk.setOnClickListener(v -> rk.showDropDown());

        // Pressing "done" on the controller field reveals the floor selection
        rk.setOnEditorActionListener((v, actionId, event) -> {
            // 6 is the value of EditorInfo.IME_ACTION_DONE; both visibility checks make this
            // reveal run only the first time.
            if (actionId == 6 && floor_tv.getVisibility() == View.GONE && floor_auto.getVisibility() == View.GONE) {
                floor_tv.setVisibility(View.VISIBLE);
                floor_tv.startAnimation(slideUp);
                floor_auto.setVisibility(View.VISIBLE);
                floor_auto.startAnimation(slideUp);
                floor_auto.setFocusableInTouchMode(true);
                floor_auto.requestFocus();
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.spinner_list_item_array));
                floor_auto.setAdapter(adapter1);
            }
            // Returning false leaves the keyboard's default handling of the action in place.
            return false;
        });

        return view;
    }
    /**
     * Routes taps on each field to onClick, which opens its list, and chains item listeners so
     * that each pick reveals the next field.
     */
    private void initListener() {
        floor_auto.setOnClickListener(this);
        room_auto.setOnClickListener(this);
        device_auto.setOnClickListener(this);
        floor_auto.setOnEditorActionListener(this);
        devicetype_auto.setOnClickListener(this);
        brand_auto.setOnClickListener(this);
        model_auto.setOnClickListener(this);
        node_auto.setOnClickListener(this);
        adevice_name.setOnClickListener(this);

        done.setOnClickListener(this);
        change_param.setOnClickListener(this);
        remove.setOnClickListener(this);

        ArrayAdapter<String> adapter;
        // Same manufacturer list as onCreateView sets on this field.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.manufacture));
        brand_auto.setAdapter(adapter);
        /*
          this method is for selecting the Floor in which you want to add.
         */
        floor_auto.setOnItemClickListener((parent, view1, position, id) -> {
            Log.d(TAG, "onItemClick: floor");
            floor_auto.showDropDown();

            selection = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
            // Both the label and the field must be hidden for this to count as the first reveal.
            if (room_tv.getVisibility() == View.GONE && room_auto.getVisibility() == View.GONE) {
                room_tv.setVisibility(View.VISIBLE);
                room_tv.startAnimation(slideUp);
                room_auto.setVisibility(View.VISIBLE);/* In this edit text you select the room*/
                room_auto.startAnimation(slideUp);
                room_auto.setCursorVisible(false);
                room_auto.setFocusableInTouchMode(true);
                room_auto.requestFocus();
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.room_name));
                /*
                  This adaptor for taking the room name
                 */
                room_auto.setAdapter(adapter1);
            } else {
                room_auto.setCursorVisible(false);
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.room_name));
                room_auto.setAdapter(adapter1);
            }
        });
        /*
        This is for selecting the room in which you want to add.
        */
        room_auto.setOnItemClickListener((parent, view1, position, id) -> {
            Log.d(TAG, "onItemClick: floor");
            room_auto.showDropDown();
            selection = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
            // Visibility is tested on the wrapping LinearLayout, not on device_auto itself.
            if (device.getVisibility() == View.GONE) {

                device.setVisibility(View.VISIBLE);
                device.startAnimation(slideUp);
                device_auto.setCursorVisible(false);
                device_auto.setFocusableInTouchMode(true);
                device_auto.requestFocus();
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.device_type));
                /*
                  This adaptor for taking the device type
                 */
                device_auto.setAdapter(adapter1);
            } else {
                device_auto.setCursorVisible(false);
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.device_type));
                device_auto.setAdapter(adapter1);
            }
        });
        /*
        This is for selecting the device you want to add.
        */
        device_auto.setOnItemClickListener((parent, view1, position, id) -> {
            device_auto.showDropDown();
            selection = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onItemClick: " + devicetype.getVisibility());
            if (devicetype.getVisibility() == View.GONE) {

                devicetype.setVisibility(View.VISIBLE);
                devicetype.startAnimation(slideUp);
                devicetype_auto.setCursorVisible(false);
                devicetype_auto.setFocusableInTouchMode(true);
                devicetype_auto.requestFocus();
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.device_name1));
                /*
                  This adaptor for taking the device name
                 */
                devicetype_auto.setAdapter(adapter1);
            } else {
                devicetype_auto.setCursorVisible(false);
                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.device_name1));
                devicetype_auto.setAdapter(adapter1);
            }

        });
        /*This is for the device type*/
        devicetype_auto.setOnItemClickListener((parent, view1, position, id) -> {
            devicetype_auto.showDropDown();
            mKnxDevice();
            selection = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
        });
        /*
          This is for selecting the brand or manufacturer
         */
        brand_auto.setOnItemClickListener((parent, view1, position, id) -> {
            brand_auto.showDropDown();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view1.getApplicationWindowToken(), 0);
            }
            // Cleared before the delayed query, so old nodes are dropped before the new rows are
            // appended.
            brand_name.clear();
            progressBar.setVisibility(View.VISIBLE);
            selection_brand = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), selection_brand, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> {
                // Nothing to fill once the screen was left within the delay.
                if (!isAdded()) return;
                // A manufacturer can be picked before any controller, whose pick also sets mdb.
                mdb = AuraApplication.getNewDatabaseHelper();
                mdb.openDataBase();
                Cursor brandCursor = mdb.getBrandId(selection_brand);
                // Reads column 0 of every row; an empty cursor leaves the node list empty.
                if (brandCursor.moveToFirst()) {
                    do {
                        brand_name.add(brandCursor.getString(0));
                        Log.i(TAG, "onItemClick: check model" + brandCursor.getString(0));
                    } while (brandCursor.moveToNext());
                }
                // Closed once read, since only the copied strings are kept.
                brandCursor.close();
                requireActivity().runOnUiThread(() -> {
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_list_item_1, brand_name);

                    // Reveals the node step with the fresh list and hides the spinner.
                    node.setVisibility(View.VISIBLE);
                    node_auto.setFocusableInTouchMode(true);
                    node_auto.requestFocus();
                    node_auto.setAdapter(adapter1);
                    progressBar.setVisibility(View.GONE);
                });
            }, 2000);
        });
        /*
          This is for selecting the node or type of switch
         */
        node_auto.setOnItemClickListener((parent, view1, position, id) -> {
            node_auto.showDropDown();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view1.getApplicationWindowToken(), 0);
            }
            // Cleared on the UI thread before the worker appends the new rows.
            protocol_name.clear();
            progressBar.setVisibility(View.VISIBLE);
            protocol_brand = (String) parent.getItemAtPosition(position);
            Toast.makeText(requireContext(), protocol_brand, Toast.LENGTH_SHORT).show();
            new Thread(() -> {
                DatabaseHandler db = AuraApplication.getNewDatabaseHelper();
                db.openDataBase();
                // Keyed by both picks; with no manufacturer picked, selection_brand is still null.
                Cursor protocolCursor = db.getProtocol(protocol_brand, selection_brand);
                if (protocolCursor.moveToFirst()) {
                    do {
                        protocol_name.add(protocolCursor.getString(0));
                    } while (protocolCursor.moveToNext());
                }
                protocolCursor.close();
                // Adapter and visibility changes go back to the UI thread.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                                android.R.layout.simple_list_item_1, protocol_name);
                        model_auto.setAdapter(adapter);
                        model.setVisibility(View.VISIBLE);
                        // A model from the list of an earlier manufacturer has no protocol row.
                        if (!protocol_name.isEmpty()) model_auto.setText(protocol_name.get(0));
                        progressBar.setVisibility(View.GONE);
                        // From here the add and change-parameter buttons are usable, even if no
                        // controller was picked.
                        done.setVisibility(View.VISIBLE);
                        change_param.setVisibility(View.VISIBLE);
                    }
                });
            }).start();

        });
    }

    /**
     * Looks up every view, creates the dialog helpers and allocates brand_name and protocol_name,
     * which the pick handlers clear; it must run before initListener.
     */
    private void inti(View view) {
        messageDialog=new MessageDialog(requireActivity());
        floor_auto = view.findViewById(R.id.floor_autocomplete);
        floor_tv = view.findViewById(R.id.floor_tv);
        room_auto = view.findViewById(R.id.room_auto);
        room_tv = view.findViewById(R.id.room_tv);
        device_auto = view.findViewById(R.id.device_auto);
        device = view.findViewById(R.id.device_layout);
        devicetype = view.findViewById(R.id.devicetype_layout);
        model = view.findViewById(R.id.model_layout);
        brand = view.findViewById(R.id.brand);
        node = view.findViewById(R.id.node_layout);
        devicetype_auto = view.findViewById(R.id.device_type_auto);
        model_auto = view.findViewById(R.id.model_auto);
        brand_auto = view.findViewById(R.id.brand_auto);
        node_auto = view.findViewById(R.id.node_auto);
        done = view.findViewById(R.id.continue_button);
        change_param = view.findViewById(R.id.change_parameter);
        remove = view.findViewById(R.id.remove_button);
        knx_ip_layout = view.findViewById(R.id.knx_ip_layout);
        knx_capability_layout = view.findViewById(R.id.knx_capability_layout);
        recyclerView = view.findViewById(R.id.knx_recy);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(manager);
        adevice_name = view.findViewById(R.id.device_name_add);
        loadingDialog = new LoadingDialog(requireActivity());
        brand_name = new ArrayList<>();
        protocol_name = new ArrayList<>();
        progressBar = view.findViewById(R.id.edit_device_progress);
        // The model layout is kept from taking focus.
        model.setFocusable(false);
    }



    /**
     * Dropdown fields open their lists on tap. The three buttons open the parameter screen, post a
     * remove request, or start an add.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.floor_autocomplete) {
            floor_auto.showDropDown();
        } else if (id == R.id.room_auto) {
            room_auto.showDropDown();
        } else if (id == R.id.device_auto) {
            device_auto.showDropDown();
        } else if (id == R.id.device_type_auto) {
            devicetype_auto.showDropDown();
        } else if (id == R.id.brand_auto) {
            brand_auto.showDropDown();
        } else if (id == R.id.model_auto) {
            model_auto.showDropDown();
        } else if (id == R.id.node_auto) {
            node_auto.showDropDown();
        } else if (id == R.id.device_name_add) {
            adevice_name.showDropDown();
        } else if (id == R.id.change_parameter) {
            // Without a controller record there is no address to pass, so a popup is shown
            // instead.
            if (ip != null) {
                Intent intent = new Intent(getActivity(), ChangeParameterActivity.class);
                intent.putExtra("ip_address", ip.getIp());
                startActivity(intent);
            } else {
                requireActivity().runOnUiThread(() -> new ShowPopUp("No controller found/ device is not connected",requireContext()));
            }
        } else if (id == R.id.remove_button) {
            if (ip == null) {
                requireActivity().runOnUiThread(() -> new ShowPopUp("No controller found/ device is not connected",requireContext()));
                return;
            }
            // Same controller endpoint as the add and cancel requests.
            String url = "http://" + ip.getIp() + ":9980" + "/api/0000/auc";
            // The body comes from getRandomDeleteHeader, a remove-node request for node id 0.
            VolleyUtils.getInstance().makeJsonObjectRequest(requireContext(), Request.Method.POST, url, getRandomDeleteHeader().toString(), new VolleyResponseListener() {
                @Override
                public void onError(VolleyError message) {
                    Log.e(TAG, "onError: ", message);
                }

                @Override
                public void onResponse(String response) {
                    // The reply is parsed only while attached; errors are only logged.
                    if (isattach) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (id == R.id.continue_button) {
            // An add needs, in this order, a saved mqtt_ip preference, a controller record and a
            // running MqttLocalService; each missing piece shows its own popup.
            Log.i(TAG, "onClick: add node ");
            // Reset so that cancelling this add sends a cancel request until an info broadcast
            // arrives.
            info_boolean = 0;
            if (requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("mqtt_ip", null) == null) {
                requireActivity().runOnUiThread(()->{
                    new ShowPopUp("Device not connected/ Location not set",requireContext());

                });
            } else {
                try {
                    if (ip != null) {
                        if (isMyServiceRunning(MqttLocalService.class, requireActivity())) {
                            Log.i(TAG, "onClick: service is running");
                            // The dialog is created before the request, so dialog is set by the
                            // time a reply or broadcast tries to update or dismiss it.
                            showTimerDialog();
                            sendRequest();
                        } else {
                            Log.i(TAG, "onResume: mqtt service not running, started service");
                            requireActivity().runOnUiThread(()->{
                                new ShowPopUp(" Device not connected locally",requireContext());

                            });


                        }
                    } else {
                        requireActivity().runOnUiThread(()->{
                            new ShowPopUp("No controller found/ device is not connected",requireContext());

                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "onClick: default");
        }
    }

    /**
     * Shows a non-cancellable add dialog whose cancel button is hidden and counts down from 150 s.
     * When the count ends with the dialog still open, the message changes and the button appears.
     * Cancel sends a cancel request only while info_boolean is 0.
     */
    public void showTimerDialog() {
        dialog = new AlertDialog.Builder(requireContext(), R.style.MyDialogTheme1)
                .setTitle("Adding Node")
                .setMessage("Place the z-wave node closer to the controller and press the button on z-wave node")
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel,
                        (dialog1, which) -> {
                            if (info_boolean == 0) {
                                sendCancel();
                            }
                            dialog1.cancel();
                        }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // 150000 ms is 150 seconds; onTick runs about every 100 ms.
            private static final int AUTO_DISMISS_MILLIS = 150000;

            @Override
            public void onShow(final DialogInterface dialog) {
                // The button exists only once the dialog is shown, so it is fetched here rather
                // than in the builder.
                defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButtonText = defaultButton.getText();
                defaultButton.setVisibility(View.GONE);
                counter = new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so the +1 shows 150 at 149950 ms left and 1 at 500
                        // ms, and 0 never shows.
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                negativeButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // The receiver may already have dismissed the dialog, in which case
                        // nothing changes.
                        if (((AlertDialog) dialog).isShowing()) {
                            ((AlertDialog) dialog).setMessage("It usually don't take that longer to add a node");
                            defaultButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.start();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts the cancel body {"config":{"module-name":"zwave","payload":{"cancel":{}}}}. Nested
     * objects are put before they are filled; JSONObject stores the references, so the later puts
     * still appear in the output.
     */
    private void sendCancel() {
        JSONObject jsonObject_cancel, jsonObject_config, jsonObject_payload, jsonObject_for_id;
        jsonObject_config = new JSONObject();
        jsonObject_cancel = new JSONObject();
        jsonObject_payload = new JSONObject();
        jsonObject_for_id = new JSONObject();
        if (ip != null) {
            try {
                jsonObject_cancel.put("config", jsonObject_config);
                jsonObject_config.put("module-name", "zwave");
                jsonObject_config.put("payload", jsonObject_payload);
                jsonObject_payload.put("cancel", jsonObject_for_id);
                Log.i(TAG, "sendCancel: " + jsonObject_cancel.toString());
                String url = "http://" + ip.getIp() + ":9980" + "/api/0000/auc";
                // 30000 ms timeout; replies are logged, and only a true success flag logs the
                // cancel as done.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 30000, Request.Method.POST, url, jsonObject_cancel.toString(), button_action, new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String tag, String message) {
                        Log.i(TAG, "onResponseWithTag: ");
                        try {
                            JSONObject data = new JSONObject(message);
                            Boolean success = data.getBoolean("success");
                            if (success) {
                                Log.i(TAG, "onResponseWithTag: cancel successful");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorWithTag(String tag, VolleyError message) {
                        Log.i(TAG, "onErrorWithTag: cancel req failed due to time out");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no controller record, a toast is shown only while attached.
            if (isattach)
            {
                Toast.makeText(requireContext(), "Device not found", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Builds the add-appliance body with fixed values (model and protocol zwave, manufacturer
     * fibaro, timeout 100) and posts it from a new thread. The body is the same on every call.
     */
    private void sendRequest() throws JSONException {
        List<String> buttonList = new ArrayList<>();
        JSONObject jsonObject_for_add = new JSONObject();
        JSONObject jsonObject_config = new JSONObject();
        JSONObject jsonObject_payload = new JSONObject();
        JSONObject jsonObject_add_appliance = new JSONObject();
        jsonObject_add_appliance.put("model", "zwave");
        jsonObject_add_appliance.put("manufacturer", "fibaro");
        jsonObject_add_appliance.put("protocol", "zwave");
        jsonObject_add_appliance.put("timeout", 100);
        jsonObject_payload.put("add-appliance", jsonObject_add_appliance);
        jsonObject_config.put("payload", jsonObject_payload);
        jsonObject_config.put("module-name", "zwave");
        jsonObject_for_add.put("config", jsonObject_config);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "sendRequest to add: " + jsonObject_for_add.toString());
                // ip is read when the thread runs; the continue handler checked it for null just
                // before.
                String url = "http://" + ip.getIp() + ":9980" + "/api/0000/auc";
                Log.i(TAG, "sendRequest: " + url);
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 30000, Request.Method.POST, url, jsonObject_for_add.toString(), button_action, new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String tag, String message) {
                        try {
                            Log.i(TAG, "onResponse: " + message);
                            JSONObject jsonObject_add = new JSONObject(message);

                            // On success the dialog stays open for the receiver to close. A false
                            // success closes it at once on the UI thread.
                            if (isattach) {
                                Boolean success = jsonObject_add.getBoolean("success");
                                if (success) {
                                    jsonObject_add.getInt("status");
                                } else {
                                    requireActivity().runOnUiThread(() -> dismissDialog());
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: ", e);
                        }
                    }

                    @Override
                    public void onErrorWithTag(String tag, VolleyError message) {
                        try {
                            // Ignored once detached; any exception while updating the dialog is
                            // only printed.
                            if (isattach) {
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a network error the countdown is stopped and the
                                        // Volley error text replaces the dialog message. The
                                        // button label loses its seconds suffix and the button is
                                        // shown, so the dialog can be closed. This is skipped if
                                        // no countdown was ever started.
                                        if (counter != null) {
                                            counter.cancel();
                                            Log.e(TAG, VolleyUtils.getInstance().checkError(message, requireContext()));
                                            defaultButton.setText(negativeButtonText);
                                            dialog.setMessage(VolleyUtils.getInstance().checkError(message, requireContext()));
                                            dialog.setIcon(android.R.drawable.stat_notify_error);
                                            defaultButton.setVisibility(View.VISIBLE);
                                            defaultButton.setClickable(true);
                                        }
                                    }

                                });
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        ).start();

    }

    /**
     * Opens TestDeviceActivity with the reply, the endpoint URL and the controller IP; the
     * receiver calls it when an add reports status 0, and ip must be non-null by then.
     */
    public void startAddition(String response) {

        if (ip.getIp() != null) {
            String url = "http://" + ip.getIp() + ":9980" + "/api/0000/auc";
            Intent intent = new Intent(requireContext(), TestDeviceActivity.class);
            intent.putExtra("response", response);
            intent.putExtra("url", url);
            intent.putExtra("ip", ip.getIp());
            requireActivity().startActivity(intent);
        }
    }

    /**
     * Pressing done (action 6) in the floor field reveals the room field the first time. Unlike a
     * floor pick, this path sets no room adapter.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.floor_autocomplete) {
            if (actionId == 6 && room_tv.getVisibility() == View.GONE && room_auto.getVisibility() == View.GONE) {
                room_tv.setVisibility(View.VISIBLE);
                room_tv.startAnimation(slideUp);
                room_auto.setVisibility(View.VISIBLE);
                room_auto.startAnimation(slideUp);
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Installs a manufacturer listener that reveals the model field with the model array resource.
     * A view keeps one item listener, so calling this replaces the one set in initListener.
     */
    private void mBasicDevice() {
        brand_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                brand_auto.showDropDown();
                selection = (String) parent.getItemAtPosition(position);
                Toast.makeText(requireContext(), selection, Toast.LENGTH_SHORT).show();
                // Tests INVISIBLE, not GONE as the other steps do.
                if (model.getVisibility() == View.INVISIBLE) {
                    model.setVisibility(View.VISIBLE);
                    model.startAnimation(slideUp);
                    model_auto.setCursorVisible(false);
                    model_auto.setFocusableInTouchMode(true);
                    model_auto.requestFocus();
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.model));
                    model_auto.setAdapter(adapter1);
                } else {
                    model_auto.setCursorVisible(false);
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.model));
                    model_auto.setAdapter(adapter1);
                }
            }
        });
    }
    /**
     * Shows both knx layouts and gives the recycler a new MyListAdapter over seven empty rows,
     * replacing any earlier list on each call.
     */
    private void mKnxDevice() {
        knx_capability_layout.setVisibility(View.VISIBLE);
        knx_ip_layout.setVisibility(View.VISIBLE);
        arrayList = new ArrayList<>(7);
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        arrayList.add("");
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new MyListAdapter(arrayList, requireContext());
        recyclerView.setAdapter(adapter);

    }

    // request body for removing a node
    public JSONObject getRandomDeleteHeader() {
        // Produces {"config":{"module-name":"zwave","payload":{"remove-node":{"nodeid":0}}}}; the
        // node id is fixed at 0.
        JSONObject jsonObject_for_delete = new JSONObject();
        JSONObject jsonObject_config = new JSONObject();
        JSONObject jsonObject_payload = new JSONObject();
        JSONObject jsonObject_delete_appliance = new JSONObject();
        try {
            jsonObject_for_delete.put("config", jsonObject_config);
            jsonObject_config.put("module-name", "zwave");
            jsonObject_config.put("payload", jsonObject_payload);
            jsonObject_payload.put("remove-node", jsonObject_delete_appliance);
            jsonObject_delete_appliance.put("nodeid", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject_for_delete;
    }

    /**
     * Dismisses only while showing; callers reach it only after showTimerDialog has set dialog.
     */
    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Reads a static int field by name through reflection, for example an id in an R class. For a
     * static field getInt ignores its argument, and any failure, including a missing field, is
     * rethrown as RuntimeException.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    private String lowerCase(String inputString) {
        // String.toLowerCase() uses the default locale.
        inputString = inputString.toLowerCase();
        return inputString;
    }

    /**
     * Produces {"config":{"delete-appliance":{"controllers":[mac]}}}, a body that names one
     * controller MAC.
     */
    public JSONObject getDeleteHeader(String mac) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject_config = new JSONObject();
        JSONObject jsonObject_delete_appliance = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("config", jsonObject_config);
            jsonObject_config.put("delete-appliance", jsonObject_delete_appliance);
            jsonObject_delete_appliance.put("controllers", jsonArray);
            jsonArray.put(mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void hideKeyboard(Activity activity) {
        // Requires a focused view; with nothing focused, view is null and getWindowToken throws.
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // stops the receiver and releases the MQTT client
    private void cancel_mqtt() {
        requireActivity().unregisterReceiver(mMQttUpdateReceiver);
        // Only a connected client is released; any exception is printed, and the field is cleared
        // either way.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.close();
                mqttAndroidClient.unsubscribe(TOPIC);
                mqttAndroidClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mqttAndroidClient = null;
    }

    /**
     * Returns a filter for eight action names; it is separate from theFilter, which onCreateView
     * registers.
     */
    private static IntentFilter makeMqttListener() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.auramaster.ACTION_MQTT_CONNECTED");
        intentFilter.addAction("com.example.auramaster.ACTION_MQTT_DISCONNECTED");
        intentFilter.addAction("com.example.auramaster.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.auramaster.ACTION_CONNECTION_LOST");
        intentFilter.addAction("com.example.auramaster.ACTION_MQTT_SUBSCRIBED_FAILED");
        intentFilter.addAction("com.example.auramaster.ACTION_TOPIC_SUBSCRIBED");
        intentFilter.addAction("com.example.auramaster.EXTRA_DATA");
        intentFilter.addAction("com.example.auramaster.EXTRA_TOPIC");
        return intentFilter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy: ");

    }

    /**
     * Unregisters before super, matching the single registration made in onCreateView for this
     * view.
     */
    @Override
    public void onDestroyView() {

        requireActivity().unregisterReceiver(mMQttUpdateReceiver);
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: ");
    }

    /**
     * Compares the class name with each entry from getRunningServices; on recent platform versions
     * that list holds only the caller's own services.
     */
    public static boolean isMyServiceRunning(final Class<?> serviceClass, final Activity context) {
        Log.i("TAG", "isMyServiceRunning: " + serviceClass.getName());
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Built in onCreateView with the two notification-count actions.
     */
    IntentFilter theFilter;
    /**
     * Same port as the literal in each request URL.
     */
    private final String port = ":9980";

    /**
     * Receives the app's own MQTT broadcasts while a node is being added. Nothing is done unless
     * the fragment is attached and an add has shown its dialog. An "info" extra (from aura/info) sets info_boolean to 1, so cancelling the
     * dialog afterwards no longer sends a cancel request, and the extra's text replaces the dialog
     * message. A "message" extra is parsed as JSON; the dialog is dismissed only after "success"
     * was read.
     */
    private final BroadcastReceiver mMQttUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isattach && dialog != null) {
                String topic = intent.getStringExtra("info");
                String message = intent.getStringExtra("message");
                // The info text replaces the dialog message and also stops a later cancel from
                // sending a cancel request.
                if (topic != null) {
                    info_boolean = 1;
                    dialog.setMessage(topic);
                }

                if (message != null) {
                    try {
                        JSONObject jsonObject_for_add = new JSONObject(message);
                        Boolean success = jsonObject_for_add.getBoolean("success");
                        if (success) {
                            int status = jsonObject_for_add.getInt("status");
                            // Only status 0 opens the test screen; any other status, or a false
                            // success, just closes the dialog below.
                            if (status == 0) {
                                startAddition(message);
                            }
                        }
                        dismissDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }

    };


    /**
     * After this the asynchronous callbacks stop touching the fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isattach = false;
    }

}
