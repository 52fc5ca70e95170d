// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (the library is not served
// here): POST requests sent for real with the okhttp that retrofit brings; the answer reaches the listener on
// the main looper. Only the members that the app calls.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    /** okhttp needs no context: the shared client is made with the first request. */
    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
