/*
 * Lets the user pick one controller IP from the addresses stored in the local database and send it
 * a location name taken from the launching intent's "loc" extra. onCreate reads the extra, builds
 * the list through initView, then fills the same ArrayList it gave the adapter with the stored
 * IPs. A tapped row reaches deviceList, which stores the IP in selected_ip. Next needs both
 * values. It builds a nested EditLocation body and sends it with Retrofit through editLoc, whose
 * callbacks hide the progress dialog and show a success animation when the reply reports success.
 */
package com.privelor.auramaster.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelor.auramaster.Adapter.SelectControllersAdapter;
import com.privelor.auramaster.Api.ApiInterface;
import com.privelor.auramaster.Api.ApiJavaClient;
import com.privelor.auramaster.AuraApplication;
import com.privelor.auramaster.R;
import com.privelor.auramaster.SuccessAnimFragment;
import com.privelor.auramaster.database.DatabaseHandler;
import com.privelor.auramaster.model.EditLocConfig;
import com.privelor.auramaster.model.EditLocPayload;
import com.privelor.auramaster.model.EditLocation;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.model.SetLocation;
import com.privelor.auramaster.newModel.DeviceData;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.privelor.auramaster.supporting.SnackBarUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

public class SelectControllersActivity extends AppCompatActivity implements SelectControllersAdapter.SelectControllerListener, View.OnClickListener {

    private static final String TAG = SelectControllersActivity.class.getSimpleName();
    RecyclerView recyclerView;
    SelectControllersAdapter selectControllersAdapter;
    LinearLayoutManager linearLayoutManager;
    Button next;
    /**
     * Null until the adapter reports a tap through deviceList, and onClick refuses to send while
     * it is null.
     */
    String selected_ip;
    /**
     * Null when the intent carries no "loc" extra, which also blocks the Next action.
     */
    String location_selected;
    MessageDialog messageDialog;
    /**
     * The adapter holds this same instance from initView, so it is filled in place after the
     * adapter exists rather than replaced.
     */
    ArrayList<String> device = new ArrayList<>();
    SnackBarUtils snackBarUtils;
    ArrayList<DeviceData> deviceData;
    DatabaseHandler databaseHandler;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_controllers);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent i = getIntent();
        location_selected = i.getStringExtra("loc");

        messageDialog = new MessageDialog(this);
        progressDialog = new ProgressDialog();
        // initView runs before the database read, so the adapter starts with the empty list that
        // is filled below.
        initView();

        databaseHandler = AuraApplication.getNewDatabaseHelper();
        if (databaseHandler != null) {
            Log.i(TAG, "onCreate: ");
            // Each row with a non-null IP becomes one list entry, and each null IP shows its own
            // snackbar instead. For example, rows "a", null and "b" give a two-entry list and one
            // snackbar.
            deviceData = databaseHandler.get_ip();
            // Clearing first keeps the list to the current database rows only.
            device.clear();
            for (DeviceData dd : deviceData) {
                String ip = dd.getIp();
                Log.i(TAG, "onCreate: " + ip);
                if (ip != null) {
                    device.add(ip);
                } else {
                    snackBarUtils.showSnackWithAction(this, findViewById(android.R.id.content), "No Controller IP found!", "CLICK TO ADD", "SetUpDevice");
                    Log.i(TAG, "onCreateView: ip is null");
                }
            }

        } else {
            Log.i(TAG, "onCreateView: no db found");
            snackBarUtils.showSnackWithAction(this, findViewById(android.R.id.content), "Database null, Please add devices", "CLICK TO ADD", "SetUpDevice");
        }
    }


    private void initView() {
        next = findViewById(R.id.btnNext);
        next.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        selectControllersAdapter = new SelectControllersAdapter(this, device);
        // Registers this activity so a tapped row comes back through deviceList.
        selectControllersAdapter.setDeviceListener(this);
        recyclerView.setAdapter(selectControllersAdapter);
    }

    @Override
    public void deviceList(String ip) {
        setIp(ip);
    }

    public void setIp(String ip) {
        this.selected_ip = ip;
    }

    public String getIp() {
        return selected_ip;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Log.i(TAG, "onClick: ");
                // Both the chosen IP and the location are required, and otherwise only a message
                // dialog is shown and no request is made.
                if (getIp() != null && location_selected != null) {
                    // The dialog is hidden only in the editLoc callbacks.
                    progressDialog.showProgress(this, "Processing request...");
                    Log.i(TAG, "onClick: ip  " + getIp() + "  loc  " + location_selected);
                    try {
                        EditLocation editLocation = new EditLocation();
                        EditLocConfig editLocConfig = new EditLocConfig();
                        EditLocPayload editLocPayload = new EditLocPayload();
                        SetLocation setLocation = new SetLocation();
                        // The objects are linked before they are filled, which works because the
                        // setters store references. The result is EditLocation, then config with
                        // module name "/", then the edit payload, then set_location holding the
                        // location.
                        editLocation.setConfig(editLocConfig);
                        editLocConfig.setModuleName("/");
                        editLocConfig.setEditPayload(editLocPayload);
                        editLocPayload.setSet_location(setLocation);
                        setLocation.setLocation(location_selected);

                        ObjectMapper objectMapper = new ObjectMapper();
                        // Serialising here only feeds the log. If it throws, editLoc is skipped
                        // because it comes later in the same try block.
                        Log.i(TAG, "set loc API " + objectMapper.writeValueAsString(editLocation));
                        editLoc(editLocation, getIp());
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                } else {
                    messageDialog.showMessage(this, "SORRY", "Please select the Controller IP to continue ");
                }
        }

    }

    private void editLoc(EditLocation editLocation, String ip) {

        Log.i(TAG, "editLoc: ip "+ip);
        // A client is built for each request with the chosen IP as its target, so changing the
        // selection affects the next send.
        ApiInterface apiService = ApiJavaClient.getApiClient(ip).create(ApiInterface.class);

        // enqueue runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, where the dialogs can be touched.
        Call<Response> call = apiService.changeLocation(editLocation);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                // Retrofit leaves the body null for unsuccessful HTTP codes, so both branches hide
                // the progress dialog.
                if (response.body() != null) {

                    Log.i(TAG, "onResponse: " + response.body().getStatus_msg());

                    try {
                        progressDialog.hideProgress();
                        // A reply with a false success flag only closes the dialog, with no
                        // message beyond the status log.
                        if (response.body().isSuccess()) {
                            Log.i(TAG, "onResponseWithTag: ");
                            SuccessAnimFragment.newInstance("Location edited successfully!", "").show(getSupportFragmentManager(), TAG);
                        }

                    } catch (Exception e) {
                        // Any exception from hiding the dialog or showing the fragment is printed
                        // and dropped.
                        e.printStackTrace();
                    }

                } else {
                    progressDialog.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                Log.i(TAG, "onFailure: " + t);
                progressDialog.hideProgress();

            }
        });
    }
}
