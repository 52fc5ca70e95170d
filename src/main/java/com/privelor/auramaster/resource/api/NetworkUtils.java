package com.privelor.auramaster.resource.api;

/**
 * The gateway's service interface, made on ApiClient's Retrofit.
 */
public class NetworkUtils {

    public static ApiInterface getApiInterface() {
        return ApiClient.getClient().create(ApiInterface.class);
    }
}
