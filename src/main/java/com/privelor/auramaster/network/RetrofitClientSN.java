/*
 * Builds a new Jackson-backed Retrofit instance on every call, always aimed at the fixed BaseUrl
 * constant rather than a caller-chosen host.
 */
package com.privelor.auramaster.network;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitClientSN {
    private static final String BaseUrl = "http://192.168.1.10:9980/";
    private static Retrofit retrofit = null;
    private static Gson gson;

    public static Retrofit getRetrofit() {


        return new Retrofit.Builder()
                .baseUrl(BaseUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }
}
