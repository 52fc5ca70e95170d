/*
 * An activity with room and floor fields and a continue button that sends a save-appliance
 * request. Each click builds a fresh nested model (config, payload, save_appliance, endpoints),
 * logs its JSON and posts it through RetrofitClientSN. Toasts report the result, and a progress
 * dialog is shown for the length of the call.
 */
package com.privelor.auramaster;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privelor.auramaster.Api.ApiInterfaceSNsaveAppliance;
import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.model.SNsaveApplianceConfig;
import com.privelor.auramaster.model.SNsaveApplianceDataModel;
import com.privelor.auramaster.model.SNsaveApplianceEndPoints;
import com.privelor.auramaster.model.SNsaveApplianceID;
import com.privelor.auramaster.model.SNsaveAppliancePayload;
import com.privelor.auramaster.model.SNsaveApplianceSave;
import com.privelor.auramaster.network.RetrofitClientSN;
import com.privelor.auramaster.resource.utils.ProgressDialog;
import com.privelor.auramaster.supporting.MessageDialog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class Smartnode_save_appliance extends AppCompatActivity {
    private static final String TAG = Smartnode_save_appliance.class.getSimpleName();

    public Map<String, SNsaveApplianceEndPoints> map;
    EditText room, floor;
    Button next;
    MessageDialog messageDialog;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartnode_save_appliance);
        room = (EditText) findViewById(R.id.sn_roomname);
        floor = (EditText) findViewById(R.id.sn_floor_name);
        next = (Button) findViewById(R.id.sn_continue_button);
        // One dialog instance is made per activity and reused by every click.
        progressDialog = new ProgressDialog();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int id = view.getId();
                String floor1 = floor.getText().toString();
                String roomId = room.getText().toString();

                // The progress dialog is hidden in onResponse whether or not a body is present,
                // and always in onFailure.
                progressDialog.showProgress(Smartnode_save_appliance.this, "processing..");

                try {
                    // Links the objects as model, then config, then payload, then save_appliance,
                    // then endpoints. This nesting sets the shape of the JSON that is sent.
                    SNsaveApplianceDataModel snsaveApplianceDataModel = new SNsaveApplianceDataModel();
                    SNsaveApplianceConfig snsaveApplianceConfig = new SNsaveApplianceConfig();
                    SNsaveAppliancePayload savePayload = new SNsaveAppliancePayload();
                    SNsaveApplianceSave saveAppliance = new SNsaveApplianceSave();
                    SNsaveApplianceEndPoints saveEndPoints = new SNsaveApplianceEndPoints();
                    SNsaveApplianceID snsaveApplianceID = new SNsaveApplianceID();

                    snsaveApplianceDataModel.setConfig(snsaveApplianceConfig);
                    snsaveApplianceConfig.setPayload(savePayload);
                    savePayload.setSave_appliance(saveAppliance);
                    saveAppliance.setEndpoints(saveEndPoints);


                    // The string is only logged; the call is given the model object itself.
                    ObjectMapper objectMapper = new ObjectMapper();
                    String json = objectMapper.writeValueAsString(snsaveApplianceDataModel);
                    Log.i(TAG, "set API " + json);


                    // RetrofitClientSN takes no host argument, so the target address is fixed
                    // inside that client rather than chosen on this screen.
                    ApiInterfaceSNsaveAppliance apiService = RetrofitClientSN.getRetrofit().create(ApiInterfaceSNsaveAppliance.class);
                    Call<Response> call = apiService.snSave(snsaveApplianceDataModel);
                    call.enqueue(new Callback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                            if (response.body() != null) {
                                Log.i(TAG, "onResponse: " + response.body().getStatus_msg());
                                // Shown for every reply that has a body, success or not, before
                                // the Success or Failed toast below.
                                Toast.makeText(Smartnode_save_appliance.this, "Error status: " + response.body().getStatus_msg(), Toast.LENGTH_SHORT).show();
                                // Any exception thrown while hiding the dialog or showing the
                                // failure message is caught and printed, so the callback never
                                // crashes the activity.
                                try {
                                    progressDialog.hideProgress();
                                    if (response.body().isSuccess()) {
                                        Log.i(TAG, "onResponseWithTag: ");
                                        Toast.makeText(Smartnode_save_appliance.this, "Success", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Smartnode_save_appliance.this, "Failed", Toast.LENGTH_SHORT).show();
                                        messageDialog.showMessage(Smartnode_save_appliance.this, "Something went wrong");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A reply with no body, such as a non-2xx status, only hides the
                                // dialog and shows no message.
                                progressDialog.hideProgress();
                            }

                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            Log.i(TAG, "onFailure: " + t);
                            progressDialog.hideProgress();
                            Toast.makeText(Smartnode_save_appliance.this, "Connection Fails" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JsonProcessingException e) {
                    // Reached only if Jackson cannot serialize the model. In that case no request
                    // is sent, and the exception text is shown to the user.
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    Toast.makeText(Smartnode_save_appliance.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        });

    }
}
