/*
 * Lists the Z-Wave devices of one location and removes nodes through a device's local API. A
 * background thread parses the cached global JSON and fills row-aligned collections: data holds
 * labels, data1 holds entry keys, node_list holds node ids, and controller_id holds slave-address
 * keys. mac_list maps each node id to its macid. Tapping a row records its position and opens
 * EndpointsDetailsActivity. onOkPressed and the remove-random-node button each open a 60-second
 * countdown dialog and POST a delete command. On success, the recorded row is removed from every
 * aligned list. isAttach, true between onResume and onPause, gates most dialog and popup work in
 * the callbacks.
 */
package com.privelor.auramaster.ui.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.Interface.DialogListerner;
import com.privelor.auramaster.R;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.ShowPopUp;
import com.privelor.auramaster.supporting.WriteFinalJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControllerSettingsActivity extends AppCompatActivity implements DialogListerner, View.OnClickListener {

    private static final String TAG = "ControllerSettingsActivity";
    private ListView listView;
    /**
     * Labels bound to arrayAdapter. loadData adds to this list only through runOnUiThread, because
     * the adapter reads it on the main thread.
     */
    private ArrayList<String> data = new ArrayList<>();
    /**
     * Holds the key each device had inside its controller object, at the same index as its label.
     * getDeleteHeader parses the key at the selected row as an integer.
     */
    private ArrayList<String> data1 = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapter;
    private String ip;
    /**
     * Index into the "username" array of the global JSON, defaulting to 0 when the extra is
     * absent.
     */
    private int location_position;
    /**
     * Passed to getIP_Port to look up the device address used by all requests here.
     */
    private String mac;
    private ProgressBar progressBar;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog = null;
    private boolean isAttach;
    private DialogListerner dialogListerner;
    /**
     * Maps node id to the macid of the enclosing controller element. A repeated node id keeps the
     * macid seen last.
     */
    private HashMap<String, String> mac_list = new HashMap<>();
    private ArrayList<String> node_list = new ArrayList<>();
    /**
     * Maps row position to the slave-address keys of that row. removeRow shifts entries so the
     * keys stay 0 to n-1.
     */
    private HashMap<Integer, ArrayList<String>> controller_id = new HashMap<>();
    private ArrayList<String> idd = new ArrayList<>();
    /**
     * Null until showRemoveTimer runs. Each later call replaces it together with alertDialog.
     */
    private CountDownTimer countDownTimer = null;
    private Button remove_random_node;
    Activity loading;
    private TextView not_found;
    private ShowPopUp showPopUp;
    private ProgressDialog progressDialog;
    /**
     * Last row tapped, 0 if none was tapped. onOkPressed and the random-removal response use it to
     * pick the row to remove.
     */
    private int posiiton;
    private String port = ":9980";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_settings);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Controller Settings");
        }

        // get ip if have
        Intent intent = getIntent();
        if (intent != null) {
            ip = intent.getStringExtra("ip");
            location_position = intent.getIntExtra("location_position", 0);
            mac = intent.getStringExtra("mac_intent");
            Log.i(TAG, "onCreate: got mac" + mac);
        }

        listView = findViewById(R.id.controller_list);
        progressBar = findViewById(R.id.controller_progress);
        remove_random_node = findViewById(R.id.remove_ramdom_node);
        remove_random_node.setOnClickListener(this);

        arrayAdapter = new ArrayAdapter<>(this, R.layout.setting_lv_child, R.id.single_list, data);
        listView.setAdapter(arrayAdapter);

        not_found = findViewById(R.id.not_found);
        showPopUp = new ShowPopUp();
        progressDialog = new ProgressDialog();

        listView.setVisibility(View.GONE);
        dialogListerner = this;

        // load data
        new Thread(() -> {
            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    if (data.isEmpty()) {
                        not_found.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            setPosition(position);

            // intent to next screen
            if (controller_id.size() > 0) {
                Log.i(TAG, "onItemClick: hash map value" + controller_id.get(position));
                Intent intent1 = new Intent(ControllerSettingsActivity.this, EndpointsDetailsActivity.class);
                // get_Mac also shows a toast with the node id and the mac it found.
                intent1.putExtra("mac", get_Mac(mac_list, node_list.get(position)));
                intent1.putExtra("id", controller_id.get(position));
                intent1.putExtra("node_id", node_list.get(position));
                startActivity(intent1);
            }

        });

    }

    private void loadData() throws JSONException {
        // Throws JSONException if the cached text is not JSON or any step of the path is missing.
        // For example, location_position 1 reads username[1].data.controllers.
        String global_json_data = ReadGlobalVariable.getInstance().getGlobalVar1();
        JSONObject jsonObject = new JSONObject(global_json_data);
        JSONArray jsonArray = jsonObject.getJSONArray("username").getJSONObject(location_position).getJSONObject("data").getJSONArray("controllers");
        Log.i(TAG, "loadData: " + jsonArray.opt(0));

        node_list.clear();
        // Key counter for controller_id. It runs across all controllers elements, so keys match
        // list positions.
        int k = 0;
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // Each controller element is scanned for object-valued members. Plain values such
                // as its macid fail the instanceof check and are skipped.
                Iterator<String> keys = json.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    Object value = json.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject json_value = json.getJSONObject(key);
                        Log.i("TAG", "loadData: " + json_value);
                        // getString throws if a device object lacks "protocol", which aborts the
                        // rest of the load. Objects with other protocols are skipped.
                        if (json_value.getString("protocol").equalsIgnoreCase("zwave")) {

                            // For example, model "Switch" and nodeid "5" give the label "Switch
                            // Node Id 5".
                            String row = json_value.getString("model") + " Node Id " + json_value.getJSONObject("properties").getString("nodeid");
                            runOnUiThread(() -> {
                                data.add(row);
                                arrayAdapter.notifyDataSetChanged();
                            });
                            node_list.add(json_value.getJSONObject("properties").getString("nodeid"));
                            // The macid comes from the enclosing controller element, not from the
                            // device object.
                            mac_list.put(json_value.getJSONObject("properties").getString("nodeid"), json.getString("macid"));
                            JSONObject container = json_value.getJSONObject("slave-addresses");
                            Iterator<String> keys1 = container.keys();
                            idd.clear();
                            // A new list is made for each row so rows never share one list.
                            ArrayList<String> _idd = new ArrayList<>();
                                while (keys1.hasNext()) {
                            String key1 = keys1.next();
                            _idd.add(key1);
                                }
                                controller_id.put(k,_idd);
                                Log.i(TAG, "loadData: " + k);
                                k++;

                            data1.add(key);

                            // Reveals the list and hides the spinner and not_found once at least
                            // one label exists.
                            runOnUiThread(() -> {
                                if (data.size() > 0) {
                                    not_found.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    arrayAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                }
            }
        } else {
            // An empty controllers array shows not_found, as does a JSONException while loading
            // (see the loader thread in onCreate).
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                not_found.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Produces {"config":{"delete-appliance":{"controllers":[id]}}}, for example id "12" gives
     * [12]. A non-numeric id throws NumberFormatException, which this method does not catch.
     */
    public JSONObject getDeleteHeader(String id) {
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject remove_appliances = new JSONObject();
        JSONArray controllers = new JSONArray();

        try {
            jsonObject.put("config", config);
            config.put("delete-appliance", remove_appliances);
            remove_appliances.put("controllers", controllers);
            controllers.put(Integer.parseInt(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Produces {"config":{"module-name":"zwave","payload":{"remove-node":{"nodeid":0}}}}. The node
     * id is fixed at 0 rather than taken from a row.
     */
    public JSONObject getRandomDeleteHeader() {
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject remove_node = new JSONObject();
        JSONArray controllers = new JSONArray();

        try {
            jsonObject.put("config", config);
            config.put("module-name", "zwave");
            config.put("payload", payload);
            payload.put("remove-node", remove_node);
            remove_node.put("nodeid", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAttach = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAttach = false;
    }

    /**
     * The countdown dialog opens before the lookup. If getIP_Port returns null, no request is sent
     * and the dialog stays until its timer ends after 60 seconds. If data1 is empty, only the
     * progress bar is hidden.
     */
    @Override
    public void onOkPressed() {
        progressDialog.hideProgress();
        showRemoveTimer();

        // hit post on local url

        DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mac);
        if (deviceData != null) {
            if (data1.size() > 0) {
                final String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                // The deleted entry is the data1 key at the row last tapped.
                Log.i("TAG", "onOkPressed: " + getDeleteHeader(data1.get(getPosiiton())));
                VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), Request.Method.POST, url, getDeleteHeader(data1.get(getPosiiton())).toString(), new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isAttach) {
                            Log.e(TAG, "onError: ", error);
                            countDownTimer.cancel();
                            alertDialog.dismiss();
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(ControllerSettingsActivity.this, "error");
                            }
                            Toast.makeText(ControllerSettingsActivity.this, "Node Removed/Reset", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {

                                if (isAttach) {

                                    // After a successful delete, the current local database is
                                    // fetched from the same URL. WriteFinalJson rewrites it on a
                                    // new thread and the result is stored as the global JSON that
                                    // loadData reads. UI changes are then posted back to the main
                                    // thread.
                                    String current_local_database = ReadGlobalVariable.getInstance().get_local_db(getApplicationContext(), url);
                                    if (current_local_database != null) {
                                        new Thread(() -> {

                                            String final_data = new WriteFinalJson(getApplicationContext()).startWrite(getApplicationContext(), current_local_database);
                                            // store locally
                                            ReadGlobalVariable.getInstance().setGlobalVar1(final_data);

                                            runOnUiThread(() -> {
                                                countDownTimer.cancel();
                                                alertDialog.dismiss();
                                                if (showPopUp != null) {
                                                    showPopUp.showPopUpError(ControllerSettingsActivity.this, "success");
                                                    removeRow(getPosiiton());
                                                    arrayAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }).start();
                                    } else {
                                        // When no local database comes back, the row is still
                                        // removed from the list, with the "error to sync" popup.
                                        countDownTimer.cancel();
                                        alertDialog.dismiss();
                                        if (showPopUp != null) {
                                            showPopUp.showPopUpError(ControllerSettingsActivity.this, "error to sync");
                                            removeRow(getPosiiton());
                                            arrayAdapter.notifyDataSetChanged();
                                        }
                                    }

                                } else if (showPopUp != null) {
                                    showPopUp.showPopUpError(ControllerSettingsActivity.this, "error");
                                }

                            } else {
                                // A response with success false closes the timer and dialog
                                // whether or not the activity is attached.
                                countDownTimer.cancel();
                                alertDialog.dismiss();
                                if (isAttach && showPopUp != null) {
                                    showPopUp.showPopUpError(ControllerSettingsActivity.this, "error");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            countDownTimer.cancel();
                            alertDialog.dismiss();
                        }

                    }
                });

            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancelPressed() {

    }

    private void setPosition(int position) {

        this.posiiton = position;

    }

    private int getPosiiton() {
        return this.posiiton;
    }

    /**
     * Removes the row from data, data1 and node_list and shifts controller_id keys down; mac_list
     * is left unchanged. For example, with keys 0, 1, 2, removing 1 leaves node_list size 2. The
     * loop puts key 2's list at 1, then key 2 is removed.
     */
    private void removeRow(int position) {
        data.remove(position);
        data1.remove(position);
        node_list.remove(position);
        for (int i = position; i < node_list.size(); i++) {
            controller_id.put(i, controller_id.get(i + 1));
        }
        controller_id.remove(node_list.size());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returns true after onBackPressed, so the superclass navigation is not run.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing showPopUp makes request callbacks that arrive after destruction skip their
        // popups.
        showPopUp = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds a non-cancelable dialog and a 60-second timer that ticks each second. For example,
     * 45500 ms left shows "Wait for 45s" through integer division. onFinish dismisses the dialog.
     */
    private void showRemoveTimer() {
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LightDialog));
        alertDialog = builder.create();
        alertDialog.setTitle("Deleting node in progress");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                alertDialog.setMessage("Wait for " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                alertDialog.dismiss();
            }
        }.start();

        // The Cancel button stops the timer and asks the device to cancel the pending operation.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
            countDownTimer.cancel();
            Log.i(TAG, "showRemoveTimer: cancel");
            // sendCancel dereferences its argument, so it is called only when a DeviceData exists for mac.
            DeviceData deviceData = AuraApplication.getNewDatabaseHelper().getIP_Port(mac);
            if (deviceData != null) {
                sendCancel(deviceData);
            }
        });
        alertDialog.show();
    }

    /**
     * Sends {"config":{"module-name":"zwave","payload":{"cancel":{}}}} to the device's local API.
     * The reply is only logged, and 20000 is passed to the request helper.
     */
    private void sendCancel(DeviceData deviceData) {

        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject cancel = new JSONObject();

        try {
            Log.i(TAG, "sendCancel: " + deviceData.getIp());
            jsonObject.put("config", config);
            config.put("module-name", "zwave");
            config.put("payload", payload);
            payload.put("cancel", cancel);

            Log.i(TAG, "sendCancel: " + jsonObject.toString());
            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
            Log.i(TAG, "sendCancel: " + url);
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 20000, Request.Method.POST, url, jsonObject.toString(), "cancel", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.i(TAG, "onErrorWithTag: cancel req failed due to time out " + error);
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    Log.i(TAG, "onResponseWithTag: " + response);
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.getBoolean("success")) {
                            Log.i(TAG, "onResponseWithTag: cancel successful");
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

    @Override
    public void onClick(View view) {
        // The countdown dialog opens first. If no DeviceData exists for mac, it is closed again at
        // once.
        if (view.getId()==R.id.remove_ramdom_node) {
            Log.i(TAG, "onClick: random removed pressed");
            showRemoveTimer();
            DeviceData item = AuraApplication.getNewDatabaseHelper().getIP_Port(mac);
            if (item != null) {
                String URL = "http://" + item.getIp() + port + "/api/0000/auc";
                VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), Request.Method.POST, URL, getRandomDeleteHeader().toString(), new VolleyResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: ", error);
                        if (isAttach) {
                            countDownTimer.cancel();
                            alertDialog.dismiss();
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(ControllerSettingsActivity.this, "error");
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (isAttach) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // When success is false nothing is dismissed, so the dialog stays
                                // until its 60-second timer ends.
                                if (jsonObject.getBoolean("success")) {
                                    countDownTimer.cancel();
                                    alertDialog.dismiss();
                                    if (showPopUp != null) {
                                        showPopUp.showPopUpError(ControllerSettingsActivity.this, "success");
                                        if (data.size() > 0) {
                                            // The row removed is the one last tapped, not a node
                                            // named in the response. The data.size() check keeps
                                            // this from running on an empty list.
                                            removeRow(getPosiiton());
                                            arrayAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                countDownTimer.cancel();
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            } else {
                countDownTimer.cancel();
                alertDialog.dismiss();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain map lookup returning null for an unknown node id. It also shows a long toast with the
     * key and the value found.
     */
    private String get_Mac(HashMap<String, String> map, String node_id) {
        String value = null;
        Iterator iterator = map.keySet().iterator();
        value = map.get(node_id);
        Toast.makeText(getApplicationContext(), "Key: " + node_id + " Value: " + value, Toast.LENGTH_LONG).show();
        return value;
    }
}
