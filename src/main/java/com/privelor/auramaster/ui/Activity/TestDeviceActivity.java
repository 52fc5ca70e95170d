/*
 * Shows the endpoints of a device being added, lets the user fill in each one, and posts them to a
 * server as a save request. onCreate reads the response JSON, target url, ip and type from the
 * launching Intent and passes them to updateView. updateView turns every object-valued key under
 * add-appliance.endpoints into a TestingApplianceModel in the shared data list that the adapter
 * displays. Tapping save runs onClick, which validates each row, builds a
 * config.payload.save-appliance.endpoints body and posts it with VolleyUtils. The isAttach flag is
 * set in onCreate and cleared in onDestroy, so network callbacks do nothing once the activity is
 * destroyed.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.TestingDeviceAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.R;
import com.privelor.auramaster.newModel.TestingApplianceModel;
import com.privelor.auramaster.supporting.LoadingDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the save button is routed to onClick; the close icon
 * uses its own lambda that simply finishes the activity.
 */
public class TestDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = TestDeviceActivity.class.getSimpleName();
    /**
     * Rows shown on screen. The adapter is built over this same list object, so adding to it and
     * calling notifyDataSetChanged updates the view. Row i here pairs with adapter.getValue(i,
     * ...) in onClick.
     */
    ArrayList<TestingApplianceModel> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private Button save;
    private PopupWindow popUpReject;
    /**
     * POST target for the save request, taken from the Intent extra "url".
     */
    private String url;
    /**
     * Chooses the body branch in onClick: "Smart Node" in any letter case gives the smartnode
     * manufacturer and model, while any other value, including null, gives Fibaro and zwave.
     */
    private String type;
    /**
     * Passed to the adapter constructor in updateView; nothing in this class changes it from
     * false.
     */
    private boolean all_state = false;
    /**
     * True from onCreate until onDestroy; both save callbacks check it before touching the
     * activity.
     */
    private boolean isAttach;
    private TestingDeviceAdapter adapter;
    private String device_type;
    /**
     * Dismissed when a save fails and in onDestroy. The error dialogs in onClick create their own
     * local LoadingDialog and do not use this one.
     */
    private LoadingDialog loadingDialog = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Device types the save accepts. The check uses List.contains, so it is exact and
     * case-sensitive: "Light" passes, while "light" or "Light " fails and stops the save.
     */
    public String[] type_array = new String[]{"Light", "Fan", "TV",
            "Curtain", "Door Lock", "Ac", "Nonc",
            "Motion Sensor", "Temperature Sensor", "Door/Window Sensor",
            "Smoke Sensor", "Lux Sensor"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_device);
        Toolbar toolbar = findViewById(R.id.testing_toolbar);
        setSupportActionBar(toolbar);
        // Set before any save can start, so callbacks from a request made on this screen are
        // handled.
        isAttach = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The save and close controls live inside the toolbar, so they are looked up on it rather
        // than on the whole layout.
        save = toolbar.findViewById(R.id.save_add_device);
        recyclerView = findViewById(R.id.testing_recyclerview);
        ImageView dialog_close = toolbar.findViewById(R.id.close_dialog_testing);
        dialog_close.setOnClickListener((View v) -> {
            finish();
        });
        save.setOnClickListener(this);
        // Created once here so onDestroy and the failure paths can dismiss the same instance.
        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        if (intent != null) {
            String response = intent.getStringExtra("response");
            url = intent.getStringExtra("url");
            Log.i(TAG, "onCreate: " + url);
            String ip = intent.getStringExtra("ip");
            type = intent.getStringExtra("type");
            device_type = intent.getStringExtra("device_type");
            // If the response fails to parse at its start, no adapter is created. If it fails at
            // the add-appliance/endpoints lookup, the adapter exists but the list stays empty. In
            // both cases the exception is only logged.
            try {
                updateView(response, url, ip);
            } catch (JSONException e) {
                Log.e(TAG, "onCreate: ", e);
            }
        }
    }

    private void close_Popup() {
        if (popUpReject.isShowing()) {
            popUpReject.dismiss();
        }
    }


    /**
     * Attaches the adapter over data and then fills data with one row per endpoint, storing ip in
     * every row; url is not read here. Example: endpoints {"2":{...},"1":{...},"label":"x"} gives
     * rows for "2" and "1" only, because "label" maps to a string. Those rows are then sorted by
     * TestingApplianceModel's own ordering.
     */
    private void updateView(String response, String url, String ip) throws JSONException {
        boolean flag = false;
        JSONObject jsonObject = new JSONObject(response);
        Log.i(TAG, "updateView: " + response);
        // The adapter keeps the same list object, so the additions below appear after
        // notifyDataSetChanged.
        adapter = new TestingDeviceAdapter(data, all_state, getApplicationContext());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        JSONObject jsonObject1 = jsonObject.getJSONObject("add-appliance").getJSONObject("endpoints");
        Iterator<String> iterator = jsonObject1.keys();
        while (iterator.hasNext()) {
            String endpoints = iterator.next();
            // Only object values count as endpoints; strings, numbers or arrays under the same
            // object are skipped.
            if (jsonObject1.get(endpoints) instanceof JSONObject) {
                data.add(new TestingApplianceModel(0, ip, endpoints));
                flag = true;
            }
        }
        // Sorting and the refresh happen only when at least one row was added. With none, the list
        // stays empty and a later save reports that all input fields are required.
        if (flag) {
            Collections.sort(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles only the save button. Both branches run the same checks and differ only in the
     * manufacturer and model strings written for each endpoint. runOnUiThread runs its action at
     * once here, because click handlers already run on the UI thread.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_add_device) {
            // The match ignores case, so "smart node" and "SMART NODE" both take this branch.
            if (type != null && type.equalsIgnoreCase("Smart Node")) {
                Log.i(TAG, "onClick: smart node ");

                try {
                    // Body built below:
                    // {"config":{"payload":{"save-appliance":{"endpoints":{address:{name,
                    // roomname, floor, type, manufacturer, model, owner, permissions}}}}}}.
                    final JSONObject mainObj = new JSONObject();
                    final JSONObject saveappliance = new JSONObject();
                    final JSONObject payload = new JSONObject();
                    JSONObject endpoints = new JSONObject();
                    final JSONObject config = new JSONObject();
                    // set on the first invalid entry; stops the loop and skips the request
                    boolean flag = false;
                    for (int i = 0; i < data.size(); i++) {
                        // Field values come from the adapter's model for row i, while the endpoint
                        // key below comes from data.get(i).address, so both must describe the same
                        // row.
                        TestingApplianceModel model = adapter.getValue(i, data.size());
                        // The first row marked "error" stops the whole save; rows after it are not
                        // checked.
                        if (model.get_Error().equals("error")) {
                            runOnUiThread(() -> {
                                Toast.makeText(TestDeviceActivity.this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
                            });
                            flag = true;
                            break;
                        } else {
                            // The row's type must equal one entry of type_array exactly.
                            if (Arrays.asList(type_array).contains(model.getDevice_type())) {
                                try {
                                    JSONObject subObj = new JSONObject();
                                    // subObj is registered before it is filled, and JSONObject
                                    // keeps the reference, so the fields put afterwards still
                                    // appear in the body. A repeated address replaces the earlier
                                    // endpoint.
                                    endpoints.put(data.get(i).address, subObj);
                                    subObj.put("name", model.getDevice_name());
                                    subObj.put("roomname", model.getRoom_name());
                                    // Floor must parse as a base-10 int: "2" gives 2 and "-1"
                                    // gives -1, while "", "2a" or null throw NumberFormatException
                                    // and stop the save with an error dialog.
                                    subObj.put("floor", Integer.parseInt(model.getFloor_no()));
                                    subObj.put("type", model.getDevice_type());
                                    subObj.put("manufacturer", "smartnode");
                                    subObj.put("model", "smartnode");
                                    subObj.put("owner", "Abc");
                                    subObj.put("permissions", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        // A fresh local dialog shadows the loadingDialog field to
                                        // show the message; the field is left untouched.
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: JSONException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: NumberFormatException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: IndexOutOfBoundsException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                }
                            } else {
                                // An unknown type also aborts the save, naming the rejected type
                                // in the toast.
                                flag = true;
                                runOnUiThread(() -> {
                                    Toast.makeText(TestDeviceActivity.this, model.getDevice_type() + "Type not found please see the list of Type", Toast.LENGTH_SHORT).show();
                                });
                                break;
                            }
                        }
                    }
                    // The body is assembled and logged even after a failed row; the flag test
                    // below is what keeps it from being sent.
                    try {
                        saveappliance.put("endpoints", endpoints);
                        payload.put("save-appliance", saveappliance);
                        config.put("payload", payload);
                        mainObj.put("config", config);
                        Log.i(TAG, "onClick:save json device" + mainObj.toString());
                        if (flag) {
                            Log.i(TAG, "onClick: exception occurred");
                            return;
                        }
                        // An empty endpoints object, which occurs when data has no rows, is not
                        // sent.
                        if (endpoints.length() > 0) {
                            // POSTs the JSON text to the url from the Intent; the listener below
                            // handles the server's answer.
                            VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), Request.Method.POST, url, mainObj.toString(), new VolleyResponseListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    // Ignored after onDestroy; otherwise VolleyUtils.checkError
                                    // turns the error into a message that is logged and shown.
                                    if (isAttach) {
                                        runOnUiThread(() -> {
                                            String message = VolleyUtils.getInstance().checkError(error, getApplicationContext());
                                            Log.e(TAG, message);
                                            Toast.makeText(TestDeviceActivity.this, message, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (isAttach) {
                                        try {
                                            // Logs the raw reply through the app's own Log class
                                            // before parsing it.
                                            com.privelor.auramaster.supporting.Log.e(TAG, response);
                                            JSONObject responsejson = new JSONObject(response);
                                            // The reply must hold a boolean success. A missing or
                                            // non-boolean value throws JSONException, which the
                                            // catch below shows as a toast.
                                            boolean success = responsejson.getBoolean("success");
                                            // Success closes the screen. On failure the screen
                                            // stays open so the rows can be changed and saved
                                            // again; a missing status field also ends in the
                                            // catch.
                                            if (success) {
                                                runOnUiThread(() -> {
                                                    Toast.makeText(TestDeviceActivity.this, "Added successfully!", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                });
                                            } else {
                                                Log.i(TAG, "onResponse: " + responsejson.getString("status"));
                                                runOnUiThread(() -> {
                                                    if (loadingDialog.isShowing()) {
                                                        loadingDialog.dismissDialog();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            runOnUiThread(() -> {
                                                Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                Toast.makeText(TestDeviceActivity.this, "All input fields are required!", Toast.LENGTH_SHORT).show();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismissDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Same steps as the Smart Node branch; only the manufacturer "Fibaro" and the
                // model "zwave" differ, so keep the two branches in step when changing either.
                Log.i(TAG, "onClick: zwave ");
                try {
                    final JSONObject mainObj = new JSONObject();
                    final JSONObject saveappliance = new JSONObject();
                    final JSONObject payload = new JSONObject();
                    JSONObject endpoints = new JSONObject();
                    final JSONObject config = new JSONObject();
                    // set on the first invalid entry; stops the loop and skips the request
                    boolean flag = false;
                    for (int i = 0; i < data.size(); i++) {
                        // Model from the adapter, key from data.get(i).address, as in the other
                        // branch.
                        TestingApplianceModel model = adapter.getValue(i, data.size());
                        if (model.get_Error().equals("error")) {
                            runOnUiThread(() -> {
                                Toast.makeText(TestDeviceActivity.this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
                            });
                            flag = true;
                            break;
                        } else {
                            if (Arrays.asList(type_array).contains(model.getDevice_type())) {
                                try {
                                    JSONObject subObj = new JSONObject();
                                    // Registered before filling, as above; a repeated address
                                    // replaces the earlier endpoint.
                                    endpoints.put(data.get(i).address, subObj);
                                    subObj.put("name", model.getDevice_name());
                                    subObj.put("roomname", model.getRoom_name());
                                    // Same int rule as the Smart Node branch: a non-numeric or
                                    // empty floor aborts the save.
                                    subObj.put("floor", Integer.parseInt(model.getFloor_no()));
                                    subObj.put("type", model.getDevice_type());
                                    // These two values are the only ones that differ from the
                                    // Smart Node body.
                                    subObj.put("manufacturer", "Fibaro");
                                    subObj.put("model", "zwave");
                                    subObj.put("owner", "Abc");
                                    subObj.put("permissions", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: JSONException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: NumberFormatException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    flag = true;
                                    runOnUiThread(() -> {
                                        LoadingDialog loadingDialog = new LoadingDialog(TestDeviceActivity.this);
                                        Log.e(TAG, "onClick: IndexOutOfBoundsException ", e);
                                        loadingDialog.showDialog1("Error ", e.getMessage(), true);
                                    });
                                    break;
                                }
                            } else {
                                flag = true;
                                runOnUiThread(() -> {
                                    Toast.makeText(TestDeviceActivity.this, model.getDevice_type() + "Type not found please see the list of Type", Toast.LENGTH_SHORT).show();
                                });
                                break;
                            }
                        }
                    }
                    try {
                        saveappliance.put("endpoints", endpoints);
                        payload.put("save-appliance", saveappliance);
                        config.put("payload", payload);
                        mainObj.put("config", config);
                        Log.i(TAG, "onClick:save json device" + mainObj.toString());
                        // Stops here after any failed row, even though the body was already built.
                        if (flag) {
                            Log.i(TAG, "onClick: exception occurred");
                            return;
                        }
                        // No rows means no request, only the "required" toast.
                        if (endpoints.length() > 0) {
                            VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), Request.Method.POST, url, mainObj.toString(), new VolleyResponseListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    if (isAttach) {
                                        runOnUiThread(() -> {
                                            String message = VolleyUtils.getInstance().checkError(error, getApplicationContext());
                                            Log.e(TAG, message);
                                            Toast.makeText(TestDeviceActivity.this, message, Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                }

                                @Override
                                public void onResponse(String response) {
                                    // Same reply handling as the Smart Node branch: success
                                    // finishes the activity, while failure leaves it open and
                                    // dismisses the dialog.
                                    if (isAttach) {
                                        try {
                                            com.privelor.auramaster.supporting.Log.e(TAG, response);
                                            JSONObject responsejson = new JSONObject(response);
                                            boolean success = responsejson.getBoolean("success");
                                            if (success) {
                                                runOnUiThread(() -> {
                                                    Toast.makeText(TestDeviceActivity.this, "Added successfully!", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                });
                                            } else {
                                                Log.i(TAG, "onResponse: " + responsejson.getString("status"));
                                                runOnUiThread(() -> {
                                                    if (loadingDialog.isShowing()) {
                                                        loadingDialog.dismissDialog();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            runOnUiThread(() -> {
                                                Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                Toast.makeText(TestDeviceActivity.this, "All input fields are required!", Toast.LENGTH_SHORT).show();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismissDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Other exceptions from this branch are only printed.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAttach = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
    }
}
