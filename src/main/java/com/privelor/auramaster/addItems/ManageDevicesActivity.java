/*
 * Shows one location's endpoints so they can be managed and edited. On create it reads the hub
 * address from shared preferences and may post a device request to the hub. It then parses the
 * global JSON string from ReadGlobalVariable into sametappliances and hands that list to a
 * ManageDevicesFrag. ReadData must run before the fragment is created, because newInstance
 * receives the list as it is at that moment. Back and up both go through onBackPressed, which pops
 * stacked fragments before leaving the activity.
 */
package com.privelor.auramaster.addItems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.Interface.Communicator;
import com.privelor.auramaster.R;
import com.privelor.auramaster.fragment.ManageDevicesFrag;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.Endpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageDevicesActivity extends AppCompatActivity implements View.OnClickListener, Communicator {

    private final static String TAG = "ManageDeviceActivity";
    /**
     * Filled by ReadData and passed to the fragment. Every non-empty parse clears it first, so
     * afterwards it holds only the chosen location's endpoints.
     */
    private final ArrayList<Endpoints> sametappliances = new ArrayList<>();
    private SharedPreferences sharedPref;
    private String ip,port=":9980";

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_devices);
        final Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Manage/Edit Devices");
        }
        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // Null if no address has been saved yet; getTuyaDetails builds its URL from this value, so
        // it must be read first.
        ip = sharedPref.getString("mqtt_ip", null);
        // The device request is sent only when "tuya_login" is true. Its reply is only logged, so
        // it has no effect on the list built below.
        if (sharedPref.getBoolean("tuya_login",false)){
            getTuyaDetails();
        }
        // Parsing runs on every creation, including recreation, while a new fragment is made only
        // when there is no saved state.
        ReadData(ReadGlobalVariable.getInstance().getGlobalVar1());
        // On recreation the fragment is restored from saved state, with its list in its arguments.
        if (savedInstanceState == null) {
            loadFragment(ManageDevicesFrag.newInstance(sametappliances,""), "ManageDevicesFragment");
        }
    }

    /**
     * Repeats the onCreate setup but always loads a fragment. If one is already in the container,
     * loadFragment adds the new one over it and puts it on the back stack.
     */
    private void reinitialize() {
        setContentView(R.layout.activity_manage_devices);
        final Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Manage/Edit Devices");
        }
        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        ip = sharedPref.getString("mqtt_ip", null);
        if (sharedPref.getBoolean("tuya_login",false)){
            getTuyaDetails();
        }
        ReadData(ReadGlobalVariable.getInstance().getGlobalVar1());
        loadFragment(ManageDevicesFrag.newInstance(sametappliances,""), "ManageDevicesFragment");
    }


    /**
     * Builds {"config":{"module-name":"tuya","payload":{"get-devices":{}}}} and POSTs it through
     * VolleyUtils. config is put into obj before it is filled; this works because JSONObject keeps
     * the reference, so the later puts still appear in obj.toString().
     */
    private void getTuyaDetails() {
        JSONObject obj = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject user_details = new JSONObject();
        try {
            obj.put("config", config);
            config.put("module-name", "tuya");
            config.put("payload", payload);
            payload.put("get-devices", user_details);
            String url = "http://" + ip + port + "/api/0000/auc";
            VolleyUtils.getInstance().makeJsonObjectRequest(ManageDevicesActivity.this, Request.Method.POST, url, obj.toString(), new VolleyResponseListener() {
                // Every VolleyError is logged with the same time-out message, and the request is
                // not retried.
                @Override
                public void onError(VolleyError error) {
                    Log.i(TAG, "onError: time out");
                }

                @Override
                public void onResponse(String response) {
                    // A reply that is not JSON, or has no boolean "success" field, throws
                    // JSONException, which is only printed. A false "success" is ignored without a
                    // log.
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            Log.i(TAG, "onResponse: " + response);
                            Log.i(TAG, "onResponse: getUser Details successful ");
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
     * The first fragment is added without a back stack entry, so back leaves the activity; a
     * fragment added over it is put on the back stack, so onBackPressed pops it before the
     * activity itself is finished.
     */
    private void loadFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.fragment_container_view) != null) {
            transaction.addToBackStack(tag);
        }
        transaction.add(R.id.fragment_container_view, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save_new_devices view is handled; a click on any other view does nothing.
        if (id == R.id.save_new_devices) {
            startActivity(new Intent(this, AddEndpointActivity.class));
        }
    }

    /**
     * Expects {"username":[location, ...]}, where each location has a "location" name and
     * data.floors[].rooms[].endpoints[]. data must be non-null. An empty string leaves the current
     * list untouched, while a non-empty one clears the list before parsing.
     */
    public void ReadData(String data) {
        if (data.length() > 0) {
            Log.i(TAG, "ReadData: " + data);
            sametappliances.clear();
            try {
                JSONObject jobj = new JSONObject(data);
                JSONArray jsonArray = jobj.getJSONArray("username");// device details as json array;
                String preferred_loc = null;
                boolean room = false;
                int pos = 0;

                try {
                    // The stored location preference, defaulting to "0". If the key holds a
                    // non-string value, the ClassCastException is logged, preferred_loc stays null
                    // and no location can match.
                    preferred_loc = sharedPref.getString("location_postion", "0");
                } catch (ClassCastException e) {
                    Log.e("TAG", "onReceive: ", e);
                }
                // Scans every location without breaking, so the last case-insensitive match wins.
                // With locations Home, Office, home and a preference of HOME, pos ends at 2.
                for (int j = 0; j < jsonArray.length(); j++) {
                    if (preferred_loc != null) {
                        if (preferred_loc.equalsIgnoreCase(jsonArray.getJSONObject(j).getString("location"))) {
                            room = true;
                            pos = j;
                        }
                    }
                }
                // With no match, pos stays at index 0. With an empty array, getJSONObject(0) below
                // throws JSONException, which is caught, so the already cleared list stays empty.
                if (!room & jsonArray.length() > 0) {
                    pos = 0;
                }

                // Walks the chosen location's floors, then rooms, then endpoints, navigating the
                // full path again for each field. An endpoint missing any required key throws
                // JSONException; that ends the whole parse and keeps only the endpoints added
                // before it.
                for (int f = 0; f < jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").length(); f++) {

                    for (int r = 0; r < jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").length(); r++) {
                        for (int e = 0; e < jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").length(); e++) {

                            // controller_id and id are both read from the endpoint's "id" field.
                            String controller_id = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("id");

                            String id = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("id");
                            String name = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("name");
                            // "floor" and "permissions" must be numbers or numeric strings, or
                            // getInt throws and the parse stops.
                            int floor = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getInt("floor");
                            String roomname = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("roomname");
                            String manufacturer = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("manufacturer");
                            String model = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("model");
                            String type = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("type");
                            String owner = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("owner");

                            int permission = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getInt("permissions");

                            String master = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("master");

                            JSONArray jArray = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getJSONArray("capabilities");
                            // A missing or non-array "capabilities" throws on the line above, so
                            // getStringArray gets a real array here.
                            String[] capabilities = getStringArray(jArray);
                            String macId = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("macid");

                            String devicename = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("devicename");


                            // "functions" is optional: when present the endpoint is built with
                            // that array, otherwise with the shorter constructor. Both branches
                            // print the model to standard output.
                            if (jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).has("functions")) {
                                JSONArray functions = jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getJSONArray("functions");
                                System.out.println("home  frag" + jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("model"));
                                sametappliances.add(new Endpoints(controller_id, id, name, floor, roomname, manufacturer, model, type, owner, permission, master, capabilities, macId, devicename,functions));

                            } else {
                                System.out.println("home  frag" + jsonArray.getJSONObject(pos).getJSONObject("data").getJSONArray("floors").getJSONObject(f).getJSONArray("rooms").getJSONObject(r).getJSONArray("endpoints").getJSONObject(e).getString("model"));
                                sametappliances.add(new Endpoints(controller_id, id, name, floor, roomname, manufacturer, model, type, owner, permission, master, capabilities, macId, devicename));
                            }

                        }

                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled exactly like back, so it also pops a stacked fragment first.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Each press pops one stacked fragment; only when the stack is empty does the default
        // handling finish the activity.
        if (fm.getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {

            super.onBackPressed();
        }

    }

    /**
     * Converts each element with optString, so non-string values become their text: ["on", 5]
     * gives {"on", "5"}. A null array gives null, and an empty one gives an empty String array.
     */
    public static String[] getStringArray(JSONArray jsonArray) {
        String[] stringArray = null;
        if (jsonArray != null) {
            int length = jsonArray.length();
            stringArray = new String[length];
            for (int i = 0; i < length; i++) {
                stringArray[i] = jsonArray.optString(i);
            }
        }
        return stringArray;
    }

    @Override
    public void respond(int position) {
        // Communicator callback; the position is only logged.
        Log.i(TAG, "respond: " + position);
    }
}
