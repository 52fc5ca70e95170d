/*
 * Shows the endpoints of one device node and offers two buttons that send node-removal requests to
 * that device's HTTP API. onCreate reads the MAC, endpoint ids and node id from the launching
 * intent, looks up the device address by MAC, then calls init_view before readFile, because
 * readFile's response callback fills the RecyclerView and message TextView that init_view binds.
 * Both click handlers share a single progress dialog and count-down timer built by
 * showRemoveTimer. onDestroy tears that shared dialog and timer down.
 */
package com.privelor.auramaster.ui.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Adapter.EndpointsDetailsAdapter;
import com.privelor.auramaster.Api.VolleyResponseListener;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.EndpointsDetails;
import com.privelor.auramaster.supporting.CustomTypefaceSpan;
import com.privelor.auramaster.supporting.ReadWrite;
import com.privelor.auramaster.supporting.ShowPopUp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndpointsDetailsActivity extends AppCompatActivity {
    /**
     * Endpoint ids from the intent's "id" extra; each one is looked up as a key under
     * appliances.endpoints in the device's response.
     */
    private ArrayList<String> end_points_id = new ArrayList<>();
    /**
     * Filled by the readFile callback and never cleared, so each successful read appends to it.
     */
    private ArrayList<EndpointsDetails> endpointsDetails = new ArrayList<>();
    private String mac;
    private String node_id;
    private ShowPopUp showPopUp = null;
    private RecyclerView recyclerView;
    private TextView textView;
    private ReadWrite readWrite;
    private DeviceData deviceData;
    private Button remove_individual_node, unpair;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private CountDownTimer countDownTimer;
    private String port = ":9980";
    private DatabaseHandler mDb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endpoints_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mDb = AuraApplication.getNewDatabaseHelper();
        Intent getIntent = getIntent();
        if (getIntent != null) {
            mac = getIntent.getStringExtra("mac");
            end_points_id = getIntent.getStringArrayListExtra("id");
            node_id = getIntent.getStringExtra("node_id");
            if (node_id != null) {
                // May yield null; readFile then sends nothing, and both buttons only show a toast.
                deviceData = mDb.getIP_Port(mac);
                init_view();
                readFile();
            }
        } else {
            Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
            remove_individual_node.setVisibility(View.GONE);
            unpair.setVisibility(View.GONE);
        }

    }

    /**
     * read the appliances document from the device and list the requested endpoints
     */
    private void readFile() {
        try {
            // The nested objects are put into their parents before they are filled; the parent
            // keeps the reference, so toString serialises them complete as
            // {"general":{"function":"get_doc","module-name":"db","payload":{"doc_name":"appliances"}}}.
            JSONObject main = new JSONObject();
            JSONObject general = new JSONObject();
            JSONObject payload = new JSONObject();
            main.put("general", general);
            general.put("function", "get_doc");
            general.put("module-name", "db");
            general.put("payload", payload);
            payload.put("doc_name", "appliances");
            String mainBuilder = main.toString();
            if (deviceData != null) {
                String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
                // The "read_database" tag is handed back as the Tag argument of the callback
                // below.
                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(getApplicationContext(), 4000, 1, url, mainBuilder, "read_database", new VolleyResponseWithTag() {
                    @Override
                    public void onResponseWithTag(String Tag, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject appliances = jsonObject.getJSONObject("appliances");
                            JSONObject endpoint = appliances.getJSONObject("endpoints");
                            // getJSONObject throws if an id is missing from endpoints. For ids [a,
                            // b, c] with b absent, a is added, then the loop aborts into the
                            // catch, and neither the adapter nor the empty message is set.
                            for (String id : end_points_id) {
                                Log.i("TAG", "onResponseWithTag: id" + id);
                                JSONObject temp_inside = endpoint.getJSONObject(id);
                                endpointsDetails.add(new EndpointsDetails(temp_inside.getString("name"), temp_inside.getString("floor"), temp_inside.getString("roomname")));
                            }
                            // Only when every id resolved and at least one was given does the list
                            // get an adapter; an empty id list shows the message instead.
                            if (endpointsDetails.size() > 0) {
                                EndpointsDetailsAdapter endpointsDetailsAdapter = new EndpointsDetailsAdapter(endpointsDetails);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(EndpointsDetailsActivity.this);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(endpointsDetailsAdapter);
                            } else {
                                textView.setText("No Endpoints Found");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Request failures are ignored here, leaving the list and message unchanged.
                    @Override
                    public void onErrorWithTag(String Tag, VolleyError error) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * initialise view
     */
    private void init_view() {
// 1. Create a spannable
        SpannableString spannable = new SpannableString("UN-PAIR \n It will un-pair the node");

// 2. Apply span
        spannable.setSpan(
                // Size of span
                new RelativeSizeSpan(1f),
                // Start index
                0,
                // End index
                7,
                // Flags
                0
        );
        spannable.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                // Start index
                0,
                // End index
                7,
                // Flags
                0
        );
        spannable.setSpan(

                new StyleSpan(Typeface.BOLD),
                // Start index
                0,
                // End index
                7,
                // Flags
                0
        );
        spannable.setSpan(
                new CustomTypefaceSpan(ResourcesCompat.getFont(this, R.font.roboto_bold)),
                // Start index
                0,
                // End index
                7,
                // Flags
                0
        );
        // Here the styled range is 0..6, which is exactly "REMOVE" (6 characters).
        SpannableString spannable1 = new SpannableString("REMOVE \n It will remove the node from database without doing un-pair");

// 2. Apply span
        spannable1.setSpan(
                // Size of span
                new RelativeSizeSpan(1f),
                // Start index
                0,
                // End index
                6,
                // Flags
                0
        );
        spannable1.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                // Start index
                0,
                // End index
                6,
                // Flags
                0
        );
        spannable1.setSpan(

                new StyleSpan(Typeface.BOLD),
                // Start index
                0,
                // End index
                6,
                // Flags
                0
        );
        spannable1.setSpan(

                new CustomTypefaceSpan(ResourcesCompat.getFont(this, R.font.roboto_bold)),
                // Start index
                0,
                // End index
                6,
                // Flags
                0
        );
        showPopUp = new ShowPopUp();
        recyclerView = findViewById(R.id.node_details_recycler);
        textView = findViewById(R.id.message);
        readWrite = new ReadWrite();
        remove_individual_node = findViewById(R.id.remove_node);
        // The button held in remove_individual_node shows the UN-PAIR label and sends the zwave
        // remove-node body; the button held in unpair shows the REMOVE label and sends the
        // delete-appliance body.
        remove_individual_node.setText(spannable);
        unpair = findViewById(R.id.unpair_node);
        unpair.setText(spannable1);
        remove_individual_node.setOnClickListener(v -> {
            if (deviceData == null) {
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                return;
            }
            // Creates alertDialog; it must come first because the next line writes to that dialog.
            showRemoveTimer();
            alertDialog.setMessage("Searching for node");
            // Disabled until a response or an error arrives, so repeated taps cannot queue
            // duplicate requests.
            remove_individual_node.setEnabled(false);
            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
            Log.i("TAG", "onOkPressed: " + getRandomDeleteHeader(node_id));
            VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), 1, url, getRandomDeleteHeader(node_id).toString(), new VolleyResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    Log.e("TAG", "onError: ", error);
                    remove_individual_node.setEnabled(true);
                    alertDialog.dismiss();
                    if (showPopUp != null) {
                        showPopUp.showPopUpError(EndpointsDetailsActivity.this, "error");
                    }
                }

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        remove_individual_node.setEnabled(true);
                        // getBoolean throws when "success" is absent, which drops into the catch
                        // that dismisses the dialog. On false, the dialog stays until the
                        // 60-second timer closes it.
                        if (jsonObject.getBoolean("success")) {
                            alertDialog.dismiss();
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(EndpointsDetailsActivity.this, "success");
                                // Waits 3010 ms before finishing so the success popup can be seen
                                // first.
                                new Handler(Looper.getMainLooper()).postDelayed(EndpointsDetailsActivity.this::finish, 3010);
                            }

                        } else {
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(EndpointsDetailsActivity.this, "error");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertDialog.dismiss();
                    }

                }
            });
        });
        // Same flow as the handler above, but the request body comes from getUnpair.
        unpair.setOnClickListener(v -> {
            if (deviceData == null) {
                Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT).show();
                return;
            }
            showRemoveTimer();
            alertDialog.setMessage("Searching for node");
            unpair.setEnabled(false);
            String url = "http://" + deviceData.getIp() + port + "/api/0000/auc";
            Log.i("TAG", "onOkPressed: " + getRandomDeleteHeader(node_id));
            VolleyUtils.getInstance().makeJsonObjectRequest(getApplicationContext(), 1, url, getUnpair(node_id).toString(), new VolleyResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    Log.e("TAG", "onError: ", error);
                    unpair.setEnabled(true);
                    alertDialog.dismiss();
                    if (showPopUp != null) {
                        showPopUp.showPopUpError(EndpointsDetailsActivity.this, "error");
                    }
                }

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        unpair.setEnabled(true);
                        if (jsonObject.getBoolean("success")) {
                            alertDialog.dismiss();
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(EndpointsDetailsActivity.this, "success");
                                new Handler(Looper.getMainLooper()).postDelayed(EndpointsDetailsActivity.this::finish, 3010);
                            }

                        } else {
                            if (showPopUp != null) {
                                showPopUp.showPopUpError(EndpointsDetailsActivity.this, "error");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        alertDialog.dismiss();
                    }

                }
            });
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Close activity
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showPopUp != null) {
            showPopUp.dismissPasswordLayout();
        }
        // Cancelling stops onTick and onFinish from touching the dialog after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Builds {"config":{"module-name":"zwave","payload":{"remove-node":{"nodeid":N}}}} with the
     * node id as a number, e.g. "12" becomes 12. A non-numeric id makes Integer.parseInt throw
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public JSONObject getRandomDeleteHeader(String node_id) {
        JSONObject mainBuilder = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject removeManual = new JSONObject();
        JSONArray nodes = new JSONArray();
        try {
            mainBuilder.put("config", config);
            config.put("module-name", "zwave");
            config.put("payload", payload);
            payload.put("remove-node", removeManual);
            removeManual.put("nodeid", Integer.parseInt(node_id));
            Log.i("TAG", "getRandomDeleteHeader: " + mainBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainBuilder;
    }

    /**
     * Builds {"config":{"delete-appliance":{"controllers":["<node_id>"]}}}; here the id stays a
     * string inside a one-element array.
     */
    public JSONObject getUnpair(String node_id) {
        JSONObject mainBuilder = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONArray nodes = new JSONArray();
        try {
            mainBuilder.put("config", config);
            config.put("delete-appliance", payload);
            payload.put("controllers", nodes);
            nodes.put(node_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainBuilder;
    }

    /**
     * show timer to wait for 1 minute
     */
    private void showRemoveTimer() {
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LightDialog));
        alertDialog = builder.create();
        alertDialog.setTitle("Deleting node in progress");
        alertDialog.setMessage("00:10");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms for 60000 ms, and integer division gives whole seconds: 45500 ms
        // left shows "wait for 45s".
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                alertDialog.setMessage("wait for " + millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                alertDialog.dismiss();
            }
        }.start();
    }
}
