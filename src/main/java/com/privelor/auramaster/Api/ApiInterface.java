/*
 * Retrofit contract that posts an EditLocation body to the auc endpoint and parses a Response.
 */
package com.privelor.auramaster.Api;

import com.privelor.auramaster.model.EditLocation;
import com.privelor.auramaster.model.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {
    @POST("/api/0000/auc")
    Call<Response> changeLocation(@Body EditLocation body);

}
