/*
 * Builds a Z-Wave "set-param-node" command from user input and POSTs it to a device's local API.
 * onCreate reads the device address from the launching intent's "ip_address" extra, shows it in
 * the address field and stores it through setIp, then fills the byte-width spinner from bytes.
 * onItemSelected records the chosen width in selected_byte. Tapping the continue button runs
 * sendJson, which shows a progress dialog, parses the three numeric fields plus the width, sends
 * the request and reports the outcome in a toast. The request goes to the address stored at
 * creation, not to whatever the address field holds later.
 */
package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.resource.utils.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeParameterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    EditText ip;
    EditText node_id;
    EditText param_no;
    EditText param_value;
    Button btn_continue;
    Spinner param_byte;
    String _ip;
    private String ipp;
    private String port = ":9980";
    /**
     * The only widths offered. Each is later passed to Integer.parseInt as num_bytes, so entries
     * must stay decimal strings.
     */
    String[] bytes = {"1","2","4"};
    /**
     * Holds the last value reported by onItemSelected. While null, Integer.parseInt throws
     * NumberFormatException, which sendJson reports as invalid input.
     */
    private String selected_byte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_parameter);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        initView();
        initListner();

        // get ip
        _ip = getIntent().getStringExtra("ip_address");
        ip.setText(_ip);
        // sendJson reads the target from ipp through getIp, so editing the ip field afterwards
        // does not change where the request goes.
        setIp(_ip);

        /*For bytes*/
       ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,bytes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        param_byte.setAdapter(arrayAdapter);

    }

    /**
     * The activity itself is both listeners, so clicks arrive in onClick and spinner changes in
     * onItemSelected.
     */
    private void initListner() {
        btn_continue.setOnClickListener(this);
        param_byte.setOnItemSelectedListener(this);

    }

    private void initView() {
        ip = findViewById(R.id.ip_address);
        node_id = findViewById(R.id.node_id);
        param_no = findViewById(R.id.param_no);
        param_value = findViewById(R.id.param_value);
        btn_continue = findViewById(R.id.parameter_btn);
        param_byte = findViewById(R.id.param_byte);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. The param_byte case does nothing because spinner choices
        // arrive through onItemSelected, not clicks.
        switch (view.getId()) {

            case R.id.parameter_btn:
                sendJson();
                break;

            case R.id.param_byte:
                break;

        }

    }

    private void sendJson() {

        // The dialog is shown before parsing. It is hidden by the NumberFormatException handler
        // and by both request callbacks.
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.showProgress(this, "Please wait, Processing...");
        JSONObject jsonObject = new JSONObject();
        JSONObject config = new JSONObject();
        JSONObject payload = new JSONObject();
        JSONObject set_param_node = new JSONObject();

        // The nested objects are attached before they are filled, and later puts still appear in
        // the output. The result is
        // {"config":{"module-name":"zwave","payload":{"set-param-node":{"nodeid":..,"param_num":..,"value":..,"num_bytes":..}}}}.
        try {
            jsonObject.put("config", config);
            config.put("module-name", "zwave");
            config.put("payload", set_param_node);
            set_param_node.put("set-param-node", payload);
            // Empty or non-numeric text makes parseInt throw NumberFormatException, which is
            // caught below.
            payload.put("nodeid", Integer.parseInt(node_id.getText().toString()));
            payload.put("param_num", Integer.parseInt(param_no.getText().toString()));
            payload.put("value", Integer.parseInt(param_value.getText().toString()));
            payload.put("num_bytes", Integer.parseInt(selected_byte));

            Log.i(AuraApplication.TAG, "sendJson: " + jsonObject.toString());

            String url = "http://" + getIp() + port + "/api/0000/auc";
            // The "change_parameter" tag is handed back to both callbacks. 30000 is passed to the
            // helper along with the body text.
            VolleyUtils.getInstance().makeJsonObjectRequestWithTag(this, 30000, Request.Method.POST, url, jsonObject.toString(), "change_parameter", new VolleyResponseWithTag() {
                @Override
                public void onErrorWithTag(String tag, VolleyError error) {
                    Log.i("TAG", "onErrorWithTag: " + error);
                    progressDialog.hideProgress();
                    Toast.makeText(ChangeParameterActivity.this, "TIMED OUT, PLEASE TRY AGAIN", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseWithTag(String tag, String response) {
                    Log.i("TAG", "onResponseWithTag: " + response);
                    progressDialog.hideProgress();
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // If "success" is false, the "status" text is only logged and no toast is
                        // shown. If the response is not JSON or lacks these keys, the catch below
                        // shows the failure toast.
                        if (jsonObject1.getBoolean("success")) {
                            runOnUiThread(() -> Toast.makeText(ChangeParameterActivity.this, "Successful!", Toast.LENGTH_SHORT).show());
                        } else {
                            Log.i(AuraApplication.TAG, "onResponse: " + jsonObject1.getString("status"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ChangeParameterActivity.this, "Failed, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            progressDialog.hideProgress();
            Toast.makeText(ChangeParameterActivity.this, "Please enter valid numbers", Toast.LENGTH_SHORT).show();
        }
    }

    private void setIp(String ip) {
        this.ipp = ip;
    }

    private String getIp() {
        return this.ipp;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the selected item rather than index i. For example, position 2 yields "4" from
        // bytes.
        selected_byte = adapterView.getSelectedItem().toString();
        Log.i(AuraApplication.TAG, "onItemSelected: " + selected_byte);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
