/*
 * Receives either a request's response JSON as text or its VolleyError.
 */
package com.privelor.auramaster.Api;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {

    void onResponse(String message);
    void onError(VolleyError message);

}
