/*
 * Lets the user enter a controller IP and asks that controller for its cluster details over HTTP.
 * It stores every node reported in the reply in the local database, then restarts into
 * HomeActivity. Tapping next hides the button, shows the progress layout and calls
 * getClusterDetails, whose Volley callback either restores the button or walks clusterinfo.nodes.
 * The node whose IP equals the head IP is saved with "1" and the others with "0". Each node is
 * replaced or added depending on the rows already stored. isAttach, kept by onAttach and onDetach,
 * makes the callbacks return early once the fragment has left its activity.
 */
package com.privelor.auramaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.HomeActivity;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NoControllersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoControllersFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private final String TAG= "NoControllersFragment" ;
    private EditText ip_add;
    private Button next;
    /**
     * Set to "ipv4" for every stored node, whatever is_ipv4 says.
     */
    private String ip_type;

    private ArrayList<DeviceData> deviceDataArrayList;
    private DatabaseHandler databaseHandler;
    /**
     * Snapshot of all stored rows, reloaded for each node so rows written for earlier nodes in the
     * same reply are seen.
     */
    private ArrayList<DeviceData> deviceDataModel;

    SharedPreferences mPrefs;
    boolean isAttach = false;
    LinearLayout processing_layout;
    ProgressBar progressBar;

    public NoControllersFragment() {
        // Required empty public constructor
    }

    public static NoControllersFragment newInstance(String param1, String param2) {
        NoControllersFragment fragment = new NoControllersFragment();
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
        Log.i(TAG, "onCreateView: " );
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_no_controllers, container, false);

        ip_add = view.findViewById(R.id.controller_ip);
        next = view.findViewById(R.id.btn_next);
        processing_layout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.progress);
        mPrefs = requireActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_button_new);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field sends nothing and leaves the button visible; any other text is
                // sent as typed, without checking its format.
                if (!TextUtils.isEmpty(ip_add.getText().toString())) {
                    next.setVisibility(View.GONE);
                    processing_layout.setVisibility(View.VISIBLE);
                    getClusterDetails(ip_add.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * Posts {"general":{"module-name":"cluster","function":"get_details"}} to the entered IP. The
     * button and progress layout are swapped back on every failure path; only a reply with success
     * true and status 0 stores data and navigates away.
     */
    private void getClusterDetails(String ip) {
        JSONObject topPayload = new JSONObject();
        JSONObject controlId = new JSONObject();

        try {
            topPayload.put("general", controlId);
            controlId.put("module-name", "cluster");
            controlId.put("function", "get_details");
            String url = "http://"+ ip+":9980/api/0000/auc";
            Log.i(TAG, "clusterDetails: MDNS Activity" + topPayload.toString());
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(requireContext(), 20000, 1, url, topPayload.toString(), "add_scene", new VolleyResponseWithTag() {

                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.i(TAG, "onErrorWithTag: MDNS Activity "+error);
                    // requireContext would throw once detached, so a late error is only logged.
                    if (!isAttach) return;
                    Toast.makeText(requireContext(), "TIME OUT ERROR ", Toast.LENGTH_SHORT).show();
                    next.setVisibility(View.VISIBLE);
                    processing_layout.setVisibility(View.GONE);
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    if (!isAttach) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws if "success" is absent, which ends in the catch below
                        // and restores the button.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            processing_layout.setVisibility(View.GONE);

                            deviceDataArrayList = new ArrayList<>();
                            databaseHandler = AuraApplication.getNewDatabaseHelper();
                            int status = jsonObject.getInt("status");
                            // Any status other than 0 restores the button without storing
                            // anything.
                            if (status == 0) {
                                Toast.makeText(requireContext(), "Device data successfully added!",Toast.LENGTH_SHORT).show();
                                next.setVisibility(View.VISIBLE);
                                JSONObject object = new JSONObject(response);
                                Log.i(TAG, "onResponseWithTag: " + object);
                                JSONObject clusterInfo = object.getJSONObject("clusterinfo");
                                JSONObject head = clusterInfo.getJSONObject("head");
                                String head_ip = head.getString("ip");
                                Log.i(TAG, "onResponseWithTag: head ip is "+head_ip);
                                JSONObject nodes = clusterInfo.getJSONObject("nodes");

                                Iterator<String> keys = nodes.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Only object values under "nodes" are treated as nodes; any
                                    // other value is skipped.
                                    if (nodes.get(key) instanceof JSONObject) {
                                        JSONObject object1 = nodes.getJSONObject(key);
                                        // Each getString or getBoolean below throws if its field
                                        // is missing, which stops the loop and skips the
                                        // navigation, and the catch restores the button.
                                        String ip = object1.getString("ip");
                                        String wmqc = object1.getString("wlanMac");
                                        String emac = object1.getString("ethMac");
                                        String location = object1.getString("location");
                                        String subId = object1.getString("subId");
                                        String apiKey = object1.getString("api_key");
                                        String app_rev = object1.getString("app_rev");
                                        String scene_time = object1.getString("scenes_timestamp");
                                        boolean isIpv4 = object1.getBoolean("is_ipv4");
                                        ip_type = "ipv4";

                                        Log.i(TAG, "onResponseWithTag: ip"+ip + " wmqc " + wmqc + " emac " + emac + "location  "+ location);
                                        Log.i(TAG, "onResponseWithTag: get data from database if it exists ");
                                        deviceDataModel = databaseHandler.get_all();
                                        // With stored rows, each row is compared against this
                                        // node, so one node can cause several writes.
                                        if (deviceDataModel != null && deviceDataModel.size() > 0) {
                                            Log.i(TAG, "onResponseWithTag: device data not null");
                                            // Example: with three stored rows, one at this node's
                                            // location, the node gets one replaceData call and two
                                            // add calls.
                                            for (DeviceData deviceData: deviceDataModel) {
                                                if (location.equalsIgnoreCase(deviceData.getLoc())){
                                                    Log.i(TAG, "onResponseWithTag: same loc");
                                                    // The head flag is "1" only when the node's IP
                                                    // matches the head IP, compared ignoring case.
                                                    if (ip.equalsIgnoreCase(head_ip)) {
                                                        Log.i(TAG, "onResponseWithTag: head");
                                                        DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time, 0, "1");
                                                        databaseHandler.replaceData(newDeviceData);
                                                    } else {
                                                        Log.i(TAG, "onResponseWithTag: not head");
                                                        DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time,0, "0");
                                                        databaseHandler.replaceData(newDeviceData);
                                                    }
                                                } else {
                                                    Log.i(TAG, "onResponseWithTag: diff loc");
                                                    if (ip.equalsIgnoreCase(head_ip)) {
                                                        Log.i(TAG, "onResponseWithTag: head");
                                                        DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time,0, "1");
                                                        databaseHandler.add(newDeviceData);
                                                    } else {
                                                        Log.i(TAG, "onResponseWithTag: not head");
                                                        DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time, 0, "0");
                                                        databaseHandler.add(newDeviceData);
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty or null table means exactly one add call
                                            // for this node.
                                            Log.i(TAG, "onResponseWithTag: database null");
                                            if (ip.equalsIgnoreCase(head_ip)) {
                                                Log.i(TAG, "onResponseWithTag: head");
                                                DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time, 0, "1");
                                                databaseHandler.add(newDeviceData);
                                            } else {
                                                Log.i(TAG, "onResponseWithTag: not head");
                                                DeviceData newDeviceData = new DeviceData(ip, ip_type, wmqc, 0, emac, "", "", location, subId, app_rev, scene_time, 0, "0");
                                                databaseHandler.add(newDeviceData);
                                            }
                                        }
                                    }
                                }
                                // Marks the welcome flow as done so it is not shown again on the
                                // next launch.
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putBoolean("welcomeScreenShown", true);
                                editor.apply();
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the current task's
                                // activities, so HomeActivity becomes the root and back does not
                                // return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);                                startActivity(intent);
                            } else  {
                                next.setVisibility(View.VISIBLE);
                                processing_layout.setVisibility(View.GONE);

                            }

                        } else {
                            String status_msg = jsonObject.getString("status_msg");
                            Log.i(TAG, "onResponseWithTag: ERROR " + status_msg);
                            next.setVisibility(View.VISIBLE);
                            processing_layout.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        next.setVisibility(View.VISIBLE);
                        processing_layout.setVisibility(View.GONE);
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Together with onDetach, this keeps isAttach true only while an activity is attached, which
     * the Volley callbacks check before touching views or the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }
}
