/*
 * Declares the Retrofit endpoints for infrared remote work. All POST calls send an IRPostModel to
 * the one relative path, so the body, not the URL, decides which operation the server runs.
 * Methods returning Observable need an RxJava call adapter on the Retrofit instance, while Call
 * methods are run with execute or enqueue.
 */
package com.privelor.auramaster.resource.api;

import com.privelor.auramaster.resource.responsemodel.TuyaResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.AcStatusModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.GenericResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRKeysResponse;
import com.privelor.auramaster.resource.viewModel.Irmodel.IRPostModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.InfraredCategoriesModel;
import com.privelor.auramaster.resource.viewModel.Irmodel.RemoteIndexList;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * Must end with a slash so relative paths such as path append to it, giving BASE_URL followed
     * by aura/tuyacloud.
     */
    String BASE_URL = "https://gateway.example/";

    String path = "aura/tuyacloud";

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<GenericResponse<List<InfraredCategoriesModel>>> getIRCategories(@Body IRPostModel postModel);

    /**
     * An absolute url passed here replaces the base URL entirely; a relative one resolves against
     * it.
     */
    @GET
    Call<GenericResponse<List<InfraredCategoriesModel>>> getIRCategories(@Url String url);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<GenericResponse<RemoteIndexList>> getBrandRemoteIndex(@Body IRPostModel postModel);

    /**
     * Returns Observable, so the request is sent only when something subscribes.
     */
    @Headers("Content-Type: application/json")
    @POST(path)
    Observable<GenericResponse<Boolean>> addInfraredRemote(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<IRKeysResponse> getRemoteKeys(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<GenericResponse<List<InfraredCategoriesModel>>> getIRBrand(@Body IRPostModel postModel);

    /**
     * Lacks the explicit Content-Type header; the media type then comes from the converter that
     * serialises the body.
     */
    @POST(path)
    Call<GenericResponse<AcStatusModel>> getACStatus(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<GenericResponse<Boolean>> sendCommand(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<TuyaResponse> getRemoteList(@Body IRPostModel postModel);

    /**
     * The standard and non-standard sends differ only in name and in what the caller puts in the
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST(path)
    Observable<GenericResponse<Boolean>> sendStandardCommand(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Observable<GenericResponse<Boolean>> sendNonStandardCommand(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Observable<GenericResponse<Boolean>> sendTestCommand(@Body IRPostModel postModel);

    @Headers("Content-Type: application/json")
    @POST(path)
    Call<TuyaResponse> getIRSubDevicesList(@Body IRPostModel postModel);

    /**
     * Relative like the POSTs, so it follows the Retrofit instance's base URL (BASE_URL unless
     * ApiClient's setting names another). A null query value is left out of the request.
     */
    @DELETE("delremote")
    Call<GenericResponse<Boolean>> deleteRemote(@Query("devID") String devId,@Query("remoteID") String remoteId);
}
