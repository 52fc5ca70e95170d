/*
 * Shows the IR functions of one appliance endpoint in a list and acts on a tapped function. In
 * scene or sense add and edit modes it returns the endpoint with that function to a summary
 * screen. In record mode it asks the controller to learn an IR code. Otherwise it sends the
 * function to the controller over local HTTP or through the cloud shadow. The controller's address
 * comes from a database lookup on a worker thread, keyed by the endpoint's mac id. The isAttach
 * flag, set by onResume and cleared by onPause, gates each network callback that touches a dialog.
 */
package com.privelor.auramaster.ui.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.BleAdapter;
import com.privelor.auramaster.Api.SendToControllerApi;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.ui.Activity.AuraSense.SenseSummaryActivity;
import com.privelor.auramaster.ui.Activity.Scene.SceneSummaryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditIRActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "EditIRActivity";

    /**
     * True only between onResume and onPause; response callbacks check it so they do not dismiss
     * or show dialogs while the activity is out of the foreground.
     */
    private boolean isAttach;
    /**
     * The functions shown by bleAdapter; this same object is handed to the adapter, so it is
     * cleared and refilled in place and never reassigned.
     */
    private ArrayList<String> function_list = new ArrayList<>();

    private Endpoints endpoints;
    private String type, aura_type;

    private AlertDialog.Builder builder;
    /**
     * Holds the record dialog from showDialog; executeMethod and executeMethodTest dismiss
     * whatever this refers to, while the test dialog keeps its own local variable and is not
     * touched by them.
     */
    private AlertDialog dialog = null;
    private SharedPreferences sharedPref;

    private BleAdapter bleAdapter;
    private SendToControllerApi sendToControllerApi;

    DatabaseHandler mDb;
    /**
     * Appended to the controller IP only for the get_doc URL; control and record requests take
     * their URL from sendToControllerApi.returnIP instead.
     */
    private String port = ":9980";

    /**
     * Value of the mParam2 extra; when non-null it picks the summary screen a tapped function is
     * returned to, and when null taps act on the appliance directly.
     */
    String mode;
    private DeviceData deviceData;
    /**
     * Entries sent back to a summary screen; add modes clear it before adding, while edit modes
     * append to whatever earlier taps left in it.
     */
    private ArrayList<Endpoints> re_appliance = new ArrayList<>();
    int itemPosition;
    private boolean ping_result = false;
    private boolean reaction = false;
    private String sub_id, protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_i_r);
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            // sub is the thing name that publishIot puts in the shadow topic; it stays null if the
            // preference is missing.
            sub_id = sharedPref.getString("sub", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // requireNonNull throws if the functions extra is absent, so callers must always pass
            // a list, even an empty one.
            function_list.addAll(Objects.requireNonNull(intent.getStringArrayListExtra("functions")));
            endpoints = intent.getParcelableExtra("endpoints");
            type = intent.getStringExtra("type");
            aura_type = intent.getStringExtra("aura_type");
            reaction = intent.getBooleanExtra("reaction", false);
            Log.i(TAG, "onCreate: reaction " + reaction);
            Log.i(TAG, "onCreate: type" + type);

            ping_result = intent.getBooleanExtra("ping_result", false);
            mode = intent.getStringExtra("mParam2");
            Log.i(TAG, "onCreate: ");
            // Defaults to 0 and is only passed back to the summary screens.
            itemPosition = intent.getIntExtra("position", 0);
        }
        // deviceData is filled on this thread; the get_doc below waits for it, and every later read
        // of it checks for null first.
        Thread lookup = new Thread(() -> {
            // A null endpoints extra leaves deviceData null, which in edit mode makes the fetch
            // below show Appliance not found.
            if (endpoints != null) {
                String name = endpoints.getMac_id();
                mDb = AuraApplication.getNewDatabaseHelper();
                mDb.openDataBase();
                // Looks up the controller's IP by the endpoint's mac id; a null result means there
                // is no stored record for it.
                deviceData = mDb.getIP_Port(name);
                if (deviceData != null)
                    Log.i(TAG, "run: ip" + deviceData.getIp());
            }
        });
        lookup.start();

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        ListView listView = findViewById(R.id.record_list);
        Button btn_click = findViewById(R.id.scene_confirm);

        bleAdapter = new BleAdapter(getApplicationContext(), function_list);
        listView.setAdapter(bleAdapter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // type must be non-null here; "test" keeps the functions from the intent, and any
            // other value fetches the current list from the controller.
            if (type.equalsIgnoreCase("test"))
                getSupportActionBar().setTitle("More IR");
            else {
                getSupportActionBar().setTitle("Edit Record");
                try {
                    // Builds
                    // {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}};
                    // the children are filled after being attached, which works because put stores
                    // the object reference.
                    JSONObject payload = new JSONObject();
                    JSONObject config = new JSONObject();
                    JSONObject module_data = new JSONObject();
                    payload.put("general", config);
                    config.put("function", "get_doc");
                    config.put("module-name", "db");
                    config.put("payload", module_data);
                    module_data.put("doc_name", "appliances");

                    // Blocks the UI thread until the database lookup ends, so that deviceData is
                    // set before the URL is built; an interrupt lands in the catch below and no
                    // request is sent.
                    lookup.join();
                    if (deviceData != null) {
                        String json = payload.toString();
                        String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                        VolleyUtils.getInstance().makeJsonObjectRequestWithTag(getApplicationContext(),
                                3000, 1, url, json, "get db", new VolleyResponseWithTag() {
                                    @Override
                                    public void onErrorWithTag(String tag, VolleyError error) {
                                        Log.i(TAG, "onErrorWithTag: " + error);
                                    }

                                    @Override
                                    public void onResponseWithTag(String tag, String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            boolean result = jsonObject.getBoolean("success");
                                            if (result) {
                                                Log.i(TAG, "onResponseWithTag: " + jsonObject.toString());
                                                // Expects appliances.controllers keyed by controller
                                                // id with a protocol, and appliances.endpoints keyed
                                                // by endpoint id with an optional functions array; a
                                                // missing controller or endpoint key throws before
                                                // the list is touched.
                                                JSONObject object1 = jsonObject.getJSONObject("appliances");

                                                JSONObject controllers = object1.getJSONObject("controllers");
                                                JSONObject endpoints_data = object1.getJSONObject("endpoints");

                                                // The controller entry is found by the endpoint's
                                                // master value, and its protocol is kept in the
                                                // protocol field.
                                                JSONObject object2 = controllers.getJSONObject(endpoints.getMaster());
                                                protocol = object2.getString("protocol");
                                                Log.i(TAG, "onResponseWithTag: endpoints id" + endpoints.getId());
                                                JSONObject object3 = endpoints_data.getJSONObject(endpoints.getId());
                                                // Emptied before the has check, so an endpoint
                                                // without a functions array ends with an empty list.
                                                function_list.clear();
                                                if (object3.has("functions")) {
                                                    JSONArray array = object3.getJSONArray("functions");
                                                    String[] temp = getStringArray(array);
                                                    ArrayList<String> function_temp = new ArrayList<>(Arrays.asList(temp));
                                                    function_list.addAll(function_temp);
                                                    bleAdapter.notifyDataSetChanged();
                                                    if (!function_list.isEmpty())
                                                        Log.i(TAG, "onResponseWithTag: function list" + function_list.get(0));
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(this, "Appliance not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        invalidateOptionsMenu();

        sendToControllerApi = new SendToControllerApi(this);
        // The tapped row index i indexes function_list directly, so the list and the adapter must
        // stay in the same order.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (mode != null) {
                // Add modes replace the single pending entry; a mode other than those named in
                // this branch or the edit branch does nothing on tap.
                if (mode.equalsIgnoreCase("scene add") || mode.equalsIgnoreCase("sense_add_action") ||
                        mode.equalsIgnoreCase("sense_add_reaction")) {
                    if (aura_type != null && aura_type.equalsIgnoreCase("sense")) {
                        re_appliance.clear();
                        // Copies the endpoint with the tapped function and a value of "1", the
                        // same value publishIot and executeMethodTest send.
                        re_appliance.add(new Endpoints(endpoints.getId(), endpoints.getController_id(), endpoints.getCapabilities(),
                                endpoints.getMac_id(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(),
                                endpoints.getFloor(), function_list.get(i), "1"));

                        Intent intent1 = new Intent(EditIRActivity.this, SenseSummaryActivity.class);
                        intent1.putExtra("Add_MORE_BTN", re_appliance);
                        intent1.putExtra("position", itemPosition);
                        intent1.putExtra("reaction", reaction);
                        // CLEAR_TOP with SINGLE_TOP returns to an existing summary instance,
                        // finishing the screens above it, and delivers these extras through
                        // onNewIntent instead of creating a new instance.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    } else {
                        re_appliance.clear();
                        re_appliance.add(new Endpoints(endpoints.getId(), endpoints.getController_id(), endpoints.getCapabilities(),
                                endpoints.getMac_id(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(),
                                endpoints.getFloor(), function_list.get(i), "1"));

                        Intent intent1 = new Intent(EditIRActivity.this, SceneSummaryActivity.class);
                        intent1.putExtra("Add_MORE_BTN", re_appliance);
                        intent1.putExtra("position", itemPosition);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                } else if (mode.equalsIgnoreCase("scene edit") || mode.equalsIgnoreCase("sense edit")) {
                    if (aura_type != null && aura_type.equalsIgnoreCase("sense")) {
                        // Unlike the add branch, re_appliance is not cleared here, so each tap
                        // appends; two taps send two entries under Edit_MORE_BTN.
                        re_appliance.add(new Endpoints(endpoints.getId(), endpoints.getController_id(), endpoints.getCapabilities(),
                                endpoints.getMac_id(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(),
                                endpoints.getFloor(), function_list.get(i), "1"));

                        Intent intent1 = new Intent(EditIRActivity.this, SenseSummaryActivity.class);
                        intent1.putExtra("Edit_MORE_BTN", re_appliance);
                        intent1.putExtra("position", itemPosition);
                        intent1.putExtra("reaction", reaction);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    } else {
                        re_appliance.add(new Endpoints(endpoints.getId(), endpoints.getController_id(), endpoints.getCapabilities(),
                                endpoints.getMac_id(), endpoints.getName(), endpoints.getType(), endpoints.getRoomname(),
                                endpoints.getFloor(), function_list.get(i), "1"));

                        Intent intent1 = new Intent(EditIRActivity.this, SceneSummaryActivity.class);
                        intent1.putExtra("Edit_MORE_BTN", re_appliance);
                        intent1.putExtra("position", itemPosition);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    }
                }
            } else {
                // With no mode, record type opens the learn dialog; otherwise the function goes to
                // the controller locally when mqtt_connected is true, or through the cloud when it
                // is false and the user is logged in with an IoT connection.
                if (type.equalsIgnoreCase("record")) {
                    showDialog(function_list.get(i));
                } else if (!sharedPref.getBoolean("mqtt_connected", false)) {
                    if (sharedPref.getBoolean("logged_in", false) && sharedPref.getBoolean("iotconnection", false)) {
                        Log.i(TAG, "initView: going through cloud");
                        publishIot(endpoints.getId(), function_list.get(i), "send");
                    } else {
                        runOnUiThread(() -> Toast.makeText(EditIRActivity.this, "no Internet/Cloud not Connected", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    executeMethodTest("test", endpoints.getId(), function_list.get(i));
                    Log.i(TAG, "executeMethodTest: ");
                }
            }
        });
    }

    /**
     * Wraps the command as
     * {"state":{"desired":{"control":{id:{"function":function,"value":"1"}}}}} and publishes it
     * with QoS 0 to the AWS IoT device shadow update topic of the thing named by sub_id. If
     * building the JSON fails, payload stays an empty byte array and is still published. Publish
     * errors are only logged.
     */
    private void publishIot(String id, String function, String sur_id) {
        Log.d("iotstatus", "can publish");
        byte[] payload = {};
        try {
            Log.i("usersub", "usersub is" + sub_id);
            try {
                JSONObject first = new JSONObject();

                JSONObject secondary = new JSONObject();
                JSONObject third = new JSONObject();
                JSONObject fourth = new JSONObject();
                JSONObject fifth = new JSONObject();
                JSONObject seventh = new JSONObject();
                try {

                    fourth.put(id, fifth);
                    fifth.put("function", function);
                    fifth.put("value", "1");

                    third.put("control", fourth);

                    secondary.put("desired", third);
                    first.put("state", secondary);
                    Log.d("testing", "publishiot: " + first);
                    // UTF-8 bytes of the JSON text; the log line after it prints the array
                    // reference, not its contents.
                    payload = first.toString().getBytes("utf-8");
                    Log.d("testing", "publishiot: " + payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For a sub_id of abc the topic is $aws/things/abc/shadow/update.
                ReadGlobalVariable.getInstance().getMqttManager().publishData(payload, "$aws/things/" + sub_id + "/shadow/update", AWSIotMqttQos.QOS0);
            } catch (Exception e) {
                Log.e("Iotstatus", "Publish error: ", e);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Asks the controller to learn an IR code by sending
     * {"config":{"module-name":"irx","payload":{"record":{"appliance-id":send_type,"value":feature}}}},
     * and sends nothing when deviceData is null. Either outcome dismisses the record dialog while
     * the activity is resumed, and a success of true opens the test dialog so the learned code can
     * be tried.
     */
    public void executeMethod(String type, String send_type, String feature) {
        try {
            JSONObject methos = new JSONObject();
            JSONObject control = new JSONObject();
            JSONObject module = new JSONObject();
            JSONObject record = new JSONObject();
            JSONObject value = new JSONObject();

            methos.put("config", control);
            control.put("module-name", "irx");
            control.put("payload", module);
            module.put("record", record);
            record.put("appliance-id", send_type);
            record.put("value", feature);

            com.privelor.auramaster.supporting.Log.d(TAG, "controlJson: " + methos.toString());
            String json = methos.toString();
            if (deviceData != null) {
                VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), 1,
                        sendToControllerApi.returnIP(deviceData.getIp()), json,
                        new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError volleyError) {
                                if (isAttach) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponse(String success) {
                                if (isAttach) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(success);
                                        boolean play = jsonObject.getBoolean("success");
                                        if (play) {
                                            if (isAttach) {
                                                Log.i(TAG, "onResponse: success");
                                                showTestDialog(feature);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item, titled Confirm outside test mode, just closes the screen; nothing is saved
        // here.
        if (item.getItemId() == R.id.action_menu_add) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_menu_add);
        // Runs again after invalidateOptionsMenu in onCreate, so type must be non-null; test mode
        // hides the item entirely.
        if (type.equalsIgnoreCase("test")) {
            menuItem.setVisible(false);
        } else {
            menuItem.setTitle("Confirm");
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Sends {"control":{id:{"function":function,"value":"1"}}} to the controller, the same inner
     * body that publishIot places under state.desired. On a network error while resumed it falls
     * back to publishIot, so one tap can reach the appliance by either route. With no deviceData
     * it only shows a toast.
     */
    public void executeMethodTest(String type, String id, String function) {
        try {
            JSONObject methos = new JSONObject();
            JSONObject control = new JSONObject();
            JSONObject module = new JSONObject();
            JSONObject record = new JSONObject();

            methos.put("control", control);
            control.put(id, record);
            record.put("function", function);
            record.put("value", "1");

            String json = methos.toString();
            if (deviceData != null) {
                Log.i(TAG, "executeMethodTest: deviceData");
                VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), 1,
                        sendToControllerApi.returnIP(deviceData.getIp()), json,
                        new VolleyResponseListener() {
                            @Override
                            public void onError(VolleyError volleyError) {
                                // The cloud fallback runs only while resumed; an error that
                                // arrives after onPause is dropped.
                                if (isAttach) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    publishIot(id, function, "1");
                                    Log.i(TAG, "onError: " + volleyError);
                                }
                            }

                            @Override
                            public void onResponse(String success) {
                                Log.i(TAG, "onResponse: " + success);
                                if (isAttach) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(success);
                                        boolean play = jsonObject.getBoolean("success");
                                        if (play) {
                                            if (isAttach) {
                                                Log.i(TAG, "onResponse: success");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                Toast.makeText(getApplicationContext(), "Appliance not found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "controlJson: ", e);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_confirm:
                break;
        }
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
     * Builds a non-cancelable dialog whose OK button is rewired in the show listener, so a tap
     * starts recording without closing the dialog, while the negative button still closes it. The
     * dialog is stored in the field so executeMethod's callbacks can dismiss it.
     */
    private void showDialog(String function) {
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LightDialog))
                .setTitle("Record IR")
                .setMessage("Record will start after you press ok button.")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(v -> {
                // The button is labeled with android.R.string.ok, so a tap normally takes the else
                // branch: the button is hidden, the text changes and recording starts.
                if (button.getText().toString().equalsIgnoreCase("record")) {
                    button.setText("Record");
                } else {
                    button.setVisibility(View.GONE);
                    dialog.setTitle("Record Started");
                    dialog.setMessage("Please point the new remote to our IR device and press the appropriate button");
                    executeMethod("record", endpoints.getId(), function);
                }
            });
        });
        // Neither back nor an outside touch closes the dialog, so it stays until Cancel is tapped
        // or executeMethod gets a response.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses a local dialog that shadows the field, so executeMethodTest's callbacks do not close it
     * and only the succes_test button does; record_button resends the learned function as a test.
     */
    private void showTestDialog(String function) {

            AlertDialog.Builder builder = new AlertDialog.Builder(EditIRActivity.this);

            // Set up the frame for the dialog's view.
            FrameLayout frameLayout = new FrameLayout(EditIRActivity.this);
            builder.setView(frameLayout);

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with frameLayout as root attaches the layout to it and returns frameLayout,
        // which findViewById then searches.
        View dialogLayout = inflater.inflate(R.layout.testir, frameLayout);

        ImageButton imageButton = dialogLayout.findViewById(R.id.record_button);
        Button button  = dialogLayout.findViewById(R.id.succes_test);

        imageButton.setOnClickListener(view-> {
            executeMethodTest("test", endpoints.getId(), function);
        });

        button.setOnClickListener(view-> {
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Converts each element with optString; for ["power","mute"] it returns {"power","mute"}, for
     * an empty array a zero-length array, and for null input null.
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

}
