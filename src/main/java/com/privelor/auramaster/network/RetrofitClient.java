/*
 * Builds a fresh Retrofit instance on every call, aimed at port 9980 of the given IP, with Jackson
 * converting bodies; nothing is cached between calls.
 */
package com.privelor.auramaster.network;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitClient {
   private static final String BaseUrl = "http://192.168.1.10:9980/";
   private static Retrofit retrofit=null;
   private static Gson gson;
    public static Retrofit getRetrofit(String ip) {


        return new Retrofit.Builder()
                .baseUrl("http://"+ip+":9980")
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }
}
