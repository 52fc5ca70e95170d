/*
 * Retrofit contract that posts an apDataModal body to the shared auc endpoint and parses a
 * Response.
 */
package com.privelor.auramaster.Api;

import com.privelor.auramaster.model.Response;
import com.privelor.auramaster.model.apDataModal;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterfaceAp {
    @POST("/api/0000/auc")
    Call<Response> snSave(@Body apDataModal home);
}
