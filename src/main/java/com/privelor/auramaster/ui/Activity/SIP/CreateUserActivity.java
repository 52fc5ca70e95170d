/*
 * Lets the user register a SIP extension and password on one of their controllers and keeps the
 * result across visits. onCreate fills a device picker from the JSON in ReadGlobalVariable and
 * keeps a MAC-to-name map. Picking a device looks up its address in the local database by MAC.
 * Submitting posts the credentials to that address, and a successful reply is saved to shared
 * preferences and locks the form. onResume reads those preferences back to show the locked form,
 * and the "new user" dialog clears them and unlocks it.
 */
package com.privelor.auramaster.ui.Activity.SIP;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.privelor.auramaster.Api.VolleyResponseWithTag;
import com.privelor.auramaster.Api.VolleyUtils;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.network.ReadGlobalVariable;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.newModel.Endpoints;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.service.SipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ip field must be set, either by a picker selection or by the fallback lookup in onClick,
 * before createUser sends anything.
 */
public class CreateUserActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    SharedPreferences sharedPreferences;
    Button create_user;
    EditText extension;
    TextView toggle;
    EditText password;
    TextView status;
    Button new_user;
    /**
     * Read from the "REMEMBER" preference in onCreate and not read again in this class.
     */
    Boolean isREMEMBERED = false;
    Endpoints endpoints;
    DeviceData deviceData;
    private String ip;
    LinearLayout layout;
    /**
     * Maps MAC id to device name, so a picked name can be turned back into a MAC through
     * getKeyFromValue.
     */
    private HashMap<String, String> mac_data = new HashMap<String, String>();
    private AutoCompleteTextView sip_device_auto_tv;
    /**
     * Holds the device names shown by the picker's adapter, in the same order as mac_id.
     */
    private ArrayList<String> device = new ArrayList<String>();
    private ArrayList<String> mac_id = new ArrayList<String>();
    private DatabaseHandler mDb;
    /**
     * Set to true in every onResume; a successful server reply is saved and applied to the form
     * only while this is true.
     */
    private boolean granted = false;

    private ArrayAdapter<String> arrayAdapter;
    public SipManager sipManager = null;
    public SipProfile sipProfile = null;
    /**
     * Appended directly after the device address when building the request URL.
     */
    private String port = ":9980";
    /**
     * The device address split on ':'; element 0, the part before the first colon, is saved as
     * "ip_" after a successful create.
     */
    String[] ipp;
    private Intent mIntent;
    private SipService mYourService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_user);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // This flag is only stored here and is not used elsewhere in this class.
        isREMEMBERED = sharedPreferences.getBoolean("REMEMBER", false);


        initView();

        // Expected shape is
        // {"username":[{"data":{"controllers":[{"devicename":...,"macid":...}]}}]}, walked as user
        // index k, then controller index j.
        String data = ReadGlobalVariable.getInstance().getGlobalVar1();

        if (data != null) {
            JSONObject whole_data = null;
            try {
                whole_data = new JSONObject(data);
                for (int k = 0; k < whole_data.getJSONArray("username").length(); k++) {
                    for (int j = 0; j < whole_data.getJSONArray("username").getJSONObject(k).getJSONObject("data").getJSONArray("controllers").length(); j++) {
                        String device_name = whole_data.getJSONArray("username").getJSONObject(k).getJSONObject("data")
                                .getJSONArray("controllers").getJSONObject(j).optString("devicename", null);
                        String mac = whole_data.getJSONArray("username").getJSONObject(k).getJSONObject("data")
                                .getJSONArray("controllers").getJSONObject(j).optString("macid", null);
                        // A controller missing either field is skipped, so device and mac_id stay
                        // the same length and index-aligned.
                        if (device_name == null || mac == null) continue;
                        Log.i(TAG, "run: "+ device_name+"mac"+ mac);
                        device.add(device_name);
                        mac_id.add(mac);
                        // If two controllers share a MAC, the later name overwrites the earlier
                        // one here, while both names stay in the picker list.
                        mac_data.put(mac,device_name);
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the entries added so far are kept and the picker is still
                // built from them.
                e.printStackTrace();
            }

            arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, device);
            sip_device_auto_tv.setAdapter(arrayAdapter);

            sip_device_auto_tv.requestFocus();
            // Clicking the field opens the full list even before anything is typed.
            sip_device_auto_tv.setOnClickListener(view1 -> {
                sip_device_auto_tv.showDropDown();
            });

            sip_device_auto_tv.setOnItemClickListener((parent, view1, position, id1) -> {

                // The name is read from the adapter, not from the full list, because position is
                // the index within the filtered suggestions.
                String deviceName = arrayAdapter.getItem(position);
                String macId = getKeyFromValue(mac_data, deviceName);
                Log.i("TAG", "onItemClick: getting mac from hashmap"+macId);
                // The database lookup runs off the UI thread. The ip and ipp fields are written
                // from that thread when it finishes.
                new Thread(()->{
                    DeviceData deviceData = mDb.getIP_Port(macId);
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        ipp=deviceData.getIp().split(":");
                        Log.i(TAG, "onCreateView: " + getIp());
                    }
                }).start();
            });

        }

        new_user.setOnClickListener(v->{
            Log.i(TAG, "onCreate: new user button");
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme1);
            builder.setTitle("Create new account");
            builder.setMessage("Do you want to create a new SIP account?");
            builder.setCancelable(false);

            // Clears the fields and the saved credentials, and sets sip_create_user to false so
            // onResume no longer refills and locks the form. It then swaps the buttons and
            // re-enables the three inputs.
            builder.setPositiveButton("Yes", (dialog, which) -> {
                extension.setText("");
                password.setText("");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("extension", "");
                editor.putString("password", "");
                editor.putBoolean("sip_create_user", false);
                editor.apply();

                new_user.setVisibility(View.INVISIBLE);
                create_user.setVisibility(View.VISIBLE);

                extension.setEnabled(true);
                extension.setFocusable(true);
                extension.setFocusableInTouchMode(true);

                password.setEnabled(true);
                password.setFocusable(true);
                password.setFocusableInTouchMode(true);

                sip_device_auto_tv.setEnabled(true);
                sip_device_auto_tv.setFocusable(true);
                sip_device_auto_tv.setFocusableInTouchMode(true);

            });

            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        });

        toggle.setOnClickListener(view -> {

            // Compares against the literal label "Show". Any other label text switches the field
            // back to masked password input.
            if(toggle.getText().equals("Show")){
                toggle.setText(R.string.hide);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                toggle.setText(R.string.show);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            password.setSelection(password.length());

        });
    }

    private void initView() {
        // The database helper is fetched here before the picker listeners are created, because
        // they use mDb.
        mDb = AuraApplication.getNewDatabaseHelper();
        status = findViewById(R.id.status);
        toggle = findViewById(R.id.toggle_pass);
        extension = findViewById(R.id.extension);
        password = findViewById(R.id.passord_ed);
        create_user = findViewById(R.id.create_sip);
        new_user = findViewById(R.id.create_new);
        sip_device_auto_tv = findViewById(R.id.sip_device_name_add);

        create_user.setOnClickListener(this);

        layout =  findViewById(R.id.layout_details);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Fields are checked in order: device, then extension, then password. Only the first empty
        // one gets an error.
        if (id == R.id.create_sip) {
            if (TextUtils.isEmpty(sip_device_auto_tv.getText().toString())) {
                sip_device_auto_tv.setError("Select location");
            } else if (TextUtils.isEmpty(extension.getText().toString())) {
                extension.setError("Extension field is empty");
            } else if (TextUtils.isEmpty(password.getText().toString())) {
                password.setError("Password field is empty");
            } else  {
                // If the picker selection already resolved an address, the request goes out at
                // once.
                if(getIp()!=null){
                    createUser();
                }else {
                    // Otherwise, such as when the name was typed rather than picked or the
                    // background lookup has not finished, the address is looked up on this thread.
                    // If no database row matches, nothing is sent and no message is shown.
                    String deviceName = sip_device_auto_tv.getText().toString();
                    String macId = getKeyFromValue(mac_data, deviceName);
                    DeviceData deviceData = mDb.getIP_Port(macId);
                    if (deviceData != null) {
                        setIp(deviceData.getIp());
                        ipp=deviceData.getIp().split(":");
                        createUser();
                    }
                }
            }
        }
    }

    private void createUser() {

        if(getIp()!=null){
            ProgressDialog progressDialog=new ProgressDialog();
            progressDialog.showProgress(this,"Please wait, Processing...");
            try {
                // The built body is
                // {"config":{"module-name":"sip","payload":{"add-appliance":{"extension":E,"password":P,"protocol":"sip","devicetype":"NOT_VDB"}}}}.
                // Nested objects are inserted before they are filled, which works because the same
                // object references are filled afterward.
                JSONObject json_request=new JSONObject();
                JSONObject json_config=new JSONObject();
                JSONObject json_add_appliance=new JSONObject();
                JSONObject json_payload=new JSONObject();

                json_request.put("config",json_config);
                json_config.put("module-name","sip");
                json_config.put("payload",json_payload);
                json_payload.put("add-appliance",json_add_appliance);
                json_add_appliance.put("extension",extension.getText().toString());
                json_add_appliance.put("password",password.getText().toString());
                json_add_appliance.put("protocol","sip");
                json_add_appliance.put("devicetype","NOT_VDB");

                Log.i("TAG", "initListner: json_request");

                String url="http://"+getIp()+port+"/api/0000/auc";

                VolleyUtils.getInstance().makeJsonObjectRequestWithTag(CreateUserActivity.this, 3000,
                        1, url, json_request.toString(), "add_sip",
                        new VolleyResponseWithTag() {
                            @Override
                            public void onErrorWithTag(String tag, VolleyError error) {
                                Log.e("TAG", "onErrorWithTag: ",error);
                                // The progress dialog is hidden on both the error and response
                                // paths, so it never stays on screen after a reply.
                                progressDialog.hideProgress();
                                Toast.makeText(CreateUserActivity.this, "Could not save user!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponseWithTag(String tag, String response) {
                                Log.i("TAG", "onResponseWithTag:sip "+response);
                                    progressDialog.hideProgress();

                                    try {

                                        JSONObject res=new JSONObject(response);
                                        // A reply with "success" false only hides the progress
                                        // dialog. No preference or view changes are made.
                                        boolean key= res.getBoolean("success");
                                        if(key){
                                            if(granted) {
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("extension", extension.getText().toString());
                                                editor.putString("password", password.getText().toString());
                                                // Stores the text of the device picker field, which
                                                // onResume later puts back into the same field.
                                                editor.putString("ip_address", sip_device_auto_tv.getText().toString());
                                                editor.putString("ip_", ipp[0]);
                                                editor.putBoolean("sip_create_user", true);
                                                // If the reply lacks add-appliance.slave-id, the
                                                // JSONException is thrown before apply(). In that
                                                // case none of the edits above are saved and the
                                                // failure toast is shown.
                                                String aid=res.getJSONObject("add-appliance").getString("slave-id");
                                                editor.putString("slave-id", aid);
                                                Log.i(TAG, "onResponseWithTag: aid"+aid);

                                                editor.apply();
                                                status.setVisibility(View.VISIBLE);
                                                status.setText("Sip User Created");
                                                create_user.setVisibility(View.INVISIBLE);
                                                new_user.setVisibility(View.VISIBLE);
                                                sip_device_auto_tv.setEnabled(false);
                                                sip_device_auto_tv.setFocusable(false);
                                                extension.setEnabled(false);
                                                extension.setFocusable(false);
                                                password.setFocusable(false);
                                                password.setEnabled(false);
                                                Toast.makeText(CreateUserActivity.this, "Saved SIP User Successfully", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(CreateUserActivity.this, "Could not save user!", Toast.LENGTH_SHORT).show();
                                    }

                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
                // This handles a failure while building the JSON. No request has been queued yet,
                // so the dialog is closed here.
                progressDialog.hideProgress();
            }
        }
    }

    // Returns the first key whose value equals the given value, or null
    public static String getKeyFromValue(HashMap<String, String> hm, String value){

        // HashMap iteration order is unspecified, so when two MACs map to the same name, either
        // may be returned.
        for (String o : hm.keySet()) {
            if (Objects.equals(hm.get(o), value)) {
                return o;
            }
        }
        return null;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private String getIp() {
        return this.ip;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }


    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        // This is set before the saved-state check. Replies that arrive while the activity is
        // resumed are therefore always applied.
        granted = true;
        // The flag is true only after a successful create and false after the "new user" dialog.
        // When it is true, each saved value is restored and locked separately, and a missing value
        // leaves its field editable.
        if (sharedPreferences.getBoolean("sip_create_user",false)) {
            create_user.setVisibility(View.INVISIBLE);
            new_user.setVisibility(View.VISIBLE);
            String username = sharedPreferences.getString("extension", null);
            String password = sharedPreferences.getString("password", null);
            String ip_ = sharedPreferences.getString("ip_address", null);

            if (ip_ != null) {
                sip_device_auto_tv.setText(ip_);
                sip_device_auto_tv.setEnabled(false);
                sip_device_auto_tv.setFocusable(false);
            }
            if (username != null) {
                extension.setText(username);
                extension.setEnabled(false);
                extension.setFocusable(false);
            }
            if (password != null) {
                this.password.setText(password);
                this.password.setEnabled(false);
                this.password.setFocusable(false);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
    }
}
