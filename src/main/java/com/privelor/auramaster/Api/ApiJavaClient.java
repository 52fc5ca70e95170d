/*
 * Builds a Retrofit client for the host given as machine_id, on port 9980 over plain HTTP, with
 * Jackson converting bodies; each call creates a new instance.
 */
package com.privelor.auramaster.Api;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiJavaClient {

    
    public static Retrofit getApiClient(String machine_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + machine_id + ":9980") //Setting the Root URL
                .addConverterFactory(JacksonConverterFactory.create()) //Jackson Converter Factory
                .build();

        return retrofit;
    }
}
