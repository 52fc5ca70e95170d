/*
 * Sends JSON command strings by HTTP POST to a controller's /api/0000/auc endpoint on port 9980,
 * through the shared VolleyUtils request queue. Each controlJson overload builds the URL from the
 * caller's IP and hands the body and an anonymous listener to makeJsonObjectRequest. That listener
 * either keeps the response text or turns the VolleyError into a localized message from the
 * Context's string resources. The Context given to the constructor is used both to reach the queue
 * and to look up those strings.
 */
package com.privelor.auramaster.Api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.privelor.auramaster.R;

public class SendToControllerApi {

    /**
     * Simple class name, used as the log tag when the second overload logs a response.
     */
    private static final String TAG = SendToControllerApi.class.getSimpleName();

    private Context context;
    /**
     * Appended directly after the IP with no separator, so it must keep its leading colon.
     */
    private String port = ":9980";

    public SendToControllerApi(Context context) {
        this.context = context;
    }

    public String returnIP(String ip) {
        return "http://" + ip + port + "/api/0000/auc";
    }

    public String controlJson(String auracode, int type, String ip, String jsonObject) {
        // A one-element array lets the anonymous listener write a value, because a local captured
        // by an inner class must be effectively final.
        final String[] result = {null};
        String url = "http://" + ip + port + "/api/0000/auc";

        VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST, url, jsonObject, new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                // The order of the chain matters: NoConnectionError is a subclass of NetworkError
                // in Volley, so it must be tested first or it would get the generic network
                // message. Error types outside the chain leave result[0] unchanged.
                if (message instanceof TimeoutError || message instanceof NoConnectionError) {
                    result[0] = context.getResources().getString(R.string.no_connection_timeout);
                } else if (message instanceof AuthFailureError) {
                    result[0] = context.getResources().getString(R.string.authentication_failed);
                } else if (message instanceof ServerError) {
                    result[0] = context.getResources().getString(R.string.server_error);
                } else if (message instanceof NetworkError) {
                    result[0] = context.getResources().getString(R.string.network_error);
                } else if (message instanceof ParseError) {
                    result[0] = context.getResources().getString(R.string.response_parse_error);
                }
            }

            @Override
            public void onResponse(String message) {
                result[0] = message;
            }
        });
        return result[0];
    }

    /**
     * Sends the same request as the four-argument overload, but this listener also logs the
     * response text under TAG before storing it.
     */
    public String controlJson(String ip, String jsonObject) {
        final String[] result = {null};
        String url = "http://" + ip + port + "/api/0000/auc";
        VolleyUtils.getInstance().makeJsonObjectRequest(context, Request.Method.POST, url, jsonObject, new VolleyResponseListener() {
            @Override
            public void onError(VolleyError message) {
                // Uses the same error-to-message mapping as the overload above, and in the same
                // order.
                if (message instanceof TimeoutError || message instanceof NoConnectionError) {
                    result[0] = context.getResources().getString(R.string.no_connection_timeout);
                } else if (message instanceof AuthFailureError) {
                    result[0] = context.getResources().getString(R.string.authentication_failed);
                } else if (message instanceof ServerError) {
                    result[0] = context.getResources().getString(R.string.server_error);
                } else if (message instanceof NetworkError) {
                    result[0] = context.getResources().getString(R.string.network_error);
                } else if (message instanceof ParseError) {
                    result[0] = context.getResources().getString(R.string.response_parse_error);
                }
            }

            @Override
            public void onResponse(String message) {
                Log.i(TAG, "onResponse: "+message);
                result[0] = message;
            }
        });
        return null;
    }

}
