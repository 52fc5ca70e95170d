/*
 * Shows the locations and devices from a stored account JSON snapshot, lets the user pick one
 * device, and sends that device's controller JSON commands over HTTP. onResume parses the snapshot
 * into a location list and a location-to-device-names map. The location picker calls
 * setOnFloorPositionClicked, which fills the device list. The device picker then resolves the
 * device's MAC and reveals the action buttons. Each action looks up the controller IP by MAC
 * through DatabaseHandler and posts to port 9980, with replies arriving in the Volley callbacks,
 * so a location must be chosen before a device, and a device before any action.
 */
package com.privelor.auramaster.addItems;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.OnFloorPositionClicked;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.fragment.KnxRemoveFragment;
import com.privelor.auramaster.fragment.SelectFloorFragment;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.ui.Activity.ControllerSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KnxSettingsActivity extends AppCompatActivity implements View.OnClickListener, VolleyResponseListener, View.OnKeyListener, VolleyResponseWithTag, OnFloorPositionClicked {
    /**
     * Maps each location to its de-duplicated device names; loadJson rebuilds it, and a later
     * "username" entry with the same location replaces the earlier list.
     */
    private final HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
    private static final String TAG = KnxSettingsActivity.class.getSimpleName();
    private final String port = ":9980";
    private TextView eLocation, eDevice;
    /**
     * device_name backs mLocationArray for the chosen location; controller holds each distinct
     * location once, in order of first appearance, and backs mStringArray.
     */
    private ArrayList
            <String> device_name, controller;
    private ProgressBar progressBar;
    private Button bNode_route, bNetwork_reset;
    private ShowPopUp showPopUp;
    private DatabaseHandler mDb;
    DeviceData deviceData;
    private String mac_id, ip;

    /**
     * Despite the names, mLocationArray holds device names for the chosen location and
     * mStringArray holds the location names; both feed the pickers and stay null until first
     * filled.
     */
    private String[] mLocationArray, mStringArray;
    /**
     * Parsed form of the snapshot, kept so the device picker can search it again for a MAC without
     * reparsing.
     */
    private JSONObject local;
    private Button remove_node, system_update, remove_knx, done;
    /**
     * Non-null only while the route popup is open; the route button checks it so a second popup is
     * not stacked.
     */
    private PopupWindow popUpReject = null;

    private LinearLayout device_layout, action_layout;
    public String getIp() {

        return ip;
    }

    private VolleyResponseListener volleyResponseListener;
    private VolleyResponseWithTag volleyResponseWithTag;

    private OnFloorPositionClicked onFloorPositionClicked;


    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Index into controller of the chosen location; the device picker reads it to recover the
     * location name.
     */
    private int location_position;
    // Index of the "username" entry that holds the chosen MAC; ControllerSettingsActivity reads
    // that entry.
    private int mac_entry_position;

    public int getLocation_position() {

        return location_position;
    }


    public void setLocation_position(int location_position) {
        this.location_position = location_position;
    }

    private String response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knx_settings);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Read once here, so every onResume reparses the same snapshot rather than fetching fresh
        // data.
        response = ReadGlobalVariable.getInstance().getGlobalVar1();
        m_inti();
        intiListener();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared first so the location list is rebuilt from scratch on every resume.
        controller.clear();
        loadJson();

    }


    /**
     * Walks every "username" entry, collecting that entry's "devicename" values without repeats.
     * It stores them under the entry's "location" and adds the location to controller if it is
     * new. For example, entries (Hall: A, B, A) and (Hall: C) give controller [Hall] and hashMap
     * Hall to [C]. If response is null nothing changes, and a JSONException midway leaves partial
     * lists while mStringArray keeps its previous value.
     */
    private void loadJson() {
        try {
            if (response != null) {
                local = new JSONObject(response);
                hashMap.clear();
                for (int i = 0; i < local.getJSONArray("username").length(); i++) {
                    ArrayList<String> device_names = new ArrayList<>();
                    for (int k = 0; k < local.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").length(); k++) {

                        // Both branches add the name; the empty-list branch just skips the
                        // contains check, so the result is the same unique list.
                        if (device_names.size() > 0) {
                            Log.i(TAG, "loadJson: " + "device_names is not null");
                            if (!device_names.contains(local.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("devicename")))
                                device_names.add(local.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("devicename"));
                        } else {
                            Log.i(TAG, "loadJson: " + "device_names is null");
                            device_names.add(local.getJSONArray("username").getJSONObject(i).getJSONObject("data").getJSONArray("controllers").getJSONObject(k).getString("devicename"));
                        }


                    }
                    Log.d(TAG, "loadJson: " + "device names " + device_names);
                    // put replaces any list already stored for this location rather than merging
                    // with it.
                    hashMap.put(local.getJSONArray("username").getJSONObject(i).getString("location"), device_names);
                    if (controller.size() > 0) {
                        Log.i(TAG, "loadJson: " + "location not null");
                        if (!controller.contains(local.getJSONArray("username").getJSONObject(i).getString("location")))
                            controller.add(local.getJSONArray("username").getJSONObject(i).getString("location"));
                    } else {
                        Log.i(TAG, "loadJson: " + "location is  null");
                        controller.add(local.getJSONArray("username").getJSONObject(i).getString("location"));
                    }
                }
                // mStringArray is only refreshed after the whole array parsed without error, since
                // an exception jumps past this line.
                mStringArray = new String[controller.size()];
                mStringArray = controller.toArray(mStringArray);

                Log.i(TAG, "loadJson: " + "location " + controller);

            } else
                Log.i(TAG, "loadJson: " + "null error");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void intiListener() {
        // The click listeners set on eLocation and eDevice here are replaced by the lambdas below,
        // because a view keeps only one click listener.
        remove_knx.setOnClickListener(this);
        bNode_route.setOnClickListener(this);
        eLocation.setOnClickListener(this);
        eDevice.setOnClickListener(this);
        bNetwork_reset.setOnClickListener(this);
        system_update.setOnClickListener(this);
        onFloorPositionClicked = this;
        // Opens the location picker only when loadJson produced at least one location; the chosen
        // index comes back through setOnFloorPositionClicked.
        eLocation.setOnClickListener(view -> {
            if (mStringArray != null && mStringArray.length > 0) {
                SelectFloorFragment.newInstance(mStringArray, "Select Location", onFloorPositionClicked
                ).show(getSupportFragmentManager(), "selectLocation");
            }
        });

        eDevice.setOnClickListener(view -> {
            // Opens the device picker only after a location has filled mLocationArray; position
            // indexes that array.
            if (mLocationArray != null && mLocationArray.length > 0) {
                SelectFloorFragment.newInstance(mLocationArray, "Select Device", position -> {
                    eDevice.setText(mLocationArray[position]);
                    setDevice_position(position);
                    progressBar.setVisibility(View.VISIBLE);
                    // Starts null each pick, so an unmatched device clears any MAC left from an
                    // earlier choice.
                    String found_mac = null;
                    try {
                        // The picker positions index the de-duplicated lists, so the MAC is looked
                        // up by the chosen location and device name; a later entry for the same
                        // location wins, as it does in hashMap.
                        String location = controller.get(getLocation_position());
                        for (int i = 0; i < local.getJSONArray("username").length(); i++) {
                            JSONObject entry = local.getJSONArray("username").getJSONObject(i);
                            if (!location.equals(entry.getString("location")))
                                continue;
                            for (int k = 0; k < entry.getJSONObject("data").getJSONArray("controllers").length(); k++) {
                                JSONObject item = entry.getJSONObject("data").getJSONArray("controllers").getJSONObject(k);
                                // Matches by device name within the chosen location, taking the
                                // first matching controller item in each entry.
                                if (mLocationArray[position].equals(item.getString("devicename"))) {
                                    found_mac = item.getString("macid");
                                    mac_entry_position = i;
                                    break;
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // mac_id is what every action button uses to find the controller's IP, so it
                    // is set even when null.
                    setMac_id(found_mac);
                    Log.i("TAG", "onItemClick: " + getMac_id());
                    progressBar.setVisibility(View.GONE);
                    // The action buttons appear only when a MAC was found; otherwise they slide
                    // away.
                    if (found_mac != null)
                        showView(action_layout);
                    else
                        hideView(action_layout);

                }).show(getSupportFragmentManager(), "selectDevice");
            }
        });

        remove_node.setOnClickListener(this);
    }

    /**
     * The parameter shadows the device_layout field, and both layouts use this method. It makes
     * the view visible when the animation starts, then slides it to its resting position and fades
     * it in over 1200 ms.
     */
    private void showView(final LinearLayout device_layout) {
        device_layout.animate().translationY(0).alpha(1f)
                .setDuration(1200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                device_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void hideView(final LinearLayout device_layout) {
        // Slides the view down by its own height while fading it out, and only sets GONE when the
        // animation ends, so it stays laid out during the slide.
        device_layout.animate().translationY(device_layout.getHeight()).alpha(0f)
                .setDuration(1200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                device_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Must run before intiListener, which attaches listeners to the views found here.
     */
    private void m_inti() {
        eLocation = findViewById(R.id.kLocation);
        eDevice = findViewById(R.id.kDevice);
        device_name = new ArrayList<>();
        controller = new ArrayList<>();
        progressBar = findViewById(R.id.common_progress);
        bNode_route = findViewById(R.id.znode_route);
        bNetwork_reset = findViewById(R.id.znetwork_reset);
        eLocation.setHint("Select Location");
        mDb = AuraApplication.getNewDatabaseHelper();
        device_layout = findViewById(R.id.knx_device_layout);
        action_layout = findViewById(R.id.knx_action_layout);
        volleyResponseListener = this;
        volleyResponseWithTag = this;
        showPopUp = new ShowPopUp();
        remove_node = findViewById(R.id.remove_znode);
        system_update = findViewById(R.id.remove_partial_znode);
        remove_knx = findViewById(R.id.remove_knx);
    }

    public int getDevice_position() {
        return device_position;
    }

    public void setDevice_position(int device_position) {
        this.device_position = device_position;
    }

    private int device_position;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.znetwork_reset) {
            // Both pickers must have set text before the command is sent; otherwise a message
            // popup is shown instead.
            if (eLocation.getText().length() > 0 && eDevice.getText().length() > 0) {
                // Blocks touches until onError, onResponse or the else branch below
                // calls resumeUserInteraction.
                stopUserInteraction();

                try {
                    JSONObject config, payload, node_id, json;
                    json = new JSONObject();
                    config = new JSONObject();
                    payload = new JSONObject();
                    node_id = new JSONObject();
                    // Nesting config into json before filling it still works, because the
                    // JSONObject holds the nested object and serializes it only at toString. The
                    // body is config, with module-name zwave and payload holding an empty
                    // network-update object.
                    json.put("config", config);
                    config.put("module-name", "zwave");
                    config.put("payload", payload);
                    payload.put("network-update", node_id);


                    Log.i(TAG, json.toString());
                    // When no IP is stored for the MAC, nothing is sent, so touches are released
                    // at once instead of waiting for a Volley callback.
                    if (mDb.getIP_Port(getMac_id()) != null){
                        deviceData = mDb.getIP_Port(getMac_id());
                        setIp(deviceData.getIp());
                        VolleyUtils.getInstance().makeJsonObjectRequest(this, Request.Method.POST, getIp(deviceData.getIp()), json.toString(), volleyResponseListener);
                    }
                    else
                        resumeUserInteraction();
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                    com.privelor.auramaster.supporting.Log.e(TAG, e.getLocalizedMessage());
                }
            } else {
                new ShowPopUp("Field cannot be empty", this);
            }

        } else if (id == R.id.znode_route) {
            Log.i(TAG, "onClick: " + "route clicked");

            // Only opens the route popup when none is showing, and sets ip first because the
            // popup's done button posts to getIp(getIp()).
            if (popUpReject == null) {
                if (mDb.getIP_Port(getMac_id()) != null) {
                    setIp(mDb.getIP_Port(getMac_id()).getIp());
                    showRouteLayout();

                } else
                    Toast.makeText(this, "Device id not found", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.remove_znode) {
            // Passes the current IP, the index of the MAC's "username" entry and the MAC under
            // the extras "ip", "location_position" and "mac_intent".
            Intent intent = new Intent(this, ControllerSettingsActivity.class);
            intent.putExtra("ip", getIp());
            intent.putExtra("location_position", mac_entry_position);
            intent.putExtra("mac_intent", getMac_id());
            startActivity(intent);
        } else if (id == R.id.remove_knx) {
            loadFrag();
        } else if (id == R.id.remove_partial_znode) {


            try {

                JSONObject config, payload, node_id, json;
                json = new JSONObject();
                config = new JSONObject();
                payload = new JSONObject();
                node_id = new JSONObject();
                json.put("config", config);
                config.put("module-name", "system");
                config.put("payload", payload);
                payload.put("system-update", node_id);
                mDb.openDataBase();


                if (mDb.getIP_Port(getMac_id()) != null) {
                    // Builds the same address form as getIp(String), for a system-update command
                    // sent to module system.
                    String url = "http://"+mDb.getIP_Port(getMac_id()).getIp()+":9980/api/0000/auc";
                    Log.i(TAG, "onClick: " + url);
                    Log.i(TAG, "json: " + json.toString());
                    // This request reports to its own anonymous listener, so its replies bypass
                    // onResponseWithTag and only show a toast. It also does not block touches.
                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this,3000,Request.Method.POST,url,json.toString(),"remove_partial_node",new VolleyResponseWithTag(){
                        @Override
                        public void onErrorWithTag(String tag, VolleyError error) {
                            Toast.makeText(KnxSettingsActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseWithTag(String tag, String response) {
                            Toast.makeText(KnxSettingsActivity.this, response, Toast.LENGTH_SHORT).show();


                        }
                    });
                }



            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadFrag() {
        // The three values are read with null defaults, so the fragment receives null for any key
        // never saved.
        android.content.SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        KnxRemoveFragment fragment = KnxRemoveFragment.newInstance(prefs.getString("mqtt_ip", null), prefs.getString("knx_ip", null), prefs.getString("knx_controller_id", null));
        getSupportFragmentManager().beginTransaction().replace(R.id.knx_remove_container, fragment).commit();

    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.knx_remove_container, fragment);
        transaction.commit();

        KnxRemoveFragment fragment1 = new KnxRemoveFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.knx_remove_container, fragment1).commit();

    }

    public String getMac_id() {
        return mac_id;
    }

    public void setMac_id(String mac_id) {
        this.mac_id = mac_id;
    }

    @Override
    public void onError(VolleyError error) {
        // The popup and touch release depend on showPopUp, which onDestroy sets to null.
        Log.e(TAG, "onError: ", error);
        if (showPopUp != null) {
            showPopUp.showPopUpError(this, "error");
            resumeUserInteraction();
        }
    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject responseObject = new JSONObject(response);
            // A reply without a "success" field throws here and skips the success popup.
            boolean success = responseObject.getBoolean("success");
            if (success) {

                if (showPopUp != null) {
                    showPopUp.showPopUpError(this, "success");
                    resumeUserInteraction();
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every path, including a false or missing "success", so touches blocked by the
        // network-reset command are always restored.
        resumeUserInteraction();
    }

    public String getIp(String ip) {
        return "http://" + ip + port + "/api/0000/auc";
    }


    @Override
    public boolean onKey(View view, int id, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i(TAG, "onKey: " + "doen");
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && !(eLocation.getText().toString().isEmpty())) {
            Log.i(TAG, "onKey: " + "called");
            if (device_layout.getVisibility() == View.VISIBLE) {
                hideView(device_layout);
            }
            return true;
        }
        return false;
    }

    //Stopping user interaction
    private void stopUserInteraction() {
        // Acts only when the progress bar is hidden, so a second call while a request is pending
        // changes nothing; FLAG_NOT_TOUCHABLE stops the window receiving touches.
        if (progressBar.getVisibility() == View.GONE) {

            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    //Allow user interaction
    private void resumeUserInteraction() {

        // Unconditional, so it is harmless to call when touches were never blocked, as onDestroy
        // does.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void showRouteLayout() {
        View layout = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With a non-null root, inflate attaches the route layout to the new FrameLayout and
            // returns that frame, which then becomes the popup content.
            layout = inflater.inflate(R.layout.zwave_route_layout, new FrameLayout(this));
            EditText src = layout.findViewById(R.id.src_node);
            EditText destination = layout.findViewById(R.id.destination_node);
            Button done = layout.findViewById(R.id.route_done);
            Button cancel = layout.findViewById(R.id.route_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRouteLayout();

                }
            });
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order (source empty, destination empty, both equal), and only
                    // the first failing check shows an error.
                    if (!(src.getText().toString().isEmpty())) {
                        if (!(destination.getText().toString().isEmpty())) {
                            if (!(src.getText().toString().equals(destination.getText().toString()))) {
                                try {
                                    // getRouteJson throws NumberFormatException for non-numeric
                                    // input, which is caught below; the reply is handled by
                                    // onResponseWithTag under tag "route". The popup stays open
                                    // after sending.
                                    VolleyUtils.getInstance().makeJsonObjectRequestWithTag(KnxSettingsActivity.this, 30, Request.Method.POST, getIp(getIp()), getRouteJson(src.getText().toString().trim(), destination.getText().toString().trim()), "route", volleyResponseWithTag);
                                } catch (NumberFormatException e) {
                                    destination.setError("Nodes must be numbers!");
                                }
                            } else
                                destination.setError("Source and Destination cannot be same!");

                        } else
                            destination.setError("Field is Empty!");
                    } else
                        src.setError("Field is Empty!");
                }
            });

        }
        // Full-screen and focusable so the popup takes input, and outside touches are disabled.
        popUpReject = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpReject.update();
        popUpReject.setOutsideTouchable(false);
        popUpReject.setAnimationStyle(R.style.Animation);
        popUpReject.showAtLocation(layout, Gravity.CENTER, 0, 50);
        popUpReject.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the field on any dismissal, including back press, so the route button can
                // open the popup again.
                popUpReject = null;
            }
        });

    }

    private void closeRouteLayout() {
        // Sets the field to null directly as well as through the dismiss listener, leaving it null
        // either way.
        if (popUpReject.isShowing()) {
            popUpReject.dismiss();
            popUpReject = null;
        }
    }

    private String getRouteJson(String s1, String s2) {
        JSONObject config, payload, route, json;
        json = new JSONObject();
        config = new JSONObject();
        payload = new JSONObject();
        route = new JSONObject();

        try {
            json.put("config", config);
            config.put("module-name", "zwave");
            config.put("payload", payload);
            payload.put("assign-route", route);
            // Integer.valueOf throws NumberFormatException, which the JSONException catch does not
            // handle, so it reaches the caller. For inputs "4" and "7" the payload's assign-route
            // object carries src_node 4 and dst_node 7.
            route.put("dst_node", Integer.valueOf(s2));
            route.put("src_node", Integer.valueOf(s1));
            Log.i(TAG, "getRouteJson: " + json.toString());
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onErrorWithTag(String TAG, VolleyError error) {
        // The parameter named TAG hides the class constant, so the log tag must be qualified with
        // the class name.
        Log.i(KnxSettingsActivity.TAG, "onErrorWithTag: " + TAG);
        error.printStackTrace();

    }

    @Override
    public void onResponseWithTag(String TAG, String response) {
        // Only the route request reaches this listener with a toast; any other tag is ignored
        // here.
        if (TAG.equals("route"))
            Toast.makeText(this, response.toString(), Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(AutoCompleteTextView textView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void dismissAnim() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopUp.mAnim_dismiss();
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a reply arriving after destruction skips the popup in onError and onResponse.
        showPopUp = null;
        resumeUserInteraction();
    }

    @Override
    public void setOnFloorPositionClicked(int position) {
        // Cleared first so device names from the previously chosen location do not carry over.
        device_name.clear();
        eLocation.setText(controller.get(position));
        setLocation_position(position);
        progressBar.setVisibility(View.VISIBLE);
        Log.i("TAG", "onItemClick: " + position + "  " + hashMap.get(controller.get(position)));
        try {
            // position comes from the picker built over mStringArray, which was copied from
            // controller, so controller.get(position) is the chosen location.
            if (hashMap.containsKey(controller.get(position))) {
                ArrayList<String> array = (hashMap.get(controller.get(position)));

                if (array != null) {
                    Log.d(TAG, "setOnFloorPositionClicked: " + array);
                    device_name.addAll(array);
                }


            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Rebuilds the device picker's array; a location with no stored list gives an empty array,
        // and the device picker then does nothing.
        mLocationArray = new String[device_name.size()];
        mLocationArray = device_name.toArray(mLocationArray);
        progressBar.setVisibility(View.GONE);
        showView(device_layout);
    }
}
