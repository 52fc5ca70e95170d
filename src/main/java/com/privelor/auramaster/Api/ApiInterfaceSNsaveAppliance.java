/*
 * Retrofit contract that posts an SNsaveApplianceDataModel body to the shared auc endpoint and
 * parses the reply as Response.
 */
package com.privelor.auramaster.Api;

import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.model.SNsaveApplianceDataModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterfaceSNsaveAppliance {
    @POST("/api/0000/auc")
    Call<Response> snSave(@Body SNsaveApplianceDataModel home);
}
