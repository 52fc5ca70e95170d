/*
 * Retrofit contract that posts a SmartNodeDataModel to the shared auc endpoint; unlike the others,
 * it parses replies into ResponseModel.
 */
package com.privelor.auramaster.Api;

import com.privelor.auramaster.model.ResponseModel;
import com.privelor.auramaster.newModel.SmartNodeDataModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterfaceSmartNode {
    @POST("/api/0000/auc")
    Call<ResponseModel> smartnodeadd(@Body SmartNodeDataModel home);

}
