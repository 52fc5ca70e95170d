package com.privelor.auramaster.resource.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance for the IR cloud gateway: Gson bodies, and RxJava 2 Observables for the
 * calls that return them. The gateway is ApiInterface.BASE_URL unless the system property
 * "auramaster.irgateway.url" names another (the stand-in on this machine); the instance is made
 * again when that changes.
 */
public class ApiClient {

    private static final String URL_PROPERTY = "auramaster.irgateway.url";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(URL_PROPERTY, ApiInterface.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
